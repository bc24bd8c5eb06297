/*
 * Activity whose onCreate only calls the superclass and whose button handler is empty;
 * exceptionMsg is a constant key string.
 */
package com.velremex.android.exception;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public final class ExceptionReportActivity extends Activity {
	public static final String exceptionMsg = "exceptionMsg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void buttonOnclick(View view) {
	}
}
