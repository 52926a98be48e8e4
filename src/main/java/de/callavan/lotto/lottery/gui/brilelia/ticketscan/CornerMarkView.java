/*
 * Lets the user drag a corner pointer image and reports where its marked corner lies.
 * setCurrentCorner must run before any touch or getMarkPosition call, since it loads the pointer
 * bitmap, centers it in the view and creates markRect, which both of the others read. A drag that
 * begins inside markRect moves the image through the view matrix on each move. On release,
 * markRect is moved to the finger position minus the offset captured at touch-down and keeps its
 * size, and getMarkPosition returns the corner of markRect that matches the current corner index.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import de.callavan.lotto.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;


import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

/**
 * Presents the pointer to the mark of user to position.
 */
public class CornerMarkView extends ImageView implements View.OnTouchListener {
	private static final String TAG = AppUtils.getClassTag(CornerMarkView.class);

	/**
	 * Corner index 0 to 3, in the order given on getMarkPosition; set only by setCurrentCorner.
	 */
	private int corner;
	private Bitmap markBitmap;
	/**
	 * Pointer bounds in view coordinates; updated only on ACTION_UP, not while the finger moves.
	 */
	private RectF markRect;
	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF touchStart = new PointF();
	/**
	 * Finger position relative to markRect's top-left at touch-down, so the rectangle does not
	 * jump to the finger on release.
	 */
	private PointF dragOffset;
	private int markWidth;
	private int markHeight;

	public CornerMarkView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
	}

	/**
	 * Liefert die Ecke des Pointers (0 = oben links, 1 = oben rechts,
	 * 2 = unten rechts, 3 = unten links)
	 */
	public PointF getMarkPosition() {
		switch (corner) {
		case 0:
			return new PointF(markRect.left, markRect.top);
		case 1:
			return new PointF(markRect.right, markRect.top);
		case 2:
			return new PointF(markRect.right, markRect.bottom);
		case 3:
			return new PointF(markRect.left, markRect.bottom);
		}
		String msg = "Invalid corner value = " + corner
				+ " in getMarkPosition()";
		Log.e(TAG, msg);
		throw new RuntimeException(msg);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		float curX = event.getX();
		float curY = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A touch outside the pointer is not handled here, and no drag state is recorded.
			if (markRect.contains(curX, curY)) {
				dragOffset = new PointF(curX - markRect.left, curY
						- markRect.top);
				savedMatrix.set(imageMatrix);
				touchStart.set(event.getX(), event.getY());
			} else {
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			// The matrix is rebuilt from the touch-down state plus the total displacement, so
			// moves do not add up; e.g. down at (100,100), now at (130,90) gives a translation of
			// (30,-10).
			imageMatrix.set(savedMatrix);
			imageMatrix.postTranslate(event.getX() - touchStart.x,
					event.getY() - touchStart.y);
			view.setImageMatrix(imageMatrix);
		}
			break;
		case MotionEvent.ACTION_UP:
			// Example: left 50 and touch at x 70 give offset 20; a release at x 170 gives left 150
			// and right 150 + markWidth.
			markRect.left = curX - dragOffset.x;
			markRect.right = markRect.left + markWidth;
			markRect.top = curY - dragOffset.y;
			markRect.bottom = markRect.top + markHeight;
			break;
		}

		return true;
	}

	public void setCurrentCorner(int corner) {
		this.corner = corner;
		final int id;
		switch (corner) {
		case 0:
			id = R.drawable.image_pointer_top_left;
			break;
		case 1:
			id = R.drawable.image_pointer_top_right;
			break;
		case 2:
			id = R.drawable.image_pointer_bottom_right;
			break;
		case 3:
			id = R.drawable.image_pointer_bottom_left;
			break;
		default:
			String msg = "Invalid corner value = " + this.corner
					+ " in setImage()";
			Log.e(TAG, msg);
			throw new RuntimeException(msg);
		}
		markBitmap = BitmapFactory.decodeResource(getResources(), id);
		markWidth = markBitmap.getWidth();
		markHeight = markBitmap.getHeight();
		setImageBitmap(markBitmap);
		// Centers the pointer; e.g. a 400x300 view with a 60x40 bitmap gives posX 170 and posY
		// 130.
		int posX = (getWidth() - markWidth) / 2;
		int posY = (getHeight() - markHeight) / 2;
		markRect = new RectF(posX, posY, posX + markWidth, posY + markHeight);
		// The fresh matrix drops any earlier drag, and savedMatrix is synced so the next move
		// starts from the centered position.
		imageMatrix = new Matrix();
		imageMatrix.postTranslate(posX, posY);
		setImageMatrix(imageMatrix);
		savedMatrix.set(imageMatrix);
	}
}
