/*
 * scanTicket follows the scan flow screen by screen. Robolectric only records the intents that
 * activities start, so each next activity is built from the intent the previous one started.
 * ScannedSchein.getCurrent() carries the photo and scan results from one screen to the next. The
 * other two tests check that granting the camera restarts the scan screen, and how
 * MaximaTicketScan and ThresholdTicketScan pick numbers. markCorners maps photo coordinates onto
 * the screen through the image matrix, then drags CornerMarkView there.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.R;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.gui.PlayRow;
import de.callavan.lotto.lottery.gui.brilelia.BrileLiaTicketActivity;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.MaximaTicketScan;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ScannedSchein;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ThresholdTicketScan;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reads a paper 6 of 49 ticket with the camera, through the activities as the app joins them:
 * ScheinScanActivity (the camera stand-in ShadowTicketCamera delivers stubs/camera/schein.jpg)
 * -> ScheinCalibrationActivity (the user drags the pointer onto the four corners; a skewed frame
 * is refused once) -> SpielScanActivity (the crosses of Spiel 1 and 2 are found and accepted)
 * -> BrileLiaTicketActivity (fromScan), which saves the two plays with the ticket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowTicketCamera.class)
public class TicketScanTest {

	/** The Spielfelder area in the photo: LEFT, TOP, RIGHT, BOTTOM of stubs/camera/TicketPhoto.java. */
	private static final float[][] CORNERS = { { 60, 227 }, { 1140, 227 }, { 1140, 673 }, { 60, 673 } };

	/** A skewed frame: the bottom line is 15 % shorter than the top one. */
	private static final float[][] SKEWED = { { 60, 227 }, { 1140, 227 }, { 1060, 673 }, { 140, 673 } };

	/** The right frame turned 8 degrees clockwise: the top left corner lies higher than the top right one. */
	private static final float[][] TURNED = { { 96, 154 }, { 1166, 304 }, { 1104, 746 }, { 34, 596 } };

	/** The crosses of Spiel 1 and Spiel 2 (TicketPhoto.CROSSES). */
	private static final int[][] PLAYS = { { 3, 9, 17, 25, 33, 41 }, { 1, 12, 23, 34, 45, 49 } };

	/**
	 * This is set in setUp from TestApp.start().
	 */
	private Application app;

	@Before
	public void setUp() {
		// what the main screen does at start (MainActivity.onCreate)
		app = TestApp.start();
		AppUtils.initResources(app);
		// densityFactor is static, so it has to be set before any screen is built.
		MainActivity.densityFactor = app.getResources().getDisplayMetrics().density;
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// the photo shows a Brandenburg ticket; its calibration help was seen before
		LottoProvider.setCurrentLottoProvider("Brandenburg");
		// The provider is set first, because its id is what this preference stores.
		Prefs.getInstance().putInt("noHelpForProvider", LottoProvider.getCurrentLottoProvider().getProviderId());
	}

	@Test
	public void scanTicket() throws Exception {
		// 1. the camera screen: the surface appears, the user presses "Scannen"
		ScheinScanActivity shoot = Robolectric.buildActivity(ScheinScanActivity.class).setup().get();
		SurfaceView surface = shoot.findViewById(R.id.schein_scan_shoot);
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
		// The callbacks are copied first, because a callback may add or remove callbacks while
		// surfaceCreated runs.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
		shoot.findViewById(R.id.schein_scan_shoot_scan_button).performClick();
		// The next screen starts only after the background save has finished, so this waits for it
		// for up to 10 seconds.
		Intent next = nextStartedActivity(shoot);
		assertEquals(ScheinCalibrationActivity.class.getName(), next.getComponent().getClassName());
		// The photo bytes from the camera shadow are kept in ScannedSchein.getCurrent(), which the
		// later screens read.
		assertNotNull(ScannedSchein.getCurrent().getImageBytes());

		// 2. the four corners: a skewed and a turned frame, which are refused, then the right one
		ScheinCalibrationActivity calibration = Robolectric.buildActivity(ScheinCalibrationActivity.class, next)
				.setup().windowFocusChanged(true).get();
		// For each wrong frame, the refusal must be showing and no next screen may have started.
		for (float[][] wrong : new float[][][] { SKEWED, TURNED }) {
			markCorners(calibration, wrong);
			AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(refused);
			assertTrue(refused.isShowing());
			assertEquals("Markierter Rahmen unplausibel", Shadows.shadowOf(refused).getTitle().toString());
			assertNull(Shadows.shadowOf(calibration).getNextStartedActivity());
			refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Erneut markieren"
			ShadowLooper.idleMainLooper();
		}
		markCorners(calibration, CORNERS);
		// After the right frame, the calibration screen starts SpielScanActivity.
		next = Shadows.shadowOf(calibration).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SpielScanActivity.class.getName(), next.getComponent().getClassName());

		// 3. per Spiel the crosses found; Spiel 1 and 2 are accepted, then "Fertig"
		SpielScanActivity spielScan = Robolectric.buildActivity(SpielScanActivity.class, next).setup().get();
		TextView found = spielScan.findViewById(R.id.spiel_scan_view_selected_zahlen);
		View accept = spielScan.findViewById(R.id.spiel_scan_view_accept_button);
		// The screen shows one Spiel at a time and accepting moves on. join formats the expected
		// text, e.g. "3, 9, 17, 25, 33, 41".
		for (int[] play : PLAYS) {
			assertEquals(join(play), found.getText().toString());
			assertEquals(ScannedSchein.ScanQuality.GOOD, ScannedSchein.getCurrent().getQuality());
			assertTrue(accept.isEnabled());
			accept.performClick();
			ShadowLooper.idleMainLooper();
		}
		spielScan.findViewById(R.id.spiel_scan_view_finish_button).performClick();
		ShadowLooper.idleMainLooper();
		// Spiel 3 has no crosses; had the scan found six there, Fertig would ask to take it too: no
		AlertDialog takeToo = ShadowAlertDialog.getLatestAlertDialog();
		if (takeToo.isShowing()) {
			takeToo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		next = Shadows.shadowOf(spielScan).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(BrileLiaTicketActivity.class.getName(), next.getComponent().getClassName());
		// The editor gets "fromScan" set to true so that it takes the scanned plays.
		assertTrue(next.getBooleanExtra("fromScan", false));

		// 4. the editor holds the two plays; the user enters the ticket number and saves
		BrileLiaTicketActivity editor = Robolectric.buildActivity(BrileLiaTicketActivity.class, next).setup().get();
		ViewGroup plays = editor.findViewById(R.id.ticket_view_main_layout);
		int rows = 0;
		// Only PlayRow children are counted, because the layout holds other views too.
		for (int i = 0; i < plays.getChildCount(); i++) {
			if (plays.getChildAt(i) instanceof PlayRow) rows++;
		}
		assertEquals(PLAYS.length, rows);
		((TextView) editor.findViewById(R.id.brilelia_ticket_view_ticketno)).setText("1234567");
		editor.findViewById(R.id.ticket_view_save_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(editor.isFinishing());

		Ticket[] stored = new DrawDatabase(app).getTickets(Lotteries.getInstance().getLotteryByInternalName("BrileLia"));
		assertEquals(1, stored.length);
		assertEquals(1234567, stored[0].getTicketNo());
		List<Play> storedPlays = stored[0].getPlays();
		assertEquals(PLAYS.length, storedPlays.size());
		for (Play play : storedPlays) {
			// getTicketPosition is 1-based: position 1 is checked against PLAYS[0], so the order
			// in storage does not matter.
			assertArrayEquals(PLAYS[play.getTicketPosition() - 1], play.getPrimNumbers());
		}
	}

	@Test
	public void grantingTheCameraStartsTheScanScreenAfresh() {
		// The camera is denied before the screen is built, so the screen asks for it.
		Shadows.shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		ScheinScanActivity asking = Robolectric.buildActivity(ScheinScanActivity.class).setup().get();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// This passes the result the system would deliver once the user grants the camera.
		asking.onRequestPermissionsResult(2, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent again = Shadows.shadowOf(asking).getNextStartedActivity();
		assertNotNull(again);
		assertEquals(ScheinScanActivity.class.getName(), again.getComponent().getClassName());
		// With the permission now granted, the restarted screen stays open.
		assertFalse(Robolectric.buildActivity(ScheinScanActivity.class, again).setup().get().isFinishing());
	}

	/** Six numbers the user fixed need no scan; a lightly marked Spiel gives only the crosses found. */
	@Test
	public void sixFixedNumbersOrTooFewCrosses() {
		Set<Integer> fixed = new HashSet<>(Arrays.asList(4, 8, 15, 16, 23, 42));
		MaximaTicketScan maxima = new MaximaTicketScan(null, fixed, new HashSet<Integer>(), 0.2f, 2);
		// Six fixed numbers are picked as they are, and no contrast is added.
		assertEquals(new TreeSet<>(fixed), maxima.pickNumbers());
		assertEquals(0, maxima.getContrastAdded().size());
		// describe writes each number followed by a space, including the last one.
		assertEquals("4 8 15 16 23 42 ", maxima.describe());

		// five crosses, number 1 excluded by the user
		final List<Integer> crosses = Arrays.asList(3, 9, 17, 25, 33);
		// Each center's x is its number, 1 to 49, so extractHotspot can tell from center.x which
		// number it is reading.
		final PointF[] centers = new PointF[49];
		for (int i = 0; i < 49; i++) centers[i] = new PointF(i + 1, 0);
		ScannedSchein spiel = new ScannedSchein(null, 1f, 640) {
			@Override public PointF[] getHotspotCenters() { return centers; }
			@Override public ScannedSchein.Hotspot extractHotspot(PointF center) {
				// Crossed numbers get a dark colour and all others white; each hotspot is 2 by 2
				// pixels of that one colour.
				int color = crosses.contains((int) center.x) ? Color.rgb(25, 25, 60) : Color.WHITE;
				ScannedSchein.Hotspot spot = new ScannedSchein.Hotspot();
				spot.size = 2;
				spot.pixels = new int[] { color, color, color, color };
				return spot;
			}
		};
		// Only the five crosses found are picked, not six; number 1, which the user excluded, is
		// not among them.
		assertEquals(new TreeSet<>(crosses), new ThresholdTicketScan(spiel, new HashSet<Integer>(),
				new HashSet<>(Arrays.asList(1)), 50).pickNumbers());
	}

	/**
	 * What the user does per corner: drag the pointer's tip onto the corner as the photo shows it,
	 * then press "Markieren".
	 */
	private static void markCorners(ScheinCalibrationActivity activity, float[][] corners) {
		// Touches are sent to the frame, which holds both the photo and the pointer.
		ViewGroup frame = activity.findViewById(R.id.schein_scan_calibration_main_layout);
		ImageView photo = activity.findViewById(R.id.schein_scan_calibration_view);
		CornerMarkView pointer = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof CornerMarkView) pointer = (CornerMarkView) frame.getChildAt(i);
		}
		assertNotNull(pointer);
		for (int corner = 0; corner < 4; corner++) {
			// where the corner of the photo is on the screen
			float[] m = new float[9];
			photo.getImageMatrix().getValues(m);
			// The screen position is the view's offset plus the matrix translation plus scale
			// times the photo coordinate; the matrix's skew terms are not used. Example: with
			// scale 0.3 and translation 0, photo x 60 becomes left + 18.
			float x = photo.getLeft() + m[Matrix.MTRANS_X] + m[Matrix.MSCALE_X] * corners[corner][0];
			float y = photo.getTop() + m[Matrix.MTRANS_Y] + m[Matrix.MSCALE_Y] * corners[corner][1];
			PointF tip = pointer.getMarkPosition();
			// The tip is given in the pointer's own coordinates, so it is moved into frame
			// coordinates.
			tip.offset(pointer.getLeft(), pointer.getTop());
			// take hold of the pointer just inside its tip
			float grabX = tip.x + (corner == 0 || corner == 3 ? 6 : -6);
			float grabY = tip.y + (corner < 2 ? 6 : -6);
			drag(frame, grabX, grabY, grabX + x - tip.x, grabY + y - tip.y);
			activity.findViewById(R.id.schein_scan_calibration_mark_button).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// All events share one down time, so the pointer sees them as one gesture: down, a move
		// halfway, a move to the end, then up.
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, down, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(view, down, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, down, MotionEvent.ACTION_UP, toX, toY);
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		// The event has meta state 0 and is recycled after dispatch, returning it to the
		// MotionEvent pool.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The photo is saved in the background (SavePhotoTask); its end starts the next screen. */
	private static Intent nextStartedActivity(Activity activity) throws InterruptedException {
		// The wait is at most 10 s. The main looper is idled between polls, so the save's
		// completion can run and start the next screen.
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertNotNull("no next screen", next);
		return next;
	}

	private static String join(int[] numbers) {
		// Arrays.toString gives "[3, 9, 17]", and cutting the brackets leaves "3, 9, 17"; an empty
		// array gives "".
		String text = Arrays.toString(numbers);
		return text.substring(1, text.length() - 1);
	}
}
