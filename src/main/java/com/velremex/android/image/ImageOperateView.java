package com.velremex.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Custom view for displaying bitmap and handling zooming/panning of this
 * bitmap.
 */
final public class ImageOperateView extends View implements Observer {
	private Bitmap mBitmap; // The bitmap that we're zooming in, and draw on the
							// screen
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG); // ...and the
																// paint we use
																// to draw it
																// with

	private ImageZoomState mZoomState; // Pass on any zoom state changes to the
										// drawable
	private Rect mRectSrc = new Rect(); // This is the rect we use in the
										// drawBitmap call. Keep as member
										// variable to avoid heap churn.
	private Rect mRectDst = new Rect(); // ... and this is the rect we use in
										// the drawBitmap call. Keep as member
										// variable to avoid heap churn.
	private float mAspectQuotient; // Used to keep images correctly scaled when
									// views change aspect ratio on
									// configuration/layout changes

	// ************ Constructor overrides ************

	// In Java when one class extends another, constructors are not inherited so
	// we need
	// to do this song and dance

	public ImageOperateView(Context context) {
		this(context, null);
	}

	public ImageOperateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		resetZoom();

		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a live bitmap and a zoom state exist, because drawing a recycled
		// bitmap throws.
		if (mBitmap == null || mBitmap.isRecycled() || mZoomState == null) {
			return;
		}

		int w = getWidth();
		int h = getHeight();
		int bmw = mBitmap.getWidth();
		int bmh = mBitmap.getHeight();

		float panX = mZoomState.getmPanX();
		float panY = mZoomState.getmPanY();
		// Multiplying by w/bmw gives view pixels per bitmap pixel. For example, a zoom of 1 with
		// w=1080 and bmw=540 gives zoomX=2.
		float zoomX = mZoomState.getZoomX(mAspectQuotient) * w / bmw;
		float zoomY = mZoomState.getZoomY(mAspectQuotient) * h / bmh;

		// Setup source and destination rectangles
		mRectSrc.left = (int) (panX * bmw - w / (zoomX * 2));
		// Pan values are fractions of the bitmap, so each edge is the pan point minus half the
		// visible span. For example, panY 0.5, bmh 400, h 800 and zoomY 2 give top = 200 - 200 =
		// 0.
		mRectSrc.top = (int) (panY * bmh - h / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + w / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + h / zoomY);
		mRectDst.left = getLeft();
		mRectDst.top = getTop();
		mRectDst.right = getRight();
		mRectDst.bottom = getBottom();

		// Adjust source rectangle so that it fits within the source image.
		if (mRectSrc.left < 0) {
			// Trimming the source at an edge shrinks the destination by that span times the zoom,
			// so the visible part keeps its scale instead of stretching.
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bmw) {
			mRectDst.right -= (mRectSrc.right - bmw) * zoomX;
			mRectSrc.right = bmw;
		}
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bmh) {
			mRectDst.bottom -= (mRectSrc.bottom - bmh) * zoomY;
			mRectSrc.bottom = bmh;
		}
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The aspect quotient depends on the view size, so it is recomputed on every layout pass.
		calculateAspectQuotient();
	}

	// ************ Custom methods ************

	private void setImageZoomState(ImageZoomState state) {
		// Unregister from the old state so it no longer triggers redraws of this view.
		if (mZoomState != null) {
			mZoomState.deleteObserver(this);
		}

		mZoomState = state;

		mZoomState.addObserver(this);

		invalidate();
	}

	/**
	 * Clears out the ZoomState and resets to the default values
	 */
	private void resetZoom() {
		ImageZoomState state = new ImageZoomState();
		ImageZoomListener listener = new ImageZoomListener();
		listener.setZoomState(state);
		setImageZoomState(state);
		setOnTouchListener(listener);

	}

	public void reset() {
		if (mBitmap != null) {
			// reset recycles the bitmap, so a bitmap obtained earlier from getBitmap must not be
			// drawn afterwards.
			mBitmap.recycle();
		}
		mBitmap = null;
		resetZoom();
		calculateAspectQuotient();
		invalidate();
	}

	/**
	 * Loads new picture into view
	 */
	public void loadBitmap(Bitmap bitmap) {
		// The previous bitmap is not recycled here; only reset recycles.
		mBitmap = bitmap;
		resetZoom();
		calculateAspectQuotient();
		invalidate();
	}

	public void loadBitmap(int rid) {
		// If decoding fails the bitmap is null, and onDraw then draws nothing.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rid);
		loadBitmap(bitmap);
	}

	public void loadBitmap(String pathFile) {
		Bitmap bitmap = BitmapFactory.decodeFile(pathFile);
		loadBitmap(bitmap);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Determines whether the bitmap aspect ratio matches the view aspect ratio
	 */
	private void calculateAspectQuotient() {
		if (mBitmap != null) {
			// Bitmap aspect divided by view aspect: a 2:1 bitmap in a square view gives 2. The
			// value stays unchanged while no bitmap is loaded.
			mAspectQuotient = ((float) mBitmap.getWidth() / mBitmap.getHeight())
					/ ((float) getWidth() / getHeight());
		}
	}
}
