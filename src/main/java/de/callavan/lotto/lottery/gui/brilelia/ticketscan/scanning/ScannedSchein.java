/*
 * Holds one photographed lottery ticket and turns a single spiel on it into a scaled, rotated
 * bitmap whose 49 number fields can be located and sampled. A static current instance is shared
 * with the UI. restoreFromPrefs and saveToPrefs persist the image path, density, display height,
 * rotation and the four spielfeld corners. Call order matters: createSpielBitmap fills spielInfo
 * and spielBitmap, and computeHotspotCenters, moveSpielfeld, extractHotspot and selectStrategy all
 * read them. selectStrategy runs a maxima-based and a threshold-based detector and chooses between
 * their results, recording a quality grade and a reason.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;

import de.callavan.lotto.lottery.gui.brilelia.ticketscan.SpielScanActivity;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.io.IOException;
import java.util.Set;
import java.util.SortedSet;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ScannedSchein {
    /** private fields */
    private static final String tag = AppUtils.getClassTag(ScannedSchein.class);
    private static final String SCANNED_SCHEIN = "scannedSchein";
    /**
     * Process-wide ticket read by the overlay and the activity; set by setCurrent or
     * restoreFromPrefs and cleared by recycleCurrent.
     */
    private static ScannedSchein current = null;

    /**
     * Camera image; when non-null it is preferred over imagePath for all decoding.
     */
    private byte[] imageBytes;
    private String imagePath;
    /**
     * Multiplied by 5 to get the pixel step of moveSpielfeld.
     */
    private float densityFactor;
    /**
     * The spiel bitmap is scaled so its height becomes 82% of this value.
     */
    private int displayHeight;
    /** local fields */
    private PointF[] hotspotCenters;
    private MaximaTicketScan maxDistVal;
    private ThresholdTicketScan maxDarkStrategy;
    private String strategyReason;
    private Bitmap spielBitmap;
    private Bitmap fullBitmap;
    private SpielBitmapInfo spielInfo;
    private ScanQuality quality;
    private float rotationAngle;
    private PointF[] spielfeldCorners;
    /**
     * Manual grid offsets in spiel-bitmap pixels, kept separately for odd and even spiel numbers;
     * they start at zero.
     */
    private float oddOffsetX;
    private float oddOffsetY;
    private float evenOffsetX;
    private float evenOffsetY;

    /** enums **/
    public enum ScanQuality {
        GOOD, MEDIUM, POOR
    }

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    /** Subclasses **/
    public static class SpielBitmapInfo {
        public int spielNo;
        public int width;
        public int height;
        public int rotatedWidth;
        public int rotatedHeight;
        public float resizeFactor;
    }

    /**
     * Square sample area in spiel-bitmap pixels: left and top give its corner, size its edge
     * length, and pixels holds row-major samples once extracted.
     */
    public static class Hotspot {
        public int[] pixels;
        public int size;
        public int left;
        public int top;
    }

    public ScannedSchein(byte[] imageBytes, float densityFactor, int displayHeight) {
        this.hotspotCenters = new PointF[49];
        this.strategyReason = "";

        this.imageBytes = imageBytes;
        this.imagePath = null;
        this.densityFactor = densityFactor;
        this.displayHeight = displayHeight;

        this.oddOffsetX = 0.f;
        this.oddOffsetY = 0.f;
        this.evenOffsetX = 0.f;
        this.evenOffsetY = 0.f;
    }


    public static void setCurrent(ScannedSchein scannedSchein) {
        ScannedSchein.current = scannedSchein;
    }

    public static void recycleCurrent() {
        if ( current == null ) return;
        try {
            current.recycleBitmaps();
        } catch (Exception ex) {
            Log.e(tag, "recycleBitmaps() failed.", ex);
        } finally {
            // Clearing current in finally drops the reference even when recycling fails.
            current = null;
        }
    }

    public static boolean restoreFromPrefs() {
        Prefs prefs = Prefs.getInstance();
        float densityFactor = prefs.getFloat(SCANNED_SCHEIN + "DensityFactor", 0.f);
        int displayHeight = prefs.getInt(SCANNED_SCHEIN + "HeightPixels", 0);

        ScannedSchein scannedSchein = new ScannedSchein(null, densityFactor, displayHeight);
        String imagePath = prefs.getString(SCANNED_SCHEIN + "Image", null);
        // Without a stored path nothing is restored and current stays unchanged.
        if ( imagePath == null )
            return false;
        scannedSchein.setImagePath(imagePath);
        scannedSchein.setRotationAngle(prefs.getFloat(SCANNED_SCHEIN + "RotationAngle", 0.0f));
        PointF[] corners = new PointF[4];
        int i = 0;
        // i advances once inside the body and once in the header, so keys 0..7 are read as x,y
        // pairs. This matches the write order in saveToPrefs.
        for (int k = 0; k < 4; k++, i++) {
            float x = prefs.getFloat("scannedScheinCorner" + i++, 0.0f);
            float y = prefs.getFloat("scannedScheinCorner" + i, 0.0f);
            corners[k] = new PointF(x, y);
        }
        // This also pushes the corners into the current LottoProvider, which later supplies the
        // spiel areas.
        scannedSchein.setSpielfeldCorners(corners);
        // imageBytes is null here, so the full bitmap is decoded from the stored file.
        scannedSchein.decodeFullBitmap(null);

        Log.d(tag, "createFromPrefs(): " + scannedSchein.toString());
        setCurrent(scannedSchein);
        return true;
    }

    public static ScannedSchein getCurrent() {
        return current;
    }

    public SortedSet<Integer> selectStrategy() {
        // Requires createSpielBitmap to have run for this spiel, since the centers and spielNo
        // come from spielInfo.
        computeHotspotCenters();
        Set<Integer> crossed = SpielScanActivity.getSelections().getCrossed(spielInfo.spielNo);
        Set<Integer> excluded = SpielScanActivity.getSelections().getExcluded(spielInfo.spielNo);

        maxDistVal = new MaximaTicketScan(this, crossed, excluded, 0.2f, 2);

        SortedSet<Integer> maxDistValKreuze = maxDistVal.pickNumbers();
        // Count of numbers the maxima strategy added through its low-contrast path; used below as
        // a doubt signal.
        int maxDistValContrastAdded = maxDistVal.getContrastAdded().size();

        maxDarkStrategy = new ThresholdTicketScan(this, crossed, excluded, 50);
        SortedSet<Integer> maxDarkKreuze = maxDarkStrategy.pickNumbers();

        // Exactly six crosses from the threshold strategy is the strongest signal.
        if ( maxDarkKreuze.size() == 6 ) {
            if (maxDarkKreuze.equals(maxDistValKreuze)) {
                quality = ScanQuality.GOOD;
                strategyReason = "Strategy selection: Doesn't matter. Reason: Both strategies deliver identical results.";
                Log.i(tag, "Spiel " + spielInfo.spielNo + ": " + strategyReason);
                return maxDarkKreuze;
            }
            // Six threshold crosses that differ from the maxima result are still accepted when
            // field 1 is absent. When field 1 is present, quality stays MEDIUM and the checks
            // below decide.
            quality = ScanQuality.MEDIUM;
            if (!maxDarkKreuze.contains(1)) {
                strategyReason = "Strategy selection: maxDarkKreuze. Reason: maxDarkKreuze has 6 Kreuze and doesn't contain field 1";
                Log.i(tag, "Spiel " + spielInfo.spielNo + ": " + strategyReason);
                return maxDarkKreuze;
            }
        }

        // Holds for five or six threshold crosses. Example: threshold finds 6 fields including 1,
        // the maxima result differs and added 4 low-contrast numbers, so threshold wins with POOR.
        // With only 3 added, the maxima result is returned as MEDIUM.
        if ( (maxDarkKreuze.size() > 4) && (maxDistValContrastAdded > 3) ) {
            strategyReason = "Strategy selection: maxDarkKreuze. Reason: maxDarkKreuze has 5 Kreuze and " +
                    "maxDistValKreuze contains more than 3 low contrast Kreuze ("+maxDistValContrastAdded+")";
            Log.i(tag, "Spiel " + spielInfo.spielNo + ": " + strategyReason);
            quality = ScanQuality.POOR;
            return maxDarkKreuze;
        }

        strategyReason = "Strategy selection: maxDistValKreuze. Reason: No clear winner found.";
        Log.i(tag, "Spiel " + spielInfo.spielNo + ": " + strategyReason);
        quality = ScanQuality.MEDIUM;
        return maxDistValKreuze;
    }

    public PointF[] getHotspotCenters() {
        return hotspotCenters;
    }

    public ScanQuality getQuality() {
        return quality;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public SpielBitmapInfo getSpielInfo() {
        return spielInfo;
    }

    public MaximaTicketScan getMaxDistValStrategy() {
        return maxDistVal;
    }

    public ThresholdTicketScan getMaxDarkStrategy() {
        return maxDarkStrategy;
    }

    public String getStrategyReason() {
        return strategyReason;
    }

    public void recycleBitmaps() {
        if ( spielBitmap != null ) {
            try {
                spielBitmap.recycle();
                spielBitmap = null;
            } catch (Exception e) {
                Log.w(tag, "Recycling the Spiel Bitmap failed.");
            }
        }
        if (fullBitmap != null) {
            try {
                fullBitmap.recycle();
                fullBitmap = null;
            } catch (Exception e) {
                Log.w(tag, "Recycling the full Bitmap (all Spielfelder) failed.");
            }
        }
        // With the bytes dropped, later decodes read from imagePath.
        imageBytes = null; // not necessary to recycle (garbage collected)
    }

    public void saveToPrefs() {
        Prefs prefs = Prefs.getInstance();
        // Stores a fixed path under the photo directory rather than the imagePath field; no image
        // file is written here.
        prefs.putString(SCANNED_SCHEIN + "Image", AppStorage.getPhotoDir() + "/schein.jpg");
        prefs.putFloat(SCANNED_SCHEIN + "DensityFactor", densityFactor);
        prefs.putInt(SCANNED_SCHEIN + "HeightPixels", displayHeight);
        prefs.putFloat(SCANNED_SCHEIN + "RotationAngle", rotationAngle);
        int i = 0;
        // Corners go to keys 0..7 as x,y pairs, so spielfeldCorners must already be set.
        for (PointF corner : spielfeldCorners) {
            prefs.putFloat("scannedScheinCorner" + i++, corner.x);
            prefs.putFloat("scannedScheinCorner" + i++, corner.y);
        }
        Log.d(tag, "saveToPrefs(): " + this.toString());
    }

    @Override
    public String toString() {
        String info = "ScannedSchein properties: ";
        if (imageBytes == null)
            info += "Picture is from file \"" + imagePath + "\"";
        else
            info += "Picture is from camera";
        if (fullBitmap != null) info += ", fullBitmap != null";
        else info += ", fullBitmap = null";
        info += ", densityFactor = " + densityFactor;
        info += ", displayHeight = " + displayHeight;
        info += ", rotataionAngle = " + rotationAngle + ", spielfeeldCorners = ";
        // Expects four corners to be set.
        for (int i = 0; i < 4; i++) {
            PointF corner = spielfeldCorners[i];
            info += "[" + corner.x + ", " + corner.y + "] ";
        }
        return info;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // Clearing the bytes makes the file the decode source.
        this.imageBytes = null;
    }

    public Bitmap decodeFullBitmap(BitmapFactory.Options options) {
        // Recycles any previous full bitmap first, then decodes from the bytes if present or else
        // from the file. Options may be null, and the result is null when decoding fails.
        if (fullBitmap != null) {
            try {
                fullBitmap.recycle();
                fullBitmap = null;
            } catch (Exception e) {
                Log.w(tag, "Recycling the full Bitmap (all Spielfelder) failed.");
            }
        }

        if (imageBytes != null)
            fullBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        else
            fullBitmap = BitmapFactory.decodeFile(imagePath, options);
        return fullBitmap;
    }

    public void setSpielfeldCorners(PointF[] corners) {
        this.spielfeldCorners = corners;
        // A wrong count is only logged; the array is still stored and forwarded.
        if (spielfeldCorners.length != 4)
            Log.e(tag, "Invalid number of spielfeldCorners = " + spielfeldCorners.length + " in setSpielfeldCorners()");
        LottoProvider.getCurrentLottoProvider().setNormalSpielfelderArea(spielfeldCorners);
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
        Log.d(tag, String.format("Rotation angle set to %.1f degrees", rotationAngle));
    }

    public Bitmap createSpielBitmap(int spielNo) throws IOException {
        // spielInfo is replaced before any decoding, so after a null return it holds only the
        // spiel number and zero sizes.
        this.spielInfo = new SpielBitmapInfo();
        this.spielInfo.spielNo = spielNo;

        if (spielBitmap != null) {
            try {
                spielBitmap.recycle();
                spielBitmap = null;
            } catch (Exception e) {
                Log.w(tag, "Recycling the Spiel Bitmap failed.");
            }
        }

        BitmapRegionDecoder regionDecoder;
        if (imageBytes != null)
            regionDecoder = BitmapRegionDecoder.newInstance(imageBytes, 0, imageBytes.length, true);
        else
            regionDecoder = BitmapRegionDecoder.newInstance(imagePath, true);

        if (regionDecoder == null) {
            Log.e(tag, "createSpielBitmap(" + spielNo + "): BitmapRegionDecoder.newInstance() returned null.");
            return null;
        }

        // Corner 0 gives the left and top edges, corner 1 the right edge and corner 3 the bottom
        // edge of the decoded region.
        PointF[] spielArea = LottoProvider.getCurrentLottoProvider().getNormalSpielArea(spielNo);
        int x1 = Math.round(spielArea[0].x);
        int y1 = Math.round(spielArea[0].y);
        int x2 = Math.round(spielArea[1].x);
        int y2 = Math.round(spielArea[3].y);
        Rect spielRect = new Rect(x1, y1, x2, y2);

        Log.d(tag, "createSpielBitmap(" + spielNo + "): Executing regionDecoder.decodeRegion(" + x1 + "," + y1 + "," + x2 + "," + y2 + ")");
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;  //Do not scale or subsample the bitmap, 1: Pixel-for-Pixel
            bitmap = regionDecoder.decodeRegion(spielRect, options);
        } catch (Exception ex) {
            Log.e(tag, "Executing regionDecoder.decodeRegion() failed.", ex);
            return null;
        }
        if (bitmap == null) {
            Log.e(tag, "Executing regionDecoder.decodeRegion() returned null.");
            return null;
        }


        spielInfo.resizeFactor = 1.0f;
        if (bitmap.getHeight() > 0) {
            // Example: displayHeight 1920 and an 800-pixel-high region give 1920*0.82/800 = 1.968.
            // A 400-pixel region would give 3.936, capped to 2.3.
            spielInfo.resizeFactor = (float) (displayHeight * 0.82d) / bitmap.getHeight();
            if (spielInfo.resizeFactor > 2.3f)
                spielInfo.resizeFactor = 2.3f;
        }
        // A factor of exactly 1 skips the scaling copy.
        if (spielInfo.resizeFactor != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.setScale(spielInfo.resizeFactor, spielInfo.resizeFactor);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        }
        Log.d(tag, "resizeFactor of spielBitmap = " + spielInfo.resizeFactor);

        // Sizes before rotation; computeHotspotCenters multiplies its normalized metrics by these.
        spielInfo.width = bitmap.getWidth();
        spielInfo.height = bitmap.getHeight();
        Log.d(tag, "Bitmap before rotation: " + bitmap.getWidth() + " x " + bitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle);

        // The rotated bitmap takes the bounding box of the rotated image, which is why
        // rotatedWidth and rotatedHeight can differ from width and height.
        Bitmap transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        Log.d(tag, "Bitmap after rotation: " + transformedBitmap.getWidth() + " x " + transformedBitmap.getHeight());


        // A mutable copy is kept as spielBitmap.
        spielBitmap = transformedBitmap.copy(transformedBitmap.getConfig(), true);
        spielInfo.rotatedWidth = transformedBitmap.getWidth();
        spielInfo.rotatedHeight = transformedBitmap.getHeight();
        return spielBitmap;

   }

    private Hotspot createHotspot(PointF center) {
        // Example: resizeFactor 2 and center (100, 50) give left 84, top 34 and size 32. pixels
        // stays null here.
        float hotspotWidth = 8.f * spielInfo.resizeFactor;
        int left = Math.round(center.x - hotspotWidth);
        int top = Math.round(center.y - hotspotWidth);
        int size = Math.round(2 * hotspotWidth);
        Hotspot hotspot = new Hotspot();
        hotspot.size = size;
        hotspot.top = top;
        hotspot.left = left;
        return hotspot;
    }

    public PointF[] computeHotspotCenters() {
        // The provider metrics are fractions of the scaled, unrotated spiel bitmap and are
        // multiplied by these sizes.
        int originY = spielInfo.height;
        int originX = spielInfo.width;
        float originOffsetY = 0.0f, originOffsetX = 0.0f;


        //If rotation angle > 0 degrees the origin is shifted horizontally, otherwise vertically
        if (rotationAngle > 0.0f)
            originOffsetX = spielInfo.rotatedWidth - spielInfo.width;
        else
            originOffsetY = spielInfo.rotatedHeight - spielInfo.height;

        float[] satzSpiel = LottoProvider.getCurrentLottoProvider().getNormalSpielMetrics();

        float finalOffsetX;
        float finalOffsetY;
        // Odd and even spiele have separate manual offsets.
        if (spielInfo.spielNo % 2 == 1) {
            finalOffsetX = oddOffsetX;
            finalOffsetY = oddOffsetY;
        } else {
            finalOffsetX = evenOffsetX;
            finalOffsetY = evenOffsetY;
        }

        // satzSpiel holds, in order, the first column's x fraction, the first row's y fraction,
        // the column spacing and the row spacing.
        float originRight = satzSpiel[0];
        float originTop = satzSpiel[1];
        float x_abstand = satzSpiel[2];
        float y_abstand = satzSpiel[3];

        int counter = 0;
        // Row-major: index = row*7 + col, so index 0 is number 1 at top left and index 48 is
        // number 49 at bottom right. Example: width 500, first column 0.1 and spacing 0.12 put
        // column 2 at x = 0.34*500 = 170 plus offsets.
        for (int spielfeldZeile = 0; spielfeldZeile < 7; spielfeldZeile++) {
            float centerY = originTop + spielfeldZeile * y_abstand;
            centerY = finalOffsetY + originOffsetY + (centerY * originY);
            for (int spielfeldSpalte = 0; spielfeldSpalte < 7; spielfeldSpalte++) {
                float centerX = originRight + spielfeldSpalte * x_abstand;
                centerX = finalOffsetX + originOffsetX + (centerX * originX);

                hotspotCenters[counter++] = new PointF(centerX, centerY);
            }
        }
        return hotspotCenters;
    }

    public boolean moveSpielfeld(Direction dir) {
        // previous offsets, restored if the move leaves the spiel bitmap
        float varOddOffsetX = oddOffsetX, varEvenOffsetX = evenOffsetX;
        float varOddOffsetY = oddOffsetY, varEvenOffsetY = evenOffsetY;

        // Example: densityFactor 2 gives a 10-pixel step.
        float step = densityFactor * 5.f;
        boolean moveOddSpiel = (spielInfo.spielNo % 2) == 1;

        switch (dir) {
            case DOWN:
                if (moveOddSpiel) oddOffsetY += step;
                else evenOffsetY += step;
                break;
            case UP:
                if (moveOddSpiel) oddOffsetY -= step;
                else evenOffsetY -= step;
                break;
            case LEFT:
                if (moveOddSpiel) {
                    oddOffsetX -= step;
                    // Moving spiel 1 horizontally also shifts the even offset by the same step.
                    if (spielInfo.spielNo == 1) evenOffsetX -= step;
                }
                else evenOffsetX -= step;
                break;
            case RIGHT:
                if (moveOddSpiel) {
                    oddOffsetX += step;
                    if (spielInfo.spielNo == 1) evenOffsetX += step;
                }
                else evenOffsetX += step;
                break;
        }

        // Recomputes the centers with the new offsets, then checks the outer edges of the first
        // and last hotspot squares against the spiel bitmap.
        computeHotspotCenters();
        Hotspot topLeftHotspot = createHotspot(hotspotCenters[0]);
        Hotspot bottomRightHotspot = createHotspot(hotspotCenters[48]);
        // Moves to the far corner of the bottom-right square.
        bottomRightHotspot.left = bottomRightHotspot.left + bottomRightHotspot.size;
        bottomRightHotspot.top = bottomRightHotspot.top + bottomRightHotspot.size;

        // If any edge falls outside the bitmap, all four offsets are restored and the move is
        // rejected.
        if (topLeftHotspot.left < 0 || topLeftHotspot.top < 0 ||
                bottomRightHotspot.left > spielBitmap.getWidth() || bottomRightHotspot.top > spielBitmap.getHeight()) {
            oddOffsetX = varOddOffsetX;
            oddOffsetY = varOddOffsetY;
            evenOffsetX = varEvenOffsetX;
            evenOffsetY = varEvenOffsetY;
            return false;
        }
        else
            return true;
    }

    public Hotspot extractHotspot(PointF spotCenter) {
        Hotspot hotspot = createHotspot(spotCenter);
        // Only right and bottom overflow are pulled back inside, by shifting the square while
        // keeping its size.
        int overflow = (hotspot.left + hotspot.size) - spielInfo.rotatedWidth;
        if (overflow > 0) {
            Log.w(tag, "Hotspot outside of spiel bitmap: hotspot right = " + (hotspot.left + hotspot.size) +
                    ", spiel bitmap width = " + spielInfo.rotatedWidth + ". Hotspot moved left for " + overflow + " pixels");
            hotspot.left = hotspot.left - overflow;
        }
        overflow = (hotspot.top + hotspot.size) - spielInfo.rotatedHeight;
        if (overflow > 0) {
            Log.w(tag, "Hotspot outside of spiel bitmap: hotspot bottom = " + (hotspot.top + hotspot.size) +
                    ", spiel bitmap height = " + spielInfo.rotatedHeight + ". Hotspot moved up for " + overflow + " pixels");
            hotspot.top = hotspot.top - overflow;
        }
        // Pixels are read row by row with a stride equal to the square size.
        int[] pixels = new int[hotspot.size * hotspot.size];
        spielBitmap.getPixels(pixels, 0, hotspot.size, hotspot.left, hotspot.top, hotspot.size, hotspot.size);
        hotspot.pixels = pixels;
        return hotspot;
    }
}
