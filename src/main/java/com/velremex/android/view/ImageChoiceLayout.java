/*
 * Lets the user collect up to mSize images, shown three per row, with a delete badge on each image
 * and an add cell in the next free slot. The constructor reads the cap and builds every row up
 * front. updateUI then hides all cells and re-shows one per image in mIcons, in list order, plus
 * the add cell while room remains. Images arrive through insertImage or insertImageBeans and leave
 * through getChoiceImages. A delete removes the bean, redraws, and notifies the RemoveListener.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velremex.android.AppActivityManager;
import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.image.ImageSelectorActivity;
import com.velremex.android.image.ImageSelectorDirActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.ImageBean;
import com.velremex.config.VelremexConfig;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 图片选择类 ui
 */
public final class ImageChoiceLayout extends BaseLinearlayout {
	/**
	 * Side length in pixels of each square cell. The 64 set first is always overwritten.
	 */
	private int IconWidth;
	/**
	 * Padding subtracted on both sides when sizing cells.
	 */
	private int padding = 25;
	private final int COLUMN = 3;
	/**
	 * Cap on the number of images. It is fixed at construction, and the rows are built to hold
	 * this many.
	 */
	private int mSize = 0;
	/**
	 * Chosen images, in order. A bean's position is its grid slot and the index used by delete and
	 * preview.
	 */
	private List<ImageBean> mIcons = new ArrayList<ImageBean>();
	private RemoveListener mListener;

	public ImageChoiceLayout(Context context) {
		this(context, null);
	}

