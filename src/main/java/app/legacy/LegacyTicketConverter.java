/*
 * Converts legacy ticket objects into current Ticket objects. convertTicket picks a converter by
 * the legacy class. Each converter copies the shared header data through copyCommonFields and adds
 * the draw weekdays. It then rebuilds every legacy play as a new Play carrying its position,
 * numbers and play type, and passes the list to setPlays. The Brilelia converter can also take an
 * existing ticket, whose jackpot and subscription settings are copied last.
 */
package app.legacy;

import app.calvoro.CalvoroPlay;
import app.calvoro.CalvoroPlayType;
import app.calvoro.CalvoroTicket;
import lottery.euromillions.EuromillionsBetType;
import app.brilelia.LottoPlay;
import app.brilelia.LottoPlayType;
import app.brilelia.LottoTicket;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;

import java.util.ArrayList;
import java.util.List;

public class LegacyTicketConverter {

	public static Ticket convertTicket(ScheinBase aSchein) {
		Ticket newTicket = null;
		// A LottoSchein goes to the Brilelia converter with no settings ticket, so those extra
		// settings keep their defaults.
		if (aSchein instanceof LottoSchein) {
			newTicket = convertToBrileLiaTicket(aSchein, null);
		} else if (aSchein instanceof CalvoRoTicket) {
			newTicket = convertToCalvoroTicket(aSchein);
		} else if (aSchein instanceof EuromillionsTicket) {
			newTicket = convertToEuromillionsTicket(aSchein);
		} else {
			// Any other subtype throws RuntimeException; a null argument fails with
			// NullPointerException while the message is being built.
			throw new RuntimeException("Unknown ticket type "+aSchein.getClass().getName()+" in convertOldTicketsToNewTickets()");
		}
		return newTicket;
	}
	
	private static Ticket convertToCalvoroTicket(ScheinBase aSchein) {
		if (!(aSchein instanceof CalvoRoTicket)) {
			throw new RuntimeException("convertScheinToCalvoroTicket(): aSchein isn't a EuroSchein. aSchein: "+aSchein);
		}
		CalvoRoTicket tmpTicket = (CalvoRoTicket)aSchein;
		Ticket ticket = new CalvoroTicket();
		copyCommonFields(ticket, tmpTicket);
		
		// Calvoro tickets always get Friday, whatever the legacy data holds.
		ticket.addWeekday(DayOfWeek.FRIDAY);
		List<Play> ticketPlays = new ArrayList<Play>();
		for (LegacyTicket legacyTicket : tmpTicket.getSpiele()) {
			// Every legacy play must be a CalvoRoPlay, otherwise the cast throws
			// ClassCastException.
			CalvoRoPlay calvoroLegacyTicket = (CalvoRoPlay)legacyTicket;
			CalvoroPlay spiel = new CalvoroPlay(ticket);
			ticketPlays.add(spiel);
			spiel.setTicketPosition(calvoroLegacyTicket.getScheinPosition());
			spiel.setPrimNumbers(calvoroLegacyTicket.getNumbers50());
			spiel.setSecNumbers(calvoroLegacyTicket.getStars8());
			spiel.setPlayType(new CalvoroPlayType());
		}
		ticket.setPlays(ticketPlays);
		return ticket;
	}
	
	private static Ticket convertToEuromillionsTicket(ScheinBase aSchein) {
		if (!(aSchein instanceof EuromillionsTicket)) {
			throw new RuntimeException("convertScheinToEuromillionsTicket(): aSchein isn't a EuromillionsTicket. aSchein: "+aSchein);
		}
		EuromillionsTicket tmpTicket = (EuromillionsTicket)aSchein;
		// Fully qualified because the legacy EuromillionsTicket from this package is also in
		// scope.
		Ticket ticket = new lottery.euromillions.EuromillionsTicket();
		copyCommonFields(ticket, tmpTicket);
		
		// Each flag adds its own weekday; with both false, the ticket gets no weekday.
		if (tmpTicket.getTuesdayDrawing()) {
			ticket.addWeekday(DayOfWeek.TUESDAY);
		}
		if (tmpTicket.getFridayDrawing()) {
			ticket.addWeekday(DayOfWeek.FRIDAY);
		}
		
		List<Play> ticketPlays = new ArrayList<Play>();
		for (LegacyTicket legacyTicket : tmpTicket.getSpiele()) {
			EuromillionsPlay euromillionsLegacyTicket = (EuromillionsPlay)legacyTicket;
			lottery.euromillions.EuromillionsPlay spiel = new lottery.euromillions.EuromillionsPlay(ticket);
			ticketPlays.add(spiel);
			spiel.setTicketPosition(euromillionsLegacyTicket.getScheinPosition());
			spiel.setPrimNumbers(euromillionsLegacyTicket.getNumbers());
			spiel.setSecNumbers(euromillionsLegacyTicket.getStars());
			spiel.setPlayType(new EuromillionsBetType());
		}
		ticket.setPlays(ticketPlays);
		return ticket;
	}

