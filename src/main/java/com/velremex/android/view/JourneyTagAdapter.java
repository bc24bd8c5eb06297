/*
 * Shows a list of Classify tags as rows of three and lets the user select at most two of them. The
 * constructor sorts the list in place by display order, highest first. getCount reports rows
 * rather than tags, and getView fills each row's three slots through getTagDescription, blanking
 * any slot past the end of the list. Each filled slot's layout carries its Classify as view tag
 * and this adapter as click listener. onClick reads that tag back, checks the selection limit
 * against the whole list, flips the flag on the Classify itself, and redraws every row.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.ui.R;
import com.velremex.bean.JourneyParam.Classify;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public class JourneyTagAdapter extends VelremexAdapter implements OnClickListener {
	/**
	 * Tag slots per row; getCount and getTagDescription both use it, while getView and Holder bind
	 * exactly three slots, so the layout must change with it.
	 */
	static final int ROW_NUMBER = 3;
	/** 最多只能选2个标签 */
	static final int MaxTag = 2;
	/**
	 * The caller's list, reordered in place by the constructor; selection state lives on its
	 * elements, not in the adapter.
	 */
	private List<Classify> list;
	private Context context;

	public JourneyTagAdapter(Context context) {
		super(context);
	}

	public JourneyTagAdapter(Context context, List<Classify> list) {
		super(context);
		this.list = list;
		this.context = context;

		// Descending by display order, for example orders 5, 1, 3 end up as 5, 3, 1, so higher
		// values fill the first row.
		Collections.sort(this.list, new Comparator<Classify>() {
			@Override
			public int compare(Classify lhs, Classify rhs) {
				return rhs.getDisplayOrder() - lhs.getDisplayOrder();
			}
		});
	}

	@Override
	public int getCount() {
		int s = list.size();
		// Row count is the ceiling of tags over ROW_NUMBER: 7 tags give 7/3 = 2 with remainder 1,
		// so 3 rows; 6 tags give 2 rows; none give 0.
		return s == 0 ? 0 : (s % ROW_NUMBER == 0) ? (s / ROW_NUMBER) : (s / ROW_NUMBER) + 1;
	}

	@Override
	public Classify getItem(int position) {
		// A row holds up to three tags, so there is no single item per position; tags are reached
		// through getTagDescription.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = InjectCore.injectOriginalObject(mHolder);
		} else {
			// Relies on the injected view carrying its Holder as tag, as set up when it was first
			// created above.
			mHolder = (Holder) convertView.getTag();
		}
		// 第一个标签的描述
		Classify tag1 = getTagDescription(position, 0);
		if (tag1 != null) {
			// 标签1设置
			mHolder.textCheckOne.setText(tag1.getName());
			getTagIcon(tag1.getIcon(), mHolder.imageone);
			mHolder.imageone.setVisibility(View.VISIBLE);
			mHolder.tagLayOut1.setTag(tag1);
			mHolder.tagLayOut1.setOnClickListener(this);
			// Id 0 marks the "other" tag, whose name is replaced by fixed text after being set
			// above.
			if (tag1.getId() == 0) {
				// Other 标签
				mHolder.textCheckOne.setText("其他");
			}
			// Both the check image and the mengban view are set either way, because a recycled row
			// may still show another tag's state.
			if (tag1.isSelected()) {
				mHolder.imageCheckOne.setVisibility(View.VISIBLE);
				mHolder.mengban1.setVisibility(View.VISIBLE);
			} else {
				mHolder.imageCheckOne.setVisibility(View.GONE);
				mHolder.mengban1.setVisibility(View.GONE);
			}
		} else {
			// 标签1设置
			mHolder.textCheckOne.setText(null);
			// An empty slot in the last row gets no tag and no listener, so onClick never sees it;
			// INVISIBLE keeps its space so the other slots stay aligned.
			mHolder.tagLayOut1.setTag(null);
			mHolder.tagLayOut1.setOnClickListener(null);
			mHolder.imageCheckOne.setVisibility(View.INVISIBLE);
			mHolder.imageone.setVisibility(View.INVISIBLE);
			mHolder.mengban1.setVisibility(View.GONE);
		}
		// 第二个标签的描述
		Classify tag2 = getTagDescription(position, 1);
		// Second slot, bound the same way as the first.
		if (tag2 != null) {
			// 标签2设置
			mHolder.textCheckTwo.setText(tag2.getName());
			getTagIcon(tag2.getIcon(), mHolder.imagetwo);
			mHolder.imagetwo.setVisibility(View.VISIBLE);
			mHolder.tagLayOut2.setTag(tag2);
			mHolder.tagLayOut2.setOnClickListener(this);
			if (tag2.getId() == 0) {
				// Other 标签
				mHolder.textCheckTwo.setText("其他");
			}
			if (tag2.isSelected()) {
				mHolder.imageCheckTwo.setVisibility(View.VISIBLE);
				mHolder.mengban2.setVisibility(View.VISIBLE);
			} else {
				mHolder.imageCheckTwo.setVisibility(View.GONE);
				mHolder.mengban2.setVisibility(View.GONE);
			}

		} else {
			// 标签2设置
			mHolder.textCheckTwo.setText(null);
			mHolder.tagLayOut2.setTag(null);
			mHolder.tagLayOut2.setOnClickListener(null);
			mHolder.imageCheckTwo.setVisibility(View.INVISIBLE);
			mHolder.imagetwo.setVisibility(View.INVISIBLE);
			mHolder.mengban2.setVisibility(View.GONE);
		}

		// 第三个标签的描述
		Classify tag3 = getTagDescription(position, 2);
		// Third slot, bound the same way as the first.
		if (tag3 != null) {
			// 标签3设置
			mHolder.textCheckThree.setText(tag3.getName());
			getTagIcon(tag3.getIcon(), mHolder.imagethree);
			mHolder.imagethree.setVisibility(View.VISIBLE);
			mHolder.tagLayOut3.setTag(tag3);
			mHolder.tagLayOut3.setOnClickListener(this);
			if (tag3.getId() == 0) {
				// Other 标签
				mHolder.textCheckThree.setText("其他");
			}
			if (tag3.isSelected()) {
				mHolder.imageCheckThree.setVisibility(View.VISIBLE);
				mHolder.mengban3.setVisibility(View.VISIBLE);
			} else {
				mHolder.imageCheckThree.setVisibility(View.GONE);
				mHolder.mengban3.setVisibility(View.GONE);
			}
		} else {
			// 标签3设置
			mHolder.textCheckThree.setText(null);
			mHolder.tagLayOut3.setTag(null);
			mHolder.tagLayOut3.setOnClickListener(null);
			mHolder.imageCheckThree.setVisibility(View.INVISIBLE);
			mHolder.imagethree.setVisibility(View.INVISIBLE);
			mHolder.mengban3.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void getTagIcon(String name, RecyclingImageView image) {
		// Loads the icon by name into the recycling view through the inherited mDownloader, with
		// ic_journey_def as the default image.
		mDownloader.downloadBitmap(name, image, R.drawable.ic_journey_def);
	}

	private Classify getTagDescription(int row, int offset) {
		// Maps a row and slot to a list index, for example row 2, slot 1 gives 2 * 3 + 1 = 7; with
		// only 7 tags that index is past the end and null is returned.
		int location = row * ROW_NUMBER + offset;
		if (location < list.size()) {
			return list.get(location);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only filled slots carry a Classify; anything else is ignored.
		if (tag instanceof Classify) {
			Classify temp = (Classify) tag;
			// 统计已选数量
			int count = 0;
			// Counts selections across the whole list, not just the clicked row.
			for (Classify tag2 : list) {
				if (tag2.isSelected()) {
					count++;
				}
			}
			// At the limit only deselection passes: with two tags selected, tapping a third shows
			// the toast and changes nothing, while tapping one of the two clears it.
			if (count == MaxTag && !temp.isSelected()) {
				Toast.makeText(context, "最多选择" + MaxTag +"个标签", Toast.LENGTH_SHORT).show();
				return;
			}
			temp.setSelected(!temp.isSelected());
			// Redraws all rows so check images and mengban views match the new flags.
			notifyDataSetChanged();

		}
	}

	/**
	 * Fields are bound by annotation to views in journey_tag_layout; each of the three slots has
	 * an icon, a name, a check image, a clickable layout and a mengban view shown with the check
	 * when selected.
	 */
	@InjectLayout(layout = R.layout.journey_tag_layout)
	private static class Holder {
		@InjectView(id = R.id.image_tag_one)
		private RecyclingImageView imageone;

		@InjectView(id = R.id.image_tag_two)
		private RecyclingImageView imagetwo;

		@InjectView(id = R.id.image_tag_three)
		private RecyclingImageView imagethree;

		@InjectView(id = R.id.text_tag_one)
		private TextView textCheckOne;

		@InjectView(id = R.id.text_tag_two)
		private TextView textCheckTwo;

		@InjectView(id = R.id.text_tag_three)
		private TextView textCheckThree;

		@InjectView(id = R.id.check_image_tag_one)
		private ImageView imageCheckOne;

		@InjectView(id = R.id.check_image_tag_two)
		private ImageView imageCheckTwo;

		@InjectView(id = R.id.check_image_tag_three)
		private ImageView imageCheckThree;
		@InjectView(id = R.id.tag_layout1)
		private RelativeLayout tagLayOut1;
		@InjectView(id = R.id.tag_layout2)
		private RelativeLayout tagLayOut2;
		@InjectView(id = R.id.tag_layout3)
		private RelativeLayout tagLayOut3;
		@InjectView(id = R.id.mengban_item1)
		private ImageView mengban1;
		@InjectView(id = R.id.mengban_item2)
		private ImageView mengban2;
		@InjectView(id = R.id.mengban_item3)
		private ImageView mengban3;
	}

}
