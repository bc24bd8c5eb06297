/*
 * Shows one journey's details and its comment thread, and lets the viewer act on the journey
 * according to their role in its group. The journey detail query reports back through the handler
 * from getAppHandler; its success message stores the result in mJourney and runs loadJourneyData,
 * which fills the header and hands off to loadRoleView. loadRoleView uses the role value to pick
 * the edit/apply button, the bottom bar and the entries of the top-right popup menu. A tab strip
 * switches the shared view container between the description layout and the comment layout,
 * sliding an indicator image. A broadcast receiver and onActivityResult re-run the detail query or
 * update counts when photos, login state, membership, schedules or comments change elsewhere.
 */
package com.velremex.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.AppShareUtil;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.ui.chat.GroupChatActivity;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.android.ui.my.GroupMembersActivity;
import com.velremex.android.ui.receiver.PushReceiver;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.ContainerScrollView;
import com.velremex.android.view.DialogDelete;
import com.velremex.android.view.JourneyBaseInfLayout;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.PhotoWallLayout;
import com.velremex.android.view.ReplayLinearlayout;
import com.velremex.android.view.ReplyListView;
import com.velremex.android.view.SingleSelectDialog;
import com.velremex.android.view.WindowShareView;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexUser;
import com.velremex.component.GroupComponent;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * Role value 1 gets edit rights and a dissolve entry, 2 or 3 get a quit entry, and any other value
 * is handled as a visitor who may apply to join.
 */
@InjectLayout(layout = R.layout.ac_journey_detail_layout2)
public final class JourneyDetailActivity extends AppScheduleItemEditActivity {

	/**
	 * Boolean intent extra; when true, a successful detail load also joins the journey's IM group.
	 */
	public static final String KEY_INIT_JOURNEY_GROUP = "_key_init_journey_group";

	@InjectView(id = R.id.top_bar)
	private RelativeLayout mTopBar;
	@InjectView(id = R.id.scroll_view)
	private ContainerScrollView scrollView;
	@InjectView(id = R.id.view_container)
	private FrameLayout mViewContainer;

	@InjectView(id = R.id.journey_creator_icon)
	private CirclePhotos creatorIcon;
	@InjectView(id = R.id.journey_subject)
	private TextView subjectTxt;
	@InjectView(id = R.id.creator_icon_layout, onClick = "this")
	private FrameLayout creatorIconLayout;
	@InjectView(id = R.id.journey_creator_name)
	private TextView creatorName;
	@InjectView(id = R.id.journey_theme_name)
	private TextView themeTxt;
	@InjectView(id = R.id.journey_gooff_date)
	private TextView gooffTxt;
	@InjectView(id = R.id.journey_days)
	private TextView daysTxt;
	@InjectView(id = R.id.bnt_edit_journey)
	private TextView bntEditJourney;

	// 行程简介 行程相册
	@InjectView(id = R.id.view_photos_layout)
	private PhotoWallLayout mPhotoLayout;

	// 行程论坛
	@InjectView(id = R.id.bottom_goto_comment)
	private LinearLayout bottomCommentLayout;

	// 底部布局
	@InjectView(id = R.id.bottom_layout)
	private FrameLayout bottomLayout;
	@InjectView(id = R.id.bottom_detail)
	private LinearLayout bottomDetailLayout;
	@InjectView(id = R.id.bottom_left_layout, onClick = "this", parent = "bottomDetailLayout")
	private RelativeLayout bottomLeftLayout;
	@InjectView(id = R.id.bottom_right_layout, onClick = "this", parent = "bottomDetailLayout")
	private RelativeLayout bottomRightLayout;
	@InjectView(id = R.id.bottom_right_txt , parent = "bottomRightLayout")
	private TextView joinHinTextView;

	// 页头pager
	@InjectView(id = R.id.child_title_left_txt)
	private TextView leftTxt;
	@InjectView(id = R.id.child_title_img)
	private ImageView img;
	@InjectView(id = R.id.child_title_right_layout)
	private RelativeLayout rightLayout;
	@InjectView(id = R.id.child_title_right_number)
	private TextView rightHintTxt;
	@InjectView(id = R.id.child_title_right_hint)
	private ImageView rightImgHint;

	static final int SWITCH_PAGER_JOURNEY_DES = 0; // 简介
	static final int SWITCH_PAGER_JOURNEY_COMMENTS = 1; // 论坛

	/**
	 * Both child layouts are created once in initView and swapped in and out of mViewContainer, so
	 * they keep their state across tab switches.
	 */
	private JourneyBaseInfLayout journeyBaseInfo;
	private ReplayLinearlayout mCommentLayout;

