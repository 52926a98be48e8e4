/*
 * A Robolectric shadow for android.hardware.Camera, which TicketScanTest installs through its
 * @Config shadows. autoFocus lets ShadowCamera record the callback, then posts a successful auto
 * focus. takePicture reads the photo file at once, then posts the shutter, raw and JPEG callbacks
 * in that order. Nothing arrives until the test idles the main looper.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Stand-in for the device camera under Robolectric. Robolectric's ShadowCamera hands an empty
 * JPEG to takePicture; this one hands the ticket photo stubs/camera/schein.jpg (drawn by
 * stubs/camera/TicketPhoto.java) to the JPEG callback, and an auto focus finishes at once. Like
 * the device, both callbacks arrive on the main looper.
 */
@Implements(Camera.class)
public class ShadowTicketCamera extends ShadowCamera {

	/** The photo, relative to the project directory (Maven's working directory for tests). */
	public static final File PHOTO = new File("stubs/camera/schein.jpg");

	/**
	 * This is the real Camera that each callback receives as its camera argument.
	 */
	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		// super stores the callback, which invokeAutoFocusCallback later calls with success true.
		super.autoFocus(callback);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				invokeAutoFocusCallback(true, camera);
			}
		});
	}

	@Implementation
	@Override
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		final byte[] photo;
		try {
			// The photo is read before anything is posted, so a missing file fails inside
			// takePicture itself; the IOException is wrapped because the overridden method
			// declares none.
			photo = Files.readAllBytes(PHOTO.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null callback is skipped, and the others run in the order shutter, raw, JPEG.
				if (shutter != null) shutter.onShutter();
				// no raw image buffer, as on most devices
				if (raw != null) raw.onPictureTaken(null, camera);
				if (jpeg != null) jpeg.onPictureTaken(photo, camera);
			}
		});
	}
}
