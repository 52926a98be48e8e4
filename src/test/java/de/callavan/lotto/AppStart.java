/*
 * Drives a full app launch in Robolectric. The test signs the package, serves stubs/server/data
 * from a stub server, writes the server preferences and grants storage. It then resolves and
 * starts the launcher activity, and after it each activity the previous one started. settle()
 * waits until the app's AsyncTask work has finished, and save() draws the last screen into a PNG.
 * The paths are relative, so the test runs from the project root.
 */
package de.callavan.lotto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import de.callavan.lotto.util.NetworkTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertNotNull;

/**
 * The host's part of a start, no more: installs the package with its signing certificate, starts
 * the servers' stand-in (stubs/server) and points the app's preferences at it (the README's list),
 * resolves the manifest's MAIN/LAUNCHER activity, starts it, lets the user grant the storage
 * permission it asks for, follows the activities it starts, waits for the work they started in the
 * background and saves a picture of the last screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/**
	 * The rule stops the server and deletes its temporary folder after the test.
	 */
	@Rule
	public final TestApp.Server server = new TestApp.Server();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestApp.sign(app);
		String url = "http://127.0.0.1:" + server.start(Paths.get("stubs/server/data"));
		// Saved with commit, which returns only once the values are written, before any activity
		// starts.
		SharedPreferences.Editor prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		TestApp.serverPreferences(url).forEach(prefs::putString);
		prefs.commit();
		// Granted before the launcher starts, so its permission check passes without a prompt.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
		// Fails with a clear message if the manifest declares no MAIN/LAUNCHER activity.
		assertNotNull("no launcher activity in the manifest", launcher);
		// The intent must name its component, because start() loads the activity class from that
		// name.
		intent.setClassName(app, launcher.activityInfo.name);
		Activity activity = start(intent);
		// Each round takes the next activity the current one started and makes it current, until
		// an activity starts no other.
		for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
			activity = start(next);
		}
		// Background results land before the class name is printed and the screen is drawn.
		settle();
		System.out.println("Started: " + activity.getClass().getName() + ", servers' stand-in at " + url
				+ ", network time " + (NetworkTime.getInstance().isSynced() ? "synced" : "not synced"));
		save(activity, new File("target/start.png"));
	}

	/** Runs the main thread's messages until the app's background work (AsyncTasks) is done, at most 30 s. */
	private static void settle() throws InterruptedException {
		// AsyncTask's shared executor is a ThreadPoolExecutor, whose active count and queue tell
		// whether any work remains.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// At most 300 rounds of 100 ms, which is 30 s. The loop ends after 3 quiet rounds in a
		// row, and a task that appears later resets the count to 0.
		for (int quiet = 0, i = 0; quiet < 3 && i < 300; i++) {
			ShadowLooper.idleMainLooper();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(100);
		}
		// A last pass runs the messages that the final tasks posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, and idling the looper then
		// runs what those steps posted.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// 720 × 1280 pixels is the configured 360dp × 640dp at xhdpi's factor of 2, so the whole
		// window is laid out and drawn; native graphics mode gives the bitmap real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
