/*
 * Dialog that lists the given strings through MultiChoiceAdapter, marking the one equal to a
 * TextView's current text. multiChoice is built from that comparison when the view is created and
 * is shared with the adapter. A tap flips that row's flag, passes the position to the listener,
 * and closes the dialog, so each showing gives one choice.
 */
package com.velremex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;

import java.util.ArrayList;

public class MyDialogSelect extends Dialog {

	private Context context;
	private String title;
	private String[] types;
	private LinearLayout layout;
	private TextView itemText;
	private TextView titleTxt;
	private ListView listView;
	/**
	 * Filled by setView in the same order as types and read by the adapter for its check images.
	 */
	private ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
	private MultiChoiceAdapter adapter;
	private OnMyItemClickListener onMyItemClickListener;

	public MyDialogSelect(Context context, TextView item, String title, String[] types,
			OnMyItemClickListener myItemInterface) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = title;
		this.types = types;
		this.onMyItemClickListener = myItemInterface;
		setCanceledOnTouchOutside(true);
		// Only its current text is used, to decide which row starts checked.
		this.itemText = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dialog_single);
		setView();
	}

	public void setView() {
		layout =(LinearLayout) findViewById(R.id.menu_title);
		layout.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.activity_dialog_single_title);
		listView = (ListView) findViewById(R.id.activity_dialog_single_listview);
		titleTxt.setText(title);
		for (int i = 0; i < types.length; i++) {
			// Each type equal to the TextView's text starts checked; all others start unchecked.
			if (itemText.getText().equals(types[i])) {
				multiChoice.add(i, true);
			} else {
				multiChoice.add(i, false);
			}
		}
		adapter = new MultiChoiceAdapter(context, types, multiChoice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tapped row's flag in the list the adapter reads.
				if (multiChoice.get(position)) {
					multiChoice.set(position, false);
				} else {
					multiChoice.set(position, true);
				}
				// The listener receives the position before the redraw and the dismiss; it must be
				// non-null.
				onMyItemClickListener.onMyItemClick(position);
				adapter.notifyDataSetChanged();

				MyDialogSelect.this.dismiss();
			}
		});
	}
}
