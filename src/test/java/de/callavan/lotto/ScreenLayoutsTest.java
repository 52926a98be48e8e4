/*
 * Starts each reachable screen the way the app starts it and collects every failure instead of
 * stopping at the first. start() builds an activity from an intent; on any throwable it records
 * the screen, its extras, the error and the app's own stack frames, and returns null. The test
 * walks the launcher, the main screen's tabs and a list of plain screens. For each lottery it then
 * opens the new, stored, play, system-share and delivered views, handing tickets over through
 * static fields before each start. A single assertion at the end reports all failures at once.
 */
package de.callavan.lotto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.ui.adapter.LotteryGuiFactory;
import app.ui.adapter.TicketRowBase;
import de.callavan.lotto.gui.*;
import de.callavan.lotto.lottery.gui.brilelia.GluecksSpiraleOnlyTicketActivity;
import de.callavan.lotto.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Every screen of the manifest that a user reaches is started the way the app starts it
 * (extras and static hand-overs) and must build without a crash, such as a view its layout lacks
 * (findViewById null) or one of another class (ClassCastException). The camera screens are walked
 * by TicketScanTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLayoutsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by start() and read by the final assertion.
	 */
	private final List<String> failures = new ArrayList<>();

	@Test
	public void everyScreenFindsItsViews() {
		// the app's start (as AppStart): the launcher picks the default provider and opens the main
		// screen, which is checked with each of its tabs
		Prefs.setInstance(null);
		// Granted before the launcher runs, so its storage request is already answered.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity launcher = start(new Intent(app, InitialSettingsActivity.class));
		// The launcher's next started intent opens the main screen.
		Activity main = start(Shadows.shadowOf(launcher).getNextStartedActivity());
		ActionBar tabs = ((LottoMainActivity) main).getSupportActionBar();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Selecting a tab and idling the looper builds that tab's fragment, so each tab's
			// views are checked.
			tabs.setSelectedNavigationItem(i);
			ShadowLooper.idleMainLooper();
		}
		for (Class<?> screen : new Class<?>[] { AppUpdateActivity.class, DeveloperSettingsActivity.class,
				HelpViewActivity.class, LogViewActivity.class, NotificationActivity.class,
				NotificationBeforeAndroid8Activity.class, NotificationSoundsActivity.class, PreferencesActivity.class,
				TestExecutorActivity.class, TestLogsViewActivity.class, WinNotificationSettingsActivity.class,
				TicketBalanceActivity.class }) {
			// These screens are started by class alone, without extras.
			start(new Intent(app, screen));
		}
		// the Glücksspirale-only ticket (LotterySelectionDialog)
		TicketEditActivity.setPendingTicket(null);
		// With the pending ticket cleared, the screen opens as a new ticket.
		start(new Intent(app, GluecksSpiraleOnlyTicketActivity.class).putExtra("lottolandSchein", false));
		for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
			// The game factory gives the entry, detail and target activity classes for this
			// lottery.
			TicketRowBase type = LotteryGuiFactory.createAdapter(lottery).getGameFactory();
			// a new ticket, saved only or for delivery (LottolandDeliveryDialog.startDeliveryActivity)
			for (boolean delivery : new boolean[] { false, true }) {
				// Cleared before each start, so no ticket from an earlier lottery or round reaches
				// the new-ticket screen.
				TicketEditActivity.setPendingTicket(null);
				start(new Intent(app, type.getEntryClass(null)).putExtra("lottolandSchein", delivery));
			}
			// a stored ticket: edit and copy (TicketContextMenu)
			// (a Beltemex ticket is a number without plays or weekdays)
			Ticket ticket = lottery.getWeekdays().length == 0 ? lottery.createTicket()
					: lottery.generateTips("Test", 2, lottery.getUpcomingDrawingDate(), "LottoLand");
			// This one ticket object is reused and changed by each later step of the loop, so the
			// order of the steps decides what each screen sees.
			ticket.setName("Test");
			ticket.setProvider("LottoLand");
			ticket.setFirstParticipation(lottery.getUpcomingDrawingDate());
			for (boolean copy : new boolean[] { false, true }) {
				// Set again before each of the two starts.
				TicketEditActivity.setPendingTicket(ticket);
				start(new Intent(app, type.getEntryClass(ticket)).putExtra("copyFlag", copy));
			}
			// its first play in the play editor (Beltemex has none by design)
			if (!lottery.getCode().equals("Beltemex")) {
				// The play editor reads its ticket and play index from these static fields.
				EditPlayActivity.playContext = ticket;
				EditPlayActivity.playIndex = 1;
				start(new Intent(app, EditPlayActivity.class));
			}
			// the shares of a system ticket (context menu, 6 of 49)
			if (type.getDetailClass() != null) {
				ticket.getPlays().get(0).setPlayType(lottery.createPickRules("VOLL7"));
				ticket.setSystemTicket(true);
				TicketHolder.setTicket(ticket);
				start(new Intent(app, type.getDetailClass()));
			}
			// delivered (as the context menu's convert line leaves it): read-only
			ticket.setLlState(2);
			ticket.setLlDate(ZoneTimeUtil.getNow());
			ticket.setCostAndCharge(999);
			TicketEditActivity.setPendingTicket(ticket);
			start(new Intent(app, type.getTargetClass()).putExtra("copyFlag", false));
			LottolandActivity.ticket = ticket;
			start(new Intent(app, LottolandActivity.class));
		}
		// Comparing against "" puts the whole list of failures into the assertion message.
		assertEquals("", String.join("\n", failures));
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) {
		// Built before the try, so the catch can name the screen even when the class lookup fails.
		String name = intent.getComponent().getShortClassName() + " " + intent.getExtras();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return activity;
		} catch (Throwable e) {
			StringBuilder where = new StringBuilder(name + ": " + e);
			// The causes are walked as well, since the app's frames may appear only in a wrapped
			// cause.
			for (Throwable t = e; t != null; t = t.getCause()) {
				for (StackTraceElement element : t.getStackTrace()) {
					// Keeps only frames whose class lies under one of the app's three package
					// roots.
					if (element.getClassName().matches("(de\\.callavan|app|lottery)\\..*")) {
						where.append(" at ").append(element);
					}
				}
			}
			failures.add(where.toString());
			// Returning null lets the walk go on to the next screen.
			return null;
		}
	}
}