	public ImageChoiceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.white);
		IconWidth = 64;
		int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
		// Example: a screen 1080 wide, a margin of 30 and padding 25 give (1080 - 60 - 50) / 3 =
		// 323.
		IconWidth = (VelremexConfig.SCREEN_WIDTH - margin * 2 - padding * 2) / 3;
		TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.ImageChoice);
		// Reads the attribute at index 1 of ImageChoice, defaulting to a cap of 1.
		mSize = type.getInt(1, 1);
		type.recycle();

		mIcons.clear();
		mRowViews.clear();
		mIconViews.clear();
		// Ceiling division: a cap of 7 gives 3 rows, and a cap of 6 gives 2. Because the add cell
		// appears only below the cap, this many rows always fits it.
		int size = mSize % COLUMN == 0 ? (mSize / COLUMN) : (mSize / COLUMN + 1);
		for (int i = 0; i < size; i++) {
			HolderRow holder = new HolderRow();
			View view = InjectCore.injectOriginalObject(holder);
			// The row's root view is kept so that resetAll and findImageView can hide and show the
			// whole row.
			holder.layout = view;

			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) holder.icon1.getLayoutParams();
			p1.width = IconWidth;
			p1.height = IconWidth;
			holder.icon1.setLayoutParams(p1);

			RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) holder.icon2.getLayoutParams();
			p2.width = IconWidth;
			p2.height = IconWidth;
			holder.icon2.setLayoutParams(p2);

			RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) holder.icon3.getLayoutParams();
			p3.width = IconWidth;
			p3.height = IconWidth;
			holder.icon3.setLayoutParams(p3);

			mIconViews.add(holder.icon1);
			mIconViews.add(holder.icon2);
			mIconViews.add(holder.icon3);
			mRowViews.add(holder);
			// Rows are added only here. Later updates only toggle visibility and listeners.
			addView(view);
		}
		updateUI();
	}

	/**
	 * Hides every row and cell and drops their listeners, so a slot that held an image earlier
	 * does not keep a stale preview or delete handler.
	 */
	private void resetAll() {
		for (HolderRow holder : mRowViews) {
			holder.layout.setOnClickListener(null);
			holder.layout.setVisibility(GONE);
			holder.icon1.setVisibility(View.INVISIBLE);
			holder.icon1.setOnClickListener(null);
			holder.deleteItem1.setVisibility(View.INVISIBLE);
			holder.icon2.setVisibility(View.INVISIBLE);
			holder.icon2.setOnClickListener(null);
			holder.deleteItem2.setVisibility(View.INVISIBLE);
			holder.icon3.setVisibility(View.INVISIBLE);
			holder.icon3.setOnClickListener(null);
			holder.deleteItem3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps a flat slot to a row and column, for example index 4 to row 1, column 1. It shows that
	 * row and cell and binds the delete badge and preview. It returns null only when no rows
	 * exist.
	 */
	private RecyclingImageView findImageView(int index) {
		RecyclingImageView icon = null;
		if (!mRowViews.isEmpty()) {
			int row = index / COLUMN;
			int column = index % COLUMN;
			HolderRow holder = mRowViews.get(row);
			holder.layout.setVisibility(VISIBLE);
			if (column == 0) {
				holder.icon1.setVisibility(VISIBLE);
				deleteImage(holder.deleteItem1, index);
				showBigImage(holder.icon1, index);
				icon = holder.icon1;
			} else if (column == 1) {
				holder.icon2.setVisibility(VISIBLE);
				deleteImage(holder.deleteItem2, index);
				showBigImage(holder.icon2, index);
				icon = holder.icon2;
			} else if (column == 2) {
				holder.icon3.setVisibility(VISIBLE);
				deleteImage(holder.deleteItem3, index);
				showBigImage(holder.icon3, index);
				icon = holder.icon3;
			}
		}
		return icon;
	}

	/**
	 * Captures the paths as they are at call time. The slot equal to mIcons.size() is the add
	 * cell, so it gets no preview listener here; updateUI gives it its own.
	 */
	private void showBigImage(View v, final int index) {
		final ArrayList<String> photos = new ArrayList<String>();
		for (ImageBean bean : mIcons) {
			photos.add(bean.getFilePath());
		}

		if (index != mIcons.size()) {
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePreviewActivity.class);
					intent.putExtra("index", index);
					intent.putStringArrayListExtra("bigImgKeys", photos);
					AppActivityManager.startActivityWithAnim(mActivity, intent);
				}
			});
		}

	}

	/**
	 * The badge is hidden on the add cell. Its slot is stored as the tag and read back on click.
	 */
	private void deleteImage(View v, final int index) {
		if (index == mIcons.size()) {
			v.setVisibility(View.INVISIBLE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
		v.setTag(index);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				// Removing by position shifts later images down, so updateUI redraws every slot
				// and rebinds its tag.
				ImageBean bean = mIcons.remove(index);
				updateUI();
				if (mListener != null) {
					mListener.onRemove(bean);
				}
			}
		});
	}

	private void updateUI() {
		resetAll();
		int size = mIcons.size();
		for (int j = 0; j < size; j++) {
			RecyclingImageView icon = findImageView(j);
			String path = mIcons.get(j).getFilePath();
			if (icon != null) {
				// Each icon is loaded from its file path, with the choose-image drawable as the
				// fallback.
				icon.setBackgroundDrawable(null);
				mDownloader.downloadBitmap(path, icon, R.drawable.ic_bnt_choose_image);
			}
		}

		size = mIcons.size();
		// The add cell appears only below the cap. With a cap of 3 and 3 images it is not shown.
		if (size < mSize) {
			final RecyclingImageView icon = findImageView(size);
			icon.setBackgroundDrawable(null);
			icon.setImageResource(R.drawable.ic_bnt_choose_image);
			icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, ImageSelectorDirActivity.class);
					intent.putExtra("_key_has_camera", true);
					intent.putExtra("_key_select_mode", 2);
					// The selector is told how many more images still fit. Its result comes back
					// under REQUEST_CODE_SELECT_FILE.
					intent.putExtra("_key_file_max_count", mSize - mIcons.size());
					intent.putExtra("_key_select_image_total", mSize);
					mActivity.startActivityWithAnim(intent, ImageSelectorActivity.REQUEST_CODE_SELECT_FILE);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on resume, so images inserted while this screen was away are shown.
		updateUI();
	}

	/**
	 * One holder per row, in top-to-bottom order; findImageView indexes it by row.
	 */
	private List<HolderRow> mRowViews = new ArrayList<ImageChoiceLayout.HolderRow>();
	private List<RecyclingImageView> mIconViews = new ArrayList<RecyclingImageView>();

	@InjectLayout(layout = R.layout.item_image_preview_layout)
	private final class HolderRow {
		View layout;
		@InjectView(id = R.id.item_1)
		RecyclingImageView icon1;
		@InjectView(id = R.id.delete_item1)
		ImageView deleteItem1;

		@InjectView(id = R.id.item_2)
		RecyclingImageView icon2;
		@InjectView(id = R.id.delete_item2)
		ImageView deleteItem2;

		@InjectView(id = R.id.item_3)
		RecyclingImageView icon3;
		@InjectView(id = R.id.delete_item3)
		ImageView deleteItem3;
	}

	/**
	 * 得到选择的图片信息
	 */
	public List<ImageBean> getChoiceImages() {
		// Writes each bean's current position into it, then returns the live list itself, so
		// changes the caller makes to it affect this layout.
		for (int i = 0; i < mIcons.size(); i++) {
			ImageBean bean = mIcons.get(i);
			bean.setIndex(i);
		}
		return mIcons;
	}

	public void clearImageBean() {
		mIcons.clear();
		mIconViews.clear();
		resetAll();
		updateUI();
	}

	/**
	 * Adds paths in order until the cap is reached and ignores the rest. Example: a cap of 9 with
	 * 7 images present and 5 paths given adds only the first 2. Nothing is redrawn when the input
	 * is null or empty, or the layout is already full.
	 */
	public void insertImage(List<String> imgs) {
		if (imgs != null && !imgs.isEmpty() && mIcons.size() < mSize) {
			for (int i = 0; i < imgs.size(); i++) {
				if (mIcons.size() < mSize) {
					ImageBean bean = new ImageBean();
					// The name is numbered by position in the input list, not by slot.
					bean.setFileName("图片" + i);
					bean.setFilePath(imgs.get(i));
					mIcons.add(bean);
				}
			}
			updateUI();
		}
	}

	/**
	 * Same capping as insertImage, but it stores the caller's bean objects and overwrites their
	 * file names.
	 */
	public void insertImageBeans(List<ImageBean> beans) {
		if (beans != null && !beans.isEmpty() && mIcons.size() < mSize) {
			for (int i = 0; i < beans.size(); i++) {
				if (mIcons.size() < mSize) {
					ImageBean bean = beans.get(i);
					bean.setFileName("图片" + i);
					mIcons.add(bean);
				}
			}
			updateUI();
		}
	}

	public void setRemoveListener(RemoveListener listener) {
		this.mListener = listener;
	}

	public interface RemoveListener {
		public void onRemove(ImageBean bean);
	}
}
