/*
 * Fills each row of a forum post list from a TravelNewBean. A row shows the author, counts, the
 * praise icon, a burn countdown, the text, and up to three image thumbnails. Each row's views are
 * built once by InjectCore into a HolderView, which is kept as the row's tag and reused when the
 * row is recycled. Share, comment and praise taps pass through this adapter's onClick to the
 * IOnForumClick set by setIOnForumClick. Tapping a thumbnail opens ImagePreviewActivity with the
 * images of every loaded item. Tapping a user's avatar opens their profile, unless it is the
 * logged-in account.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.Visitor;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.PixelUtil;
import com.velremex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public final class ForumAdapter extends PageAdapter<TravelNewBean> implements
		View.OnClickListener {
	/**
	 * InjectCore inflates this layout and fills each field from its view id when a new row is
	 * created.
	 */
	@InjectLayout(layout = R.layout.item_travel_new_layout)
	private class HolderView {
		@InjectView(id = R.id.item_type)
		private TextView typeName;

		@InjectView(id = R.id.travel_subject_layout)
		private RelativeLayout travelSubjectLayout;

		@InjectView(id = R.id.burn_time)
		private TextView burnTime;

		@InjectView(id = R.id.item_comment_text_content)
		private ExpandableTextView txtContent;

		@InjectView(id = R.id.item_image_container)
		private LinearLayout imageContent;

		@InjectView(id = R.id.share_layout)
		private RelativeLayout shareLayout;

		@InjectView(id = R.id.comment_layout)
		private RelativeLayout commentLayout;

		@InjectView(id = R.id.praise_layout)
		private RelativeLayout praiseLayout;

		@InjectView(id = R.id.item_comment_icon)
		private CirclePhotos icon;

		@InjectView(id = R.id.item_comment_name)
		private TextView name;

		@InjectView(id = R.id.item_comment_time)
		private TextView time;


		@InjectView(id = R.id.reply_count)
		private TextView replyCount;

		@InjectView(id = R.id.praise_count)
		private TextView praiseCount;
	}

	public interface OnForumItemClick {
		public void onClick(TravelNewBean itemData);
	}

	/**
	 * Thumbnail side in pixels; the starting value is replaced in the constructor.
	 */
	private int IconWidth = 64;

	/**
	 * Download options for thumbnails: a square of IconWidth, passed through createRectBitmap.
	 */
	private ImageOption op;

	private int padding = 20;

	/**
	 * Both callbacks may be null; onClick and the row listener check before calling them.
	 */
	private ForumListView.IOnForumClick onClick;

	private OnForumItemClick mItemClick;

	protected WindowShareView mSharView;

	private Drawable defPriase;
	private Drawable prePriase;

	public ForumAdapter(Context context) {
		super(context);
		this.padding = PixelUtil.dp2px(5.0f);
		// Three thumbnails fit across the screen after a 10dp margin on each side and two gaps. If
		// dp2px(10) is 30 and padding is 15 on a 1080px screen, the side is (1080-60-30)/3 = 330.
		this.IconWidth = (VelremexConfig.SCREEN_WIDTH - PixelUtil.dp2px(10.0f) * 2 - this.padding * 2) / 3;
		this.op = new ImageOption();
		this.op.setWidth(IconWidth);
		this.op.setHeight(IconWidth);
		this.op.setCallback(new IDownloaderCallback() {
			@Override
			public void downloadFinish(String url, Bitmap b) {
			}

			@Override
			public Bitmap handleBitmap(String url, Bitmap b, boolean isRound) {
				return ImageUtils.createRectBitmap(b, IconWidth);
			}
		});
		this.defPriase = context.getResources().getDrawable(
				R.drawable.ic_zan);
		this.prePriase = context.getResources().getDrawable(
				R.drawable.ic_zan_pre);
	}

	protected void setIOnForumClick(ForumListView.IOnForumClick click,
			OnForumItemClick itemClick) {
		this.onClick = click;
		this.mItemClick = itemClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TravelNewBean item = getItem(position);
		HolderView holder = null;
		// Recycled rows reuse their injected holder, so every field below must be set again for
		// the new item.
		if (convertView == null) {
			holder = new HolderView();
			convertView = InjectCore.injectOriginalObject(holder);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		// Cleared first because only the VelremexUser branch sets them again; otherwise a recycled
		// row would keep the previous author's profile tap.
		holder.icon.setTag(null);
		holder.icon.setOnClickListener(null);
		// An anonymous post shows a fixed name and the default icon; getAnonymous must not be
		// null.
		if (item.getAnonymous().equals("Y")) {
			holder.travelSubjectLayout.setVisibility(View.VISIBLE);
			holder.name.setText("匿名用户");
			holder.icon.setImageResource(R.drawable.ic_friend_2);
		} else {
			holder.travelSubjectLayout.setVisibility(View.VISIBLE);
			final Serializable author = item.getAuthor();
			// Only VelremexUser authors get a downloaded avatar and tap-to-profile. Any other
			// author is cast to Visitor.
			if(author instanceof VelremexUser){
				holder.name.setText(((VelremexUser)author).getNickname());
				holder.icon.setTag(author);
				holder.icon.setOnClickListener(iconClick);
				mDownloader.downloadBitmap(((VelremexUser)author).getIcon(), holder.icon,
						R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
			}else{
				holder.name.setText(((Visitor)author).getName());
			}
		}
		holder.replyCount.setText(String.valueOf(item.getReplays()));
		holder.praiseCount.setText(String.valueOf(item.getPraiseCount()));
		holder.time.setText(DateUtils.autoTimeString(item.getPubTime()));
		// A "Y" here selects the pressed praise icon.
		if (item.getCanPraises().equals("Y")) {
			holder.praiseCount
					.setCompoundDrawablesWithIntrinsicBounds(prePriase, null,
							null, null);
		} else {
			holder.praiseCount
					.setCompoundDrawablesWithIntrinsicBounds(defPriase, null,
							null, null);
		}
		if (item.getExpireTime() == null) {
			holder.burnTime.setText("");
		} else {
			// Minutes until expiry; integer division drops partial minutes.
			final long tmpTime = (item.getExpireTime().getTime() - System
					.currentTimeMillis()) / (1000 * 60);
			final long time = Math.abs(tmpTime);
			if (tmpTime < 0) {
				holder.burnTime.setText("已焚烧");
			} else {
				long wholeHours = 0;
				float hoursWithHalf = 0;
				// Worked cases: 120 min gives 2; 170 min (remainder 50) gives 3; 150 min
				// (remainder 30) gives 2.5; 20 min gives 0.5.
				if (time % 60 == 0) {
					wholeHours = time / 60;
				} else if (time % 60 > 30) {
					wholeHours = time / 60 + 1;
				} else {
					hoursWithHalf = (float) (time / 60 + 0.5);
				}
				if (wholeHours != 0L) {
					holder.burnTime.setText("焚烧: " + wholeHours + "小时后");
				} else {
					holder.burnTime.setText("焚烧: " + hoursWithHalf + "小时后");
				}
				// Zero minutes left gives neither value, so the label is cleared.
				if (wholeHours == 0L && hoursWithHalf == 0f) {
					holder.burnTime.setText("");
				}
			}
		}

		// The tag tells the shared onClick which item the tapped button belongs to.
		holder.shareLayout.setTag(item);
		holder.shareLayout.setOnClickListener(this);

		holder.commentLayout.setTag(item);
		holder.commentLayout.setOnClickListener(this);

		holder.praiseLayout.setTag(item);
		holder.praiseLayout.setOnClickListener(this);

		holder.txtContent.getTextView().setAutoLinkMask(0);

		
		// Thumbnails from a recycled row are removed, and the text stays hidden until a TEXT entry
		// shows it.
		holder.imageContent.removeAllViews();
		holder.txtContent.setVisibility(View.GONE);
		
		for (final ForumContentBean content : item.getContents()) {
			if (content.getContentType() == ForumContentType.TEXT) {

				if (StringUtils.isEmpty(content.getContent())) {
					holder.txtContent.setVisibility(View.GONE);
				}else{
					holder.txtContent.setVisibility(View.VISIBLE);
				}
				
				// Each TEXT entry replaces the previous one, and it hides the image row until a
				// later IMAGE entry shows it again.
				holder.txtContent.setText(content.getContent());
				
				holder.imageContent.setVisibility(View.GONE);
			} else if (content.getContentType() == ForumContentType.IMAGE) {
				// at most three thumbnails per item
				if (holder.imageContent.getChildCount() >= 3) {
					continue;
				}
				holder.imageContent.setVisibility(View.VISIBLE);
				final RecyclingImageView icon = new RecyclingImageView(mContext);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						IconWidth, IconWidth);
				// Only thumbnails after the first get the left gap.
				lp.leftMargin = holder.imageContent.getChildCount() > 0 ? padding
						: 0;
				holder.imageContent.addView(icon, lp);
				icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						previewImage(content.getContent());
					}
				});
				// The content of an IMAGE entry is a numeric key, turned into a sized thumbnail
				// URL.
				String url = ImageUtils.getURLBySizeIconKey(
						NumberUtils.toInt(content.getContent()), IconWidth,
						IconWidth);
				mDownloader.downloadBitmap(url, icon, R.drawable.ic_def_image_bg,
						op);
			}
		}

		// Set on every bind so the listener holds the current item, not the one the row first
		// showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClick != null)
					mItemClick.onClick(item);
			}
		});

		return convertView;
	}

	/**
	 * Collects every IMAGE key across all loaded items, in order, so the preview can page through
	 * all of them. It then starts at the tapped key, or at index 0 if the key is not found. When
	 * keys repeat, indexOf picks the first match.
	 */
	private void previewImage(String imageFile) {
		if (imageFile != null) {
			final ArrayList<String> indexs = new ArrayList<String>();
			final ArrayList<String> mPhotos = new ArrayList<String>();

			for (final TravelNewBean item : mList) {
				for (final ForumContentBean content : item.getContents()) {
					if (content.getContentType() == ForumContentType.IMAGE) {
						indexs.add(content.getContent());
						String url = ImageUtils.getURLByIconKey(NumberUtils
								.toInt(content.getContent()));
						mPhotos.add(url);
					}
				}
			}

			int index = indexs.indexOf(imageFile);
			final Intent intent = new Intent();
			intent.setClass(mActivity, ImagePreviewActivity.class);
			intent.putExtra("index", index >= 0 ? index : 0);
			intent.putStringArrayListExtra("bigImgKeys", mPhotos);
			AppActivityManager.startActivityWithAnim(mActivity, intent);
		}
	}

	public WindowShareView getShareView() {
		return this.mSharView;
	}

	@Override
	public void onClick(View v) {
		// Does nothing when no callback is set or the tag is not a TravelNewBean; otherwise the
		// view id picks the action.
		if (onClick == null)
			return;
		Object obj = v.getTag();
		if (obj instanceof TravelNewBean) {
			int id = v.getId();
			TravelNewBean bean = (TravelNewBean) obj;

			if (id == R.id.share_layout) {
				onClick.onShare(bean);
			} else if (id == R.id.comment_layout) {
				onClick.onComment(bean);
			} else if (id == R.id.praise_layout) {
				onClick.onPraise(bean);
			}
		}
	}

	
	/**
	 * The tag is set in getView only for VelremexUser authors. Tapping your own avatar does
	 * nothing; any other opens the profile screen with source value 3.
	 */
	private View.OnClickListener iconClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VelremexUser user = (VelremexUser)v.getTag();
			if(String.valueOf(user.getNumberid()).equals(IMProxyImpl.getLoginAccount())){
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("_key_friendly_account", user.getNumberid());
			intent.putExtra("_key_friendly_from", 3);
			intent.setClass(mActivity, FriendlyInfoActivity.class);
			AppActivityManager.startActivityWithAnim(mActivity, intent);
		}
	};
	
}
