/*
 * Stand-in for Umeng feedback: the user feedback screen. There is no feedback service here,
 * so startFeedbackActivity opens nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
