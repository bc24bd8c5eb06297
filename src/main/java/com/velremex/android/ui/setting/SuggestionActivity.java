/*
 * Shows a feedback screen with a text field; the left title button closes it and the done button
 * reads the typed text.
 */
package com.velremex.android.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public final class SuggestionActivity extends ParentActivity {

	private EditText suggestionEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_layout);
		suggestionEdit = (EditText) findViewById(R.id.suggestion_edit);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("意见反馈");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.activity_reset_phone02_done:
			// The text is read only when the button is tapped, so an empty field gives an empty
			// string.
			String suggest = suggestionEdit.getText().toString();
			System.out.println(suggest);
			break;
		}

	}

}