	public static Ticket convertToBrileLiaTicket(ScheinBase aSchein, Ticket aTmpTicket) {
		if (!(aSchein instanceof LottoSchein)) {
			throw new RuntimeException("convertScheinToBrileLiaTicket(): aSchein isn't a (Lotto-)Schein. aSchein: "+aSchein);
		}

		LottoSchein tmpTicket = (LottoSchein)aSchein;

		// Lotto
		LottoTicket ticket = new LottoTicket();
		copyCommonFields(ticket, tmpTicket);
		if (tmpTicket.isSaturdayZiehung()) {
			ticket.addWeekday(DayOfWeek.SATURDAY);
		}
		if (tmpTicket.isWednesdayZiehung()) {
			ticket.addWeekday(DayOfWeek.WEDNESDAY);
		}

		// Lotto
		ticket.setSpiel77(tmpTicket.isSpiel77());
		ticket.setSuper6(tmpTicket.isSuper6());
		ticket.setGluecksSpirale(tmpTicket.isGluecksSpirale());
		ticket.setSystemTicket(tmpTicket.isSystemSchein());

		List<Play> ticketSpiele = new ArrayList<Play>();
		for (LegacyTicket legacyTicket : tmpTicket.getSpiele()) {
			// Every legacy play must be a LegacyLottoTicket, otherwise the cast throws
			// ClassCastException.
			LegacyLottoTicket legacyLottoTicket = (LegacyLottoTicket)legacyTicket;
			LottoPlay spiel = new LottoPlay(ticket);
			ticketSpiele.add(spiel);
			spiel.setTicketPosition(legacyLottoTicket.getScheinPosition());
			spiel.setPrimNumbers(legacyLottoTicket.getGewinnZahlen());
			// The new play type is named by the legacy variant's toString, so every legacy play
			// needs its spielType set.
			spiel.setPlayType(new LottoPlayType(legacyLottoTicket.getSpielType().toString()));
		}
		ticket.setPlays(ticketSpiele);

		// Runs after copyCommonFields, so a given ticket's subscription interval overrides the 4
		// that may have been set there.
		if (aTmpTicket != null) {
			ticket.setDoubleJackpot(aTmpTicket.isDoubleJackpot());
			ticket.setJackpotHunt(aTmpTicket.isJackpotHunt());
			ticket.setMinimumJackpot(aTmpTicket.getMinimumJackpot());
			ticket.setLlCreatedExternally(aTmpTicket.isLlCreatedExternally());
			ticket.setLlName(aTmpTicket.getLlName());
			ticket.setLlSubscriptionInterval(aTmpTicket.getLlSubscriptionInterval());
			ticket.setChargeInterval(aTmpTicket.getChargeInterval());
			ticket.setJackpotRatio(aTmpTicket.getJackpotRatio());
		}

		return ticket;
	}

	/**
	 * Copies the header fields shared by all ticket kinds. getSyncTime and getProvider must be
	 * non-null, while the last drawing and llDate are optional.
	 */
	private static void copyCommonFields(Ticket ticket, ScheinBase tmpTicket) {
		ticket.setDbId(tmpTicket.getTicketId());
		ticket.setName(tmpTicket.getName());
		ticket.setFirstParticipation(DateUtil.toDate(tmpTicket.getFirstZiehung()));
		ticket.setDurationInWeeks(tmpTicket.getLaufzeit());
		if (tmpTicket.getLastZiehung() != null) {
			ticket.setSubscriptionEnd(DateUtil.toDate(tmpTicket.getLastZiehung()));
		}
		ticket.setTicketNo(tmpTicket.getLosNummer());
		ticket.setTicketIndex(tmpTicket.getColorId());
		ticket.setUid(tmpTicket.getUid());
		ticket.setLastUpdate(DateUtil.toDateTime(tmpTicket.getLastUpdate()));
		ticket.setSyncTime(tmpTicket.getSyncTime().getTimeInMillis());			
		ticket.setDescription(tmpTicket.getNote());
		ticket.setOnlineTicket(tmpTicket.isFlagged());
		ticket.setProvider(tmpTicket.getProvider().getClassName());
		ticket.setLlState(tmpTicket.getLlState());
		if (tmpTicket.getLlDate() != null) {
			ticket.setLlDate(DateUtil.toDateTime(tmpTicket.getLlDate()));
		}
		ticket.setCost(tmpTicket.getCost());
		ticket.setCharge(tmpTicket.getCharge());
		ticket.setCostAndCharge(tmpTicket.getCostAndCharge());
		// now set additionally available info:
		if (ticket.isUnlimited() && ticket.hasLlState()) {
			ticket.setLlSubscriptionInterval(4);
		}
	}

}
