package com.velremex.android.view;

import android.content.Context;

import org.zw.android.framework.impl.Worker;

/**
 * v1's name for the busy dialog: v2's com.velremex.android.widget.VelremexProgressDialog (a
 * turning image and a text; cancelling it cancels the attached worker).
 */
public final class VelremexProgressDialog {

	private final com.velremex.android.widget.VelremexProgressDialog mDialog;

	private VelremexProgressDialog(com.velremex.android.widget.VelremexProgressDialog dialog) {
		mDialog = dialog;
	}

	/**
	 * Shows a new dialog with the given text and returns it.
	 */
	public static VelremexProgressDialog showDialog(Context context, String text) {
		return new VelremexProgressDialog(com.velremex.android.widget.VelremexProgressDialog.showDialog(context, text));
	}

	public void attachWorker(Worker worker) {
		mDialog.attachWorker(worker);
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
