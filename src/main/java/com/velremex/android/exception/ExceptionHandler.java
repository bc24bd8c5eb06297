/*
 * Turns a crash into a report screen: the stack trace is rendered to text once, written to the
 * log, passed to the report activity as an extra, and then the current process is ended.
 */
package com.velremex.android.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: logs the stack trace, opens ExceptionReportActivity
 * with it under ExceptionReportActivity.exceptionMsg and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	static final String TAG = "ExceptionHandler";

	private final Context mContext;

	public ExceptionHandler(Context context) {
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e(TAG, trace.toString());

		Intent intent = new Intent(mContext, ExceptionReportActivity.class);
		intent.putExtra(ExceptionReportActivity.exceptionMsg, trace.toString());
		// NEW_TASK is needed to start an activity from a context that may not be an activity;
		// CLEAR_TASK clears the activities already in that task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(intent);

		Process.killProcess(Process.myPid());
	}
}
