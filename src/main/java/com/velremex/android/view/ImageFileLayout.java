/*
 * Shows the image files of one directory as a grid, three cells to each list row, and lets a tap
 * either toggle a file's path in a selection list or, in crop mode, pass that path to a listener.
 * setFileDir stores the directory, limit, mode and listener, and onResume then reads the
 * directory's files and refreshes the adapter. Each bind in getView records its cell views in
 * mItemViews, so updateSelector can redraw every selection marker after a tap. The selected paths
 * stay in mSelectList, which getSelectList returns as the same list the taps change.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.ui.R;
import com.velremex.config.VelremexConfig;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.scaner.ImageFile;
import org.zw.android.framework.scaner.ImageFileDirectory;

@InjectLayout(layout = R.layout.image_file_selector_layout)
public class ImageFileLayout extends BaseLinearlayout {
	/**
	 * getView always builds exactly three cells per row, and getCount and getItem(position, off)
	 * divide by this value, so the value and that code must change together.
	 */
	private int ROW_COLUMN = 3; // 每行列数
	/**
	 * Replaced by setFileDir; at zero or below, taps change nothing and call no listener.
	 */
	private int MAX_SELECT = 3;
	private int TOTAL = 1;
	@InjectView(id = R.id.list_view)
	private ListView mListview;

	/**
	 * Holds the paths of selected files in tap order, with no duplicates, because a path already
	 * present is removed rather than added again.
	 */
	private ArrayList<String> mSelectList = new ArrayList<String>();
	private ImageFileDirectory fileDir;
	private List<ImageFile> fileList;
	/**
	 * Holds every cell that buildImageItem has bound; the contains check there keeps each reused
	 * cell in the list once, and onResume clears it.
	 */
	private List<View> mItemViews = new ArrayList<View>();
	private ImageAdapter mAdpater;
	private int iconWidth;
	private OnFileSelected mSelector;

	private ImageOption op = new ImageOption();
	private SelectMode selectMode=SelectMode.Multiple;


	public ImageFileLayout(Context context) {
		this(context, null);
	}

	public ImageFileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The injection must run before mListview is used, since the field gets its view from the
		// injected layout.
		InjectCore.injectUIProperty(this);
		this.setOrientation(LinearLayout.VERTICAL);
		mAdpater = new ImageAdapter(context);
		mListview.setAdapter(mAdpater);
		// Leaves 6 pixels of the screen width and splits the rest into square cells; a 1080-pixel
		// screen gives (1080 - 6) / 3 = 358.
		iconWidth = (VelremexConfig.SCREEN_WIDTH - 6) / ROW_COLUMN;
		op.setWidth(iconWidth);
		op.setHeight(iconWidth);
	}

	/**
	 * Only stores its arguments; nothing is shown until onResume reads the directory.
	 */
	public void setFileDir(ImageFileDirectory dir, int max, int total, SelectMode mode,
			OnFileSelected click) {
		this.fileDir = dir;
		this.MAX_SELECT = max;
		this.TOTAL = total;
		this.selectMode=mode;
		this.mSelector = click;
	}

	public ArrayList<String> getSelectList() {
		return mSelectList;
	}

	/**
	 * Hides every marker first and then shows it only on cells tagged with an ImageFile whose path
	 * is selected, so empty cells (tagged null) stay unmarked.
	 */
	private void updateSelector() {
		for (View item : mItemViews) {
			Object obj = item.getTag();
			View select = item.findViewById(R.id.item_file_select);
			select.setVisibility(View.INVISIBLE);
			if (obj instanceof ImageFile) {
				ImageFile file = (ImageFile) obj;
				if (mSelectList.contains(file.getFilePath())) {
					select.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Does nothing before setFileDir. It clears the cell record because the refresh binds the
		// cells again, and it notifies the adapter only when the directory has files.
		if (fileDir != null) {
			mItemViews.clear();
			fileList = fileDir.getFiles();
			if (fileList != null && !fileList.isEmpty()) {
				mAdpater.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Hides and tags the cell first, so a null item (a slot past the last file in the final row)
	 * leaves a blank cell that updateSelector skips.
	 */
	private void buildImageItem(LinearLayout view, final ImageFile item) {
		view.setVisibility(View.INVISIBLE);
		view.setTag(item);
		if (!mItemViews.contains(view))
			mItemViews.add(view);

		if (item != null) {
			view.setVisibility(View.VISIBLE);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.item_file_layout);
			ViewGroup.LayoutParams ll = layout
					.getLayoutParams();
			// Makes the image area a square of iconWidth on every bind, matching the row height
			// set in getView.
			ll.width = iconWidth;
			ll.height = iconWidth;
			TextView name = (TextView) view.findViewById(R.id.item_file_name);
			RecyclingImageView icon = (RecyclingImageView) view
					.findViewById(R.id.item_file_image);
			name.setText("");
			// The image is requested at iconWidth by iconWidth through op, the size set in the
			// constructor.
			mDownloader.downloadBitmap(item.getFilePath(), icon, op);

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String path = item.getFilePath();
					// Crop mode hands the path straight to the listener and leaves mSelectList
					// unchanged. Every other mode, Single included, toggles the path: a selected
					// path is removed, and a new one is added only while below the limit.
					if (MAX_SELECT > 0) {
						if (selectMode == SelectMode.Crop) {
							if (mSelector != null) {
								mSelector.onCropMode(path);
								// 剪切模式,直接返回剪切
							}

						} else {

							if (!mSelectList.contains(path)) {

								// With a limit of 1 and one image already chosen, this message is
								// shown instead of the general one. With MAX_SELECT 3 and three
								// paths selected, tapping a fourth file shows the general limit
								// message, while tapping a selected file removes it.
								if (MAX_SELECT == 1 && mSelectList.size() == 1) {
									Toast.makeText(mContext, "不能选择更多的图片",
											Toast.LENGTH_SHORT).show();
									return;
								}

								if (mSelectList.size() >= MAX_SELECT) {
									Toast.makeText(mContext,
											"最多只能选择" + MAX_SELECT + "张图片哦",
											Toast.LENGTH_SHORT).show();
									return;
								}

								mSelectList.add(path);
							} else {

								mSelectList.remove(path);
							}
						}
						// Runs after any accepted tap, crop mode included, so the markers match
						// mSelectList.
						updateSelector();

					}
				}
			});
		}
	}

	private class HolderView {
		LinearLayout row;
		LinearLayout icon1Layout;
		LinearLayout icon2Layout;
		LinearLayout icon3Layout;
	}

	private final class ImageAdapter extends VelremexAdapter {

		public ImageAdapter(Context context) {
			super(context);
		}

		/**
		 * Counts rows rather than files, rounding up; 7 files give 7 / 3 = 2 with remainder 1, so
		 * 3 rows.
		 */
		public int getCount() {
			int size = 0;
			if (fileList != null && !fileList.isEmpty()) {
				// 行数
				size = fileList.size() / ROW_COLUMN;
				int f = fileList.size() % ROW_COLUMN;
				if (f != 0) {
					size++;
				}
			}
			return size;
		}

		/**
		 * Returns null; cells are fetched through the overload below by row and offset.
		 */
		public ImageFile getItem(int position) {
			return null;
		}

		/**
		 * Turns a row and cell offset into a file index; with 7 files, row 2 gives index 6 for
		 * offset 0 and null for offsets 1 and 2 (indexes 7 and 8).
		 */
		private ImageFile getItem(int position, int off) {
			int index = position * ROW_COLUMN + off;
			if (index < fileList.size()) {
				return fileList.get(index);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a row once, as three equal-weight cells of height iconWidth kept in a HolderView
		 * tag. Each call then binds all three cells for this row and reapplies the markers,
		 * because reused rows still carry the previous row's files.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				final HolderView holder = new HolderView();

				LinearLayout row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setBackgroundColor(0xFF000000);

				LinearLayout item1 = (LinearLayout) mInflater.inflate(
						R.layout.item_image_file_layout, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, iconWidth);
				lp.weight = 1;
				row.addView(item1, lp);
				holder.icon1Layout = item1;

				LinearLayout item2 = (LinearLayout) mInflater.inflate(
						R.layout.item_image_file_layout, null);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, iconWidth);
				lp2.weight = 1;
				item2.setVisibility(View.INVISIBLE);
				row.addView(item2, lp2);
				holder.icon2Layout = item2;

				LinearLayout item3 = (LinearLayout) mInflater.inflate(
						R.layout.item_image_file_layout, null);
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, iconWidth);
				lp3.weight = 1;
				item3.setVisibility(View.INVISIBLE);
				row.addView(item3, lp3);
				holder.icon3Layout = item3;

				holder.row = row;
				row.setTag(holder);
				convertView = row;
			}

			final HolderView holder = (HolderView) convertView.getTag();
			buildImageItem(holder.icon1Layout, getItem(position, 0));
			buildImageItem(holder.icon2Layout, getItem(position, 1));
			buildImageItem(holder.icon3Layout, getItem(position, 2));
			updateSelector();

			return holder.row;
		}
	}

	/**
	 * Only Crop takes a different path on tap; Single and Multiple both use the toggle path,
	 * limited by MAX_SELECT.
	 */
	public static enum SelectMode {
		Single, Multiple, Crop
	}

	public interface OnFileSelected {
		/**
		 * Receives the tapped file's path in Crop mode when MAX_SELECT is above zero.
		 */
		public void onCropMode(String path);

		public void onOtherMode(List<String> selectList);
	}
}
