package de.callavan.lotto.lottery.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.R;
import de.callavan.lotto.gui.DrawingsFragment;
import de.callavan.lotto.gui.EditPlayActivity;
import de.callavan.lotto.gui.NumberView;
import de.callavan.lotto.gui.ParticipationActivity;
import de.callavan.lotto.gui.PlayNumberView;
import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.gui.TicketReadOnlyActivity;
import de.callavan.lotto.gui.TicketsFragment;
import de.callavan.lotto.gui.WinningsFragment;
import de.callavan.lotto.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The path every lottery with plays shares, from the Tickets tab as a new user goes it:
 * a new ticket with two plays (the drawn numbers picked in the number grid with a note, and a
 * quick pick), its drawing days, start (one drawing back, the latest drawing) and duration
 * ("2 Wochen" / "2 Tage"), saved; the list row; opened again, renamed, saved; delivered, its
 * read-only view; the drawing's details dialog (Drawings tab) and the winnings dialog of play 1
 * (Winnings tab).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w360dp-h640dp-xhdpi")
public class LotteryTicketsTest extends RunningApp {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> lotteries() {
		return Arrays.asList(new Object[][] {
				// code, play 1 (the drawn numbers of the served drawing), its second numbers, costs, its win in
				// the Winnings tab; costs from the vendor's price lists (stubs/server/data/api): 2 plays on 2
				// drawings plus the fee; wins: the served line's prize of the class (none for an unwon jackpot)
				{ "BrileLia", new int[] { 8, 18, 23, 32, 33, 34 }, null, "5,40\u00a0€", "6 Richtige + Superzahl|14.536.247,00 €" }, // 4 x 1,20 + 0,60
				{ "Calvoro", new int[] { 11, 12, 41, 45, 47 }, new int[] { 6, 7 }, "8,60\u00a0€", "5+2 Richtige|" }, // 4 x 2,00 + 0,60
				{ "Cash4lifeDaily", new int[] { 7, 17, 29, 36, 40 }, new int[] { 1 }, "10,60\u00a0€", "5 Richtige + Cash Ball|* (Quoten ohne Gewähr)|*1.000,00 €" }, // 4 x 2,50 + 0,60
				{ "Euromillions", new int[] { 5, 17, 19, 24, 43 }, new int[] { 1, 4 }, "10,60\u00a0€", "5+2 Richtige|" }, // 4 x 2,50 + 0,60
				{ "Keno", new int[] { 5, 6, 8, 15, 19, 28, 29, 30, 32, 33 }, null, "4,50\u00a0€", "Typ 10: Gewinnklasse 10|100.000,00 €" }, // 4 x 1,00 + 0,50
				{ "Megamillions", new int[] { 4, 29, 37, 68, 69 }, new int[] { 10 }, "12,60\u00a0€", "5 Richtige + Mega Ball|" }, // 4 x 3,00 + 0,60
				{ "Powerball", new int[] { 21, 27, 40, 49, 52 }, new int[] { 19 }, "10,60\u00a0€", "5 Richtige + Powerball|" }, // 4 x 2,50 + 0,60
				{ "Minilotto", new int[] { 10, 15, 24, 36, 40 }, null, "4,40\u00a0€", "5 Richtige|101.718,28 €" }, // 4 x 1,00 + 0,40
		});
	}

	private final String code;
	private final int[] numbers;
	private final int[] second;
	private final String costs;
	private final String winnings;

	public LotteryTicketsTest(String code, int[] numbers, int[] second, String costs, String winnings) {
		this.code = code;
		this.numbers = numbers;
		this.second = second;
		this.costs = costs;
		this.winnings = winnings;
	}

