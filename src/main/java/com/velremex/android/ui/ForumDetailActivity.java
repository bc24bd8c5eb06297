/*
 * Shows one forum post and a paged list of its replies. The post comes from MemoryUtil under
 * KEY_TRAVEL_DETAIL or, failing that, from a push payload in onResume. ForumComponent queries are
 * started with mHandler, and their results come back as Messages to disposeMessage. That method
 * fills the post header through setForumLayout and rebuilds every reply row through
 * refreshCommentView. The fields list, mFlag, mStatus, mPageIndex and mPageCount are shared across
 * these calls: replies accumulate page by page, mFlag makes the next result replace rather than
 * extend the list, and mStatus blocks further page requests while one is pending.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velremex.android.AppBaseActivity;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.AppShareUtil;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.android.ui.receiver.PushReceiver;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.ExpandableTextView;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.Visitor;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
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

@InjectLayout(layout = R.layout.ac_forum_detail_layout)
public final class ForumDetailActivity extends AppFlowActivity {
	/**
	 * The caller stores the post object in MemoryUtil under this key before starting the screen;
	 * onCreate reads it once.
	 */
	public static final String KEY_TRAVEL_DETAIL = "_key_travel_detail";
	@InjectView(id = R.id.item_forum_layout)
	private LinearLayout forumLayout;
	@InjectView(id = R.id.item_comment_icon, parent = "forumLayout")
	private CirclePhotos icon;
	@InjectView(id = R.id.item_comment_name, parent = "forumLayout")
	private TextView name;
	@InjectView(id = R.id.item_comment_time, parent = "forumLayout")
	private TextView time;
	@InjectView(id = R.id.reply_count, parent = "forumLayout")
	private TextView replyCount;
	@InjectView(id = R.id.item_comment_text_content, parent = "forumLayout")
	private ExpandableTextView txtContent;
	@InjectView(id = R.id.item_image_container, parent = "forumLayout")
	private LinearLayout imageContent;
	@InjectView(id = R.id.comment_reply_count_layout)
	private LinearLayout otherLayout;
	/**
	 * The ids declared with onClick = "this" (praise_layout, share_layout and bnt_add_commment)
	 * are the ones handled by this activity's onClick switch.
	 */
	@InjectView(id = R.id.praise_layout, onClick = "this",parent = "forumLayout")
	private RelativeLayout praiseLayout;
	@InjectView(id = R.id.praise_count, parent = "forumLayout")
	private TextView praiseCount;
	@InjectView(id = R.id.share_layout, onClick = "this", parent = "forumLayout")
	private RelativeLayout shareLayout;
	@InjectView(id = R.id.burn_time, parent = "forumLayout")
	private TextView burnTime;
	@InjectView(id = R.id.share_count, parent = "forumLayout")
	private TextView shareCount;
	@InjectView(id = R.id.bnt_add_commment, onClick = "this")
	private LinearLayout addComment;
	@InjectView(id = R.id.travel_subject_layout)
	private RelativeLayout travelLayout;
	/**
	 * This default is replaced in onCreate by a thumbnail size computed from the screen width,
	 * maxSize and padding.
	 */
	private int IconWidth = 64;
	/**
	 * maxSize is the number of thumbnails that fit across one row, and padding is the right margin
	 * in pixels after each thumbnail.
	 */
	private int maxSize = 4;
	private int padding = 20;
	/**
	 * Holds the page last returned by the server and the total page count. Another page is
	 * requested only while mPageIndex < mPageCount.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 1;
	@InjectView(id = R.id.scrollview)
	private ScrollView scrollView;
	@InjectView(id = R.id.forum_comment_layout)
	private LinearLayout forumCommentLayout;
	
	/**
	 * Points to the loading view inside the last reply row, found by getLastLeaveComment. It is
	 * shown when a further page is requested and hidden when a result or failure arrives. It is
	 * null when there are no rows.
	 */
	private View view;
	private TravelNewBean mNewBean;

	private int mFlag = 1;// 1表示下一次加载结果到达时先清空列表
	private int mStatus = 0;// 表示当前状态，0为空闲，1为忙碌状态
	private List<ForumBean> list = new ArrayList<ForumBean>();
	/**
	 * prePriase is shown when getCanPraises() is "Y", which the click handlers treat as already
	 * praised; defPriase is shown otherwise.
	 */
	private Drawable defPriase, prePriase;
	/**
	 * Sent with every reply query. The menu sets it to "asc" or "desc".
	 */
	private String mSort = "desc";
	/**
	 * Set by the only-author menu item. That item leaves mSort unchanged, so the author filter
	 * keeps the last chosen order.
	 */
	private boolean showMaster;
	/**
	 * Set when returning from the comment screen, so that the next list rebuild scrolls back to
	 * the top.
	 */
	private boolean fromComment = false;

	/**
	 * These remember the praise views of the reply row tapped most recently, so that the
	 * asynchronous praise result can update them.
	 */
	private ImageView replayIcon;
	private TextView replayTv;

	public static final int RESULT_CODE_COMMENT = 1002;

    /**
     * Image options for the post's thumbnails. onCreate sets their size and a callback that crops
     * each decoded bitmap to an IconWidth square through createRectBitmap.
     */
    private ImageOption op=new ImageOption();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		List<AppBaseActivity.MoreMenuAction> menus = new ArrayList<AppBaseActivity.MoreMenuAction>();
		menus.add(new AppBaseActivity.MoreMenuAction(R.id.action_menu_desc, "倒序", 0));
		menus.add(new AppBaseActivity.MoreMenuAction(R.id.action_menu_asc, "正序", 0));
		menus.add(new AppBaseActivity.MoreMenuAction(R.id.action_menu_master, "只看楼主", 0));
		enableRightButton(menus, new AppBaseActivity.MoreMenuClick() {
			@Override
			public void menuClick(int menuId) {
				if (menuId == R.id.action_menu_asc) {
					mSort = "asc";
					showMaster = false;
				} else if (menuId == R.id.action_menu_desc) {
					mSort = "desc";
					showMaster = false;
				} else if (menuId == R.id.action_menu_master) {
					showMaster = true;
				}
				// mFlag = 1 makes the page-1 result replace the list instead of being appended
				// after replies in the old order.
				mFlag = 1;
				mHandler.showProgressDialog(true);
				loadReplayData(1);
			}
		});
		setRightButtonMargin(10);
		defPriase = getResources().getDrawable(R.drawable.ic_zan);
		prePriase = getResources().getDrawable(R.drawable.ic_zan_pre);
		enableRightSearchButton(R.drawable.share_travel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppShareUtil.shareTravelNewBean(ForumDetailActivity.this,
						mNewBean, mHandler);
			}
		});
		// The thumbnail width splits the screen width, minus both side margins and the gaps
		// between thumbnails, into maxSize parts. For example, with a width of 1080 and a margin
		// of 30: (1080 - 60 - 20*3) / 4 = 240.
		int margin =getResources().getDimensionPixelSize(R.dimen.margin_left);
		IconWidth = (VelremexConfig.SCREEN_WIDTH - margin * 2 - padding
				* (maxSize - 1))
				/ maxSize;
		// This is null when the screen was opened from a push notification; onResume then builds
		// the post from mXGPushResult instead.
		mNewBean = (TravelNewBean) MemoryUtil.findObject(KEY_TRAVEL_DETAIL);
		if (mNewBean != null) {
			// Starts two independent requests, the first reply page and the full post. Their
			// responses may arrive in either order and are handled as separate messages.
			loadReplayData(1);
			MessageDao.defaultDao().markDynamicMessage(mNewBean.getId());
			ForumComponent.defaultComponent().queryTravelNewById(
					mNewBean.getId(), IMProxyImpl.getLoginAccount(), mHandler);
		}
		 op.setWidth(IconWidth);
		 op.setHeight(IconWidth);
			op.setCallback(new IDownloaderCallback() {
				@Override
				public void downloadFinish(String url, Bitmap source) {
				}
				@Override
				public Bitmap handleBitmap(String url, Bitmap source,
						boolean fromServer) {
					return ImageUtils.createRectBitmap(source, IconWidth);
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs only while no post is known, so a push payload is parsed at most until one
		// post is obtained. Later resumes skip it.
		if (mNewBean == null && mXGPushResult != null) {
			mNewBean = PushReceiver.parserPushTravelNew(mXGPushResult);
			if (mNewBean != null) {
				loadReplayData(1);
				ForumComponent.defaultComponent().queryTravelNewById(
						mNewBean.getId(), IMProxyImpl.getLoginAccount(),
						mHandler);
				MessageDao.defaultDao().markDynamicMessage(mNewBean.getId());
			}
		}
	}

	/**
	 * Marks the screen busy until the handler clears mStatus on success or failure. mNewBean must
	 * be non-null here, because its id is read directly.
	 */
	private void loadReplayData(int page) {
		mStatus = 1;
		ForumComponent.defaultComponent().queryReplay(mNewBean.getId(), page,
				mSort, IMProxyImpl.getLoginAccount(), showMaster, mHandler);
	}

	/**
	 * 
	 * @Description:初始化帖子布局
	 */
	private void setForumLayout(TravelNewBean bean) {
		if ("Y".equals(bean.getAnonymous())) {
			travelLayout.setVisibility(View.VISIBLE);
			name.setText("匿名用户");
			icon.setImageResource(R.drawable.ic_friend_2);
		} else {
			// The author is either a VelremexUser or a Visitor. Any non-user author is cast to
			// Visitor.
			Serializable obj = bean.getAuthor();
			if (obj != null) {
				if (obj instanceof VelremexUser) {
					name.setText(((VelremexUser) obj).getNickname());
					this.mDownloader.downloadBitmap(((VelremexUser) obj).getIcon(), icon, R.drawable.ic_friend_2,ImageUtils.getBigIconOption());
					icon.setTag(obj);
					icon.setOnClickListener(this);
				} else {
					name.setText(((Visitor) obj).getName());
				}
			}
		}
		// dis is the number of whole minutes left, truncated toward zero. An exact hour count is
		// shown as is, and a remainder above 30 minutes rounds up: 120 gives 2 and 170 gives 3. A
		// remainder of 1 to 30 minutes shows the hour count plus 0.5: 150 gives 2.5 and 20 gives
		// 0.5. When dis is 0, both h and f stay 0 and the text is blank. That case covers anything
		// up to a minute before or after expiry, because the division truncates toward zero.
		if (bean.getExpireTime() == null) {
			burnTime.setText("");
		} else {
			long dis = (bean.getExpireTime().getTime() - System
					.currentTimeMillis()) / (60 * 1000);
			if (dis < 0) {
				burnTime.setText("已焚烧");
			} else {
				long h = 0;
				float f = 0;
				if (dis % 60 == 0) {
					h = dis / 60;
				} else {
					if (dis % 60 > 30) {
						h = (dis / 60 + 1);
					} else {
						f = (dis / 60 + 0.5f);
					}
				}
				
				if (h != 0) {
					burnTime.setText("焚烧: " + h + "小时后");
				} else {
					burnTime.setText("焚烧: " + f + "小时后");
				}
				if(h==0&&f==0){
					burnTime.setText("");
				}
			}
		}
		replyCount.setText(String.valueOf(bean.getReplays()));
		time.setText(DateUtils.autoTimeString(bean.getPubTime()));
		updatePriase();
		// Old thumbnails are removed because this method runs again each time the post is
		// re-queried after a comment is posted.
		imageContent.removeAllViews();
		// Each IMAGE entry shows the image row. A TEXT entry keeps it visible only when
		// thumbnails were already added.
		for (final ForumContentBean content : bean.getContents()) {
			if (content.getContentType() == ForumContentType.TEXT) {
				if (StringUtils.isEmpty(content.getContent())) {
					txtContent.setVisibility(View.GONE);
				} else {
					txtContent.setVisibility(View.VISIBLE);
					txtContent.setText(content.getContent(), false);
					txtContent.setCollapseEnable(false);
					txtContent.getTextView().setMovementMethod(
							LinkMovementMethod.getInstance());
				}
				imageContent.setVisibility(imageContent.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			} else if (content.getContentType() == ForumContentType.IMAGE) {
				imageContent.setVisibility(View.VISIBLE);
				RecyclingImageView icon = new RecyclingImageView(this);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IconWidth, IconWidth);
				lp.rightMargin = padding;
				imageContent.addView(icon, lp);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped image key, together with all reply images, decides where the
						// preview opens.
						previewImage(content.getContent(), list);
					}
				});
				// An IMAGE entry's content is a numeric image key. It is turned into a sized
				// thumbnail URL here and into a full-size URL in previewImage.
				String url =ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(content.getContent()), IconWidth, IconWidth);
				mDownloader.downloadBitmap(url, icon, R.drawable.ic_def_image_bg,op);
			}
		}
	}

	/**
	 * Reads from mNewBean rather than from a passed-in bean. After a post praise succeeds, the
	 * display reflects whatever mNewBean holds at that moment.
	 */
	private void updatePriase() {
		praiseCount.setText(String.valueOf(mNewBean.getPraiseCount()));
		if (mNewBean.getCanPraises().equals("Y")) {
			praiseCount.setCompoundDrawablesWithIntrinsicBounds(prePriase,
					null, null, null);
		} else {
			praiseCount.setCompoundDrawablesWithIntrinsicBounds(defPriase,
					null, null, null);
		}
	}

	/**
	 * Binds one reply row. It sets the praise count and icon, then wires the praise area to send a
	 * praise request and the reply area to open the comment screen aimed at this reply.
	 */
	private void updateReviewPriase(final ForumBean bean,
			final LinearLayout pLayout, final ImageView icon,
			final TextView tv, final LinearLayout rLayout) {
		tv.setText(String.valueOf(bean.getPraiseCount()));
		if (bean.getCanPraises().equals("Y")) {
			icon.setImageDrawable(prePriase);
		} else {
			icon.setImageDrawable(defPriase);
		}
		pLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IMProxyImpl.checkLogin(ForumDetailActivity.this, true)) {
					String account = IMProxyImpl.getLoginAccount();
					if (bean.getCanPraises().equals("Y")) {
						mHandler.showToastText("你已经赞过");
					} else {
						// Only the most recently clicked reply row is remembered. The praise
						// result handled at MSG_FORUM_PRIASE_SUCCEED updates these views.
						replayIcon = icon;
						replayTv = tv;
						mHandler.showProgressDialog(false);
						ForumComponent.defaultComponent().praiseForumBean(bean,
								account, true, mHandler);
					}
				}
			}
		});
		rLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = bean.getId();
				// ranonymous comes from the reply's own anonymous flag and is passed on to the
				// comment screen with the reply's id and floor.
				boolean ranonymous = "Y".equals(bean.getAnonymous()) ? true
						: false;
				Serializable obj = bean.getAuthor();
				String name = "游客";
				if (obj instanceof VelremexUser) {
					name = ((VelremexUser) obj).getNickname();
				} else if (obj instanceof Visitor) {
					name = ((Visitor) obj).getName();
					if (name == null) {
						name = "";
					}
					// Drops a leading "VS_", e.g. "VS_123" becomes
					// "游客123". An author of neither type stays "游客".
					if (name.startsWith("VS_")) {
						name = "游客" + name.substring(3);
					} else {
						name = "游客" + name;
					}
				}
				gotoComment(id, bean.getFloor(), ranonymous, name);
			}
		});
	}

	/**
	 * Builds one flat list of full-size URLs: the post's images first, then each reply's images in
	 * list order. The parallel indexs list holds the raw keys and locates the tapped one. For
	 * example, if the post has keys 11 and 12 and a reply has 13, tapping 13 opens at index 2. A
	 * repeated key resolves to its first position, and a key that is not found opens at 0.
	 */
	private void previewImage(String path, List<ForumBean> list) {
		if (path != null) {
			ArrayList<String> mPhotos = new ArrayList<String>();
			ArrayList<String> indexs = new ArrayList<String>();
			for (ForumContentBean content : mNewBean.getContents()) {
				if (content.getContentType() == ForumContentType.IMAGE) {
					indexs.add(content.getContent());
					String url = ImageUtils.getURLByIconKey(NumberUtils
							.toInt(content.getContent()));
					mPhotos.add(url);
				}
			}
			if (list != null) {
				for (ForumBean bean : list) {
					for (ForumContentBean content : bean.getContents()) {
						if (content.getContentType() == ForumContentType.IMAGE) {
							indexs.add(content.getContent());
							String url = ImageUtils.getURLByIconKey(NumberUtils
									.toInt(content.getContent()));
							mPhotos.add(url);
						}
					}
				}
			}
			int index = indexs.indexOf(path);
			Intent intent = new Intent();
			intent.setClass(this, ImagePreviewActivity.class);
			index = index < 0 ? 0 : index;
			intent.putExtra("index", index);
			intent.putStringArrayListExtra("bigImgKeys",
					mPhotos);
			startActivityWithAnim(intent);
		}
	}

	/**
	 * For a reply, id and floor identify the target reply; the add-comment button passes -1 for
	 * both with a null name to comment on the post itself. A RESULT_OK result from the comment
	 * screen triggers a reload in onActivityResult.
	 */
	private void gotoComment(int id, int floor, boolean ranonymous, String name) {
		Intent intent = new Intent();
		intent.setClass(this, ForumCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("forum_id", mNewBean.getId());
		bundle.putInt("floor_id", id);
		bundle.putInt("floor", floor);
		bundle.putBoolean("ranonymous", ranonymous);
		bundle.putString("_key_reply_name", name);
		intent.putExtras(bundle);
		startActivityWithAnim(intent, RESULT_CODE_COMMENT);
	}

	/**
	 * A new instance is created for each reply row. injectOriginalObject inflates
	 * item_comment_layout and fills these fields from it.
	 */
	@InjectLayout(layout = R.layout.item_comment_layout)
	private class HolderView {
		@InjectView(id = R.id.item_comment_icon)
		private CirclePhotos icon;
		@InjectView(id = R.id.item_comment_name_item)
		private TextView name;
		@InjectView(id = R.id.item_publish_time)
		private TextView publishTime;
		@InjectView(id = R.id.item_comment_floor)
		private TextView commentFloor;
		@InjectView(id = R.id.item_comment_text_content)
		private TextView txtContent;
		@InjectView(id = R.id.item_reply_somebody)
		private TextView replySomebody;
		@InjectView(id = R.id.item_image_container)
		private LinearLayout imageContent;
		@InjectView(id = R.id.praise_icon)
		private ImageView praiseIcon;
		@InjectView(id = R.id.praise_tv)
		private TextView praiseTv;
		@InjectView(id = R.id.praise_layout)
		private LinearLayout praiseLayout;
		@InjectView(id = R.id.reply_layout)
		private LinearLayout replayLayout;
	}

	/**
	 * Rebuilds every row from list on each call, not just the newly loaded page. It then re-reads
	 * the loading view from the new last row and reinstalls the scroll listener.
	 */
	private void refreshCommentView() {
		if (fromComment) {
			scrollView.scrollTo(0, 0);
			fromComment = false;
		}
		forumCommentLayout.removeAllViews();
		for (final ForumBean item : list) {
			HolderView holder = new HolderView();
			View view = InjectCore.injectOriginalObject(this, holder);
			if (item.getAnonymous().equals("Y")) {
				holder.name.setText("匿名用户");
			} else {
				Serializable obj = item.getAuthor();
				if (obj instanceof VelremexUser) {
					holder.name.setText(((VelremexUser) obj).getNickname());
					mDownloader.downloadBitmap(((VelremexUser) obj).getIcon(),
							holder.icon, R.drawable.ic_friend_2);
					holder.icon.setTag(obj);
					holder.icon.setOnClickListener(this);
				} else if (obj instanceof Visitor) {
					// The name is chosen in this order: a name with the "VS_" prefix has the
					// prefix removed; an empty name gives plain "游客"; otherwise an id with the
					// "VS_" prefix is used. For example, name "Tom" with id "VS_9" shows "游客9".
					String vsId = ((Visitor) obj).getId();
					String vsName = ((Visitor) obj).getName();
					if (vsName != null && vsName.startsWith("VS_")) {
						holder.name.setText("游客" + vsName.substring(3));
					} else if (StringUtils.isEmpty(vsName)) {
						holder.name.setText("游客");
					} else if (vsId != null && vsId.startsWith("VS_")) {
						holder.name.setText("游客" + vsId.substring(3));
					} else {
						holder.name.setText("游客");
					}
				}
			}
			// tag becomes an HTML prefix when this reply answers another floor (getRid() != 0).
			// The answered author comes from getMaster(), and the name is left out when
			// getRanonymous() is "Y".
			String tag = null;
			if (item.getRid() != 0) {
				String nickName = "游客";
				Serializable obj = item.getMaster();
				if (obj instanceof VelremexUser) {
					nickName = ((VelremexUser) obj).getNickname();
				} else if (obj instanceof Visitor) {
					nickName = ((Visitor) obj).getName();
					if (nickName == null) {
						nickName = "";
					}
					// The "VS_" prefix is removed before "游客" is prepended. For example, "VS_42"
					// becomes "游客42", and a null name becomes just "游客".
					if (nickName != null && nickName.startsWith("VS_")) {
						nickName = nickName.substring(3);
					}
					nickName = "游客" + nickName;
				}
				if ("Y".equals(item.getRanonymous())) {
					tag = "回复<font color=\"#576b95\">" + item.getRfloor()
							+ "楼:</font>";
				} else {
					tag = "回复<font color=\"#576b95\">" + item.getRfloor()
							+ "楼@" + StringUtils.replaceHtml(nickName)
							+ " : </font>";
				}
			}
			Date currentDate = DateUtils.toDate(System.currentTimeMillis());
			if (DateUtils.toDateString(currentDate).equals(
					DateUtils.toDateString(item.getPubTime()))) {
				holder.publishTime.setText(DateUtils.toDateString(
						item.getPubTime(), "yyyy-MM-dd HH:mm:ss"));
			} else {
				holder.publishTime.setText(DateUtils.toDateString(
						item.getPubTime(), "yyyy-MM-dd HH:mm:ss"));
			}
			holder.commentFloor.setText(item.getFloor() + " 楼");
			holder.imageContent.removeAllViews();
			for (final ForumContentBean content : item.getContents()) {
				if (content.getContentType() == ForumContentType.TEXT) {
					// With a reply prefix, the escaped content is parsed as HTML together with the tag.
					// Without one, it is set as plain text with clickable links.
					if (tag != null) {
						holder.txtContent.setText(Html.fromHtml(tag
								+ StringUtils.replaceHtml(content.getContent())));
					} else {
						if (StringUtils.isEmpty(content.getContent())) {
							holder.txtContent.setVisibility(View.GONE);
						} else {
							holder.txtContent.setVisibility(View.VISIBLE);
						}
						holder.txtContent.setText(content.getContent());
						holder.txtContent
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					}
					// Hiding the container here is only provisional: its visibility is reset after
					// the loop from the number of thumbnails actually added.
					holder.imageContent.setVisibility(View.GONE);
				} else if (content.getContentType() == ForumContentType.IMAGE) {
					holder.imageContent.setVisibility(View.VISIBLE);
					RecyclingImageView icon = new RecyclingImageView(this);
					icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IconWidth, IconWidth);
					lp.rightMargin = padding;
					holder.imageContent.addView(icon, lp);
					icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							previewImage(content.getContent(), list);
						}
					});
					String url =ImageUtils.getURLBySizeIconKey(
							NumberUtils.toInt(content.getContent()), IconWidth,
							IconWidth);
					
					// Each thumbnail is tagged with its own URL. Unlike the post thumbnails, no
					// crop option is passed for it.
					icon.setTag(url);
					mDownloader.downloadBitmap(url,
							icon, R.drawable.ic_def_image_bg);
				}
			}
			holder.imageContent
					.setVisibility(holder.imageContent.getChildCount() > 0 ? View.VISIBLE
							: View.GONE);
			updateReviewPriase(item, holder.praiseLayout, holder.praiseIcon,
					holder.praiseTv, holder.replayLayout);
			forumCommentLayout.addView(view);
		}
		view = getLastLeaveComment();
		// A next page is loaded when the bottom of the content is reached. For example, with
		// content 2000 high, a viewport of 800 and scrollY 1200, 2000 <= 2000 triggers the load.
		// The scrollY > 0 check stops a short, unscrolled list from triggering. Returning false
		// lets the ScrollView keep handling the gesture.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 滑到底部且空闲时加载下一页
					if (v.getScrollY() > 0
							&& scrollView.getChildAt(0).getMeasuredHeight() <= v
									.getHeight() + v.getScrollY()
							&& mStatus != 1) {
						// Loads the next page only while pages remain. mPageIndex is not advanced
						// before the request; the response later sets it to the server's value.
						if (mPageIndex < mPageCount) {
							view.setVisibility(View.VISIBLE);
							loadReplayData(mPageIndex + 1);
						}
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Returns the loading view inside the last reply row, or null when the list is empty. Callers
	 * check for null before using it.
	 */
	private View getLastLeaveComment() {
		int count = forumCommentLayout.getChildCount();
		if (count > 0) {
			return forumCommentLayout.getChildAt(count - 1).findViewById(R.id.loading);
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.item_comment_icon:
			// The cast relies on the icon's tag holding the user object set when its name and icon
			// were bound.
			VelremexUser user = (VelremexUser) v.getTag();
			// The icon's tag is always a VelremexUser here (set at 215 and 440). Tapping your own
			// icon opens nothing.
			if (user.getNumberid() != mAccount) {
				intent.putExtra("_key_friendly_account",
						user.getNumberid());
				intent.putExtra(
						"_key_friendly_from",
						3);
				intent.setClass(this, FriendlyInfoActivity.class);
				startActivityWithAnim(intent);
			}
			break;
		case R.id.bnt_add_commment:
			// The -1 values and the null name mark a comment on the post itself rather than a
			// reply to a floor.
			gotoComment(-1, -1, true, null);
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			AppShareUtil.shareTravelNewBean(ForumDetailActivity.this, mNewBean,
					mHandler);
			break;
		case R.id.praise_layout:
			if (IMProxyImpl.checkLogin(ForumDetailActivity.this, true)) {
				String account = IMProxyImpl.getLoginAccount();
				// A post marked as already praised only shows a toast; otherwise the praise
				// request's result arrives as MSG_TRAVEL_NEW_PRIASE_SUCCEED or FAILED.
				if (mNewBean.getCanPraises().equals("Y")) {
					mHandler.showToastText("你已经赞过");
				} else {
					mHandler.showProgressDialog(false);
					ForumComponent.defaultComponent().praiseTravelNewBy(
							mNewBean, account, true, mHandler);
				}
			}
			break;
		case R.id.share_layout:
			AppShareUtil.shareTravelNewBean(ForumDetailActivity.this, mNewBean,
					mHandler);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the share panel is showing, Back only dismisses it; because super is skipped, the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSharView != null
				&& mSharView.isShowing()) {
			if (mSharView != null) {
				mSharView.dismiss();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected AppHandler getAppHandler() {
		// Every ForumComponent request started here reports back through this handler on the main
		// thread, so the shared paging fields are changed in one place.
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message message) {
				switch (message.what) {
				case IMessageDefine.MSG_CONVOKE_QUERY_FAILED:
					showToastText("留言查询失败!");
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					// Clearing mStatus lets a later scroll retry. Clearing mFlag means the retried
					// page is appended.
					mFlag = 0;
					mStatus = 0;
					break;
				case IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED:
					PageInfo<ForumBean> dataComment = (PageInfo<ForumBean>) message.obj;
					// The page counters are taken from the server, so the next scroll request asks
					// for the page after the one just received.
					mPageIndex = dataComment.getPageIndex();
					mPageCount = dataComment.getPageCount();
					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}
					if (mFlag == 1) {
						list.clear();
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					// New replies are appended, or replace the list when mFlag was 1, and then
					// every row is rebuilt.
					list.addAll(dataComment.getDatas());
					refreshCommentView();
					mFlag = 0;
					mStatus = 0;
					break;
				case IMessageDefine.MSG_TRAVEL_NEW_QUERY_SUCCEED:
					TravelNewBean info = (TravelNewBean) message.obj;
					// The fresh post replaces mNewBean, so later praise, share and comment actions
					// use the server's latest data.
					mNewBean = info;
					mNewBean.setDataLoaded(true);
					setForumLayout(info);
					break;
				case IMessageDefine.MSG_TRAVEL_NEW_PRIASE_FAILED:
				case IMessageDefine.MSG_FORUM_PRIASE_FAILED:
					showToastText("点赞失败");
					break;
				case IMessageDefine.MSG_TRAVEL_NEW_PRIASE_SUCCEED:
					updatePriase();
					break;
				case IMessageDefine.MSG_FORUM_PRIASE_SUCCEED:
					// Only the views of the most recently tapped reply are updated. If two praises
					// are pending, both results update that same row.
					ForumBean bean = (ForumBean) message.obj;
					if (replayTv != null) {
						replayTv.setText(String.valueOf(bean.getPraiseCount()));
					}
					if (replayIcon != null) {
						if (bean.getCanPraises().equals("Y")) {
							replayIcon.setImageDrawable(prePriase);
						} else {
							replayIcon.setImageDrawable(defPriase);
						}
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a comment is posted, both the post and reply page 1 are reloaded. mFlag = 1
		// replaces the list, and fromComment scrolls the rebuilt list to the top.
		if (requestCode ==RESULT_CODE_COMMENT) {
			if (resultCode == RESULT_OK) {
				mFlag = 1;
				fromComment=true;
				ForumComponent.defaultComponent()
						.queryTravelNewById(mNewBean.getId(),
								IMProxyImpl.getLoginAccount(), mHandler);
				loadReplayData(1);
			}
		}
	}
}
