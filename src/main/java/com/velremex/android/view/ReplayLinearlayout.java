/*
 * Shows the replies to one forum post as a vertical list of rows, filled from pages that
 * ForumComponent fetches and sends back to the handler built by getAppHandler. onReload asks for
 * page 1 and sets mFlag, so the success message clears every row before adding new ones.
 * loadNextPage asks for the page after mPageIndex and appends to the list. mStatus is 1 while a
 * request is outstanding, which blocks further next-page requests until the success or failure
 * message resets it. loadView turns each new reply into a HolderView row. Praise clicks record the
 * row's icon and count views so that the praise result message can update them.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.Visitor;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * <p>
 * Title: ReplayLinearlayout.java
 * </p>
 * <p>
 * Description: 回复列表
 * </p>
 * 
 */
@InjectLayout(layout = R.layout.replay_view_layout)
public final class ReplayLinearlayout extends BaseLinearlayout {

	/**
	 * Side in pixels of each square reply image; the constructor replaces the 64 default with a
	 * width that fits maxSize images and their padding across the screen.
	 */
	private int IconWidth = 64;
	private int maxSize = 4;
	private int padding = 20;
	/**
	 * Current and last page numbers from the last successful query; loadNextPage asks for more
	 * only while the index is below the count.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 1;
	private String mSort = "desc";
	private boolean mShowMaster = false;
	private int mId;
	@InjectView(id = R.id.line_1)
	private ImageView line;
	@InjectView(id = com.example.totooleim_.R.id.container)
	private LinearLayout container;
	private View mMoreView;
	private int mFrom;

	@InjectView(id = R.id.add_replay_layout)
	private RelativeLayout addReplay;

	private ReplyListView.ReplayCallback mCallback;

	protected final List<ForumBean> mList = new ArrayList<>();
	/**
	 * Every avatar and content image view created so far, kept so onResume can download their
	 * bitmaps again from the URL stored in each tag.
	 */
	protected final List<RecyclingImageView> mIcons = new ArrayList<>();
	protected final List<RecyclingImageView> mImgContents = new ArrayList<>();
	/**
	 * Set to 1 by onReload so the next successful query replaces the list instead of appending to
	 * it; reset to 0 after every result.
	 */
	private int mFlag;
	/**
	 * 1 while a reply query is outstanding, 0 otherwise; both the success and the failure message
	 * clear it.
	 */
	private int mStatus = 0;
	private ImageOption op;
	
	private Drawable defPriase;
	private Drawable prePriase;

	/**
	 * Praise icon and count of the row whose praise request was sent last; the praise result
	 * message updates these.
	 */
	private ImageView replayIcon;
	private TextView replayTv;
	private TextView rightHint;
	/**
	 * Login account read once at construction; tapping the avatar of the author whose number id
	 * matches it opens nothing.
	 */
	private String mAccount;

	public ReplayLinearlayout(Context context) {
		this(context, null);
	}

	public ReplayLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		InjectCore.injectUIProperty(this);

