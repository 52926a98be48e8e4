/*
 * Picks preview and picture sizes for the legacy android.hardware.Camera API and reports which
 * kind of camera the device has. setOptimalPreviewAndPictureSize first calls
 * findOptimalPreviewSize to settle the preview size. It then sets JPEG output and chooses a
 * picture size whose aspect ratio matches the chosen preview within 1%. If no size matches, it
 * falls back to any supported size; in both cases it prefers the width nearest 1600. Both steps
 * change the passed Camera.Parameters in place, and the same object is returned.
 * getAvailableCamera stands apart and only queries PackageManager features.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
	private final static String logTag = AppUtils.getClassTag(CameraHelper.class);

	/**
	 * Carries the preview decision back to the picture-size step. selectedSize stays null when the
	 * camera had no valid preselection and no supported size fits the surface. exactMatch is true
	 * only when the chosen size equals the surface size.
	 */
	private static class PreviewSizeSelection {
		boolean exactMatch;
		Camera.Size selectedSize;
		List<Camera.Size> supportedSizes;
	}

	public enum CameraFacing {
		NONE, REAR, FRONT
	}

	/**
	 * A valid preselected preview size always wins, even when it differs from the surface. Only
	 * without one does this search the supported sizes and call setPreviewSize.
	 */
	private static PreviewSizeSelection findOptimalPreviewSize(Camera.Parameters cameraParams, int surfaceWidth, int surfaceHeight)
	{
		PreviewSizeSelection previewSizeChoice = new PreviewSizeSelection();

		// verfügbare Preview-Formate durchgehen und übereinstimmendes Format
		// suchen
		previewSizeChoice.supportedSizes = cameraParams.getSupportedPreviewSizes();
		if (previewSizeChoice.supportedSizes != null) {
			String sizes = "";
			for (Camera.Size size : previewSizeChoice.supportedSizes) {

				sizes += size.width + "/" + size.height + "/" + formatPictureAspectRatio(size) + "  ";
			}
			Log.d(logTag, "Supported preview sizes: " + sizes);
		} else {
			Log.i(logTag, "Camera.Parameters.getSupportedPreviewSizes() returns null.");
		}

		Camera.Size preselectedSize = cameraParams.getPreviewSize();
		// Checking for a positive width and height treats a zeroed default as "no preselection",
		// which sends control to the search branch below.
		if (preselectedSize.width > 0 && preselectedSize.height > 0) {
			previewSizeChoice.selectedSize = preselectedSize;

			Log.d(logTag, "Preselected preview size = " + previewSizeChoice.selectedSize.width + "/" + previewSizeChoice.selectedSize.height + "/" + formatPictureAspectRatio(previewSizeChoice.selectedSize));

			if (preselectedSize.width == surfaceWidth && preselectedSize.height == surfaceHeight) {
				previewSizeChoice.exactMatch = true;
				Log.d(logTag, "Preselected preview size is identical to surface size.");
			} else {
				Log.i(logTag, "Preselected preview size is different from surface size "
								+ surfaceWidth + "/" + surfaceHeight);

				// die vorausgewählte Preview-Größe wird immer beibehalten
				Log.i(logTag, "USE_ALWAYS_PRESELECTED_PREVIEW_SIZE is active!");
			}
			return previewSizeChoice;
		} else {
			//
			// keine Vorauswahl der Kamera oder ungültiges Preview-Format
			// vorhanden
			// -> versuchen ein Format zu wählen, welches genauso groß wie das Display ist
			//
			if (previewSizeChoice.supportedSizes != null) {
				// The loop does not break, so if the list holds the surface size twice, the later
				// entry is the one kept.
				for (Camera.Size size : previewSizeChoice.supportedSizes) {
					if (surfaceWidth == size.width && surfaceHeight == size.height) {
						previewSizeChoice.exactMatch = true;
						previewSizeChoice.selectedSize = size;
						cameraParams.setPreviewSize(surfaceWidth, surfaceHeight);
						Log.d(logTag, "Preview size matching surface size found. " +
										"parameters.setPreviewSize(" + surfaceWidth + ", " + surfaceHeight + ") called.");
					}
				}
			}
			if (previewSizeChoice.supportedSizes != null && !previewSizeChoice.exactMatch) {
				//
				// kein Format, welches genauso groß wie das Display ist, vorhanden
				// -> wähle Format, welches am besten in das Display passt
				//
				float diff;
				// Each fitting size is scored by the unused fraction of the surface width plus
				// that of the height, and the lowest score wins. Example on a 1280x720 surface:
				// 1024x576 scores 256/1280 + 144/720 = 0.4, and 800x600 scores 0.375 + 0.167 ≈
				// 0.54, so 1024x576 is chosen.
				float minDiff = Float.MAX_VALUE;
				float relDiffHorizontal = surfaceWidth;
				float relDiffVertical = surfaceHeight;

				for (Camera.Size size : previewSizeChoice.supportedSizes) {

					// Sizes larger than the surface in either dimension are never considered.
					if (size.width <= surfaceWidth && size.height <= surfaceHeight) {
						diff = (surfaceWidth - size.width) / relDiffHorizontal
										+ (surfaceHeight - size.height) / relDiffVertical;
						if (diff < minDiff) {
							minDiff = diff;
							previewSizeChoice.selectedSize = size;
						}
					}
				}
				// When nothing fits, the preview size is left unchanged and selectedSize stays
				// null. The caller then picks a picture size without regard to aspect ratio.
				if (previewSizeChoice.selectedSize == null || previewSizeChoice.selectedSize.width == 0) {

					Log.w(logTag, "No supported preview size found, which fits into the surface.");

				} else {
					Log.i(logTag, "Set preview size fetting best into surface = " + previewSizeChoice.selectedSize.width + "/" + previewSizeChoice.selectedSize.height + "/" + formatPictureAspectRatio(previewSizeChoice.selectedSize));

					cameraParams.setPreviewSize(previewSizeChoice.selectedSize.width, previewSizeChoice.selectedSize.height);
				}
			}
			return previewSizeChoice;
		}
	}

	/**
	 * Only the width is compared against 1600; height plays no part. Because the test is a strict
	 * less-than, the first size wins on ties: 1280 and 1920 both differ by 320, so whichever comes
	 * first is returned. An empty list returns null.
	 */
	private static Camera.Size findSizeClosestToOptCameraPicWidth(
					List<Camera.Size> sizeList) {
		int minDiff = Integer.MAX_VALUE;
		Camera.Size size = null;
		for (Camera.Size currSize : sizeList) {
			// 1600 = optimale Bildbreite der Kamera
			int diff = Math.abs(currSize.width - 1600);
			if (diff < minDiff) {
				minDiff = diff;
				size = currSize;
			}
		}
		return size;
	}

	private static String formatPictureAspectRatio(Camera.Size size) {
		return formatPictureAspectRatio(size.width, size.height);
	}

	/**
	 * FEATURE_CAMERA is tested first, so REAR is returned even if a front camera also exists.
	 * FRONT is returned only for devices with a front camera alone. Any exception from the lookup
	 * yields NONE.
	 */
	public static CameraFacing getAvailableCamera(Context context) {
		CameraFacing ret;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager.hasSystemFeature(
							PackageManager.FEATURE_CAMERA)) {
				Log.d(logTag,
								"Device has a rear camera, maybe it has a front camera too.");
				ret = CameraFacing.REAR;
			} else if (packageManager.hasSystemFeature(
							PackageManager.FEATURE_CAMERA_FRONT)) {
				Log.d(logTag,
								"Device has a front camera, but no rear camera");
				ret = CameraFacing.FRONT;
			} else {
				Log.d(logTag, "Device has no camera at all.");
				ret = CameraFacing.NONE;
			}
		} catch (Exception e) {
			Log.e(logTag, "Detecting available camera(s failed.", e);
			ret = CameraFacing.NONE;
		}
		return ret;
	}

	private static Camera.Size setOptimalPictureSizeIgnoringAspectRatio(
					Camera.Parameters cameraParams, List<Camera.Size> supportedPictureSizes) {
		Camera.Size pictureSize = null;
		// With a null list, the parameters are left untouched and null is returned.
		if (supportedPictureSizes != null) {
			pictureSize = findSizeClosestToOptCameraPicWidth(supportedPictureSizes);
			cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
			Log.d(logTag, "Choosen picture size: "
							+ pictureSize.width + "/" + pictureSize.height
							+ "/" + formatPictureAspectRatio(pictureSize));
		} else {
			Log.w(logTag, "Parameter pictureSizes is null in setOptimalPictureSizeIgnoringAspectRatio()");
		}
		return pictureSize;
	}

	private static Camera.Size setOptimalPictureSizeRetainingAspectRatio(
					Camera.Parameters cameraParams,
					float previewAspectRatio, List<Camera.Size> supportedPictureSizes) {

		// The tolerance is 1% of the preview ratio, and both bounds are exclusive. Example: a
		// 1280x720 preview has a ratio of ≈1.778, giving a band of ≈1.760 to ≈1.796. 1920x1080
		// passes, while 1600x1200 (1.333) is filtered out.
		float maxDevAspectRatio = previewAspectRatio * 0.01f;
		float minAspectRatio = previewAspectRatio - maxDevAspectRatio;
		float maxAspectRatio = previewAspectRatio + maxDevAspectRatio;

		List<Camera.Size> filteredSizeList = new ArrayList<>();
		float candidateAspectRatio;
		for (Camera.Size currSize : supportedPictureSizes) {
			// Sizes with zero height are skipped so the ratio division cannot divide by zero.
			if (currSize.height != 0) {
				candidateAspectRatio = currSize.width
								/ (float) currSize.height;
				if (candidateAspectRatio > minAspectRatio
								&& candidateAspectRatio < maxAspectRatio) {
					filteredSizeList.add(currSize);
				}
			}
		}
		Camera.Size pictureSize = null;
		// Returning null here, without touching the parameters, is what tells the caller to fall
		// back to ignoring the aspect ratio.
		if (filteredSizeList.size() == 0) {
			Log.i(logTag, "No picture size with aspectRatio = "
							+ String.format("%.2f", previewAspectRatio)
							+ " found.");
		} else {
			pictureSize = findSizeClosestToOptCameraPicWidth(filteredSizeList);

			cameraParams.setPictureSize(pictureSize.width, pictureSize.height);

			Log.d(logTag, "Choosen picture size: "
							+ pictureSize.width + "/"
							+ pictureSize.height + "/"
							+ formatPictureAspectRatio(pictureSize));
		}
		return pictureSize;
	}

	/**
	 * The preview size must be settled before the picture size, because the picture filter uses
	 * the ratio of the chosen preview. If getSupportedPictureSizes returns null, only the preview
	 * size and the JPEG format may have been changed.
	 */
	public static Camera.Parameters setOptimalPreviewAndPictureSize(Camera.Parameters cameraParams, int surfaceWidth, int surfaceHeight) {
		PreviewSizeSelection previewSizeChoice = findOptimalPreviewSize(cameraParams, surfaceWidth, surfaceHeight);

		// Bilder im JPEG-Format aufnehmen
		cameraParams.setPictureFormat(ImageFormat.JPEG);
		List<Camera.Size> supportedPictureSizes = cameraParams.getSupportedPictureSizes();
		if (supportedPictureSizes != null) {

			String sizes = "";
			for (Camera.Size size : supportedPictureSizes) {
				sizes += size.width + "/" + size.height + "/" + formatPictureAspectRatio(size.width, size.height) + " ";
			}
			Log.d(logTag, "Supported picture sizes: " + sizes);

			Camera.Size preselectedSize = cameraParams.getPictureSize();
			if (preselectedSize != null) {
				Log.d(logTag, "Preselected picture size = " + preselectedSize.width + "/" + preselectedSize.height + "/" + formatPictureAspectRatio(preselectedSize.width, preselectedSize.height));
			} else {
				Log.d(logTag, "No preselected picture size defined!");
			}

			// A null or zero-height selection has no usable ratio, so the aspect-ratio filter is
			// skipped entirely.
			if (previewSizeChoice.selectedSize != null && previewSizeChoice.selectedSize.height > 0) {
				float previewAspectRatio = previewSizeChoice.selectedSize.width
								/ (float) previewSizeChoice.selectedSize.height;

				Camera.Size pictureSize = setOptimalPictureSizeRetainingAspectRatio(cameraParams, previewAspectRatio, supportedPictureSizes);
				if (pictureSize == null) {
					setOptimalPictureSizeIgnoringAspectRatio(cameraParams, supportedPictureSizes);
				}
			} else {
				setOptimalPictureSizeIgnoringAspectRatio(cameraParams, supportedPictureSizes);
			}
		} else {
			Log.w(logTag, "Parameters.getSupportedPictureSizes() returned null.");
		}

		return cameraParams;
	}

	/**
	 * Returns an empty string for zero height; otherwise it gives the ratio with two decimals. The
	 * default locale is used, so the decimal separator may be a comma. Example: 1920/1080 gives
	 * "1.78".
	 */
	@SuppressLint("DefaultLocale")
	private static String formatPictureAspectRatio(int width, int height) {
		if (height == 0) {
			return "";
		} else {
			return String.format("%.2f", (double) ((float) width / height));
		}
	}
}
