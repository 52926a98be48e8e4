/*
 * Persistence contract: it saves and loads tickets and drawings per Lottery2 and deletes drawings
 * older than a given date.
 */
package app.lottery.filter;

import org.threeten.bp.LocalDate;

import java.util.List;

public interface LotteryStore {

	void deleteDrawingsBefore(LocalDate date, Lottery2 lottery);

	Ticket[] getTickets(Lottery2 lottery);

	void saveTicket(Ticket ticket);

	void saveDrawings(List<Drawing> drawings);

	Drawing[] getDrawings(Lottery2 lottery);

	void setPreference(Class<?> klazz, String property);

}
