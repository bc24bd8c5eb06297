/*
 * Confirmation dialog with OK and cancel buttons; its title and message can be replaced before it
 * is shown. Only OK fires the optional remove listener, and any click then dismisses the dialog.
 */
package com.velremex.android.ui.accessory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.ui.R;

public class Dialog_Delete extends Dialog implements View.OnClickListener {
	public interface RemoveListener {
		void onRemove();
	}

	private RemoveListener mListener;
	private String mTitle;
	private String mContent;
	private TextView mTitleTv;
	private TextView mContentTv;

	public Dialog_Delete(Context context) {
		super(context, R.style.mydialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * onCreate runs on the first show, so a title or content set after that is not applied to the
	 * views. When none was set, the layout's own text stays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		mTitleTv = (TextView) findViewById(R.id.dialog_delete_title);
		mContentTv = (TextView) findViewById(R.id.dialog_delete_content);
		TextView ok = (TextView) findViewById(R.id.dialog_delete_ok);
		TextView cancel = (TextView) findViewById(R.id.dialog_delete_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		if (!StringUtils.isEmpty(mTitle)) {
			mTitleTv.setText(mTitle);
		}
		if (!StringUtils.isEmpty(mContent)) {
			mContentTv.setText(mContent);
		}
	}

	/**
	 * Empty or null titles are ignored and any earlier value is kept; for example setTitle("A")
	 * followed by setTitle("") still shows A.
	 */
	public void setTitle(String title) {
		if (!StringUtils.isEmpty(title)) {
			this.mTitle = title;
		}
	}

	public void setContent(String content) {
		if (!StringUtils.isEmpty(content)) {
			mContent = content;
		}
	}

	public void setOnRemoveListener(RemoveListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_delete_ok:
			// Without a listener, OK behaves like cancel and only closes the dialog.
			if (mListener != null) {
				mListener.onRemove();
			}
			break;
		default:
			break;
		}
		dismiss();
	}
}
