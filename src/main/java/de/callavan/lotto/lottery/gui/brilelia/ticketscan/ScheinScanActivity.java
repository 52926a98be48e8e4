/*
 * Shows a live camera preview under a green frame overlay, lets the user take a photo of the
 * lottery ticket, and hands the JPEG bytes on for saving. surfaceCreated opens a camera and binds
 * it to the preview surface. surfaceChanged then sets the preview and picture sizes and the focus
 * mode, records whether auto focus is available, and starts the preview. The scan button, the
 * volume keys or the camera key either run auto focus first (onAutoFocus then captures) or capture
 * at once. The capture callback stores a ScannedSchein as the current one and starts a
 * SavePhotoTask bound to this activity. The shared camera field is released both in onPause and in
 * surfaceDestroyed.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import de.callavan.lotto.R;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;


import app.brilelia.SavePhotoTask;

import de.callavan.lotto.gui.ErrorDialog;
import de.callavan.lotto.gui.BaseActivity2;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.gui.ProviderSelectDialog;
import de.callavan.lotto.gui.ProviderSelectionListener;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ScannedSchein;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.List;

/**
 * Fotografiert den Lottoschein und übergibt das Foto an den {@link SavePhotoTask}.
 * {@link #finishShootProcessing()} startet die {@link ScheinCalibrationActivity}.
 *
 * @see SavePhotoTask
 * @see ScheinCalibrationActivity
 */
