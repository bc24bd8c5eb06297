package org.zw.android.framework.cache;

/**
 * How one image is loaded: the size it is decoded within (0: the configured maximum) and the
 * callback that processes and receives it.
 */
public class ImageOption {

	/** The configured maximum size, no callback. */
	public static final ImageOption defOption = new ImageOption();

	private int width;
	private int height;
	private IDownloaderCallback callback;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public IDownloaderCallback getCallback() {
		return callback;
	}

	public void setCallback(IDownloaderCallback callback) {
		this.callback = callback;
	}
}
