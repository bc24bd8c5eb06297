/*
 * Stand-in for the Baidu search SDK: place-name suggestions for a keyword. It has no place
 * data, so each request answers the listener, posted to the main thread, with a result that
 * holds no suggestions. Nothing is answered after destroy().
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

public class SuggestionSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener mListener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetSuggestionResult(new SuggestionResult(null));
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
	}
}
