/*
 * Shows a single-choice list under a title, built by an anonymous adapter over the items array. It
 * reports the tapped row's position to an optional listener after dismissing. The protected
 * constructor adds an array of drawable resource ids that runs parallel to items; the public one
 * passes none, so its rows show no icon. Rows are reused, so each getView call sets both the text
 * and the icon's visibility.
 */
package com.velremex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;

/**
 * Picker: a title over a list of items. Picking a row closes the dialog and reports the row's
 * position. Subclasses may give an icon per row.
 */
public class MyDialogSelect extends Dialog implements AdapterView.OnItemClickListener {

	private final String title;
	private final String[] items;
	/**
	 * Drawable resource ids indexed like items; may be null or shorter than items.
	 */
	private final int[] imgs;
	/**
	 * May be null, in which case a pick only closes the dialog.
	 */
	private final OnMyItemClickListener listener;

	public MyDialogSelect(Context context, String title, String[] items, OnMyItemClickListener listener) {
		this(context, title, items, null, listener);
	}

	protected MyDialogSelect(Context context, String title, String[] items, int[] imgs,
			OnMyItemClickListener listener) {
		super(context, R.style.mydialog);
		this.title = title;
		this.items = items;
		this.imgs = imgs;
		this.listener = listener;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dialog_single);
		((TextView) findViewById(R.id.activity_dialog_single_title)).setText(title);
		ListView listView = (ListView) findViewById(R.id.activity_dialog_single_listview);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return items.length;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				// The row id is simply its position, matching what onItemClick reports.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated with the parent for layout params but not attached, because the
					// list attaches the returned row itself.
					convertView = getLayoutInflater().inflate(R.layout.item_dialog_select, parent, false);
				}
				((TextView) convertView.findViewById(R.id.item_dialog_select_text)).setText(items[position]);
				ImageView icon = (ImageView) convertView.findViewById(R.id.item_dialog_select_icon);
				// Rows past the end of imgs, or every row when imgs is null, hide the icon. With 3
				// items and 2 images, row 2 has no icon. Setting GONE also clears an icon left on
				// a reused row.
				if (imgs != null && position < imgs.length) {
					icon.setImageResource(imgs[position]);
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
				return convertView;
			}
		});
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissal is requested before the position is reported.
		dismiss();
		if (listener != null) {
			listener.onMyItemClick(position);
		}
	}
}