	private Journey mJourney;
	private int sreenW;
	/**
	 * Tab currently shown; it picks the start offset of the indicator slide and whether onResume
	 * re-shows the comment bottom bar.
	 */
	private int currIndex = SWITCH_PAGER_JOURNEY_DES;
	private int journeyType;
	/**
	 * Set by loadRoleView to true only for visitors, so returning to the description tab keeps the
	 * apply bar for them and hides it for members.
	 */
	private boolean showBottomLayout = false;
	/**
	 * Set when a comment was just posted so the following onResume skips mCommentLayout.onResume,
	 * since switchCommentView already reloaded it.
	 */
	private boolean fromComment = false;
	private boolean myJourney;
	/**
	 * Local copy of the reply count, incremented after each posted comment so the tab label
	 * updates without a new query.
	 */
	private int replyCount;
	private boolean mJoinGroup;

	private PopupWindow menuActionPop;
	/**
	 * Shared by resetMenu, loadRoleView and MenuAdapter; the adapter reads it live, so whoever
	 * changes it decides what the next shown menu lists.
	 */
	private List<MenuAction> MenuActionList = new ArrayList<JourneyDetailActivity.MenuAction>();
	private BroadcastReceiver receiver;

	/**
	 * Reads the launch flags, builds the views and a visitor-level menu, wires the edit button and
	 * receiver, then starts the detail query if a journey was handed over.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
        enableLeftButton();
        setTitleText("行程详情");
        enableRightButtonImage(R.drawable.bnt_top_more_selector);
        

		mJoinGroup = findBoolean(KEY_INIT_JOURNEY_GROUP);
		myJourney = findBoolean("_my_journey");
		initView();
		resetMenu();

		// One button with three roles: edit for the creator, nothing for managers, and
		// login-or-apply for everyone else.
		bntEditJourney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mJourney != null) {
					Intent intent = new Intent();
					if (mJourney.getRoleValue() == 1) { // 点击编辑
						intent.setClass(JourneyDetailActivity.this,
								JourneyEditActivity.class);
						intent.putExtra("_key_journey_object", mJourney);
						// REQUEST_CODE_MODIFY_JOURNEY is matched in onActivityResult, which reloads
						// the detail only on RESULT_OK.
						startActivityForResult(intent, REQUEST_CODE_MODIFY_JOURNEY);
					} else if (mJourney.getRoleValue() == 2
							|| mJourney.getRoleValue() == 3) { // 点击群主(管理员)
						return;
					} else { // 游客
						// A negative account id counts as not logged in, so the user is sent to
						// login before any join request can be made.
						if (IMProxyImpl.getAccount() < 0) { // 未登陆
							intent.setClass(JourneyDetailActivity.this,
									LoginActivity.class);
							startActivityWithAnim(intent);
						} else {
							GroupComponent.defaultComponent()
									.applyJoin(mJourney.getGroupId(), mHandler);
						}
					}
				}
			}
		});

		// Keeps the page in sync with changes made in other screens; each branch either re-queries
		// the detail, closes the page or edits the schedule list.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				int type = -1;
				// Type 2 is the value the photo wall editor is launched with from this page, so
				// only edits of this journey's wall trigger a reload.
				if (action.equals("action_refresh_pthos_wall")) {
					if (intent != null) {
						type = intent.getIntExtra("_key_photos_type", -1);
					}
					if (type == 2) {
						JourneyComponent.defaultComponent().queryJourneyDetail(
								mJourney, myJourney, mHandler);
					}
				} else if (action.equals("action_login_success")) {
					// Drops the role back to -1 before re-querying so menu and button show visitor
					// state until the new role arrives.
					resetMenu();
					JourneyComponent.defaultComponent().queryJourneyDetail(
							journey, myJourney, mHandler);
				} else if (action.equals("action_member_reject_change")) { // 自己被移出队伍
					// Only events for this journey's group count; operate 1 closes the page, other
					// values just refresh membership via a new query.
					int gid = intent.getIntExtra("groupid", -1);
					int op = intent.getIntExtra("operate", -1);
					if (journey.getGroupId() == gid) {
						resetMenu();
						if (op == 1) {
							finishWithAnim();
						} else {
							JourneyComponent.defaultComponent()
									.queryJourneyDetail(journey, myJourney,
											mHandler);
						}
					}
				} else if (action.equals("action_journey_schedule_remove")) {
					// Removes the schedule by id from the description layout without reloading the
					// whole journey.
					int schid = intent.getIntExtra("_schedule_id", -1);
					journeyBaseInfo.removeSchedule(schid);
				}

			}
		};
		// Each action handled in onReceive must be added here too, or its branch is never reached.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_pthos_wall");
		filter.addAction("action_login_success");
		filter.addAction("action_member_reject_change");
		filter.addAction("action_journey_schedule_remove");
		VelremexUtils.registerAppReceiver(JourneyDetailActivity.this, receiver, filter);

		AppActivityManager.clearAllStack();

		if (journey != null) {
			JourneyComponent.defaultComponent().queryJourneyDetail(journey,
					myJourney, mHandler);
			MessageDao.defaultDao().markDynamicMessage(journey.getId());
		}
	}

	/**
	 * Restores the four base menu entries and clears the stored role to -1, which
	 * menuActionDispose treats as a visitor: only sharing works until loadRoleView rebuilds the
	 * list.
	 */
	private void resetMenu() {
		MenuActionList.clear();
		if (mJourney != null) {
			mJourney.setRoleValue(-1);
		}
		MenuActionList.add(new MenuAction("行程分享",
				R.drawable.ic_menu_share, WindowShareView.class));
		MenuActionList.add(new MenuAction("邀请队员",
				R.drawable.ic_menu_invite_2, InviteActivity.class));
		MenuActionList.add(new MenuAction("行程聊天",
				R.drawable.ic_menu_chat_2, GroupChatActivity.class));
		MenuActionList.add(new MenuAction("成员列表",
				R.drawable.ic_menu_team_2, GroupMembersActivity.class));
	}

