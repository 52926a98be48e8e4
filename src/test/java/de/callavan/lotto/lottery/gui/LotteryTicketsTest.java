package de.callavan.lotto.lottery.gui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Issue 11, the path every lottery with plays shares, from the Tickets tab as a new user goes it:
 * a new ticket with two plays (the drawn numbers picked in the number grid with a note, and a
 * quick pick), its drawing days, start (one drawing back, the latest drawing) and duration
 * ("2 Wochen" / "2 Tage"), saved; the list row; opened again, renamed, saved; delivered, its
 * read-only view; the drawing's details dialog (Drawings tab) and the winnings dialog of play 1
 * (Winnings tab).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LotteryTicketsTest extends RunningApp {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> lotteries() {
		return Arrays.asList(new Object[][] {
				// code, play 1 (drawn numbers of the served drawing), its second numbers, costs, winnings dialog
				{ "BrileLia", new int[] { 8, 18, 23, 32, 33, 34 }, null, "", "" },
				{ "Calvoro", new int[] { 11, 12, 41, 45, 47 }, new int[] { 6, 7 }, "", "" },
				{ "Cash4lifeDaily", new int[] { 7, 17, 29, 36, 40 }, new int[] { 1 }, "", "" },
				{ "Euromillions", new int[] { 5, 17, 19, 24, 43 }, new int[] { 1, 4 }, "", "" },
				{ "Keno", new int[] { 5, 6, 8, 15, 19, 28, 29, 30, 32, 33 }, null, "", "" },
				{ "Megamillions", new int[] { 4, 29, 37, 68, 69 }, new int[] { 10 }, "", "" },
				{ "Powerball", new int[] { 21, 27, 40, 49, 52 }, new int[] { 19 }, "", "" },
				{ "Minilotto", new int[] { 10, 15, 24, 36, 40 }, null, "", "" },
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

		// the Tickets tab: "+", then the lottery's button
		TicketsFragment tickets = tab(3, TicketsFragment.class);
		tickets.getView().findViewById(R.id.tickets_view_new_ticket_button).performClick();
		Dialog selection = dialog();
		for (int id : new int[] { R.id.lottery_selection_dialog_button0, R.id.lottery_selection_dialog_button1,
				R.id.lottery_selection_dialog_button2, R.id.lottery_selection_dialog_button3, R.id.lottery_selection_dialog_button4,
				R.id.lottery_selection_dialog_button5, R.id.lottery_selection_dialog_button6, R.id.lottery_selection_dialog_button7,
				R.id.lottery_selection_dialog_button8, R.id.lottery_selection_dialog_button9 }) {
			Button button = selection.findViewById(id);
			if (button.getText().toString().trim().equals(lottery.getDescription())) button.performClick();
		}
		// lotteries the vendor sells: save only, no online delivery
		if (dialog() != selection) dialog().findViewById(R.id.lottoland_delivery_or_not_save_only_button).performClick();
		TicketEditActivity editor = next(main);

		// play 1: the numbers in the grid, and a note
		click(editor, R.id.ticket_view_add_play_button);
		EditPlayActivity playEditor = next(editor);
		pick(playEditor, lottery);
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

		// the drawing days: only the latest drawing's weekday; the start one drawing back; 2 weeks
		if (lottery.getWeekdays().length == 2) {
			int other = lottery.getWeekdays()[0] == day.getDayOfWeek() ? R.id.ticket_view_weekday2 : R.id.ticket_view_weekday1;
			click(editor, other);
			assertFalse(((CheckBox) editor.findViewById(other)).isChecked());
		}
		click(editor, R.id.ticket_view_first_participation_previous);
		((Spinner) editor.findViewById(R.id.ticket_view_duration)).setSelection(1);
		idle();
		String title = allText(editor.getSupportActionBar().getCustomView());
		System.out.println("COSTS " + code + ": " + title);
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());

		Ticket[] stored = new DrawDatabase(app).getCollections(lottery);
		assertEquals(1, stored.length);
		Ticket ticket = stored[0];
		assertEquals(day, ticket.getFirstParticipation());
		assertEquals(2, ticket.getDurationInWeeks());
		if (lottery.getWeekdays().length == 2) assertEquals(1, ticket.getWeekdays().size());
		List<Play> plays = ticket.getPlays();
		assertEquals(2, plays.size());
		assertArrayEquals(numbers, plays.get(0).getPrimNumbers());
		if (second != null) assertArrayEquals(second, plays.get(0).getSecNumbers());
		assertEquals("Geburtstage", plays.get(0).getNote());

		// the list shows it
		String row = tapRow(tickets.getListView(), ticket.getName());
		System.out.println("ROW " + code + ": " + row);
		// opened again (context menu "edit"), renamed, saved
		dialog().findViewById(R.id.ticket_list_context_menu_edit_line).performClick();
		editor = next(main);
		((EditText) editor.findViewById(R.id.ticket_view_ticket_name)).setText("Mein Schein");
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		assertEquals("Mein Schein", new DrawDatabase(app).getCollections(lottery)[0].getName());

		// delivered (developer's convert line): "edit" opens the read-only view; its colour is changed
		Prefs.getInstance().putBoolean("developMode", true);
		tapRow(tickets.getListView(), "Mein Schein");
		dialog().findViewById(R.id.ticket_list_context_menu_convert_to_delivered_line).performClick();
		tapRow(tickets.getListView(), "Mein Schein");
		dialog().findViewById(R.id.ticket_list_context_menu_edit_line).performClick();
		TicketReadOnlyActivity readOnly = next(main);
		String view = allText(readOnly.findViewById(R.id.ticket_ro_view_main_layout));
		System.out.println("RO " + code + ": " + view);
		click(readOnly, R.id.ticket_ro_view_display_color2);
		click(readOnly, R.id.ticket_ro_view_save_button);
		assertEquals(2, new DrawDatabase(app).getCollections(lottery)[0].getTicketIndex());

		// the Drawings tab: the drawing's details
		tapRow(tab(1, DrawingsFragment.class).getListView(), lottery.getDescription());
		String details = dialogText();
		System.out.println("DETAILS " + code + ": " + details);
		dialog().dismiss();

		// the Winnings tab: the ticket's participation, play 1's dialog
		tapRow(tab(2, WinningsFragment.class).getListView(), "Mein Schein");
		ParticipationActivity participation = next(main);
		RecyclerView results = participation.findViewById(R.id.participation_results_list);
		results.measure(0, 0);
		results.layout(0, 0, 720, 2000);
		results.findViewHolderForAdapterPosition(0).itemView.performClick();
		String won = dialogText();
		System.out.println("WON " + code + ": " + won);
	}

	/** Ticks play 1's numbers: the first grid holds 1..max, a second grid or a spinner the second numbers. */
	private void pick(EditPlayActivity activity, Lottery2 lottery) {
		List<PlayNumberView> grid = new ArrayList<>();
		Spinner spinner = collect(activity.findViewById(R.id.edit_play_content_layout), grid);
		for (int number : numbers) grid.get(number - 1).performClick();
		if (second != null) {
			if (spinner != null) spinner.setSelection(second[0] - 1);
			else for (int number : second) grid.get(lottery.getMainNumberMax() + number - 1).performClick();
		}
		idle();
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
