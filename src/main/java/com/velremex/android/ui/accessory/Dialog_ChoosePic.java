/*
 * Offers two ways to get a picture. Picking one is handed straight to ImageManager with the stored
 * activity, while the camera choice is delegated to the listener. Either choice closes the dialog;
 * taps on any other view leave it open.
 */
package com.velremex.android.ui.accessory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public class Dialog_ChoosePic extends Dialog implements View.OnClickListener {

	public interface onTakePicClickListener {
		void onCarema();
	}

	private ParentActivity acticity;
	private onTakePicClickListener mListener;
	private RelativeLayout carema;
	private RelativeLayout pick;

	/**
	 * The activity is kept apart from the context because the pick path passes it to
	 * ImageManager.selectImg.
	 */
	public Dialog_ChoosePic(Context context, ParentActivity acticity,
			onTakePicClickListener listener) {
		super(context, R.style.mydialog);
		this.acticity = acticity;
		this.mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chat_choosepic);
		pick = (RelativeLayout) findViewById(R.id.dialog_choosepic_pick);
		carema = (RelativeLayout) findViewById(R.id.dialog_choosepic_carema);
		pick.setOnClickListener(this);
		carema.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_choosepic_pick:
			ImageManager.selectImg(acticity);
			dismiss();
			break;
		case R.id.dialog_choosepic_carema:
			// The dialog does not start the camera itself; the listener decides how, and the
			// dialog closes once it returns.
			mListener.onCarema();
			dismiss();
			break;
		default:
			break;
		}
	}

}
