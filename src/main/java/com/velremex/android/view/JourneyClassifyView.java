/*
 * Shows the journey categories stored by SystemDao as a grid, three per inflated row, ordered by
 * descending display order. When nothing is stored, it asks SystemComponent to fetch the
 * parameters through mHandler. A registered "action_init_param" broadcast then clears the grid and
 * rebuilds it. Every icon created is kept in icons, so onResume can reload their bitmaps instead
 * of rebuilding the grid. Tapping a cell opens JourneyListActivity with that cell's category.
 * onDestory unregisters the receiver.
 */
package com.velremex.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.ui.JourneyListActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.JourneyParam;
import com.velremex.component.SystemComponent;
import com.velremex.db.SystemDao;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 行程分类视图
 * 
 */
public final class JourneyClassifyView extends BaseLinearlayout {
	private BroadcastReceiver mReceiver;
	/**
	 * Icon views that onReload adds; each carries its Classify as a tag, which onResume uses to
	 * reload its image.
	 */
	private List<RecyclingImageView> icons = new ArrayList<RecyclingImageView>();

	public JourneyClassifyView(Context context) {
		this(context, null);
	}

	public JourneyClassifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Dropping every child before onReload is needed because onReload only adds rows and never
		// removes the old ones.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"action_init_param")) {
					removeAllViews();
					onReload();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_init_param");
		VelremexUtils.registerAppReceiver(mContext, mReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty icon list means the grid was never built, so it is built now. Otherwise only
		// the images are downloaded again.
		if (icons.isEmpty()) {
			onReload();
		} else {
			for (RecyclingImageView image : icons) {
				JourneyParam.Classify clas = (JourneyParam.Classify) image
						.getTag();
				mDownloader.downloadBitmap(clas.getIcon(), image,
						R.drawable.ic_journey_def, ImageOption.defOption);
			}
		}
	}

	@Override
	public void onReload() {
		// One listener serves every cell; the Classify comes from the tapped cell's tag, set when
		// the cell is filled.
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				JourneyParam.Classify clas = (JourneyParam.Classify) v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, JourneyListActivity.class);
				intent.putExtra("_key_classify", clas);
				mActivity.startActivityWithAnim(intent);
			}
		};
		List<JourneyParam.Classify> list = SystemDao.defaultDao().queryClassify();
		if (list.isEmpty()) {
			SystemComponent.defaultComponent().journeyParamInit(mHandler);
		} else {
			// 按显示顺序从大到小排序
			Collections.sort(list, new Comparator<JourneyParam.Classify>() {
				@Override
				public int compare(JourneyParam.Classify lhs, JourneyParam.Classify rhs) {
					// Larger display order sorts first. Equal orders return 0, and
					// Collections.sort is stable, so such items keep the DAO's order.
					if (lhs.getDisplayOrder() > rhs.getDisplayOrder()) {
						return -1;
					}
					if (lhs.getDisplayOrder() < rhs.getDisplayOrder()) {
						return 1;
					}
					return 0;
				}
			});
			RelativeLayout classify_1 = null;
			RelativeLayout classify_2 = null;
			RelativeLayout classify_3 = null;
			if (list != null) {
				for (int i = 0, len = list.size(); i < len; i++) {
					// Each multiple of three starts a new row. For example, seven categories give
					// rows at i = 0, 3 and 6, and the last row fills only its first slot.
					int position = i % 3;
					JourneyParam.Classify clas = list.get(i);
					if (position == 0) {
						LinearLayout layout = (LinearLayout) mInflater.inflate(
								R.layout.item_journey_classify_layout, null);
						addView(layout);
						classify_1 = (RelativeLayout) layout
								.findViewById(R.id.classify_1);
						classify_2 = (RelativeLayout) layout
								.findViewById(R.id.classify_2);
						classify_3 = (RelativeLayout) layout
								.findViewById(R.id.classify_3);
						classify_1.setOnClickListener(onClick);
						classify_2.setOnClickListener(onClick);
						classify_3.setOnClickListener(onClick);
					}
					if (position == 0) {
						classify_1.setTag(clas);
						// Only filled slots are made visible. Unused slots in the last row keep
						// whatever visibility the row layout gives them.
						classify_1.setVisibility(View.VISIBLE);
						TextView name = (TextView) classify_1
								.findViewById(R.id.classify_1_name);
						RecyclingImageView icon = (RecyclingImageView) classify_1
								.findViewById(R.id.classify_1_icon);
						icon.setTag(clas);
						icons.add(icon);
						name.setText(clas.getName());
						mDownloader.downloadBitmap(clas.getIcon(), icon,
								R.drawable.ic_journey_def);
					} else if (position == 1) {
						classify_2.setTag(clas);
						classify_2.setVisibility(View.VISIBLE);
						TextView name = (TextView) classify_2
								.findViewById(R.id.classify_2_name);
						RecyclingImageView icon = (RecyclingImageView) classify_2
								.findViewById(R.id.classify_2_icon);
						icon.setTag(clas);
						icons.add(icon);
						name.setText(clas.getName());
						mDownloader.downloadBitmap(clas.getIcon(), icon,
								R.drawable.ic_journey_def);
					} else if (position == 2) {
						classify_3.setTag(clas);
						classify_3.setVisibility(View.VISIBLE);
						TextView name = (TextView) classify_3
								.findViewById(R.id.classify_3_name);
						RecyclingImageView icon = (RecyclingImageView) classify_3
								.findViewById(R.id.classify_3_icon);
						icon.setTag(clas);
						icons.add(icon);
						name.setText(clas.getName());
						mDownloader.downloadBitmap(clas.getIcon(), icon,
								R.drawable.ic_journey_def);
					}
				}
			}
		}
	}

	@Override
	public void onDestory() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
