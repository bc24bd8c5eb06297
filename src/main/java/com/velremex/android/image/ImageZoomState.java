package com.velremex.android.image;

import java.util.Observable;

/**
 * Zoom and pan of the picture in an ImageOperateView, which redraws when told of a change. Pan is
 * the picture point at the view's centre, in fractions of the picture (0.5 is the middle); zoom 1
 * fits the picture into the view.
 */
public final class ImageZoomState extends Observable {

	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private float mZoom = 1f;

	public float getmPanX() {
		return mPanX;
	}

	public float getmPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * Horizontal zoom for a picture whose aspect ratio is aspectQuotient times the view's.
	 */
	public float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/**
	 * Vertical zoom for a picture whose aspect ratio is aspectQuotient times the view's.
	 */
	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}

	public void setPan(float panX, float panY) {
		if (panX != mPanX || panY != mPanY) {
			mPanX = panX;
			mPanY = panY;
			setChanged();
			notifyObservers();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
			notifyObservers();
		}
	}
}
