/*
 * Builds and shows a busy dialog through showDialog, starting a linear turning animation on its
 * image. A caller can attach a Worker afterwards. Only a cancel, and not a plain dismiss, reaches
 * onCancel, which then stops that worker if one has been set.
 */
package com.velremex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.velremex.android.ui.R;

import org.zw.android.framework.impl.Worker;

/**
 * Busy dialog: a turning image and a text. Cancelling it (back key) cancels the attached worker.
 */
public class VelremexProgressDialog extends Dialog implements DialogInterface.OnCancelListener {

	/**
	 * Null until attachWorker; a later call replaces the earlier worker.
	 */
	private Worker mWorker;

	/**
	 * Private, so every instance comes from showDialog, which fills in the text and starts the
	 * animation.
	 */
	private VelremexProgressDialog(Context context) {
		super(context, R.style.mydialog);
		setContentView(R.layout.progress_dialog_layout);
		// Touches outside do not cancel it, so a cancel comes only from the back key or a cancel()
		// call.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(this);
	}

	/**
	 * Shows a new dialog with the given text and returns it.
	 */
	public static VelremexProgressDialog showDialog(Context context, String text) {
		VelremexProgressDialog dialog = new VelremexProgressDialog(context);
		((TextView) dialog.findViewById(R.id.rorate_textview)).setText(text);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
		// A linear interpolator keeps the turn at an even speed, with no easing at each repeat.
		anim.setInterpolator(new LinearInterpolator());
		dialog.findViewById(R.id.rorate_image).startAnimation(anim);
		dialog.show();
		return dialog;
	}

	public void attachWorker(Worker worker) {
		mWorker = worker;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A dialog cancelled before attachWorker has no worker to stop.
		if (mWorker != null) {
			mWorker.cancel();
		}
	}
}
