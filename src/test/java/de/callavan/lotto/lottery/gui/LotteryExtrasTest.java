/*
 * Drives the ticket editors of a running app under Robolectric with a German locale and a fixed
 * screen, so amounts read like "9,40 €" with a non-breaking space. Each test opens an editor
 * through helpers inherited from RunningApp, such as newTicket, click, next and dialog. It enters
 * numbers on the play editor's grid, which grid gathers, then checks the displayed costs, saves
 * and reads the ticket back through DrawDatabase. Several tests then tap the ticket's row in the
 * winnings or drawings tab and match the row text. oneQuickPick prepares the short one-play,
 * one-drawing tickets the price tests start from, and costs reads the action bar total.
 */
package de.callavan.lotto.lottery.gui;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.beltemex.BelteMexTicket;
import app.keno.KenoTicket;
import app.brilelia.LottoPlay;
import app.brilelia.LottoTicket;
import app.lottery.filter.Ticket;
import de.callavan.lotto.R;
import de.callavan.lotto.gui.DrawingsFragment;
import de.callavan.lotto.gui.EditPlayActivity;
import de.callavan.lotto.gui.PlayNumberView;
import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.gui.TicketsFragment;
import de.callavan.lotto.gui.WinningsFragment;

import lottery.megamillions.MegaMillionsTicket;
import lottery.powerball.PowerballDrawings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.threeten.bp.LocalDate;

import java.io.File;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ticket paths that take code of their own: the play editor refusing too few numbers, reading
 * a ticket aloud, the Glücksspirale-only ticket, the Beltemex ticket (digits and share), the
 * 6 of 49 system play (play type dialog) with its shares (BrileLiaShareSystemActivity), the 6 of 49
 * ticket number with Spiel 77 / Super 6 / Glücksspirale, the day radios of Cash4life and Minilotto.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w360dp-h640dp-xhdpi")
public class LotteryExtrasTest extends RunningApp {

	/**
	 * Collects in depth-first order, and tests pick number n as grid.get(n - 1), so the layout's
	 * order of number views must run from 1 upwards.
	 */
	private static List<PlayNumberView> grid(EditPlayActivity activity) {
		List<PlayNumberView> grid = new ArrayList<>();
		collect(activity.findViewById(R.id.edit_play_content_layout), grid);
		return grid;
	}

