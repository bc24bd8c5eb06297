/*
 * A confirmation dialog with a title, a message and ok/cancel buttons that reports the choice to
 * an optional RemoveListener. The setters only store the title and content, and onCreate copies
 * them into the views. They must therefore be set before the dialog is first shown, and empty
 * values leave the layout's own text in place.
 */
package com.velremex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.utils.StringUtils;

public class DialogDelete extends Dialog implements View.OnClickListener{
	
	private TextView mTitleTv;
	private TextView mContentTv;

	public DialogDelete(Context context) {
		// Tapping outside cancels this dialog; the second constructor lets the caller choose.
		super(context, R.style.mydialog);
		// Must run before the content view is set in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}
	
	public DialogDelete(Context context, boolean isDismiss) {
		super(context, R.style.mydialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(isDismiss);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		mTitleTv = (TextView)findViewById(R.id.dialog_delete_title);
		mContentTv = (TextView)findViewById(R.id.dialog_delete_content);
		TextView ok = (TextView)findViewById(R.id.dialog_delete_ok);
		TextView cancel = (TextView)findViewById(R.id.dialog_delete_cancel);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		mContentTv.setLineSpacing(1.0f, 1.2f);
		
		if(!StringUtils.isEmpty(mTitle)){
			mTitleTv.setText(mTitle);
		}
		
		if(!StringUtils.isEmpty(mContent)){
			mContentTv.setText(mContent);
		}
	}
	
	private String mTitle;
	
	/**
	 * An empty or null title is ignored, keeping any earlier one.
	 */
	public void setTitle(String title){
		if(!StringUtils.isEmpty(title))
			mTitle = title;
	}
	private String mContent;
	
	public void setContent(String content){
		if(!StringUtils.isEmpty(content))
			mContent = content;
	}

	private RemoveListener mListener;
	
	public void setOnRemoveListener(RemoveListener l){
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dialog_delete_cancel:
			if(mListener != null){
				mListener.onCancel();
			}
			break;
		case R.id.dialog_delete_ok:
			if(mListener != null){
				mListener.onRemove();
			}
			break;
		}
		// Either button closes the dialog after the listener, if one is set, has run.
		dismiss();
	}
	
	public interface RemoveListener{
		public void onRemove();
		
		public void onCancel();
	}

}
