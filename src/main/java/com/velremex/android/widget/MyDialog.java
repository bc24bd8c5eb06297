package com.velremex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.ui.R;

/**
 * Confirmation dialog with OK and Cancel. The type picks the message: 2 asks to leave without
 * saving, 3 to hand over the captain role; other types show the text given by setMessage. OK
 * reports button id 1, Cancel id 0; either closes the dialog.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	public static final int BUTTON_OK = 1;
	public static final int BUTTON_CANCEL = 0;

	private final int type;
	private final OnMyClickListener listener;
	private String message;

	public MyDialog(Context context, int type, OnMyClickListener listener) {
		super(context, R.style.mydialog);
		this.type = type;
		this.listener = listener;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_dialog_confirm);
		TextView content = (TextView) findViewById(R.id.widget_dialog_confirm_content);
		switch (type) {
		case 2:
			content.setText(R.string.widget_dialog_give_up_edit);
			break;
		case 3:
			content.setText(R.string.widget_dialog_transfer_captain);
			break;
		default:
			content.setText(message);
			break;
		}
		findViewById(R.id.widget_dialog_confirm_ok).setOnClickListener(this);
		findViewById(R.id.widget_dialog_confirm_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener != null) {
			listener.onButtonClick(v.getId() == R.id.widget_dialog_confirm_ok ? BUTTON_OK : BUTTON_CANCEL);
		}
	}
}