	@Test
	public void createChangeDeliverAndWin() {
		Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(code);
		LocalDate day = drawingDay(lottery);

		// the Tickets tab: "+", then the lottery's button ("save only" where the vendor sells it)
		TicketsFragment tickets = tab(3, TicketsFragment.class);
		TicketEditActivity editor = newTicket(lottery.getDescription());

		// play 1: the numbers in the grid, and a note
		click(editor, R.id.ticket_view_add_play_button);
		EditPlayActivity playEditor = next(editor);
		tick(playEditor, lottery, numbers, second);
		click(playEditor, R.id.edit_play_view_note_button);
		((EditText) dialog().findViewById(R.id.play_note)).setText("Geburtstage");
		dialog().findViewById(R.id.dialog_ok_button).performClick();
		click(playEditor, R.id.edit_play_view_save_button);
		assertTrue(playEditor.isFinishing());
		// play 2: a quick pick (Keno asks how many numbers: 5)
		click(editor, R.id.ticket_view_add_play_button);
		playEditor = next(editor);
		click(playEditor, R.id.edit_play_view_random_button);
		if (code.equals("Keno")) dialog().findViewById(R.id.keno_random_numbers_5).performClick();
		click(playEditor, R.id.edit_play_view_save_button);

		// 6 of 49: the ticket number (7 digits), its last digit the Superzahl 5
		if (code.equals("BrileLia")) {
			click(editor, R.id.brilelia_ticket_view_ticketno);
			((EditText) dialog().findViewById(R.id.ticket_no_edit_ticket_no)).setText("1234565");
			dialog().findViewById(R.id.dialog_ok_button).performClick();
		}
		// the drawing days: only the latest drawing's weekday; the start one drawing back; 2 weeks
		if (lottery.getWeekdays().length == 2) {
			int other = lottery.getWeekdays()[0] == day.getDayOfWeek() ? R.id.ticket_view_weekday2 : R.id.ticket_view_weekday1;
			click(editor, other);
			assertFalse(((CheckBox) editor.findViewById(other)).isChecked());
		}
		// the user's name stays when the start moves
		((EditText) editor.findViewById(R.id.ticket_view_ticket_name)).setText("B\u00fcro");
		click(editor, R.id.ticket_view_first_participation_previous);
		((Spinner) editor.findViewById(R.id.ticket_view_duration)).setSelection(1);
		idle();
		assertEquals(costs, ((TextView) editor.getSupportActionBar().getCustomView().findViewById(R.id.ticket_actionbar_costs)).getText().toString());
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());

		Ticket[] stored = new DrawDatabase(app).getTickets(lottery);
		assertEquals(1, stored.length);
		Ticket ticket = stored[0];
		assertEquals(day, ticket.getFirstParticipation());
		assertEquals("B\u00fcro", ticket.getName());
		assertEquals(2, ticket.getDurationInWeeks());
		if (lottery.getWeekdays().length == 2) assertEquals(1, ticket.getWeekdays().size());
		List<Play> plays = ticket.getPlays();
		assertEquals(2, plays.size());
		assertArrayEquals(numbers, plays.get(0).getPrimNumbers());
		if (second != null) assertArrayEquals(second, plays.get(0).getSecNumbers());
		assertEquals("Geburtstage", plays.get(0).getNote());

		// the list shows it
		String row = tapRow(tickets.getListView(), ticket.getName());
		assertTrue(row, row.contains(lottery.getDescription() + ": 2 Spiele") && row.contains("2 " + (code.equals("Keno") ? "Tage" : "Wochen")));
		// opened again (context menu "edit"): the quick pick changed to numbers not drawn, renamed, saved
		dialog().findViewById(R.id.ticket_list_context_menu_edit_line).performClick();
		editor = next(main);
		((ViewGroup) editor.findViewById(R.id.ticket_view_main_layout)).getChildAt(1).performClick();
		playEditor = next(editor);
		Play quick = plays.get(1);
		tick(playEditor, lottery, quick.getPrimNumbers(), quick.getSecNumbers());
		int[] losing = notDrawn(drawn.get(code)[2], quick.getPrimNumbers().length);
		int[] losingSecond = second == null ? null : notDrawn(drawn.get(code)[3], second.length);
		tick(playEditor, lottery, losing, losingSecond);
		click(playEditor, R.id.edit_play_view_save_button);
		((EditText) editor.findViewById(R.id.ticket_view_ticket_name)).setText("Mein Schein");
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		ticket = new DrawDatabase(app).getTickets(lottery)[0];
		assertEquals("Mein Schein", ticket.getName());
		assertArrayEquals(losing, ticket.getPlays().get(1).getPrimNumbers());
		if (second != null) assertArrayEquals(losingSecond, ticket.getPlays().get(1).getSecNumbers());