	/**
	 * sreenW must be set before loadViewPager, because the tab listeners compute their slide
	 * offsets from it when they are constructed.
	 */
	private void initView() {
		sreenW = mDisplayMetrics.widthPixels;
		journeyBaseInfo = new JourneyBaseInfLayout(this);

		mCommentLayout = new ReplayLinearlayout(this);
		mCommentLayout.setRightHint(rightHintTxt);

		// Any touch on the scroll view closes the popup menu, and reaching the bottom pulls the
		// next page of comments.
		scrollView.setIOnTouchEvent(new ContainerScrollView.IOnTouchEvent() {
			@Override
			public void onTouchEvent(MotionEvent ev) {
				JourneyDetailActivity.this.closeMenu();
			}

			@Override
			public void onScrollBottom() {
				mCommentLayout.loadNextPage();
			}
		});
		// Returns false so the scroll view still receives and handles the touch after the menu is
		// closed.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeMenu();
				return false;
			}
		});

		loadViewPager();

	}

	/**
	 * The indicator is half the screen minus 40 pixels wide with a 20 pixel left margin; on a 1080
	 * pixel screen that is 500 pixels starting at 20, centred under the left tab.
	 */
	private void loadViewPager() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(sreenW >> 1) - 40, onePixel);
		lp.leftMargin = 20;
		img.setLayoutParams(lp);

		// Starts with a zero count and the description tab; real values arrive once the detail
		// query succeeds.
		nofityCommentNumber(0);
		switchView(0);

		leftTxt.setOnClickListener(new SwitchPagerListener(SWITCH_PAGER_JOURNEY_DES));
		rightLayout.setOnClickListener(new SwitchPagerListener(SWITCH_PAGER_JOURNEY_COMMENTS));

	}

	/**
	 * Always shows the count text and hides the image hint; 5 becomes "  (5)", while zero or any
	 * negative number shows "  (0)".
	 */
	public void nofityCommentNumber(int number) {
		rightImgHint.setVisibility(View.INVISIBLE);
		if (number > 0) {
			rightHintTxt.setVisibility(View.VISIBLE);
			rightHintTxt.setText("  (" + number + ")");
		} else {
			rightHintTxt.setVisibility(View.VISIBLE);
			rightHintTxt.setText("  (0)");
		}
	}

	/**
	 * Replaces the container content; the comment layout also gets onResume so its list refreshes
	 * each time its tab is shown.
	 */
	private void switchView(int id) {
		mViewContainer.removeAllViews();
		if (id == SWITCH_PAGER_JOURNEY_DES) {
			mViewContainer.addView(journeyBaseInfo);
		}

		else if (id == SWITCH_PAGER_JOURNEY_COMMENTS) {
			mViewContainer.addView(mCommentLayout);
			mCommentLayout.onResume();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_right:
			// The popup is built lazily and reused; loadRoleView sets it back to null so the next
			// tap builds a fresh one for the new role.
			if (menuActionPop == null) {
				ListView list = new ListView(this);
				list.setAdapter(new MenuAdapter());
				list.setDivider(null);
				menuActionPop = new PopupWindow(list,
						mDisplayMetrics.widthPixels >> 1,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				menuActionPop.setOutsideTouchable(true);
				menuActionPop.setContentView(list);
			}
			if (!menuActionPop.isShowing()) {
				// Subtraction binds tighter than the shift, so the offset is half the height
				// difference: a 120 pixel bar and an 80 pixel button give (120-80)>>1 = 20.
				menuActionPop
						.showAsDropDown(v, 0, mTopBar.getHeight()-v.getHeight() >> 1);
			} else {
				closeMenu();
			}
			break;
		// Request code 101 is what onActivityResult treats as a returning comment editor.
		case R.id.bottom_left_layout:
			Intent intent = new Intent();
			intent.setClass(this, CommentAddActivity.class);
			intent.putExtra("_key_pid", mJourney.getId());
			startActivityWithAnim(intent, 101);
			break;
		case R.id.bottom_right_layout:
			// Same login-or-apply path as the visitor branch of the edit button.
			if (IMProxyImpl.getAccount() < 0) {
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityWithAnim(intent);
			} else {
				GroupComponent.defaultComponent().applyJoin(
						mJourney.getGroupId(), mHandler);
			}
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		// Opens the author's profile, with from flag 1, only when an author is set and it is not
		// the logged-in account.
		case R.id.creator_icon_layout:
			if (mJourney != null) {
				VelremexUser user = mJourney.getAuthorInfo();
				int accountId = IMProxyImpl.getAccount();
				if (user != null && accountId != user.getNumberid()) {
					intent = new Intent();
					intent.setClass(this, FriendlyInfoActivity.class);
					intent.putExtra("_key_friendly_account",
							user.getNumberid());
					intent.putExtra("_key_friendly_from", 1);
					startActivityWithAnim(intent);
				} else if (user != null) {
					user.getNumberid();
				}
			}
			break;
		}

	}

	private void closeMenu() {
		if (menuActionPop != null) {
			menuActionPop.dismiss();
		}
	}

	/**
	 * Back closes the share view when it is showing, and the page stays open because the
	 * superclass is not called in that case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSharView != null
				&& mSharView.isShowing()) {
			mSharView.dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeMenu();
	}

	/**
	 * Fills the header, role views and comment layout from mJourney; it returns early on null
	 * because it only runs after a detail result.
	 */
	private void loadJourneyData() {
		if (mJourney == null) {
			return;
		}
		closeMenu();
		subjectTxt.setText(mJourney.getSubject());
		VelremexUser user = mJourney.getAuthorInfo();
		if (user != null) {
			creatorName
					.setText(user.getNickname() != null ? user.getNickname()
							: String.valueOf(user.getUsername()));
			mDownloader.downloadBitmap(user.getIcon(), creatorIcon,
					R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
		} else {
			creatorName.setText(String.valueOf(mJourney.getAuthor()));
		}
		loadRoleView(mJourney.getFromType());
		// Joins category names with commas; a category with id 0 is renamed to the fixed fallback
		// label first, so ids 3 ("Hiking") and 0 give "Hiking,<fallback>".
		StringBuilder classifyNames = new StringBuilder();
		JourneyParam.Classify clas;
		for (int index = 0; index < mJourney.getClassifys().size(); index++) {
			clas = mJourney.getClassifys().get(index);
			if (index > 0) {
				classifyNames.append(",");
			}
			if (clas.getId() == 0) {
				clas.setName("其他");
			}
			classifyNames.append(clas.getName());
		}

		themeTxt.setText(classifyNames.toString());
		gooffTxt.setText(DateUtils.toDateString(mJourney.getGooff(),
				"yyyy-MM-dd"));
		daysTxt.setText(String.valueOf(mJourney.getDay()) + "天");
		nofityCommentNumber(mJourney.getReplies());
		replyCount = mJourney.getReplies();
		journeyBaseInfo.setJourney(mJourney);
		// Points the comment list at this journey; both reply callbacks open the comment editor
		// with request code 101, one with the target reply id and name, one without.
		mCommentLayout.setReplyId(mJourney.getId(), true,
				new ReplyListView.ReplayCallback() {

					@Override
					public void callback(int rid, String rname) {
						Intent intent = new Intent();
						intent.setClass(JourneyDetailActivity.this,
								CommentAddActivity.class);
						intent.putExtra("_key_pid", mJourney.getId());
						intent.putExtra("_key_rid", rid);
						intent.putExtra("_key_rname", rname);
						startActivityWithAnim(intent, 101);
					}

					@Override
					public void addReplay() {
						Intent intent = new Intent();
						intent.setClass(JourneyDetailActivity.this,
								CommentAddActivity.class);
						intent.putExtra("_key_pid", mJourney.getId());
						startActivityWithAnim(intent, 101);
					}
				}, 2);
		bottomCommentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JourneyDetailActivity.this,
						CommentAddActivity.class);
				intent.putExtra("_key_pid", mJourney.getId());
				startActivityWithAnim(intent, 101);
			}
		});
		// Reload runs after setReplyId so the list is fetched for this journey's id.
		mCommentLayout.onReload();

		// A negative source type means the detail carries no usable role, so the role is fetched
		// separately and roleHandler redraws the role views.
		if (mJourney.getFromType() < 0) {
			roleHandler.showProgressDialog(false);
			JourneyComponent.defaultComponent().queryJourneyRole(
					mJourney.getId(), roleHandler);
		}
	}

	/**
	 * dataFrom is the journey's source type, or 1 when called from roleHandler so that the
	 * visibility check passes once the role is known.
	 */
	private void loadRoleView(int dataFrom) {
		int role = mJourney.getRoleValue();
		// The button is shown for the user's own journeys, or when journeyType is not 2 and the
		// source type is not negative; otherwise it stays hidden.
		if ((journeyType != 2 && dataFrom >= 0) || myJourney) {
			if (role == 1) {
				bntEditJourney.setBackgroundResource(R.drawable.bnt_edit_journey_selector);
				bntEditJourney.setVisibility(View.VISIBLE);
			} else if (role == 2 || role == 3) {
				bntEditJourney.setVisibility(View.INVISIBLE);
			} else {
				bntEditJourney.setVisibility(View.VISIBLE);
				// An apply status of "0" gets the same background that a successful apply sets in
				// the handler; other statuses show the apply background.
				if ("0".equals(mJourney.getApplyStatus())) {
					bntEditJourney.setBackgroundResource(R.drawable.bnt_bmz_selector);
				} else {
					bntEditJourney.setBackgroundResource(R.drawable.bnt_baoming_selector);
				}
			}

		} else {
			bntEditJourney.setVisibility(View.INVISIBLE);
		}
		// Only the creator can manage the photo wall; others get true back from a tap and no
		// dialog.
		final boolean creater = mJourney.getRoleValue() == 1 ? true : false;
		mPhotoLayout.loadPhotos(mJourney.getPhotos(), new PhotoWallLayout.IPhotoWallOnclick() {

			@Override
			public boolean onClick(final int index) {
				// Option 0 previews the tapped photo; option 1 opens the wall editor with the
				// current file ids.
				if (creater) {
					SingleSelectDialog dialogSelectImg = new SingleSelectDialog(
							JourneyDetailActivity.this,
							getString(R.string.change_bg), new String[] {
									"查看大图", "编辑背景墙" },
							new OnMyItemClickListener() {

								@Override
								public void onMyItemClick(int id) {
									if (id == 0) {
										mPhotoLayout.previewPhotos(index);
									} else if (id == 1) {
										// File ids are passed as strings, while the full photo
										// list goes through MemoryUtil under a fixed key for the
										// editor to pick up.
										ArrayList<String> list = new ArrayList<String>();
										for (ImageBean item : mJourney
												.getPhotos()) {
											list.add(String.valueOf(item.getFileId()));
										}
										MemoryUtil.putObject(
												"_key_photos_input_obj",
												mJourney.getPhotos());
										Intent intent = new Intent();
										intent.setClass(
												JourneyDetailActivity.this,
												PhotoWallEditActivity.class);
										intent.putStringArrayListExtra(
												"_key_photos_input", list);
										intent.putExtra(
												"_key_photos_type",
												2);
										intent.putExtra("_key_upload_id",
												mJourney.getId());
										AppActivityManager.startActivityWithAnim(JourneyDetailActivity.this, intent);
									}
								}
							});
					dialogSelectImg.show();
				} else {
					return true;
				}
				return false;
			}

			@Override
			public void onEmptyClick() {
				if (creater) {
					// With no photos the editor starts from an empty id list, but the photo object
					// is still stored under the same key.
					ArrayList<String> list = new ArrayList<String>();
					MemoryUtil.putObject("_key_photos_input_obj",
							mJourney.getPhotos());
					Intent intent = new Intent();
					intent.setClass(JourneyDetailActivity.this,
							PhotoWallEditActivity.class);
					intent.putStringArrayListExtra("_key_photos_input", list);
					intent.putExtra("_key_photos_type",
							2);
					intent.putExtra("_key_upload_id", mJourney.getId());
					AppActivityManager.startActivityWithAnim(JourneyDetailActivity.this, intent);
				}
			}
		});

		// Dismissing and dropping the popup forces onClick to rebuild it against the menu list
		// about to be rewritten below.
		if (menuActionPop != null) {
			menuActionPop.dismiss();
			menuActionPop = null;
		}

		// Integer.class and Long.class are marker values, not screens: menuActionDispose reads
		// them as dissolve and quit.
		if (role == 1) { // 创建者
			showBottomLayout = false;
			bottomLayout.setVisibility(View.GONE);
			MenuActionList.clear();
			MenuActionList.add(new MenuAction("行程分享", R.drawable.ic_menu_share,
					WindowShareView.class));
			MenuActionList.add(new MenuAction("邀请队员", R.drawable.ic_menu_invite,
					InviteActivity.class));
			MenuActionList.add(new MenuAction("行程聊天", R.drawable.ic_menu_chat,
					GroupChatActivity.class));
			MenuActionList.add(new MenuAction("成员列表", R.drawable.ic_menu_team,
					GroupMembersActivity.class));
			MenuActionList.add(new MenuAction("解散行程",
					R.drawable.ic_journey_remove, Integer.class));
		} else if (role == 2 || role == 3) { // 管理员
			bottomLayout.setVisibility(View.GONE);
			MenuActionList.clear();
			MenuActionList.add(new MenuAction("行程分享", R.drawable.ic_menu_share,
					WindowShareView.class));
			MenuActionList.add(new MenuAction("邀请队员", R.drawable.ic_menu_invite,
					InviteActivity.class));
			MenuActionList.add(new MenuAction("行程聊天", R.drawable.ic_menu_chat,
					GroupChatActivity.class));
			MenuActionList.add(new MenuAction("成员列表", R.drawable.ic_menu_team,
					GroupMembersActivity.class));
			showBottomLayout = false;
			MenuActionList.add(new MenuAction("退出行程",
					R.drawable.ic_journey_quit, Long.class));
		} else {
			// Visitors keep the menu from resetMenu and see the apply bar, with the comment entry
			// hidden until the comment tab is chosen.
			bottomLayout.setVisibility(View.VISIBLE);
			bottomCommentLayout.setVisibility(View.GONE);
			showBottomLayout = true;
		}
	}

	/**
	 * Handles detail, apply, dissolve and quit results; each result is routed by msg.what.
	 */
	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(JourneyDetailActivity.this) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_JOURNEY_DETAIL_QUERY_SUCCEED:
					mJourney = (Journey) msg.obj;
					mJourney.setDataLoaded(true);
					// The IM group is joined only when the page was launched with
					// KEY_INIT_JOURNEY_GROUP set, and before the views are filled.
					if (mJoinGroup) {
						IMProxyImpl.defaultComponent().joinGroup(
								mJourney.getGroupId());
					}
					loadJourneyData();
					break;
				case IMessageDefine.MSG_JOURNEY_DETAIL_QUERY_FAILED:
					showShortToast("行程查询失败");
					break;
				case IMessageDefine.MSG_APPLY_JOIN_GROUP_SUCCEED: // 申请加入成功
					showShortToast("申请已经发出");
					bntEditJourney.setBackgroundResource(R.drawable.bnt_bmz_selector);
					break;
				case IMessageDefine.MSG_APPLY_JOIN_GROUP_FAILED: // 申请失败
					ResultObject obj = (ResultObject) msg.obj;
					// Result code 40962 gets its own "journey full" toast; any other failure code
					// gets the generic one.
					if (obj.getCode() == 40962) {
						showToastText("行程名额已满");
					} else {
						showShortToast("申请发出失败");
					}

					break;
				case IMessageDefine.MSG_DISSOLVE_GROUP_FAILED:
				case IMessageDefine.MSG_QUIT_GROUP_FAILED:
					showShortToast("处理失败");
					break;
				case IMessageDefine.MSG_DISSOLVE_GROUP_SUCCEED:
				case IMessageDefine.MSG_QUIT_GROUP_SUCCEED:
					// Sends the membership-change action with operate 1, the value the receiver in
					// onCreate treats as a reason to close, then removes the group's chat session
					// and closes this page.
					Intent intent = new Intent("action_member_reject_change");
					intent.putExtra("groupid", journey.getGroupId());
					intent.putExtra("operate", 1);
					sendBroadcast(intent);
					MessageDao.defaultDao().removeSession(journey.getGroupId());
					showShortToast("处理成功");
					finishWithAnim();
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	/**
	 * Edits re-query the detail only on RESULT_OK; a posted comment bumps the local count and
	 * jumps to the comment tab.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_MODIFY_JOURNEY) {
			if (resultCode == RESULT_OK) {
				JourneyComponent.defaultComponent().queryJourneyDetail(
						mJourney, myJourney, mHandler);
			}
		}

		else if (requestCode == 101) { // 回复归来
			// Pre-increment means the shown and stored counts both include the new comment, e.g. 4
			// becomes 5 in both the label and the journey.
			if (resultCode == RESULT_OK) {
				nofityCommentNumber(++replyCount);
				journey.setReplies(replyCount);
				bottomLayout.setVisibility(View.VISIBLE);
				bottomCommentLayout.setVisibility(View.VISIBLE);
				switchCommentView(SWITCH_PAGER_JOURNEY_COMMENTS);
			}
		}
	}

	/**
	 * Forces the comment view in with a reload and scroll to top, whatever tab was showing; the
	 * argument only becomes the new currIndex.
	 */
	private void switchCommentView(int index) {
		// Set before onResume runs, since onActivityResult is called ahead of it, so that onResume
		// skips a second comment refresh.
		fromComment = true;
		mViewContainer.removeAllViews();
		scrollView.scrollTo(0, 0);
		mViewContainer.addView(mCommentLayout);
		mCommentLayout.onReload();
		Animation animation = null;
		// From the description tab the indicator slides from 0 to half the screen; from the
		// comment tab it stays at half, e.g. 540 to 540 on a 1080 pixel screen.
		if (currIndex == SWITCH_PAGER_JOURNEY_DES) {
			animation = new TranslateAnimation(0, sreenW / 2, 0, 0);
		} else if (currIndex == SWITCH_PAGER_JOURNEY_COMMENTS) {
			animation = new TranslateAnimation(sreenW / 2, sreenW / 2, 0, 0);
		}
		currIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		img.startAnimation(animation);
	}

	/**
	 * With loaded data it refreshes the photo wall and comments; without it, a push payload, if
	 * present, is parsed into the journey and queried.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mJourney != null && mJourney.isDataLoaded()) {
			mPhotoLayout.onResume();
			// Skips the comment refresh once right after switchCommentView, then clears the flag
			// so later resumes refresh again.
			if (!fromComment) {
				mCommentLayout.onResume();
			}
			if (currIndex == SWITCH_PAGER_JOURNEY_COMMENTS) {
				bottomLayout.setVisibility(View.VISIBLE);
				bottomCommentLayout.setVisibility(View.VISIBLE);
			}
			fromComment = false;
		} else {
			// Covers a page opened from a push notification, where the journey comes from the push
			// payload rather than from the launch data.
			if (mXGPushResult != null) {
				journey = PushReceiver.parserPushJourney(mXGPushResult);
				if (journey != null) {
					JourneyComponent.defaultComponent().queryJourneyDetail(
							journey, myJourney, mHandler);
					MessageDao.defaultDao().markDynamicMessage(journey.getId());
				}
			}
		}
	}

	/**
	 * Presses and releases outside other handlers close the popup menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			closeMenu();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Slides the indicator and swaps the container when a tab other than the current one is
	 * tapped; tapping the current tab does nothing.
	 */
	class SwitchPagerListener implements View.OnClickListener {

		/**
		 * Computed at construction from sreenW, so listeners must be created after initView sets
		 * it; on a 1080 pixel screen one is 540 and two is 1080.
		 */
		int one = sreenW / 2;
		int two = one * 2;
		int index;

		public SwitchPagerListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Moving to the description tab slides from one to 0; moving to comments slides from 0
			// to one, with fill-after keeping the indicator in place.
			if (index != currIndex) {
				Animation animation = null;
				switch (index) {
				case SWITCH_PAGER_JOURNEY_DES:
					if (currIndex == SWITCH_PAGER_JOURNEY_COMMENTS) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == SWITCH_PAGER_JOURNEY_DES) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					if (showBottomLayout) {
						bottomLayout.setVisibility(View.VISIBLE);
						bottomCommentLayout.setVisibility(View.GONE);
					} else {
						bottomLayout.setVisibility(View.GONE);
					}
					break;
				case SWITCH_PAGER_JOURNEY_COMMENTS:
					if (currIndex == SWITCH_PAGER_JOURNEY_DES) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currIndex == SWITCH_PAGER_JOURNEY_COMMENTS) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					bottomLayout.setVisibility(View.VISIBLE);
					bottomCommentLayout.setVisibility(View.VISIBLE);
					break;
				}
				currIndex = index;
				animation.setFillAfter(true);
				animation.setDuration(300);
				img.startAnimation(animation);
				switchView(index);
			}
		}
	}

	/**
	 * Receives the result of the separate role query started in loadJourneyData; the role arrives
	 * as text and is parsed to an int.
	 */
	private AppHandler roleHandler = new AppHandler(this) {
		@Override
		public void disposeMessage(android.os.Message msg) {
			if (msg.what == IMessageDefine.MSG_JOURNEY_ROLE) {
				int role = NumberUtils.toInt(msg.obj.toString());
				if (mJourney != null) {
					mJourney.setRoleValue(role);
					// Passing 1 as source type lets loadRoleView show the button now that the role
					// is known.
					loadRoleView(1);
				}
			}
		}
	};

	/**
	 * A menu entry: label, icon resource, and the class that menuActionDispose dispatches on.
	 */
	private class MenuAction {
		String name;
		int icon;
		Class<?> activityName;

		public MenuAction(String name, int icon, Class<?> action) {
			this.name = name;
			this.icon = icon;
			this.activityName = action;
		}
	}

	/**
	 * Reads MenuActionList on every call, so the list's current content decides what the popup
	 * shows.
	 */
	private final class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MenuActionList.size();
		}

		@Override
		public MenuAction getItem(int position) {
			return MenuActionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.journey_menu_item, null);
			}

			final MenuAction item = getItem(position);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.menu_icon);
			TextView content = (TextView) convertView
					.findViewById(R.id.menu_content);
			icon.setImageResource(item.icon);
			content.setText(item.name);
			// Each row runs its action, then closes the menu.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menuActionDispose(item);
					closeMenu();
				}
			});
			return convertView;
		}

	}

	/**
	 * Sharing works for any role; every other entry needs role 1, 2 or 3, and visitors get a
	 * prompt to join instead.
	 */
	private void menuActionDispose(MenuAction item) {
		Intent intent = new Intent();
		Class<?> cls = item.activityName;
		if (cls == null || mJourney == null) {
			return;
		}
		// Classes are compared by identity, so each entry's class must be one of the exact classes
		// checked here.
		if (cls == WindowShareView.class) {
			AppShareUtil.shareJourney(this, mJourney, mHandler);
		} else {
			// The role here is whatever loadRoleView or resetMenu last left in mJourney, -1 after
			// resetMenu.
			int role = mJourney.getRoleValue();
			if (role == 1 || role == 2 || role == 3) {
				if (cls == InviteActivity.class) { // 邀请
					intent.setClass(this, cls);
					intent.putExtra("key_is_invite_type", 4);
					intent.putExtra("key_is_invite_groupid",
							mJourney.getGroupId());
					intent.putExtra("key_is_invite_from", "(行程: "
							+ mJourney.getSubject() + ")");
					startActivityWithAnim(intent);
				}

				else if (cls == GroupMembersActivity.class) { // 组成员
					intent.setClass(this, cls);
					intent.putExtra("_key_groupname",
							mJourney.getGroupId());
					AppActivityManager.startActivityWithAnim(this, intent);
				}

				else if (cls == GroupChatActivity.class) {
					// The chat screen gets a group built from the journey's group id, subject and
					// description.
					AppActivityManager.clearAllStack();
					VelremexGroup group = new VelremexGroup();
					group.setGroupname(mJourney.getGroupId());
					group.setNickname(mJourney.getSubject());
					group.setDescription(mJourney.getDescription());
					intent.setClass(this, cls);
					intent.putExtra("_key_chat_from_journey",
							true);
					intent.putExtra("_key_group_object",
							group);
					startActivityWithAnim(intent);
				} else if (cls == Integer.class || cls == Long.class) { // 解散或退出
					exitJourney(cls);
				}
			} else {
				showShortToast("亲~ 赶快加入吧");
			}

		}

	}

	/**
	 * Asks for confirmation, then requests dissolve (1) or quit (2) of the journey's group; the
	 * handler reports the outcome.
	 */
	private void exitJourney(final Class<?> cls) {
		DialogDelete dialog = new DialogDelete(this);
		dialog.setTitle("警告!");
		if (cls == Integer.class) {
			dialog.setContent("确定要解散行程吗?");
		} else if (cls == Long.class) {
			dialog.setContent("确定要退出行程吗?");
		}
		dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {

			@Override
			public void onRemove() {
				// Cancelling does nothing, so the group is changed only when the user confirms.
				if (cls == Integer.class) {
					GroupComponent.defaultComponent().dissolveOrQuitGroup(
							mJourney.getGroupId(), 1,
							mHandler);
				} else if (cls == Long.class) {
					GroupComponent.defaultComponent().dissolveOrQuitGroup(
							mJourney.getGroupId(), 2,
							mHandler);
				}
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}
}
