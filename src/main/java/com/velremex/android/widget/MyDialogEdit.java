package com.velremex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.ui.R;

/**
 * One-line input dialog: a title, an edit box holding the current value, OK and Cancel. inputType
 * is an android.text.InputType class (1 text, 2 number, 3 phone, 4 date/time). OK hands the
 * entered text to the listener and closes; Cancel only closes.
 */
public class MyDialogEdit extends Dialog implements View.OnClickListener {

	private final String title;
	private final String content;
	private final int inputType;
	private final OnMyEditClickListener listener;
	private int maxLength;
	private EditText editText;

	public MyDialogEdit(Context context, String title, String content, int inputType,
			OnMyEditClickListener listener) {
		super(context, R.style.mydialog);
		this.title = title;
		this.content = content;
		this.inputType = inputType;
		this.listener = listener;
	}

	/**
	 * Limits the number of characters that can be entered; 0 means no limit.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_edit);
		((TextView) findViewById(R.id.activity_dialog_edit_title)).setText(title);
		editText = (EditText) findViewById(R.id.activity_dialog_edit_content);
		editText.setInputType(inputType);
		if (maxLength > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		if (content != null) {
			editText.setText(content);
			editText.setSelection(editText.getText().length());
		}
		findViewById(R.id.activity_dialog_edit_ok).setOnClickListener(this);
		findViewById(R.id.activity_dialog_edit_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.activity_dialog_edit_ok && listener != null) {
			listener.onMyEditClick(editText.getText().toString());
		}
	}
}