		// delivered (developer's convert line): "edit" opens the read-only view; its colour is changed
		Prefs.getInstance().putBoolean("developMode", true);
		tapRow(tickets.getListView(), "Mein Schein");
		dialog().findViewById(R.id.ticket_list_context_menu_convert_to_delivered_line).performClick();
		tapRow(tickets.getListView(), "Mein Schein");
		dialog().findViewById(R.id.ticket_list_context_menu_edit_line).performClick();
		TicketReadOnlyActivity readOnly = next(main);
		String view = allText(readOnly.getWindow().getDecorView());
		assertTrue(view, view.contains("Notiz: Geburtstage") && view.contains("2 " + (code.equals("Keno") ? "Tage" : "Wochen")));
		click(readOnly, R.id.ticket_ro_view_display_color2);
		click(readOnly, R.id.ticket_ro_view_save_button);
		assertEquals(2, new DrawDatabase(app).getTickets(lottery)[0].getTicketIndex());

		// the Drawings tab: the drawing's details
		showInDrawings(lottery);
		tapRow(tab(1, DrawingsFragment.class).getListView(), lottery.getDescription());
		String details = dialogText();
		// the drawn numbers (as served) and the disclaimer
		assertTrue(details, details.contains(drawn.get(code)[2].replace(",", ", ")) && details.contains("Alle Angaben ohne Gewähr."));
		dialog().dismiss();

		// the Winnings tab: the ticket's participation, play 1's dialog
		String winRow = tapRow(tab(2, WinningsFragment.class).getListView(), "Mein Schein");
		assertTrue(winRow, winRow.replace('\n', '|').contains(winnings));
		ParticipationActivity participation = next(main);
		RecyclerView results = participation.findViewById(R.id.participation_results_list);
		results.measure(0, 0);
		results.layout(0, 0, 720, 2000);
		View first = results.findViewHolderForAdapterPosition(0).itemView;
		assertTrue(allText(first), allText(first).contains(numbers.length + (second != null ? " + " + second.length : "") + " Richtige"));
		first.findViewWithTag(0).performClick();
		// the dialog marks the drawn numbers (and second numbers) as hits
		List<String> hits = new ArrayList<>();
		collectHits(dialog().getWindow().getDecorView(), hits);
		String[] line = drawn.get(code);
		assertEquals(line[2] + (second != null ? "," + line[3] : ""), String.join(",", hits));
	}

	private void collectHits(View view, List<String> hits) {
		if (view instanceof NumberView && ((NumberView) view).getCurrentTextColor() == app.getColor(R.color.participation_details_dialog_number_hit)) {
			hits.add(((NumberView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectHits(((ViewGroup) view).getChildAt(i), hits);
		}
	}

	/** Taps numbers: the first grid holds 1..max, a second grid or a spinner the second numbers. */
	private static void tick(EditPlayActivity activity, Lottery2 lottery, int[] numbers, int[] second) {
		List<PlayNumberView> grid = new ArrayList<>();
		Spinner spinner = collect(activity.findViewById(R.id.edit_play_content_layout), grid);
		for (int number : numbers) grid.get(number - 1).performClick();
		if (second != null) {
			if (spinner != null) spinner.setSelection(second[0] - 1);
			else for (int number : second) grid.get(lottery.getMainNumberMax() + number - 1).performClick();
		}
		idle();
	}

	/** The lowest numbers that were not drawn. */
	private static int[] notDrawn(String drawn, int count) {
		List<String> numbers = Arrays.asList(drawn.split(","));
		int[] result = new int[count];
		for (int n = 1, i = 0; i < count; n++) {
			if (!numbers.contains(Integer.toString(n))) result[i++] = n;
		}
		return result;
	}

	private static Spinner collect(View view, List<PlayNumberView> grid) {
		if (view instanceof PlayNumberView) grid.add((PlayNumberView) view);
		if (view instanceof Spinner) return (Spinner) view;
		Spinner spinner = null;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Spinner found = collect(((ViewGroup) view).getChildAt(i), grid);
				if (found != null) spinner = found;
			}
		}
		return spinner;
	}
}