public class ScheinScanActivity extends BaseActivity2 implements
		View.OnClickListener, SurfaceHolder.Callback, Camera.AutoFocusCallback, ProviderSelectionListener {

	private static final String TAG = AppUtils.getClassTag(ScheinScanActivity.class);

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	private Camera camera;

	private Button cancelButton;

	private Button helpButton;

	private Button scanButton;

	private Button changeProviderButton;

	private TextView selectedProviderLabel;

	private TextView selectedProviderText;

	private ScheinShootRectangleView rectangleView;

	/**
	 * True from onCreate until the first onResume; later resumes only log a warning, because the
	 * camera is reopened only through the surface callbacks.
	 */
	private boolean firstResume;

	/**
	 * Set in surfaceChanged and read by startAutofocusOrTakePicture; while it is false, including
	 * before surfaceChanged has run, a scan captures without focusing.
	 */
	private boolean autoFocusSupported;

	private void displayHelpDialog() {
		// The help text takes the number of games per ticket from the current provider and adds
		// advice that depends on which camera CameraHelper reports; the spirit-level hint appears
		// only while ScheinShootGravityView has flagged the rear camera as active.
		String message = "Bringen Sie bitte alle " + LottoProvider.getCurrentLottoProvider().getNormalSpielePerSchein() + 
				" Spielfelder (aber nicht den ganzen Schein!) möglichst genau in den grünen Rahmen und" +
				" drücken dann Scannen. \nSie können das Scannen auch mittels der Lautstärketasten oder der Foto-Taste (sofern vorhanden) auslösen." +
				"\n\n";
		CameraHelper.CameraFacing cameraFacing = CameraHelper.getAvailableCamera(this);
		if (cameraFacing == CameraHelper.CameraFacing.FRONT) {
			message += "Ihr Gerät besitzt nur eine Front-Kamera." +
					" Es empfiehlt sich, den Schein auf einen Karton zu kleben, der dann leicht mit einer Hand über das Gerät gehalten werden kann." +
					" Achten Sie bitte darauf, dass Sie den Schein waagrecht über das Gerät halten.";
		} else {
			// Rückkamera
			message += "Tipps:\nHalten Sie das Gerät waagrecht über den Schein. " +
					(ScheinShootGravityView.isRearCameraActive() ?
							"Hierbei hilft Ihnen die integrierte Wasserwaage (grüner Kreis und grüner Ring). " : "") + "\n\n" +
					"Der Schein muss glatt auf einer Unterlage liegen! " +
					"Ggf. an der Rändern beschweren oder mit Tesafilm auf der Unterlage festkleben.\n\n" +
					"Der Spielfeldbereich sollte gleichmäßig und ohne Schatten ausgeleuchtet sein.";
		}

		// The OK listener is empty, so the button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(
				R.string.misc_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	/**
	 * Walks every camera index and calls Camera.open on each front-facing one, keeping the last
	 * one that opened; it returns null when none opened, and open failures are only logged, not
	 * thrown.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Camera openFrontFacingCameraGingerbread() {
		Camera cam = null;
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					cam = Camera.open(camIdx);
					Log.d(TAG, "Front camera opened.");
				} catch (RuntimeException e) {
					Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}
		return cam;
	}

	private void startAutofocusOrTakePicture() {
		// Autofocus gestartet	
		if (autoFocusSupported) {
			// The overlay shows "hold still" text until onAutoFocus clears it.
			rectangleView.setDisplayFocusingText(true);
			try {
				camera.autoFocus(this);
			} catch (Exception e) {
				// If autoFocus throws, the default camera is opened again and focusing is retried
				// once; a second failure is shown in an ErrorDialog.
				try {
					camera = Camera.open();
					camera.autoFocus(this);
				} catch (Exception ex) {
					new ErrorDialog(this, false, ex.getClass().getName() + ": " + ex.getMessage(), R.string.start_autofocus).show();
				}
			}
		} else {
			// einfach Foto aufnehmen
			takePicture();
		}
	}

	/**
	 * Only the JPEG callback is requested (shutter and raw are null). The callback wraps the bytes
	 * with the density factor and screen height into a ScannedSchein, makes it the current one,
	 * and runs SavePhotoTask with this activity; finishShootProcessing is what opens calibration.
	 */
	private void takePicture() {
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera camera) {
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					ScannedSchein currentSchein = new ScannedSchein(data, MainActivity.densityFactor, metrics.heightPixels);
					ScannedSchein.setCurrent(currentSchein);
					SavePhotoTask task = new SavePhotoTask(ScheinScanActivity.this);
					task.execute(data);
				}
			});
		} catch (final Throwable e) {
			Log.e(TAG, "Exception in SurfaceHolder.Callback().surfaceCreated()", e);
			new ErrorDialog(this, false, e.getClass().getName() + ": " + e.getMessage(), R.string.schein_scan_surface_created_failed).show();
		}
	}

	/**
	 * Check applied to a provider picked in the provider dialog: it passes only when the provider
	 * supports scanning normal tickets, otherwise the user sees a toast and the choice is refused.
	 */
	public boolean acceptSelection(final LottoProvider newLottoProvider) {
		// Schein-Scannen wird unterstuetzt
		if (newLottoProvider.supportsNormalScheinScan()) {
			return true;
		} else {
			Toast.makeText(this, 
					"Lottoscheine von \"" + newLottoProvider.getProviderName() + "\" können leider noch nicht eingescannt werden.",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public void finishShootProcessing() {
		// This activity is not finished, so Back returns to the scanner, where resetToPreview can
		// restart the preview.
		Intent calibrateIntent = new Intent(this, ScheinCalibrationActivity.class);
		startActivity(calibrateIntent);
	}

	/**
	 * The success flag is ignored, so a picture is taken even when focusing failed.
	 */
	public void onAutoFocus(boolean success, Camera camera) {

		rectangleView.setDisplayFocusingText(false);
		takePicture();
	}

	/**
	 * Buttons are told apart by object identity against the fields set in onCreate.
	 */
	public void onClick(View v) {
		if (v == cancelButton) {
			finish();
		} else if (v == helpButton) {
			displayHelpDialog();
		} else if (v == scanButton) {
			startAutofocusOrTakePicture();
		} else if (v == changeProviderButton) {
			try {
				ProviderSelectDialog dialog = new ProviderSelectDialog(this, LottoProvider.getCurrentLottoProvider(), false, this, true);
				dialog.show();
			} catch (Exception e) {
				// A failing provider dialog is only logged; the scanner stays usable.
				Log.e(TAG, "Displaying provider select dialog failed.", e);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An instance recreated from saved state finishes at once instead of rebuilding the camera
		// state.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		firstResume = true;
		
		setContentView(R.layout.schein_scan_shoot_view);

		// Without camera permission setup stops here; the answer arrives in
		// onRequestPermissionsResult, which relaunches this activity on grant.
		if (!AppUtils.requestCameraPermission(this))
			return;

		surfaceView = findViewById(R.id.schein_scan_shoot);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are needed for camera preview surfaces on old Android versions; newer
		// versions ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		cancelButton = findViewById(R.id.schein_scan_shoot_cancel_button);
		helpButton = findViewById(R.id.schein_scan_shoot_help_button);
		scanButton = findViewById(R.id.schein_scan_shoot_scan_button);
		changeProviderButton = findViewById(R.id.schein_scan_shoot_change_provider_button);
		selectedProviderText = findViewById(R.id.schein_scan_shoot_selected_provider);
		selectedProviderLabel = findViewById(R.id.schein_scan_shoot_selected_provider_label);
		rectangleView = findViewById(R.id.schein_scan_shoot_rectangle);

		rectangleView.setDisplayFocusingText(false);
		cancelButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		changeProviderButton.setOnClickListener(this);
		helpButton.setTextColor(Color.RED);

		selectedProviderLabel.setText("Normalschein von ");
		selectedProviderLabel.setTextColor(Color.GREEN);
		selectedProviderText.setText(LottoProvider.getCurrentLottoProvider().getProviderName());
		selectedProviderText.setTextColor(0xff0afaa2);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the volume keys, so they start a scan instead of changing the
		// volume.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
			{
				startAutofocusOrTakePicture();
				return true;
			}
			
			default:
			{
				return super.onKeyDown(keyCode, event);
			}
		}
	}	

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() called.");
		// Because the Camera object is a shared resource, it's very
		// important to release it when the activity is paused.
		if (camera != null) {
			try {
				camera.release();
				camera = null;
			} catch (Exception e) {
				Log.e(TAG, "camera.release() failed in onPause()");
			}
		}
	}

	/**
	 * Switches the global provider by class name, starts its background tasks, and redraws the
	 * label and frame, whose aspect ratio and text depend on the provider.
	 */
	public void onProviderSelected(final LottoProvider newLottoProvider) {
		LottoProvider.setCurrentLottoProvider(newLottoProvider.getClassName());
		newLottoProvider.checkBackgroundTasks();
		selectedProviderText.setText(LottoProvider.getCurrentLottoProvider().getProviderName());
		rectangleView.invalidate();
	}

	// called when the user answers the dialog requesting the camera permission
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		// On grant the activity relaunches itself with the same intent, so onCreate runs again
		// with the permission present; on denial or an empty result it just closes.
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivity(getIntent());
					finish();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else {
			// fuer alle weiteren Male
			Log.w(TAG, "onResume() called. The camera may be released and therefore not open!");
		}
	}

	/**
	 * Capturing a picture stops the preview, so this starts it again; it does nothing once the
	 * camera has been released.
	 */
	public void resetToPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		String berErgebnis = "";
		Log.d(TAG, "surfaceChanged(width=" + width + ", height=" + height + ") called.");

		Camera.Parameters parameters = null;
		// If getParameters throws, for example because onPause set camera to null, the default
		// camera is opened again; if that fails as well, no preview is started.
		try {
			parameters = camera.getParameters();
		} catch (Exception e) {
			try {
				camera = Camera.open();
				parameters = camera.getParameters();
			} catch (Exception e2) {
				Log.e(TAG, "Camera.open() or camera.getParameters() failed in surfaceChanged", e2);
				return;
			}
		}

		// width und height sind die Displayausmaße
		try {
			// Set the camera preview size
			parameters = CameraHelper.setOptimalPreviewAndPictureSize(parameters, width, height);
			List<String> supportedFocusModes = parameters.getSupportedFocusModes();
			Log.d(TAG, "Supported focus modes: " + supportedFocusModes);

			// Only FOCUS_MODE_AUTO enables the focus step; any other supported mode leaves
			// captures unfocused.
			autoFocusSupported = false;
			for (String mode : supportedFocusModes) {
				if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)) {
					parameters.setFocusMode(mode);
					autoFocusSupported = true;
					Log.d(TAG, "FOCUS_MODE_AUTO activated");
					break;
				}
			}
			camera.setParameters(parameters);
		} catch (Exception e) {
			String causeText = "";
			if (e.getCause() != null) {
				causeText = "Cause: " + e.getCause().getClass().getName() + ": " + e.getCause().getMessage();
			}
			Log.e(TAG, "Setting camera parameters failed." + causeText, e);
			// After a parameter failure the camera keeps its previous settings, scans skip
			// focusing, and the preview below is still started.
			autoFocusSupported = false;
		}

		try {
			camera.startPreview();
		} catch (Exception e) {
			if (e.getCause() != null) {
				berErgebnis = "Cause: " + e.getCause().getClass().getName() + ": " + e.getCause().getMessage();
			}
			Log.e(TAG, "Processing in surfaceChanged() failed." + berErgebnis, e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {

		try {
			// The front camera is used only when CameraHelper reports it as the available one; any
			// failure, including a null camera, ends in an error dialog.
			if (CameraHelper.getAvailableCamera(this) == CameraHelper.CameraFacing.FRONT) {
				camera = openFrontFacingCameraGingerbread();
			} else {
				camera = Camera.open();
			}
			camera.setPreviewDisplay(holder);
		} catch (final Throwable e) {
			Log.e(TAG, "Exception in surfaceCreated()", e);
			new ErrorDialog(this, false, e.getClass().getName() + ": " + e.getMessage(), R.string.schein_scan_surface_created_failed).show();
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stopping and releasing are tried independently, so a failed stop still releases;
		// clearing the field afterwards makes onPause skip a second release.
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera.stopPreview() failed in surfaceDestroyed", e);
		}
		try {
			camera.release();
		} catch (Exception e) {
			Log.e(TAG, "camera.release()() failed in surfaceDestroyed", e);
		}
		camera = null;
	}

}
