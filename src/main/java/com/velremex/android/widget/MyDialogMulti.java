/*
 * Edits a comma-separated selection kept in a TextView. onCreate checks each item whose exact text
 * is one of the target's comma-separated parts. onClick rebuilds the text from the checked rows in
 * item order and closes the dialog. The target is the only state shared with the caller, and no
 * listener is called.
 */
package com.velremex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;

import java.util.Arrays;
import java.util.List;

/**
 * Multiple choice over items. Items already named in the target's text start checked; OK writes
 * the checked items, joined by ",", back into the target.
 */
public class MyDialogMulti extends Dialog implements View.OnClickListener {

	private final String title;
	private final String[] items;
	private final TextView target;
	/**
	 * Assigned in onCreate; onClick reads its checked rows.
	 */
	private ListView listView;

	public MyDialogMulti(Context context, String title, String[] items, TextView target) {
		super(context, R.style.mydialog);
		this.title = title;
		this.items = items;
		this.target = target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_dialog_multi);
		((TextView) findViewById(R.id.widget_dialog_multi_title)).setText(title);
		listView = (ListView) findViewById(R.id.widget_dialog_multi_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, items));
		// Parts are matched exactly and not trimmed: the text "a, b" splits to "a" and " b", so an
		// item "b" starts unchecked. Empty text gives one empty part, which checks nothing unless
		// some item is empty.
		List<String> chosen = Arrays.asList(target.getText().toString().split(","));
		for (int i = 0; i < items.length; i++) {
			listView.setItemChecked(i, chosen.contains(items[i]));
		}
		findViewById(R.id.widget_dialog_multi_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// For example, items {x, y, z} with x and z checked give "x,z", and no checked rows give
		// an empty text.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (listView.isItemChecked(i)) {
				if (text.length() > 0) {
					text.append(',');
				}
				text.append(items[i]);
			}
		}
		target.setText(text.toString());
		dismiss();
	}
}