		int margin = context.getResources().getDimensionPixelSize(
				R.dimen.margin_left);
		// Example: screen width 1080, margin 30, maxSize 4 and padding 20 give (1080 - 60 - 60) /
		// 4 = 240 pixels; integer division drops any remainder.
		IconWidth = (VelremexConfig.SCREEN_WIDTH - margin * 2 - (maxSize - 1)
				* padding)
				/ maxSize;
		op = new ImageOption();
		op.setWidth(IconWidth);
		op.setHeight(IconWidth);
		// Downloaded content images are reshaped by ImageUtils.createRectBitmap to the icon width
		// before display.
		op.setCallback(new IDownloaderCallback() {

			@Override
			public Bitmap handleBitmap(String url, Bitmap b, boolean bigBmp) {
				return ImageUtils.createRectBitmap(b, IconWidth);
			}

			@Override
			public void downloadFinish(String url, Bitmap bmp) {

			}
		});
		addReplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.addReplay();
				}
			}
		});
		defPriase = getResources().getDrawable(R.drawable.ic_zan);
		prePriase = getResources().getDrawable(R.drawable.ic_zan_pre);
		
		mAccount = IMProxyImpl.getLoginAccount();
		mIcons.clear();
		mImgContents.clear();
		
	}

	public void setRightHint(TextView hintTv){
		rightHint = hintTv;
	}
	
	/**
	 * Stores the post id, the reply callback and the origin passed on when a friend profile is
	 * opened; nothing is queried until onReload or onResume runs with an id of at least 1.
	 */
	public void setReplyId(int replayid, boolean showAddReplay,
			ReplyListView.ReplayCallback callback, int from) {
		mId = replayid;
		mCallback = callback;
		mFrom = from;
		if (showAddReplay) {
			mHandler.showProgressDialog(false);
		}
	}

	public void hideLine() {
		line.setVisibility(View.INVISIBLE);
	}

	/**
	 * Appends the next page; it returns without a request while another query is outstanding or
	 * once the last reported page has been loaded.
	 */
	public void loadNextPage() {
		if (mStatus == 1)
			return;
		if (mPageIndex < mPageCount) {
			mStatus = 1;
			// The loading indicator inside the last row stays visible until the result message
			// hides it.
			mMoreView = getLastLeaveComment();
			if (mMoreView != null) {
				mMoreView.setVisibility(View.VISIBLE);
			}
			// mPageIndex is not advanced before the request; the loaded result sets it to the
			// page index the server reports, so a failed page is asked for again.
			ForumComponent.defaultComponent().queryReplay(mId, mPageIndex + 1,
					mSort, IMProxyImpl.getLoginAccount(), mShowMaster, mHandler);
		}
	}

	/**
	 * Returns the view with id loading inside the last row, or null when the container is empty or
	 * that row has no such view.
	 */
	private View getLastLeaveComment() {
		final int count = container.getChildCount();
		final View view = count > 0 ? container.getChildAt(count - 1) : null;
		return view != null ? view.findViewById(R.id.loading) : null;
	}

	@Override
	public void onResume() {
		if (!mList.isEmpty()) {
			for (RecyclingImageView icon : mIcons) {
				if(icon.getTag()!=null){
					String  url = icon.getTag().toString();
					mDownloader.downloadBitmap(url, icon, R.drawable.ic_friend_2, ImageUtils.getSmallIconOption());				
				}
			}

			for (RecyclingImageView icon : mImgContents) {
				if(icon.getTag()!=null){
					String  url = icon.getTag().toString();
					mDownloader.downloadBitmap(url, icon, R.drawable.ic_def_image_bg,op);				
				}
			}
		}else{
			onReload();
		}
	}

	/**
	 * Changes the sort order and the master-only filter, then reloads from page 1, so rows fetched
	 * under the old settings are dropped when the result arrives.
	 */
	public void setSortOrOnlyMaster(boolean showMaster, String sort) {
		mSort = sort;
		mShowMaster = showMaster;
		mHandler.showProgressDialog(true);
		onReload();
	}

	@Override
	public void onReload() {
		if (mId >= 1) {
			this.mFlag = 1;
			this.mStatus = 1;
			ForumComponent.defaultComponent().queryReplay(mId, 1, mSort,
					IMProxyImpl.getLoginAccount(), mShowMaster, mHandler);
		}
	}

	/**
	 * Builds one row per reply in the given list and appends the rows to the container in list
	 * order; the caller passes only replies not shown before.
	 */
	private void loadView(List<ForumBean> list) {
		for (ForumBean bean : list) {
			HolderView holder = new HolderView();
			View v = InjectCore.injectOriginalObject(mActivity, holder);

			Serializable ad = bean.getAuthor();
			Serializable master = bean.getMaster();
			if (ad instanceof VelremexUser) {
				final VelremexUser user = (VelremexUser) ad;
				holder.name.setText(user.getNickname());
				holder.icon.setTag(user.getIcon());
				mIcons.add(holder.icon);
				mDownloader.downloadBitmap(user.getIcon(), holder.icon,
						R.drawable.ic_friend_2, ImageUtils.getSmallIconOption());
				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping your own avatar does nothing; any other registered author opens
						// the friend profile with that author's number id and mFrom.
						if (!String.valueOf(user.getNumberid()).equals(mAccount)) {
							Intent intent = new Intent();
							intent.putExtra("_key_friendly_account",
									user.getNumberid());
							intent.putExtra("_key_friendly_from", mFrom);
							intent.setClass(mActivity, FriendlyInfoActivity.class);
							mActivity.startActivityWithAnim(intent);
						}
					}
				});
			} else if (ad instanceof Visitor) {
				Visitor vs = (Visitor) ad;
				String name = vs.getName();
				if (name == null)
					name = "";
				// When the name starts with "VS_", that marker is cut.
				holder.name.setText("游客"
						+ (name != null && name.startsWith("VS_") ? name
								.substring(3) : name));
			} else {
				// Authors of any other type, including null, get the plain guest label.
				holder.name.setText("游客");
			}
			Date today = DateUtils.toDate(System.currentTimeMillis());
			if (DateUtils.toDateString(today).equals(
					DateUtils.toDateString(bean.getPubTime()))) {
				holder.publishTime.setText(DateUtils.toDateString(
						bean.getPubTime(), "yyyy-MM-dd HH:mm:ss"));
			} else {
				holder.publishTime.setText(DateUtils.toDateString(
						bean.getPubTime(), "yyyy-MM-dd HH:mm:ss"));
			}

			holder.imageContent.removeAllViews();
			String r = null;
			// A reply to another floor gets a prefix naming that floor and its author. Example:
			// rfloor 3 with a registered master named Ann gives "3 楼@Ann : ", a visitor named
			// VS_12 gives "3 楼@游客12 : ", and any other master type gives "3 楼:".
			if (bean.getRid() > 0) {
				if (master instanceof VelremexUser) {
					r = bean.getRfloor()
							+ " 楼"
							+ "@"
							+ (((VelremexUser) master).getNickname()) + " : ";
				} else if (master instanceof Visitor) {
					if (((Visitor) master).getName() == null) {
						r = bean.getRfloor()
								+ " 楼"
								+ "@"
								+ "游客" + " : ";
					} else {
						String name = ((Visitor) master).getName();
						name = name.startsWith("VS_") ? name.substring(3)
								: name;
						r = bean.getRfloor() + " 楼" + "@" + "游客" + (name) + " : ";
					}
				} else {
					r = bean.getRfloor() + " 楼:";
				}
			}

			for (final ForumContentBean content : bean.getContents()) {
				if (content.getContentType() == ForumContentType.TEXT) {
					// With a prefix, the text is rendered as HTML: the prefix sits inside a
					// coloured font tag, and the reply text is HTML-encoded so any markup in it
					// shows as literal characters.
					if (r != null) {
						holder.txtContent
								.setText(Html
										.fromHtml("回复<font color=\"#576b95\">"
												+ StringUtils.replaceHtml(r)
												+ "</font>"
												+ TextUtils.htmlEncode(String.valueOf(content.getContent()))));
					} else {
						// Without a prefix, the text is shown as it is and hidden when empty; the
						// link movement method makes any link spans in it respond to taps.
						if (StringUtils.isEmpty(content.getContent())) {
							holder.txtContent.setVisibility(GONE);
						} else {
							holder.txtContent.setVisibility(VISIBLE);
						}
						holder.txtContent.setText(content.getContent());
						holder.txtContent.setMovementMethod(LinkMovementMethod
								.getInstance());
					}
					holder.imageContent.setVisibility(GONE);
				} else if (content.getContentType() == ForumContentType.IMAGE) {
					// A reply shows at most three images, and further image items are skipped.
					// Each thumbnail is an IconWidth square with padding to its right.
					if (holder.imageContent.getChildCount() < 3) {
						holder.imageContent.setVisibility(VISIBLE);
						RecyclingImageView icon = new RecyclingImageView(
								mContext);
						icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								IconWidth, IconWidth);
						lp.rightMargin = padding;
						holder.imageContent.addView(icon, lp);
						icon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								previewImage(content.getContent());
							}
						});
						String url = ImageUtils.getURLBySizeIconKey(
								NumberUtils.toInt(content.getContent()),
								IconWidth, IconWidth);
						// The URL in the tag lets onResume download the bitmap again; a click
						// previews the raw image key, not this sized URL.
						icon.setTag(url);
						mImgContents.add(icon);
						mDownloader.downloadBitmap(url, icon,
								R.drawable.ic_def_image_bg, op);
					}
				}
			}

			holder.floor.setText(bean.getFloor() + " 楼");
			updateReviewPriase(bean , holder.praiseLayout , holder.praiseIcon ,holder.praiseTv , holder.replayLayout);
			container.addView(v);
		}
	}
	
	

	/**
	 * Shows the praise count and picks the icon, treating a getCanPraises value of "Y" as already
	 * praised. A click needs a login. It shows a toast when the reply is already praised, and
	 * otherwise records this row's views before sending the praise request.
	 */
	private void updateReviewPriase(final ForumBean bean ,LinearLayout container ,final ImageView icon ,final TextView tv , final LinearLayout replay) {
		tv.setText(String.valueOf(bean.getPraiseCount()));
		if(bean.getCanPraises().equals("Y")){
			icon.setImageDrawable(prePriase);			
		}else{
			icon.setImageDrawable(defPriase);
		}
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(IMProxyImpl.checkLogin(mContext, true)){
					String account = IMProxyImpl.getLoginAccount();
					if(bean.getCanPraises().equals("Y")){
						mHandler.showToastText("你已经赞过");						
					}else{
						replayIcon = icon;					
						replayTv = tv;					
						mHandler.showProgressDialog(false);
						ForumComponent.defaultComponent().praiseForumBean(bean,
								account, true, mHandler);
					}
				}
			}
		});
		// Passes this reply's id and a display name for its author to the callback: the nickname
		// for a registered user, the guest label plus the name without its VS_ marker for a
		// visitor, and the guest label alone otherwise.
		replay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int toId = bean.getId();
				String toName = "游客";
				if("Y".equals(bean.getAnonymous())){
					
				}
			
				Serializable ad = bean.getAuthor();
				if (ad instanceof VelremexUser) {
					toName = ((VelremexUser)ad).getNickname();
				}else if (ad instanceof Visitor) {
					Visitor vs = (Visitor) ad;
					String name = vs.getName();
					if(name == null)
						name = "";
					if(name.startsWith("VS_")){
						toName = "游客"+name.substring(3);						
					}else{
						toName = "游客"+name;
					}
				}
				
				if(mCallback!=null)
					mCallback.callback(toId, toName);
					
			}
		});
	}

	/**
	 * Matches by id only; ids of 0 or below never match, so such replies are always added.
	 */
	private boolean containForumBean(ForumBean other) {
		for (ForumBean bean : mList) {
			if (bean.getId() > 0 && bean.getId() == other.getId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AppHandler getAppHandler() {
		return new AppHandler(mContext) {
			@Override
			@SuppressWarnings("unchecked")
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// reply page loaded
				case IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED:
					PageInfo<ForumBean> page = (PageInfo<ForumBean>) msg.obj;
					mPageIndex = page.getPageIndex();
					mPageCount = page.getPageCount();
					// The hint shows the total in parentheses, and shows 0 for a total of zero or
					// less; the whole view is hidden when the total is 0.
					if(rightHint!=null){
						if(page.getTotal()>0){
							rightHint.setVisibility(View.VISIBLE);
							rightHint.setText("  ("+page.getTotal()+")");
						}else{
							rightHint.setVisibility(View.VISIBLE);
							rightHint.setText("  ("+0+")");
						}
					}
					if (page.getTotal() == 0) {
						setVisibility(GONE);
					} else {
						setVisibility(VISIBLE);
					}

					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}

					if (mMoreView != null) {
						mMoreView.setVisibility(View.GONE);
					}
					// A reload clears the rows, the list and both image lists before the page is
					// shown, so the image lists never keep views that are no longer in the
					// container.
					if (mFlag == 1) {
						mList.clear();
						container.removeAllViews();
						mIcons.clear();
						mImgContents.clear();
					}

					// Each reply is checked against mList right after the replies before it are
					// added, so an id repeated within the same page is also shown only once.
					List<ForumBean> temp = new ArrayList<ForumBean>();
					for (ForumBean bean : page.getDatas()) {
						if (!containForumBean(bean)) {
							mList.add(bean);
							temp.add(bean);
						}
					}
					loadView(temp);
					temp.clear();
					mFlag = 0;
					// Clearing mStatus here and in the failure case is what lets loadNextPage send
					// its next request.
					mStatus = 0;
					break;
				// reply query failed
				case IMessageDefine.MSG_CONVOKE_QUERY_FAILED:
					if (mMoreView != null) {
						mMoreView.setVisibility(View.GONE);
					}
					mFlag = 0;
					mStatus = 0;
					break;
				// praise succeeded
				case IMessageDefine.MSG_FORUM_PRIASE_SUCCEED:
					// The returned bean's count and state go to the views stored by the last
					// praise click, not to a row looked up by id.
					ForumBean forumBean = (ForumBean) msg.obj;
					if(replayTv != null){
						replayTv.setText(String.valueOf(forumBean.getPraiseCount()));
					}
					
					if(replayIcon != null){
						if(forumBean.getCanPraises().equals("Y")){
							replayIcon.setImageDrawable(prePriase);							
						}else{
							replayIcon.setImageDrawable(defPriase);
						}
					}
					
					break;
				// praise failed
				case IMessageDefine.MSG_TRAVEL_NEW_PRIASE_FAILED:
					showToastText("点赞失败");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Collects the image keys of every loaded reply in row order, together with their full-size
	 * URLs, and opens the preview at the clicked key. Example: with keys 11, 12 and 13 and 12
	 * clicked, the preview starts at index 1; a key not found starts at 0, and a key that appears
	 * twice opens at its first place.
	 */
	private void previewImage(String id) {
		if (id != null) {
			ArrayList<String> indexs = new ArrayList<String>();
			ArrayList<String> mPhotos = new ArrayList<String>();
			for (ForumBean bean : mList) {
				for (ForumContentBean content : bean.getContents()) {
					if (content.getContentType() == ForumContentType.IMAGE) {
						indexs.add(content.getContent());
						String url = ImageUtils.getURLByIconKey(NumberUtils
								.toInt(content.getContent()));
						mPhotos.add(url);
					}
				}
			}

			int index = indexs.indexOf(id);
			Intent intent = new Intent();
			intent.setClass(mContext, ImagePreviewActivity.class);
			intent.putExtra("index", index < 0 ? 0 : index);
			intent.putStringArrayListExtra("bigImgKeys",
					mPhotos);
			AppActivityManager.startActivityWithAnim(mActivity, intent);
		}
	}

	/**
	 * Row layout for one reply; InjectCore.injectOriginalObject inflates it and fills these fields
	 * from the matching view ids.
	 */
	@InjectLayout(layout = R.layout.item_comment_layout)
	private class HolderView {
		@InjectView(id = R.id.item_comment_icon)
		private CirclePhotos icon;
		@InjectView(id = R.id.item_comment_name_item)
		private TextView name;
		@InjectView(id = R.id.item_comment_text_content)
		private TextView txtContent;
		@InjectView(id = R.id.item_image_container)
		private LinearLayout imageContent;
		@InjectView(id = R.id.item_comment_floor)
		private TextView floor;
		
		@InjectView(id = R.id.item_publish_time)
		private TextView publishTime;
		
		@InjectView(id = R.id.praise_icon)
		private ImageView praiseIcon;
		@InjectView(id = R.id.praise_tv)
		private TextView praiseTv;
		@InjectView(id = R.id.praise_layout)
		private LinearLayout praiseLayout;
		@InjectView(id = R.id.reply_layout)
		private LinearLayout replayLayout;
	}
}