	private static void collect(View view, List<PlayNumberView> grid) {
		// Children are searched even below a matching view, so nested number views are also found.
		if (view instanceof PlayNumberView) grid.add((PlayNumberView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), grid);
		}
	}

	@Test
	public void playWithTooFewNumbersIsRefused() {
		TicketEditActivity editor = newTicket("Minilotto");
		click(editor, R.id.ticket_view_add_play_button);
		EditPlayActivity playEditor = next(editor);
		List<PlayNumberView> grid = grid(playEditor);
		// Picks 1 to 4, four of the five numbers the game needs.
		for (int number = 1; number <= 4; number++) grid.get(number - 1).performClick();
		// 4 of 5: the header names the missing number and save stays off
		View save = playEditor.findViewById(R.id.edit_play_view_save_button);
		assertFalse(save.isEnabled());
		assertTrue(allText(playEditor.findViewById(R.id.edit_play_content_layout)).startsWith("5 aus 42"));
		// The fifth number completes the play and enables save.
		grid.get(4).performClick();
		assertTrue(save.isEnabled());
	}

	@Test
	public void ticketIsReadAloud() {
		// every joined piece lasts 100 ms; the pieces are recorded in the order they sound
		List<DataSource> spoken = new ArrayList<>();
		// Called for each data source the player prepares. It records the sources in play order
		// and reports each as lasting 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			spoken.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		TicketEditActivity editor = newTicket("Minilotto");
		click(editor, R.id.ticket_view_add_play_button);
		EditPlayActivity playEditor = next(editor);
		List<PlayNumberView> grid = grid(playEditor);
		// Marks 3, 15, 21, 38 and 40, clicking each view at index number minus one.
		for (int number : new int[] { 3, 15, 21, 38, 40 }) grid.get(number - 1).performClick();
		click(playEditor, R.id.edit_play_view_save_button);
		click(editor, R.id.ticket_view_read_button);
		Dialog read = dialog();
		read.findViewById(R.id.read_ticket_play_pause_icon).performClick();
		// Advances 100 ms at a time, at most 40 steps (4 seconds), until the first-piece icon
		// turns off, which happens when reading has returned to the start.
		for (int i = 0; i < 40 && read.findViewById(R.id.read_ticket_first_icon).isEnabled(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		// "Spiel eins: drei, fünfzehn, einundzwanzig, achtunddreißig, vierzig"
		List<DataSource> pieces = new ArrayList<>();
		// Expected cached pieces: "play" and "1" give "Spiel eins", and "5_10" gives fünfzehn.
		// Numbers above twenty are units, "and", then tens: "1x_and_20" and "8_and_30".
		for (String piece : new String[] { "play", "1", "3", "5_10", "1x_and_20", "8_and_30", "40" }) {
			pieces.add(DataSource.toDataSource(app, Uri.fromFile(new File(app.getCacheDir(), piece + ".wav"))));
		}
		assertEquals(pieces, spoken);
		// done: back at the start
		assertFalse(read.findViewById(R.id.read_ticket_first_icon).isEnabled());
		assertEquals("Spiel 1", ((TextView) read.findViewById(R.id.read_ticket_play_no)).getText().toString());
	}

	@Test
	public void gluecksSpiraleOnlyTicket() {
		Lottery2 lotto = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
		// The ticket type is chosen by its label in the lottery selection.
		TicketEditActivity editor = newTicket(app.getString(R.string.lottery_selection_dialog_gluecksspirale));
		// a number whose last two digits (96) are the served drawing's second Glücksspirale class
		((EditText) editor.findViewById(R.id.gluecksspirale_ticket_view_ticketno)).setText("1234596");
		((CompoundButton) editor.findViewById(R.id.brilelia_ticket_view_spiel77)).setChecked(true);
		// Moves the first participation back to the last drawing, the one the server's data holds.
		click(editor, R.id.ticket_view_first_participation_previous);
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		LottoTicket ticket = (LottoTicket) new DrawDatabase(app).getTickets(lotto)[0];
		assertEquals(1234596, ticket.getTicketNo());
		assertTrue(ticket.isGluecksSpirale() && ticket.isSpiel77Sat() && !ticket.isSuper6Sat());
		// A Glücksspirale-only ticket is stored as a BrileLia ticket with no plays.
		assertEquals(0, ticket.getPlays().size());
		assertEquals(drawingDay(lotto), ticket.getFirstParticipation());
		// its win: Glücksspirale and Spiel 77 played, 2 final digits right: 25 euros
		String row = tapRow(tab(2, WinningsFragment.class).getListView(), ticket.getName()).replace('\n', '|');
		assertTrue(row, row.endsWith("|GS, Spiel 77|2 Endziffern richtig|25,00 €|"));
	}

	@Test
	public void beltemexTicketWithShare() {
		Lottery2 beltemex = Lotteries.getInstance().getLotteryByInternalName("Beltemex");
		TicketEditActivity editor = newTicket(beltemex.getDescription());
		// the number 44078, digit by digit with the arrows
		ViewGroup digits = editor.findViewById(R.id.beltemex_ticket_ticket_no_layout);
		String target = "44078";
		// Each digit is stepped with its up or down arrow until it shows the wanted digit. For
		// example, a third digit showing 3 gets down clicks until it shows 0.
		for (int i = 0; i < 5; i++) {
			View digit = digits.getChildAt(i);
			TextView value = digit.findViewById(R.id.beltemex_ticket_selector_value);
			while (!value.getText().toString().equals(target.substring(i, i + 1))) {
				int wanted = target.charAt(i) - '0';
				digit.findViewById(wanted > Integer.parseInt(value.getText().toString())
						? R.id.beltemex_ticket_selector_up : R.id.beltemex_ticket_selector_down).performClick();
			}
		}
		// the share 1/10, priced from the vendor's list (34,99 €), then with the double jackpot (+35,00 €)
		Spinner share = editor.findViewById(R.id.beltemex_ticket_share);
		// Position 3 is the 1/10 share, as the label check confirms.
		share.setSelection(3);
		idle();
		assertEquals("1/10 Los (34,99\u00a0€)", share.getSelectedItem());
		click(editor, R.id.ticket_view_double_jackpot);
		// 34,99 € + 35,00 € for the double jackpot = 69,99 €.
		assertEquals("1/10 Los (69,99\u00a0€)", share.getSelectedItem());
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		BelteMexTicket ticket = (BelteMexTicket) new DrawDatabase(app).getTickets(beltemex)[0];
		assertEquals(44078, ticket.getTicketNo());
		assertEquals(10, ticket.getShareDivisor());
		assertTrue(ticket.isDoubleJackpot());
		// A new Beltemex ticket starts at the upcoming drawing.
		assertEquals(beltemex.getUpcomingDrawingDate(), ticket.getFirstParticipation());
		// last year's drawing: its first prize number 44078 with 4 million, and the "pedreas"
		showInDrawings(beltemex);
		tapRow(tab(1, DrawingsFragment.class).getListView(), beltemex.getDescription());
		String details = dialogText().replace('\n', '|');
		assertTrue(details, details.contains("|4.000.000 €||44078|") && details.contains("|Pedreas|"));
	}

	@Test
	public void systemPlayWithShares() {
		Lottery2 lotto = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
		TicketEditActivity editor = newTicket(lotto.getDescription());
		click(editor, R.id.ticket_view_add_play_button);
		EditPlayActivity playEditor = next(editor);
		// the play type button: "Vollsystem 7"
		playEditor.getSupportActionBar().getCustomView().findViewById(R.id.edit_play_actionbar_play_type).performClick();
		ListView types = dialog().findViewById(R.id.play_type_select_list);
		// Item 1 of the play type list is VOLL7, the full system with seven numbers.
		assertEquals("VOLL7", types.getItemAtPosition(1).toString());
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		idle();
		List<PlayNumberView> grid = grid(playEditor);
		// Seven numbers, as the full system of 7 needs.
		for (int number : new int[] { 8, 18, 23, 32, 33, 34, 49 }) grid.get(number - 1).performClick();
		click(playEditor, R.id.edit_play_view_save_button);
		click(editor, R.id.brilelia_ticket_view_ticketno);
		((EditText) dialog().findViewById(R.id.ticket_no_edit_ticket_no)).setText("1234560");
		dialog().findViewById(R.id.dialog_ok_button).performClick();
		// Saturdays only, from the last one, 1 week: 7 combinations at 1,20 € plus the system fee 1,00 €
		click(editor, R.id.ticket_view_weekday1);
		click(editor, R.id.ticket_view_first_participation_previous);
		// 7 combinations × 1,20 € = 8,40 €, plus the 1,00 € system fee = 9,40 €.
		assertEquals("9,40\u00a0€", ((TextView) editor.getSupportActionBar().getCustomView().findViewById(R.id.ticket_actionbar_costs)).getText().toString());
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		Ticket ticket = new DrawDatabase(app).getTickets(lotto)[0];
		assertTrue(ticket.isSystemTicket());
		assertEquals(drawingDay(lotto), ticket.getFirstParticipation());
		// the context menu's share line
		tapRow(tab(3, TicketsFragment.class).getListView(), ticket.getName());
		dialog().findViewById(R.id.ticket_list_context_menu_share_system_line).performClick();
		android.app.Activity shares = next(main);
		((EditText) shares.findViewById(R.id.brilelia_share_system_row_total_shares)).setText("4");
		((EditText) shares.findViewById(R.id.brilelia_share_system_row_selected_shares)).setText("1");
		((EditText) shares.findViewById(R.id.brilelia_share_system_row_superzahl)).setText("5");
		// Menu item 0 saves the shares and finishes the activity.
		shares.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(shares.isFinishing());
		LottoPlay play = (LottoPlay) new DrawDatabase(app).getTickets(lotto)[0].getPlays().get(0);
		// The play stores 4 total shares, 1 selected share and Superzahl 5.
		assertEquals("4 1 5", play.getTotalShares() + " " + play.getSelectedShares() + " " + play.getSuperzahl());
		// the served drawing (8 18 23 32 33 34, Superzahl 5): 6 right + SZ once, 5 right + SZ six
		// times (10.716,18 € each), a quarter of it: 16.074,27 €; the jackpot quarter in float
		// precision (BrileLiaFullNewTypeWin.getPrize)
		String row = tapRow(tab(2, WinningsFragment.class).getListView(), ticket.getName()).replace('\n', '|');
		// The jackpot quarter is matched only up to "3.634.061,7", because its last digit depends
		// on float precision.
		assertTrue(row, row.contains("|6 Richtige + Superzahl|6 x 5 Richtige + Superzahl|Gesamtgewinn|3.634.061,7")
				&& row.contains(" €|16.074,27 €|"));
	}

	/** A new ticket with one quick pick, on the upcoming drawing only (1 week, one weekday). */
	private TicketEditActivity oneQuickPick(Lottery2 lottery) {
		TicketEditActivity editor = newTicket(lottery.getDescription());
		click(editor, R.id.ticket_view_add_play_button);
		EditPlayActivity playEditor = next(editor);
		click(playEditor, R.id.edit_play_view_random_button);
		// For Keno the random button asks for a count of numbers, and six is chosen.
		if (lottery.getCode().equals("Keno")) dialog().findViewById(R.id.keno_random_numbers_6).performClick();
		click(playEditor, R.id.edit_play_view_save_button);
		// With two drawing days, the day that is not the upcoming drawing's is clicked off, so the
		// ticket covers only the upcoming drawing.
		if (lottery.getWeekdays().length == 2) {
			click(editor, lottery.getUpcomingDrawingDate().getDayOfWeek() == lottery.getWeekdays()[0] ? R.id.ticket_view_weekday2 : R.id.ticket_view_weekday1);
		}
		return editor;
	}

	private static String costs(TicketEditActivity editor) {
		return ((TextView) editor.getSupportActionBar().getCustomView().findViewById(R.id.ticket_actionbar_costs)).getText().toString();
	}

	@Test
	public void megaplierAndPowerPlay() {
		// one play on one drawing: 3,00 € (2,50 €) plus the fee 0,60 €; the option adds 1,00 €
		String[][] options = { { "Megamillions", "3,60", "4,60" }, { "Powerball", "3,10", "4,10" } };
		for (String[] option : options) {
			Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(option[0]);
			TicketEditActivity editor = oneQuickPick(lottery);
			assertEquals(option[1] + "\u00a0€", costs(editor));
			click(editor, option[0].equals("Powerball") ? R.id.powerball_ticket_view_powerplay : R.id.megamillions_ticket_view_megaplier);
			assertEquals(option[2] + "\u00a0€", costs(editor));
			click(editor, R.id.ticket_view_save_button);
			assertTrue(editor.isFinishing());
			Ticket ticket = new DrawDatabase(app).getTickets(lottery)[0];
			// A ticket that is not a PowerballDrawings is cast to MegaMillionsTicket for its
			// Megaplier flag.
			assertTrue(ticket instanceof PowerballDrawings ? ((PowerballDrawings) ticket).isPowerplayEnabled()
					: ((MegaMillionsTicket) ticket).isMegaplierEnabled());
		}
	}

	@Test
	public void kenoStakeAndPlus5() {
		Lottery2 keno = Lotteries.getInstance().getLotteryByInternalName("Keno");
		TicketEditActivity editor = oneQuickPick(keno);
		// one play on one day: 1,00 € plus the fee 0,50 €; the stake 5 €; Plus 5 adds 0,75 €
		assertEquals("1,50\u00a0€", costs(editor));
		click(editor, R.id.keno_ticket_view_stake_5eur);
		assertEquals("5,50\u00a0€", costs(editor));
		click(editor, R.id.keno_ticket_view_plus5);
		((EditText) editor.findViewById(R.id.keno_ticket_view_ticketno)).setText("39666");
		// The total is checked after the Plus 5 number is typed and the looper has run.
		idle();
		assertEquals("6,25\u00a0€", costs(editor));
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		KenoTicket ticket = (KenoTicket) new DrawDatabase(app).getTickets(keno)[0];
		// The stake is stored in cents.
		assertEquals(500, ticket.getStakePerPlay());
		assertEquals(39666, ticket.getTicketNo());
	}

	@Test
	public void calvoroWithAdditionalLotteries() {
		Lottery2 calvoro = Lotteries.getInstance().getLotteryByInternalName("Calvoro");
		TicketEditActivity editor = oneQuickPick(calvoro);
		// one play: 2,00 € plus the fee 0,60 €; Spiel 77 on Saturday 2,50 €, Glücksspirale 5,00 €
		assertEquals("2,60\u00a0€", costs(editor));
		click(editor, R.id.calvoro_ticket_view_spiel77_sat);
		click(editor, R.id.calvoro_ticket_view_gluecksspirale);
		((EditText) editor.findViewById(R.id.calvoro_ticket_view_ticketno)).setText("1234596");
		idle();
		assertEquals("10,10\u00a0€", costs(editor));
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		// saved with a linked 6 of 49 child ticket: the number, Saturday's Spiel 77 and the Glücksspirale
		Ticket ticket = new DrawDatabase(app).getTickets(calvoro)[0];
		LottoTicket child = (LottoTicket) new DrawDatabase(app).getTickets(Lotteries.getInstance().getLotteryByInternalName("BrileLia"))[0];
		// The link runs both ways: the child stores the parent's uid and the parent the child's.
		assertEquals(ticket.getUid(), child.getParentUid());
		assertEquals(child.getUid(), ticket.getChildUid());
		assertEquals(1234596, child.getTicketNo());
		assertTrue(child.isSpiel77Sat() && !child.isSpiel77Wed() && child.isGluecksSpirale());
		assertEquals(0, child.getPlays().size());
	}

	@Test
	public void ticketNumberWithSpiel77Super6AndGluecksSpirale() {
		Lottery2 lotto = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
		TicketEditActivity editor = newTicket(lotto.getDescription());
		click(editor, R.id.ticket_view_add_play_button);
		EditPlayActivity playEditor = next(editor);
		for (int number = 1; number <= 6; number++) grid(playEditor).get(number - 1).performClick();
		click(playEditor, R.id.edit_play_view_save_button);
		// the number previews its Superzahl, Super 6 and Spiel 77
		click(editor, R.id.brilelia_ticket_view_ticketno);
		((EditText) dialog().findViewById(R.id.ticket_no_edit_ticket_no)).setText("1234779");
		// Built from the number 1234779: Superzahl 9 (its last digit), Super 6 234779 (its last
		// six digits) and Spiel 77 the whole number.
		String preview = "";
		for (int id : new int[] { R.id.ticket_no_edit_superzahl, R.id.ticket_no_edit_super6, R.id.ticket_no_edit_spiel77_gluecksspirale }) {
			preview += ((TextView) dialog().findViewById(id)).getText() + " ";
		}
		assertEquals("9 234779 1234779 ", preview);
		dialog().findViewById(R.id.dialog_ok_button).performClick();
		// the Glücksspirale only with Saturday: without it cleared and off
		CompoundButton gs = editor.findViewById(R.id.brilelia_ticket_view_gluecksspirale);
		// Glücksspirale is checked, then weekday2 is toggled off and on again; in between, the box
		// must be both unchecked and disabled.
		click(editor, R.id.brilelia_ticket_view_gluecksspirale);
		click(editor, R.id.ticket_view_weekday2);
		assertFalse(gs.isChecked() || gs.isEnabled());
		click(editor, R.id.ticket_view_weekday2);
		click(editor, R.id.brilelia_ticket_view_gluecksspirale);
		click(editor, R.id.brilelia_ticket_view_spiel77);
		click(editor, R.id.brilelia_ticket_view_super6);
		// Saturdays only, from the last one, 1 week: the play 1,20 € plus the fee 0,60 €, Spiel 77
		// 2,50 €, Super 6 1,25 €, Glücksspirale 5,00 €
		click(editor, R.id.ticket_view_weekday1);
		click(editor, R.id.ticket_view_first_participation_previous);
		// 1,20 + 0,60 + 2,50 + 1,25 + 5,00 = 10,55 €.
		assertEquals("10,55\u00a0€", costs(editor));
		click(editor, R.id.ticket_view_save_button);
		assertTrue(editor.isFinishing());
		LottoTicket ticket = (LottoTicket) new DrawDatabase(app).getTickets(lotto)[0];
		assertEquals(1234779, ticket.getTicketNo());
		assertTrue(ticket.isSpiel77Wed() && ticket.isSpiel77Sat() && ticket.isSuper6Wed() && ticket.isSuper6Sat() && ticket.isGluecksSpirale());
		// the served drawing (Super 6 665779): 3 final digits, 66,00 €; nothing else wins (the
		// numbers 1..6, Superzahl 9, Spiel 77 8942062, the Glücksspirale's classes)
		String row = tapRow(tab(2, WinningsFragment.class).getListView(), ticket.getName()).replace('\n', '|');
		// Only the Super 6 wins: three final digits match the drawing's 665779, worth 66,00 €.
		assertTrue(row, row.endsWith("|Super 6: 3 Endziffern richtig|66,00 €|"));
	}

	@Test
	public void dayRadios() {
		// one quick pick, 1 week: a drawing of Cash4life 2,50 € plus the fee 0,60 €, of Minilotto
		// 1,00 € plus 0,40 €; a day starts on its next drawing from tomorrow (Cash4life) or today on
		String today = LocalDate.now().getDayOfWeek().name().toLowerCase(Locale.ROOT);
		// Each row gives the internal name, the id prefix, days until the first participation, the
		// cost for all days and the cost for one day. Cash4life: 7 × 2,50 + 0,60 = 18,10 or 3,10.
		// Minilotto: 7 × 1,00 + 0,40 = 7,40 or 1,40.
		Object[][] editors = { { "Cash4lifeDaily", "cash4life", 7, "18,10", "3,10" }, { "Minilotto", "minilotto", 0, "7,40", "1,40" } };
		for (Object[] days : editors) {
			Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName((String) days[0]);
			TicketEditActivity editor = oneQuickPick(lottery);
			// Ids are looked up by name at run time; a missing name gives 0.
			int allDays = app.getResources().getIdentifier(days[1] + "_ticket_all_days", "id", app.getPackageName());
			click(editor, allDays);
			assertEquals(days[3] + "\u00a0€", costs(editor));
			// Choosing today's radio must clear the all-days choice.
			click(editor, app.getResources().getIdentifier(days[1] + "_ticket_" + today, "id", app.getPackageName()));
			assertFalse(((CompoundButton) editor.findViewById(allDays)).isChecked());
			assertEquals(days[4] + "\u00a0€", costs(editor));
			click(editor, R.id.ticket_view_save_button);
			assertTrue(editor.isFinishing());
			Ticket ticket = new DrawDatabase(app).getTickets(lottery)[0];
			assertEquals(EnumSet.of(LocalDate.now().getDayOfWeek()), ticket.getWeekdays());
			// Cash4life starts on today's weekday a week on (offset 7), and Minilotto today
			// (offset 0).
			assertEquals(LocalDate.now().plusDays((Integer) days[2]), ticket.getFirstParticipation());
		}
	}

	@Test
	public void dayRadioAfterAStartOnTheCheckedDay() {
		// the start typed a week later stays on the checked day; the next day picked moves it again
		String[][] editors = { { "Cash4lifeDaily", "cash4life" }, { "Minilotto", "minilotto" } };
		for (String[] days : editors) {
			Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(days[0]);
			TicketEditActivity editor = oneQuickPick(lottery);
			// Two days ahead, so the radio picks a day that is not today.
			LocalDate start = LocalDate.now().plusDays(2);
			click(editor, dayRadio(days[1], start));
			click(editor, R.id.ticket_view_first_participation_pencil);
			Dialog pick = dialog();
			((EditText) pick.findViewById(R.id.first_participation_value)).setText(
					start.plusWeeks(1).format(org.threeten.bp.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")));
			pick.findViewById(R.id.dialog_ok_button).performClick();
			idle();
			click(editor, dayRadio(days[1], start.plusDays(1)));
			click(editor, R.id.ticket_view_save_button);
			assertTrue(editor.isFinishing());
			// Picking the following day's radio moves the start to that day, not a week later.
			assertEquals(start.plusDays(1), new DrawDatabase(app).getTickets(lottery)[0].getFirstParticipation());
		}
	}

	private int dayRadio(String lottery, LocalDate day) {
		// For example, a Friday gives "minilotto_ticket_friday"; getIdentifier returns 0 if no
		// such id exists.
		String name = lottery + "_ticket_" + day.getDayOfWeek().name().toLowerCase(Locale.ROOT);
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}
}
