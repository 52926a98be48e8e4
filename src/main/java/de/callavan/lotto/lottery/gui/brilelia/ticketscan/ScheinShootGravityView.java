/*
 * Draws a spirit level for holding the device flat over the ticket: a filled green dot, moved away
 * from the view centre by low-pass filtered accelerometer x and y, and a fixed green ring at the
 * centre, so the dot sits inside the ring when the device is level. The accelerometer listener is
 * registered whenever the window becomes visible and unregistered when it is hidden. A static
 * flag, recomputed on every start, is true only with the rear camera and a working accelerometer;
 * drawing is skipped otherwise, and ScheinScanActivity reads the flag for its help text.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

/**
 * Diese Klasse ist für die Wasserwaage verantwortlich.
 */
public class ScheinShootGravityView extends View implements SensorEventListener {

	private static final String TAG = AppUtils.getClassTag(ScheinShootGravityView.class);

	private SensorManager sensorManager;

	private Sensor accelerometer;

	// used as a buffer
	private float[] gravity;

	private int dotRadius;

	private int strokeWidth;

	private int bubbleOffset;

	/**
	 * Static, so it is shared by all instances and read by the activity without a reference to the
	 * view.
	 */
	private static boolean rearCameraActive;

	/**
	 * Converts dp sizes to pixels: at density 2 the dot radius is 16 px, the stroke 4 px, and the
	 * dot moves 40 px per m/s². The stroke is kept at 1 px or more in case rounding yields 0.
	 */
	private void initSizes(Context context) {
		gravity = new float[3];
		float density = context.getResources().getDisplayMetrics().density;
		dotRadius = Math.round(8 * density);
		strokeWidth = Math.round(2 * density);
		bubbleOffset = Math.round(20 * density);
		// mindestens 1 px Breite benoetigt
		if (strokeWidth < 1) {
			strokeWidth = 1;
		}
	}

	public static boolean isRearCameraActive() {
		return rearCameraActive;
	}

	/**
	 * The flag is first set from the camera facing and then cleared if no accelerometer exists or
	 * registration throws.
	 */
	private void startAccelerometer() {
		// nur bei der Rückkamera das hier anzeigen; bei der Frontkamera ist es egal, wie das Gerät gehalten wird.
		CameraHelper.CameraFacing cameraFacing = CameraHelper.getAvailableCamera(getContext());
		if (cameraFacing == CameraHelper.CameraFacing.REAR) {
			rearCameraActive = true;
		} else {
			rearCameraActive = false;
		}

		try {
			sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer == null) {
				rearCameraActive = false;
				return;
			}
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			Log.e(TAG, "startAccelerometer() failed.", e);
			rearCameraActive = false;
		}
	}

	public ScheinShootGravityView(Context context) {
		super(context);

		initSizes(context);
	}

	public ScheinShootGravityView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initSizes(context);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}

	public ScheinShootGravityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initSizes(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!rearCameraActive) {
			return;
		}

		Rect rect = new Rect();
		getLocalVisibleRect(rect);

		// first circle: ball
		Paint bubblePaint = new Paint();
		bubblePaint.setStyle(Paint.Style.FILL);
		bubblePaint.setStrokeWidth(strokeWidth);
		bubblePaint.setColor(Color.GREEN);

		// Integer division keeps the centre on whole pixels.
		float centerX = rect.left + (rect.right - rect.left) / 2;
		float centerY = rect.top + (rect.bottom - rect.top) / 2;
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int rotation = manager.getDefaultDisplay().getRotation();
		// In portrait the x reading is negated for the horizontal offset; any other rotation, 90
		// or 270 alike, swaps the axes without changing the sign. Example: portrait, x = 0.5 and
		// bubbleOffset 40 place the dot 20 px left of centre.
		float offsetFactor1 = -gravity[0];
		float offsetFactor2 = gravity[1];

		if (rotation != Surface.ROTATION_0) {
			// display in landscape mode
			offsetFactor1 = gravity[1];
			offsetFactor2 = gravity[0];                    
		}

		canvas.drawCircle(centerX + offsetFactor1 * bubbleOffset, centerY + offsetFactor2 * bubbleOffset, 
				dotRadius, bubblePaint);

		// second circle: outline
		Paint outlinePaint = new Paint();
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(strokeWidth);
		outlinePaint.setColor(Color.GREEN);

		canvas.drawCircle(centerX, centerY, dotRadius, outlinePaint);
	}

	public void onSensorChanged(SensorEvent event) {
		// using a simple low-pass filter here

		gravity[0] = 0.6f * gravity[0] + (1 - 0.6f) * event.values[0];
		gravity[1] = 0.6f * gravity[1] + (1 - 0.6f) * event.values[1];
		gravity[2] = 0.6f * gravity[2] + (1 - 0.6f) * event.values[2];

		invalidate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			startAccelerometer();
		} else {
			// Unregistering while hidden stops sensor events and redraws for an invisible view.
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
		}
	}

}
