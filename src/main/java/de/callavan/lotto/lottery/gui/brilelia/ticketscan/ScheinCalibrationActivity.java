/*
 * Lets the user mark the four corners of the play-field area on a photographed lottery ticket,
 * then checks that the marked frame is plausible before moving on to the game scan. onResume
 * decodes the ticket bitmap through ScannedSchein, and the first window focus after that shows
 * corner 0. For each corner, showCorner pans the image to that corner and the user can drag it.
 * The mark button turns the CornerMarkView dot into image coordinates by subtracting the current
 * pan offset. After the fourth mark, validateFrame checks side lengths, tilt and aspect ratio; if
 * all pass, the corners are saved to ScannedSchein and SpielScanActivity starts, otherwise marking
 * restarts at corner 0.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import de.callavan.lotto.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import de.callavan.lotto.gui.ErrorDialog;
import de.callavan.lotto.gui.BaseActivity2;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.lottery.gui.brilelia.BrileLiaTicketActivity;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ScannedSchein;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.io.File;
import java.text.DecimalFormat;

public class ScheinCalibrationActivity extends BaseActivity2 implements View.OnTouchListener, View.OnClickListener
{
  private static final String TAG = AppUtils.getClassTag(ScheinCalibrationActivity.class);
  /**
   * Groups thousands, used only to make the estimated byte count in the decode log readable.
   */
  private static final DecimalFormat numberFormat = new DecimalFormat("##,###,###");
  
  /**
   * Set in onResume and cleared on the next focus change, so only the first focus gain after a
   * resume resets the marking to corner 0. Later focus gains, such as after a dialog closes, keep
   * the current corner.
   */
  private boolean resumed;

  private Button cancelButton;
  private Button helpButton;
  private Button backButton;
  private Button markButton;

  private ImageView imageView;
  private TextView hintText;
  private CornerMarkView calibrationView;

  private Bitmap scheinBitmap;
  /**
   * imageMatrix is the transform shown on screen. savedMatrix holds its state at the start of a
   * gesture, so each move is applied to that start state rather than added up step by step.
   */
  private Matrix imageMatrix = new Matrix();
  private Matrix savedMatrix = new Matrix();
  /**
   * Gesture states for onTouch: DRAG is set on the first finger down, and every ACTION_UP or
   * ACTION_POINTER_UP sets NONE.
   */
  private static final int NONE = 0;
  private static final int DRAG = 1;
  private static final int ZOOM = 2;
  private int touchMode = NONE;
  private PointF touchDownPoint = new PointF();
  private PointF pinchCenter = new PointF();
  /**
   * Finger distance when a second finger went down; a ZOOM move divides the current distance by it
   * to get the scale.
   */
  private float initialSpread = 1.0f;
  /**
   * Corner being marked, 0 to 3, in the order top-left, top-right, bottom-right, bottom-left, as
   * validateFrame's width and height formulas show.
   */
  private int cornerIndex = 0;
  /**
   * Marked corners in bitmap pixel coordinates, indexed by cornerIndex. An entry is overwritten
   * when its corner is marked again.
   */
  private PointF[] markedCorners = new PointF[4];
  /**
   * Current image translation, subtracted from the dot position to get bitmap coordinates. It is
   * null until showCorner runs with a decoded bitmap.
   */
  private PointF markOffset;
  
  /**
   * Per-corner help text shown by the help button, set by showCorner.
   */
  private String helpText;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
    {
      // A recreated instance is finished immediately.
      super.finish();
      return;
    }
    setContentView(R.layout.schein_scan_calibration_view);

    imageView = findViewById(R.id.schein_scan_calibration_view);
    hintText = findViewById(R.id.schein_scan_calibration_hint_text);
    cancelButton = findViewById(R.id.schein_scan_calibration_cancel_button);
    helpButton = findViewById(R.id.schein_scan_calibration_help_button);
    backButton = findViewById(R.id.schein_scan_calibration_back_button);
    markButton = findViewById(R.id.schein_scan_calibration_mark_button);

    cancelButton.setOnClickListener(this);
    helpButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    markButton.setOnClickListener(this);

    helpButton.setTextColor(Color.RED);

    // The corner mark view is added in code on top of the image, so its dot stays fixed on screen
    // while the image moves beneath it.
    calibrationView = new CornerMarkView(this);
    ViewGroup viewGroup = findViewById(R.id.schein_scan_calibration_main_layout);
    viewGroup.addView(calibrationView);
    // Bring the corner mark view to front
    calibrationView.bringToFront();
    // The cast holds only because the main layout is a RelativeLayout, which gives the added view
    // RelativeLayout params.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calibrationView.getLayoutParams();
    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
    calibrationView.setLayoutParams(layoutParams);

    // The help dialog opens on start unless the stored provider id matches the current one. With
    // the default of -1, it opens unless an id has been stored.
    int noHelpForProvider = Prefs.getInstance().getInt("noHelpForProvider", -1);
    if (noHelpForProvider != LottoProvider.getCurrentLottoProvider().getProviderId())
    {
      ScheinCalibrationHelpDialog chd = new ScheinCalibrationHelpDialog(this, true);
      chd.show();
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    try
    {
      // Only the reference is dropped, so each onResume decodes the bitmap again.
      if (scheinBitmap != null)
      {
        scheinBitmap = null;
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, "Bitmap#recycle() failed in onPause()", e);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    resumed = true;
    // On the emulator the image is read from a fixed file in the photo directory instead of the
    // current ScannedSchein. On either path a failed decode returns before the image and touch
    // listener are set.
    if ("sdk".equals(Build.MODEL))
    {
      // Running on the emulator
      if (!loadScheinImage())
      {
        return;
      }
    }
    else
    {
      if (!decodeImageWithRetry())
      {
        return;
      }
    }
    imageView.setImageBitmap(scheinBitmap);
    imageView.setOnTouchListener(this);
  }

  // Called when our window receives the input focus or loses it.
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // showCorner reads imageView's width and height to clamp the pan. Those are zero before
    // layout, and the window gaining focus comes after layout.
    if (resumed && hasFocus)
    {
      cornerIndex = 0;
      showCorner(cornerIndex);
      calibrationView.setCurrentCorner(cornerIndex);
    }
    resumed = false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    ImageView view = (ImageView) v;
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
        // Remembers the matrix and the finger position so each DRAG move is measured from this
        // down point.
        savedMatrix.set(imageMatrix);
        touchDownPoint.set(event.getX(), event.getY());
        touchMode = DRAG;
        break;
        
        case MotionEvent.ACTION_POINTER_UP:
          // Lifting one of two fingers ends the gesture; further moves do nothing until the next
          // ACTION_DOWN.
          touchMode = NONE;
          break;
          
          case MotionEvent.ACTION_UP:
            // The offset is the image's translation as shown, also after a pinch or a second finger.
            float[] matrixValues = new float[9];
            imageMatrix.getValues(matrixValues);
            markOffset.x = matrixValues[Matrix.MTRANS_X];
            markOffset.y = matrixValues[Matrix.MTRANS_Y];
            touchMode = NONE;
            break;
            
            case MotionEvent.ACTION_POINTER_DOWN:
              // A spread of 10 px or less is ignored, so the saved matrix and pinch center stay
              // unchanged for fingers that are almost on top of each other.
              initialSpread = getPointerDistance(event);
              if (initialSpread > 10f)
              {
                savedMatrix.set(imageMatrix);
                setMidpoint(pinchCenter, event);
              }
              break;
              
              case MotionEvent.ACTION_MOVE:
                // Starting from the matrix saved at touch-down, the total finger travel is applied
                // once. For example, down at (200,300) and now at (250,280) gives a shift of
                // (50,-20).
                if (touchMode == DRAG)
                {
                  imageMatrix.set(savedMatrix);
                  imageMatrix.postTranslate(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y); // create the transformation
                  // in the
                  // matrix of points
                }
                else if (touchMode == ZOOM)
                {
                  // pinch zooming
                  float currentSpread = getPointerDistance(event);
                  if (currentSpread > 10f)
                  {
                    imageMatrix.set(savedMatrix);
                    // The scale is relative to the spread at pinch start: 300 px now over 200 px
                    // then gives 1.5, centered on the pinch midpoint.
                    float scale = currentSpread / initialSpread;
                    imageMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                  }
                }
                break;
    }
    // Runs for every action, including ones the switch ignores, so the view always shows
    // imageMatrix.
    view.setImageMatrix(imageMatrix); // display the transformation on screen
    return true; // indicate event was handled
  }

  @Override
  public void onClick(View v)
  {
    if (v == cancelButton)
    {
      openTicketActivity();
    }
    else if (v == helpButton)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(helpText)
        .setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
          }
        })
        .setNeutralButton(R.string.misc_more, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int id)
          {
            new ScheinCalibrationHelpDialog(ScheinCalibrationActivity.this, false).show();
          }
        }).show();
    }
    else if (v == backButton)
    {
      // Back from the first corner closes the activity; from any other corner it steps back one
      // and pans to it. The mark already stored there stays until it is marked again.
      switch (cornerIndex)
      {
        case 0:
          finish();
          return;
          
        case 1:
          cornerIndex = 0;
          break;
          
        case 2:
          cornerIndex = 1;
          break;
          
        case 3:
          cornerIndex = 2;
          break;
      }
      showCorner(cornerIndex);
    }
    else if (v == markButton)
    {
      PointF dot = calibrationView.getMarkPosition();
      // The dot is in view coordinates and the image is shifted by markOffset, so subtracting
      // gives bitmap pixels. For example, a dot at (500,300) with offset (-1920,-200) gives corner
      // (2420,500).
      PointF corner = new PointF(dot.x - markOffset.x, dot.y - markOffset.y);
      markedCorners[cornerIndex] = corner;

      switch (cornerIndex)
      {
        case 0:
          cornerIndex = 1;
          break;

        case 1:
          cornerIndex = 2;
          break;

        case 2:
          cornerIndex = 3;
          break;

        case 3:
          Log.d(TAG, "Marked Spielfeld corners: " + String.format("(%.1f,%.1f), (%.1f,%.1f), (%.1f,%.1f), (%.1f,%.1f)",
            markedCorners[0].x, markedCorners[0].y,
            markedCorners[1].x, markedCorners[1].y,
            markedCorners[2].x, markedCorners[2].y,
            markedCorners[3].x, markedCorners[3].y));
          // validateFrame shows its own error dialog when it fails, so this branch only needs to
          // choose the next corner.
          if (validateFrame())
          {
            // The corners go to the shared ScannedSchein and are saved to preferences before
            // SpielScanActivity starts. Returning skips the showCorner call below.
            ScannedSchein scannedSchein = ScannedSchein.getCurrent();
            scannedSchein.setSpielfeldCorners(markedCorners);
            scannedSchein.saveToPrefs();
            Intent spielScanActivity = new Intent(this, SpielScanActivity.class);
            startActivity(spielScanActivity);
            return;
          }
          else
          {
            // After a failed check, all four corners must be marked again from the top-left.
            cornerIndex = 0;
            break;
          }
      }
      showCorner(cornerIndex);
    }
  }

  /**
   * Determine the space between the first two fingers
   */
  private float getPointerDistance(MotionEvent event)
  {
    // Only the first two pointers count. Fingers at (100,100) and (400,500) give sqrt(300² + 400²)
    // = 500.
    float spreadX = event.getX(0) - event.getX(1);
    float spreadY = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(spreadX * spreadX + spreadY * spreadY);
  }

  /**
   * Calculate the mid point of the first two fingers
   */
  private void setMidpoint(PointF point, MotionEvent event)
  {
    // Fingers at (100,100) and (400,500) give a midpoint of (250,300).
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  private boolean loadScheinImage()
  {
    // The path is also stored in ScannedSchein so that decodeFullBitmap reads this file.
    String imagePath = AppStorage.getPhotoDir() + "/schein.jpg";
    File imageFile = new File(imagePath);
    if (!imageFile.exists() || !imageFile.isFile())
    {
      String error = "Image file \"" + imageFile.getAbsolutePath() + "\" doesn't exist.";
      Log.e(TAG, error);
      new ErrorDialog(this, false, error, R.string.schein_calibration_display_jpeg_failed).show();
      return false;
    }

    ScannedSchein scannedSchein = ScannedSchein.getCurrent();
    scannedSchein.setImagePath(imagePath);

    // A bounds-only decode fills outWidth and outHeight without keeping pixels. The log estimates
    // 2 bytes per pixel: 4000 × 3000 gives 24,000,000.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    scannedSchein.decodeFullBitmap(options);
    int imageWidth = options.outWidth;
    int imageHeight = options.outHeight;
    Log.d(TAG, "Image width = " + imageWidth +
      ", image height = " + imageHeight +
      ", requiredBytes = " + numberFormat.format(imageWidth * imageHeight * 2));

    options = new BitmapFactory.Options();
    options.inSampleSize = 1;

    try
    {
      // Full-size decode; this path has no retry at a smaller sample size.
      scheinBitmap = scannedSchein.decodeFullBitmap(options);
    }
    catch (OutOfMemoryError e)
    {
      Log.e(TAG, "OutOfMemoryError occured while decoding Lotto-Schein image.");
      new ErrorDialog(this, false, "BitmapFactory.decodeFiley() failed with OutOfMemoryError.",
        R.string.schein_calibration_display_jpeg_failed).show();
      return false;
    }
    if (scheinBitmap == null)
    {
      new ErrorDialog(this, false, "BitmapFactory.decodeFile() return null.",
        R.string.schein_calibration_display_jpeg_failed).show();
      return false;
    }
    return true;
  }

  private boolean decodeImageWithRetry()
  {
    ScannedSchein scannedSchein = ScannedSchein.getCurrent();
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // Same bounds-only probe as loadScheinImage, used only for the log line.
    scannedSchein.decodeFullBitmap(options);
    int imageWidth = options.outWidth;
    int imageHeight = options.outHeight;
    Log.d(TAG, "Image width = " + imageWidth +
      ", image height = " + imageHeight +
      ", requiredBytes = " + numberFormat.format(imageWidth * imageHeight * 2));

    options = new BitmapFactory.Options();
    options.inSampleSize = 1;

    try
    {
      scheinBitmap = scannedSchein.decodeFullBitmap(options);
    }
    catch (OutOfMemoryError e)
    {
      // On the first OutOfMemoryError the method asks for garbage collection, waits one second,
      // and then tries once more.
      Log.w(TAG, "OutOfMemoryError occurred while decoding Lotto-Schein image. Sample size increased to " + 2);
      System.gc();
      try
      {
        Thread.sleep(1000);
      }
      catch (Exception e2)
      {
      }

      // A sample size of 2 halves both dimensions, so a 4000 × 3000 image decodes to 2000 × 1500,
      // a quarter of the pixels. A second OutOfMemoryError ends the attempt.
      options.inSampleSize = 2;
      try
      {
        scheinBitmap = scannedSchein.decodeFullBitmap(options);
      }
      catch (OutOfMemoryError e2)
      {
        Log.e(TAG, "OutOfMemoryError occured again while decoding Lotto-Schein image." +
          "We give up now.");
        new ErrorDialog(this, false, "BitmapFactory.decodeByteArray() failed with OutOfMemoryError.",
          R.string.schein_calibration_display_jpeg_failed).show();
        return false;
      }
    }

    // A null result with no exception also counts as failure, and the error dialog is shown.
    if (scheinBitmap == null)
    {
      Log.e(TAG, "BitmapFactory.decodeByteArray() returns null.");
      new ErrorDialog(this, false, "BitmapFactory.decodeByteArray() returns null.",
        R.string.schein_calibration_display_jpeg_failed).show();
      return false;
    }
    return true;
  }

  private boolean showCorner(int cornerIndex)
  {
    float translateX = 0.0f;
    float translateY = 0.0f;
    LottoProvider lottoProvider = LottoProvider.getCurrentLottoProvider();
    // Hint and help texts are set before the bitmap check, so they follow cornerIndex even when no
    // image is loaded.
    hintText.setText(lottoProvider.getNormalScheinMarkHintTexts()[cornerIndex]);
    helpText = lottoProvider.getNormalScheinMarkHelpTexts()[cornerIndex];
    if (scheinBitmap == null)
    {
      return false;
    }

    int bitmapWidth = scheinBitmap.getWidth();
    int bitmapHeight = scheinBitmap.getHeight();
    // The matrix is reset to identity, dropping any user pan, so every corner starts from the same
    // known translation.
    imageMatrix.set(new Matrix());
    switch (cornerIndex)
    {
      // Top corners pan by the small vertical inset from getScaledOffset; right corners pan to the
      // right edge; bottom corners pan to the bottom edge less that inset.
      case 0:
        translateY = getScaledOffset(bitmapHeight, bitmapWidth);
        break;

      case 1:
        translateX = clampedTranslateX(bitmapWidth);
        translateY = getScaledOffset(bitmapHeight, bitmapWidth);
        break;

      case 2:
        translateX = clampedTranslateX(bitmapWidth);
        translateY = clampedTranslateY(bitmapHeight, bitmapWidth);
        break;

      case 3:
        translateY = clampedTranslateY(bitmapHeight, bitmapWidth);
        break;
    }
    // Scaling by 1 leaves the matrix unchanged; the shown image stays at bitmap scale, which the
    // mark arithmetic relies on.
    imageMatrix.postScale(1, 1, 0, 0);
    imageMatrix.postTranslate(translateX, translateY);
    imageView.setImageMatrix(imageMatrix);
    // Saving the matrix here means a later drag starts from the corner position, not from an older
    // gesture.
    savedMatrix.set(imageMatrix);
    // A new offset matching the translation, so marking without dragging still maps the dot
    // correctly.
    markOffset = new PointF(translateX, translateY);
    markButton.setText("Markieren");
    calibrationView.setCurrentCorner(cornerIndex);
    // The back button is disabled on the first corner.
    backButton.setEnabled(cornerIndex != 0);
    return true;
  }

  private float clampedTranslateX(int bitmapWidth)
  {
    // Aligns the bitmap's right edge with the view's right edge. A 3000 px bitmap in a 1080 px
    // view gives -1920; a bitmap narrower than the view stays at 0.
    int viewWidth = imageView.getWidth();
    int overflow = bitmapWidth - viewWidth;
    return overflow < 0.0 ? 0.0f : -overflow;
  }

  private float clampedTranslateY(int bitmapHeight, int bitmapWidth)
  {
    // Aligns the bottom edge, then moves back by the inset from getScaledOffset. With height 4000,
    // view 1800 and an inset of -213.3, the result is -2200 + 213.3 = -1986.7. It stays 0 when the
    // bitmap is shorter than the view.
    int viewHeight = imageView.getHeight();
    int overflow = bitmapHeight - viewHeight;
    float extra = getScaledOffset(bitmapHeight, bitmapWidth);
    return overflow < 0.0 ? 0.0f : -overflow - extra;
  }

  private float getScaledOffset(int bitmapHeight, int bitmapWidth)
  {
    // The inset grows with the bitmap height and with the height/width ratio divided by the
    // provider's aspect ratio. For example, 4000 × 3000 with aspect ratio 1.25 gives -(4000 × 0.1
    // × 1.0667) / 2 ≈ -213.3.
    float aspectRatio = LottoProvider.getCurrentLottoProvider().getSpielfelderAspectRatio();
    return -bitmapHeight * 0.100000024f * (bitmapHeight / (float) bitmapWidth / aspectRatio) / 2;
  }

  private void openTicketActivity()
  {
    Intent intent = new Intent(this, BrileLiaTicketActivity.class);
    intent.putExtra("copyFlag", false);
    // With FLAG_ACTIVITY_CLEAR_TOP, if the ticket activity is already in the task, the activities
    // above it, including this one, are closed.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  private boolean validateFrame()
  {
    boolean valid = true;
    LottoProvider lottoProvider = LottoProvider.getCurrentLottoProvider();
    
    // Each side length assumes the corner order top-left, top-right, bottom-right, bottom-left;
    // corners marked in another order give negative lengths.
    float upperWidth = markedCorners[1].x - markedCorners[0].x;
    float lowerWidth = markedCorners[2].x - markedCorners[3].x;
    float leftHeight = markedCorners[3].y - markedCorners[0].y;
    float rightHeight = markedCorners[2].y - markedCorners[1].y;
    
    String message;

    // Allowed relative length difference between opposite frame lines
    float allowedSidesDifference = 0.08f;

    // Check for horizontal lines that seem to be not parallel
    float meanHorizontalLength = (upperWidth + lowerWidth) / 2;
    // The difference is relative to the mean length: upper 1000 and lower 900 give 100 / 950 ≈
    // 10.5%, above 8%, so the check fails.
    float horizontalDiff = Math.abs(upperWidth - lowerWidth) / meanHorizontalLength;
    message = "Unterschied: " + String.format("%.1f", horizontalDiff * 100) + "%. " +
      "Max. zulässig: " + String.format("%.1f", allowedSidesDifference * 100) + "%";
    Log.d(TAG, "Horizontal frame lines: " + message);
    if (horizontalDiff > allowedSidesDifference)
    {
      String error = "Die obere Rahmenlinie und die untere Rahmenline des markierten " +
        " Bereichs unterscheiden sich in der Länge zu stark.\n\n" +
        "Halten Sie das Gerät beim Fotografieren möglichst waagrecht über dem Schein, " +
        "um Verzerrungen zu vermeiden.";
      showFrameError(error, message);
      valid = false;
    }

    // Check for vertical lines that seem to be not parallel
    else
    {
      float meanVerticalLength = (leftHeight + rightHeight) / 2;
      float verticalDiff = Math.abs(leftHeight - rightHeight) / meanVerticalLength;
      message = "Unterschied: " + String.format("%.1f", verticalDiff * 100) + "%. " +
        "Max. zulässig: " + String.format("%.1f", allowedSidesDifference * 100) + "%";
      Log.d(TAG, "Vertical frame lines: " + message);
      if (verticalDiff > allowedSidesDifference)
      {
        String error = "Die linke Rahmenlinie und die rechte Rahmenline des markierten " +
          " Bereichs unterscheiden sich in der Länge zu stark.\n\n" +
          "Halten Sie das Gerät beim Fotografieren möglichst waagrecht über dem Schein, " +
          "um Verzerrungen zu vermeiden.";
        showFrameError(error, message);
        valid = false;
      }
      
      // Opposite lines have similar lengths. Now check the rotation of the horizontal lines.
      else
      {
        // The tilt in degrees comes from the height drop across the top edge. With y values 400
        // and 300 over 1000 px, atan(0.1) ≈ 5.7°, inside the 6° limit.
        float angle1 = (float) (Math.atan((markedCorners[0].y - markedCorners[1].y) /
          upperWidth) * 180.0 / Math.PI);
        message = "Die obere Rahmenlinie ist um " +
          String.format("%.1f", angle1) + " Grad verdreht. " +
          "Max. zulässig: " + String.format("%.1f", 6.0f) + " Grad.";
        Log.d(TAG, "Spiele rect angle: " + message);
        if (Math.abs(angle1) > 6.0f)
        {
          String error =
            "Die obere Rahmenlinie des markierten Spielebereichs verläuft nicht waagrecht! " +
              "Sie sollten den Schein erneut fotografieren.";
          showFrameError(error, message);
          valid = false;
        }

        else
        {
          float angle2 = (float) (Math.atan((markedCorners[3].y - markedCorners[2].y) /
            lowerWidth) * 180.0 / Math.PI);
          message = "Die untere Rahmenlinie ist um " +
            String.format("%.1f", angle2) + " Grad verdreht. " +
            "Max. zulässig: " + String.format("%.1f", 6.0f) + " Grad.";
          Log.d(TAG, "Spiele rect angle: " + message);
          if (Math.abs(angle2) > 6.0f)
          {
            String error =
              "Die untere Rahmenlinie des markierten Spielebereichs verläuft nicht waagrecht! " +
                "Sie sollten den Schein erneut fotografieren.";
            showFrameError(error, message);
            valid = false;
          }

          else
          {
            // Calculate average rotation angle
            float rotationAngle = (angle1 + angle2) / 2;
            ScannedSchein scannedSchein = ScannedSchein.getCurrent();
            scannedSchein.setRotationAngle(rotationAngle);

            // Summed heights over summed widths: heights 1200 + 1200 and widths 1000 + 1000 give
            // 1.2, which the provider then accepts or rejects.
            float sheetAspectRatio = (leftHeight + rightHeight) / (upperWidth + lowerWidth);
            Log.d(TAG, "Spielfeld aspect ratio = " + sheetAspectRatio);
            if (lottoProvider.isSpielfelderAspectRatioValid(sheetAspectRatio))
            {
              valid = true;
            }
            else
            {
              lottoProvider = LottoProvider.getCurrentLottoProvider();
              Log.w(TAG, "aspectRatio = " + sheetAspectRatio + " is outside of the valid thresholds.");
              String error = 
                "Das Seitenverhältnis des markierten Bereichs entspricht nicht dem Seitenverhältnis " + 
                    "des Spielfelder-Bereichs auf einem Normal-Schein von " +
                    lottoProvider.getProviderName() + " mit " + 
                    lottoProvider.getNormalSpielePerSchein() + " Spielen.\n\n" +
                    "Mehr Infos zu Lottoscheinen unter www.ticket-helper.example/scanner";
              showFrameError(error, null);
              valid = false;
            }
          }
        }
      }
    }
    
    return valid;
  }

  private void showFrameError(String message, String debug)
  {
    // Only the first failing check reaches this dialog, because the checks in validateFrame are
    // chained with else.
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle("Markierter Rahmen unplausibel");
    // Measured and allowed values are added to the message only in develop mode and only when the
    // caller passed them.
    if (MainActivity.developMode && debug != null)
    {
      message += "\n\n" + debug;
    }
    alertDialog.setMessage(message);
    // Dismissing lets the user mark again from the top-left; the negative button returns to the
    // ticket screen to take a new photo.
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Erneut markieren", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
    });
    
    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Neu fotografieren", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        openTicketActivity();
      }
    });
    
    alertDialog.show();
  }
}
