/*
 * Shows a list of choices in a dialog styled by R.style.mydialog, with an optional title row, and
 * reports the tapped row position to the caller's listener. The constructors only store the title,
 * labels, optional icons and listener. The views and the SingleChoiceAdapter are built in onCreate
 * through setView, so anything that touches the adapter has to wait until the dialog has been
 * created. A tap calls the listener first and then dismisses the dialog.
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

public class SingleSelectDialog extends Dialog {
	private Context context;
	private OnMyItemClickListener onMyItemClickListener;
	private ListView listView;
	private String[] types;
	private int[] imgs;
	private SingleChoiceAdapter adapter;
	private TextView titleTxt;
	private LinearLayout layout;
	private boolean showMenuTitle = false;
	private String title;

	public SingleSelectDialog(Context context, String title,String[] types,
			OnMyItemClickListener onMyItemClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.types = types;
		this.onMyItemClickListener = onMyItemClickListener;
		this.setCanceledOnTouchOutside(true);
		this.title=title;
		// A null title hides the header row; any non-null title, even an empty one, shows it.
		this.showMenuTitle=title!=null;
	}

	public SingleSelectDialog(Context context, String title,String[] types, int[] imgs,
			OnMyItemClickListener onMyItemClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.types = types;
		this.imgs = imgs;
		this.onMyItemClickListener = onMyItemClickListener;
		this.setCanceledOnTouchOutside(true);
		this.title=title;
		this.showMenuTitle=title!=null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_dialog_single);
		setView();
	}

	/**
	 * Does nothing before onCreate has run, because the adapter is only created in setView.
	 */
	public void setSelected(int id) {
		if (adapter != null) {
			adapter.setOnSelected(id);
		}
	}

	public void setView() {
		// The menu_title row is only made visible here, so without a title it keeps whatever
		// visibility the layout declares.
		if(showMenuTitle){
			layout = (LinearLayout) findViewById(R.id.menu_title);
			layout.setVisibility(View.VISIBLE);
			titleTxt = (TextView) findViewById(R.id.activity_dialog_single_title);		
			titleTxt.setText(title);
		}
		listView = (ListView) findViewById(R.id.activity_dialog_single_listview);

		// imgs stays null when the constructor without icons was used.
		adapter = new SingleChoiceAdapter(context, types, imgs);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is called unchecked, so it has to be non-null; the position is the
				// row index in the adapter.
				onMyItemClickListener.onMyItemClick(position);
				dismiss();
			}
		});
	}
}
