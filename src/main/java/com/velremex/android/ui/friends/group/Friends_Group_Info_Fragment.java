/*
 * Shows one IM group's details inside a pull-to-refresh layout and adapts its controls to the
 * logged-in user's role: admin, member or outsider. The host passes a group to loadVelremexGroup,
 * which works out the role, fills the text fields, reads the message-receive setting from
 * preferences and builds the member avatar strip. Results of network and IM-service calls come
 * back through mHandler, which re-runs onResume or refreshIcon to redraw. The role flags set by
 * loadMemberRole are shared state: addMenbers, breakGroup and updateBgimg all read them, so
 * loadMemberRole must run before any of these.
 */
package com.velremex.android.ui.friends.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.VelremexGroupComponent;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexService;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Delete;
import com.velremex.android.ui.friends.AbstactFragment;
import com.velremex.android.ui.friends.Friends_Group_Info_Edit_Activity;
import com.velremex.android.ui.friends.Friends_Group_Menbers;
import com.velremex.android.ui.journey.JourneyActivity_Invite;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;
import com.velremex.android.view.PullRefreshLinearLayout;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyClickListener;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexDialogPlayer;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public final class Friends_Group_Info_Fragment extends AbstactFragment implements View.OnClickListener {

	/**
	 * Set only by loadMemberRole once the admin name is known. isRecive mirrors the per-user,
	 * per-group preference flag.
	 */
	private boolean isAdmin, isMember, isRecive;
	private String bgPath;
	private RecyclingImageView bgImage;
	/**
	 * Set by setBgImg so that loadVelremexGroup shows the freshly picked local file at bgPath
	 * instead of downloading the server image.
	 */
	private boolean isChanged;
	private TextView txtName, txtNo, txtHost, txtLevel, txtDes, txtMenbers;
	/**
	 * Holds only the member avatar tiles, each tagged with its VelremexGroupMember. The invite
	 * tile and the more button are never added, which keeps the cast in refreshIcon valid.
	 */
	private List<RecyclingImageView> IconList = new ArrayList<RecyclingImageView>();
	private VelremexGroup mVelremexGroup;
	private List<VelremexGroupMember> mList;
	private LinearLayout hostLayout, menbersLayout, clearLayout, reciveLayout, groupNameLayout;
	private Button btnBreak;
	private ImageView reciveKey;
	private ImageView editImage, reciveLine, clearLine;
	private Button btnRecord;
	private TextView txtPublish;
	/**
	 * Number of member avatars drawn by the last addMenbers call, capped at 4 when the group has
	 * more than 5 members.
	 */
	private int count;
	/**
	 * Starts true and is only ever assigned true, so addMenbers appends the more button on every
	 * call.
	 */
	private boolean moreMenbers = true;
	private RelativeLayout menbersContentLayout;
	private ImageView menbersLine;
	private HorizontalScrollView scrollView;
	/**
	 * Cleared by onDestory so refreshIcon stops starting downloads and user queries.
	 */
	private boolean canRefresh;
	/**
	 * Cached dissolve-group confirmation, built on the first admin tap and reused afterwards.
	 */
	private MyDialog dialog;
	private VelremexUser hoster;
	/**
	 * Login name of the current user, compared with the admin name and used as the prefix of the
	 * receive-setting preference key.
	 */
	private String uname;
	private PullRefreshLinearLayout root;

	public Friends_Group_Info_Fragment(Context context) {
		this(context, null);
	}

	public Friends_Group_Info_Fragment(Context context, AttributeSet attr) {
		// Field initializers, mHandler included, run after super returns and before the rest of
		// this body, so mHandler can be used below.
		super(context, attr);
		mInflater.inflate(R.layout.activity_friends_group_info, this);
		root = (PullRefreshLinearLayout) findViewById(R.id.root_layout);

		isChanged = false;
		uname = IMAuthorizationData.getLoginInfo().getUsername();
		canRefresh = true;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		menbersContentLayout = (RelativeLayout) findViewById(R.id.activity_friends_group_info_menbercount_layout);
		menbersLine = (ImageView) findViewById(R.id.activity_friends_group_info_menbers_line);
		scrollView = (HorizontalScrollView) findViewById(R.id.activity_friends_group_info_menbers_layout);
		bgImage = (RecyclingImageView) findViewById(R.id.activity_friends_group_info_img);
		txtName = (TextView) findViewById(R.id.activity_friends_group_info_name);
		txtNo = (TextView) findViewById(R.id.activity_friends_group_info_no);
		txtHost = (TextView) findViewById(R.id.activity_friends_group_info_host);
		txtLevel = (TextView) findViewById(R.id.activity_friends_group_info_level);
		txtDes = (TextView) findViewById(R.id.activity_friends_group_info_des);
		txtMenbers = (TextView) findViewById(R.id.activity_friends_group_info_menbercount);
		hostLayout = (LinearLayout) findViewById(R.id.activity_friends_group_info_host_layout);
		menbersLayout = (LinearLayout) findViewById(R.id.activity_friends_group_info_menbers);
		clearLayout = (LinearLayout) findViewById(R.id.activity_friends_group_info_clear);
		reciveLayout = (LinearLayout) findViewById(R.id.activity_friends_group_info_recive);
		groupNameLayout = (LinearLayout) findViewById(R.id.activity_friends_group_info_name_layout);
		btnBreak = (Button) findViewById(R.id.activity_friends_group_info_break);
		reciveKey = (ImageView) findViewById(R.id.activity_friends_group_info_recivekey);
		btnRecord = (Button) findViewById(R.id.activity_friends_group_info_record);
		txtPublish = (TextView) findViewById(R.id.activity_friends_group_publish);
		editImage = (ImageView) findViewById(R.id.activity_friends_group_info_edit);
		clearLine = (ImageView) findViewById(R.id.activity_friends_group_info_clear_line);
		reciveLine = (ImageView) findViewById(R.id.activity_friends_group_info_recive_line);
		
		menbersContentLayout.setOnClickListener(this);
		bgImage.setOnClickListener(this);
		hostLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		reciveLayout.setOnClickListener(this);
		btnBreak.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		// Role-dependent sections stay hidden until loadMemberRole knows who the user is.
		menbersContentLayout.setVisibility(View.GONE);
		menbersLine.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		btnBreak.setVisibility(View.INVISIBLE);
		mHandler.showProgressDialog(false);
	}
	
	/**
	 * Pull-to-refresh is only installed for members and admins (see loadVelremexGroup). Without a
	 * loaded group, pulling does nothing.
	 */
	private void enableRefresh() {
		// The reload answer arrives in mHandler as MSG_GROUP_RELOAD_SUCCEED or
		// MSG_GROUP_RELOAD_FAILED, and both cases end the header animation.
		root.setOnHeaderRefreshListener(new PullRefreshLinearLayout.OnHeaderRefreshListener() {
			//刷新
			@Override
			public void onHeaderRefresh() {
				if(mVelremexGroup != null){
					VelremexGroupComponent.defaultCompnent().reloadVelremexGroup(mVelremexGroup, mHandler);
				}
			}
			
		});
	}
	
	/**
	 * Stops the pull-to-refresh header spinning. It is called on both reload success and failure.
	 */
	private void resetAllStatus(){
		root.onHeaderRefreshComplete();
	}

	/**
	 * Dispatches async results from the group, user and IM services. Most cases redraw by calling
	 * onResume, which re-reads members from the local DAO.
	 */
	private VelremexHandler mHandler = new VelremexHandler(mContext) {

		@Override
		public void doMessage(Message msg) {
			switch (msg.what) {
			case IMessageDefine.MSG_GROUP_RELOAD_SUCCEED://查询圈子详情
				resetAllStatus();
				// onResume re-reads the cached member list and group fields after a reload
				// succeeds.
				onResume();
				break;
			case IMessageDefine.MSG_GROUP_RELOAD_FAILED:
				resetAllStatus();
				showText("群信息加载失败");
				break;
			case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED:
				// A member's user data has arrived, so the avatar strip is walked again and any
				// newly known icons are downloaded.
				refreshIcon();
				break;
			case IMessageDefine.MSG_USERINFO_QUERY_SUCCEED:
				// Answer to the queryUserDetail call in loadVelremexGroup, carrying the admin's
				// user record.
				hoster = (VelremexUser) msg.obj;
				txtHost.setText(hoster.getNickname());
				break;
			case IMDefine.IM_MSG_QUERY_GROUP_LIST_SUCCEED:
				// The refreshed member list. onResume then overwrites mList from the DAO before it
				// redraws.
				mList = (ArrayList<VelremexGroupMember>) msg.obj;
				onResume();// 重需加载该界面需要刷新
				break;
			case IMDefine.IM_MSG_DELETE_GROUP_SEND_SUCCEED:
				showText("申请已发送");
				if(mListener != null){
					// Lets the host close the screen once the dissolve or quit request has gone
					// out.
					mListener.onFinish();
				}
				break;
			case IMDefine.IM_MSG_DELETE_GROUP_SEND_FAILED:
				showText("申请发送失败");
				break;
			default:
				break;
			}
		}

	};

	private onGroupInfoAction mListener;

	/**
	 * Callbacks to the host: onPickImg and onCamera come from the admin background picker, and
	 * onFinish comes after a successful dissolve or quit request.
	 */
	public interface onGroupInfoAction {
		public void onCamera();

		public void onPickImg();
		
		public void onFinish();
	}

	/**
	 * updateBgimg calls the picker callbacks without a null check, so a listener must be set
	 * before an admin taps the background.
	 */
	public void setOnGroupInfoAction(onGroupInfoAction mListener) {
		this.mListener = mListener;
	}

	/**
	 * Shows the local file at once and sets isChanged so a later loadVelremexGroup keeps this
	 * image instead of the old server one.
	 */
	public void setBgImg(String bgImg) {
		this.bgPath = bgImg;
		bgImage.setImageBitmap(BitmapFactory.decodeFile(bgImg));
		showText("上传头像成功");
		isChanged = true;
	}

	public void updateBgfailed() {
		showText("背景上传失败");
	}

	/**
	 * Works out the role from the group admin's name. When that name is empty, it asks for group
	 * details and returns without touching the role flags or any views.
	 */
	private void loadMemberRole() {
		String admin = "";
		if (mVelremexGroup != null) {
			admin = JIDUtils.getName(mVelremexGroup.getGroupadmin());
		}
		// An empty admin name means the group is missing or its details are not loaded yet, so no
		// role can be decided.
		if (StringUtils.isEmpty(admin)) {
			VelremexGroupComponent.defaultCompnent().queryGroupDetail(
					mVelremexGroup, mHandler);
		} else {
			// The user is admin only when the admin name, reduced by JIDUtils.getName, equals the
			// login name exactly.
			isAdmin = admin.equals(uname);
			isMember = mVelremexGroup != null ? IMGroupsDao.defaultGroupsDao()
					.checkInGroup(mVelremexGroup.getName(), uname) : false;

			// Admins see every section and get edit listeners on the name, description, member
			// count, host and background.
			if (isAdmin) {
				editImage.setVisibility(View.VISIBLE);
				menbersContentLayout.setVisibility(View.VISIBLE);
				menbersLine.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				btnBreak.setVisibility(View.VISIBLE);
				reciveLine.setVisibility(View.VISIBLE);
				reciveLayout.setVisibility(View.VISIBLE);
				clearLine.setVisibility(View.VISIBLE);
				clearLayout.setVisibility(View.VISIBLE);

				menbersContentLayout.setOnClickListener(this);
				bgImage.setOnClickListener(this);
				hostLayout.setOnClickListener(this);
				clearLayout.setOnClickListener(this);
				reciveLayout.setOnClickListener(this);
				btnBreak.setOnClickListener(this);
				groupNameLayout.setOnClickListener(this);
				txtDes.setOnClickListener(this);

				btnBreak.setText("解散固定群");
				btnBreak.setVisibility(View.VISIBLE);
			} else if (isMember) {
				editImage.setVisibility(View.GONE);
				menbersContentLayout.setVisibility(View.VISIBLE);
				menbersLine.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				reciveLine.setVisibility(View.GONE);
				reciveLayout.setVisibility(View.GONE);
				clearLine.setVisibility(View.GONE);
				clearLayout.setVisibility(View.GONE);
				
				menbersContentLayout.setOnClickListener(null);
				bgImage.setOnClickListener(null);
				hostLayout.setOnClickListener(null);
				clearLayout.setOnClickListener(null);
				reciveLayout.setOnClickListener(null);
				groupNameLayout.setOnClickListener(null);
				txtDes.setOnClickListener(null);

				btnBreak.setOnClickListener(this);
				btnBreak.setText("退出固定群");
				btnBreak.setVisibility(View.VISIBLE);
			} else {
				editImage.setVisibility(View.GONE);
				menbersContentLayout.setVisibility(View.GONE);
				menbersLine.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				btnBreak.setVisibility(View.GONE);
				reciveLine.setVisibility(View.GONE);
				reciveLayout.setVisibility(View.GONE);
				clearLine.setVisibility(View.GONE);
				clearLayout.setVisibility(View.GONE);

				menbersContentLayout.setOnClickListener(null);
				bgImage.setOnClickListener(null);
				hostLayout.setOnClickListener(null);
				clearLayout.setOnClickListener(null);
				reciveLayout.setOnClickListener(null);
				menbersContentLayout.setOnClickListener(null);
				groupNameLayout.setOnClickListener(null);
				txtDes.setOnClickListener(null);

				btnBreak.setOnClickListener(this);
				btnBreak.setText("申请加入");
				btnBreak.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Entry point from the host. It stores the group, decides the role, then fills views whose
	 * content depends on that role.
	 */
	public void loadVelremexGroup(VelremexGroup mGroup) {
		mVelremexGroup = mGroup;
		loadMemberRole();

		if (mVelremexGroup != null) {
			VelremexPreferences pf = VelremexPreferences.getPreferences();
			// Example: user "bob" and group name "1001" give the key "bob-1001", the same key
			// changeRecive writes.
			String key = uname + "-" + mVelremexGroup.getName();
			// Receiving defaults to on. Writing the value back at once makes sure the key exists.
			isRecive = pf.getBoolean(key, true);
			pf.putBoolean(key, isRecive);

			// Only members and admins get pull-to-refresh and the member list cached by the DAO.
			if (isMember || isAdmin) {
				enableRefresh();
				btnBreak.setVisibility(View.VISIBLE);
				//从持久化数据中提取群成员列表
				mList = IMGroupsDao.defaultGroupsDao().queryGroupMembers(mVelremexGroup);
				addMenbers(mList);
			}
			String username = JIDUtils.getName(mVelremexGroup.getGroupadmin());
			// The admin's nickname fills txtHost when MSG_USERINFO_QUERY_SUCCEED reaches mHandler.
			UserComponent.defaultComponent().queryUserDetail(username,
					mHandler);
			txtName.setText(mVelremexGroup.getNaturalname());
			txtNo.setText(mVelremexGroup.getName());
			txtLevel.setText("V" + mVelremexGroup.getGlevel());
			txtDes.setText(mVelremexGroup.getDescription());
			
			ParentActivity.setPlayVoice(btnRecord,
					(long) (mVelremexGroup.getDuration() != null ? mVelremexGroup.getDuration().intValue() : 0));
			if (isRecive) {
				reciveKey.setBackgroundResource(R.drawable.open_btn);
			} else {
				reciveKey.setBackgroundResource(R.drawable.close_btn);
			}
			// isChanged stays true after setBgImg, so the locally picked image wins over the
			// server key on every later call here.
			if (isChanged) {
				bgImage.setImageBitmap(BitmapFactory.decodeFile(bgPath));
			} else {
				getPhoto(mVelremexGroup.getBgimage(), bgImage);
			}
		} else {
			btnBreak.setVisibility(View.GONE);
		}
		// With nothing cached, also true for outsiders, the member list is fetched from the IM
		// service and the answer is delivered to mHandler.
		if(mList == null || mList.isEmpty()){
			onReloadGroupMemberList();
		}
	}
	
	private void onReloadGroupMemberList() {
		IMServiceFactory.defaultSevice().refreshGroupMemberList(mVelremexGroup, mHandler);
	}

	@Override
	public void onReload() {
		onReloadGroupMemberList();
	}

	/**
	 * Redraws from the local DAO and re-evaluates the role. mHandler also calls this after reloads
	 * and member-list refreshes. Unlike loadVelremexGroup, it sets the subject text and always
	 * loads the server background.
	 */
	@Override
	public void onResume() {
		if (mVelremexGroup != null) {
			mList = IMGroupsDao.defaultGroupsDao().queryGroupMembers(
					mVelremexGroup);
			loadMemberRole();
			if (isMember || isAdmin) {
				addMenbers(mList);
			}
			txtName.setText(mVelremexGroup.getNaturalname());
			txtDes.setText(mVelremexGroup.getDescription());
			txtPublish.setText(mVelremexGroup.getSubject());
			// The null check avoids unboxing a missing duration, which falls back to 0.
			int minute = mVelremexGroup.getDuration()!= null?mVelremexGroup.getDuration():0;
			ParentActivity.setPlayVoice(btnRecord,
					(long) minute);
			getPhoto(mVelremexGroup.getBgimage(), bgImage);
		}
	}

	/**
	 * An empty key shows the group_bg placeholder directly. Otherwise the icon URL is downloaded
	 * into the view, with group_bg as the default image.
	 */
	private void getPhoto(String iconKey, RecyclingImageView image) {
		String fileuri;
		if (!TextUtils.isEmpty(iconKey)) {
			fileuri = ImageManager.getURLByIconKey(iconKey);
			VelremexServiceImpl
					.getVelremexService()
					.getDownloader()
					.downloadBitmap(fileuri, image,
							R.drawable.group_bg);
		} else {
			image.setImageResource(R.drawable.group_bg);
		}
	}

	@Override
	public void onDestory() {
		// After this, refreshIcon does nothing, so no downloads or user queries start for a
		// destroyed view.
		canRefresh = false;
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.activity_friends_group_info_img:
			updateBgimg();
			break;
		// These three targets have listeners only for admins, set in loadMemberRole. The group is
		// handed to the edit screen through CommonObject under "_key_group_obj".
		case R.id.activity_friends_group_info_menbercount_layout:
		case R.id.activity_friends_group_info_name_layout:
		case R.id.activity_friends_group_info_des:
			CommonObject.putObject("_key_group_obj", mVelremexGroup);
			Intent intent = new Intent();
			intent.setClass(mContext, Friends_Group_Info_Edit_Activity.class);
			mContext.startActivity(intent);
			break;
		case R.id.activity_friends_group_info_clear: // 清空聊天记录
			clearChat();
			break;
		case R.id.activity_friends_group_info_recive:// 消息接收
			changeRecive();
			break;
		case R.id.activity_friends_group_info_record:// 语音描述
			if (mVelremexGroup != null) {
				String key = mVelremexGroup.getVoice();
				// A null or blank voice key means the group has no voice description, so a notice
				// is shown instead of the player.
				if (key == null || key.trim().equals("")) {
					showText("没有语音描述");
				} else {
					VelremexDialogPlayer.showPlayerDialog(mContext,
							ImageManager.getURLByIconKey(key),
							mVelremexGroup.getDuration());
				}
			}
			break;
		case R.id.activity_friends_group_info_break: // 解散、退出或申请加入
			breakGroup();
			break;
		}
	}

	/**
	 * A single button, three actions chosen by role: admins dissolve after confirming, members
	 * quit after confirming, and outsiders send a join request at once.
	 */
	private void breakGroup() {
		if (isAdmin) {
			// Built once and reused, so later admin taps show the same dialog.
			if (dialog == null) {
				dialog = new MyDialog(mContext, 5,
						new OnMyClickListener() {
							@Override
							public void onButtonClick(int selectButtonId) {
								if (selectButtonId == MyDialog.BUTTON_OK) {
									IMServiceFactory.defaultSevice()
											.deleteStableGroup(
													mVelremexGroup.getName(),
													mHandler);
								}
							}
						});
				dialog.setMessage("你确定要解散该群?");
			}
			dialog.show();
		} else if (isMember) {
			// This local dialog hides the field and is rebuilt on every member tap.
			MyDialog dialog = new MyDialog(mContext, 5,
					new OnMyClickListener() {
						@Override
						public void onButtonClick(int selectButtonId) {
							if (selectButtonId == MyDialog.BUTTON_OK) {
								IMServiceFactory.defaultSevice()
										.quitStableGroup(
												mVelremexGroup.getName(),
												mHandler);
							}
						}
					});
			dialog.setMessage("确认退出该群?");
			dialog.show();
		} else {
			// The join request reports success synchronously through its boolean result, so no
			// handler message is involved.
			if (IMServiceFactory.defaultSevice().applyJoinStableGroup(
					mVelremexGroup.getName())) {
				mHandler.showToastText("邀请已发送");
			} else {
				mHandler.showToastText("邀请失败");
			}
		}
	}

	/**
	 * Flips the receive flag, updates the switch icon, saves the flag under the same key used in
	 * loadVelremexGroup and tells the IM server. Nothing changes when the IM API is unavailable.
	 */
	private void changeRecive() {
		IMVelremexApi api = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		String groupname = mVelremexGroup.getName();
		if (api != null) {
			if (isRecive) {// 关闭，不再接收群消息
				isRecive = false;
				reciveKey.setBackgroundResource(R.drawable.close_btn);
			} else {// 开启，接收信息
				isRecive = true;
				reciveKey.setBackgroundResource(R.drawable.open_btn);
			}
			VelremexPreferences pf = VelremexPreferences.getPreferences();
			String key = uname + "-" + groupname;
			pf.putBoolean(key, isRecive);
			api.getGroupOperations().setGroupMessageReceive(groupname,
					isRecive);
		}
	}

	/**
	 * 清空固定群聊天记录
	 */
	private void clearChat() {
		// Confirming deletes this group's stored messages and broadcasts
		// "action_reload_permanent_group" so listeners reload the permanent group.
		final Dialog_Delete mDialog = new Dialog_Delete(mContext);
		mDialog.setTitle(getResources().getString(R.string.warnning));
		mDialog.setContent(getResources().getString(
				R.string.group_ensure_clear_group));
		mDialog.setOnRemoveListener(new Dialog_Delete.RemoveListener() {
			@Override
			public void onRemove() {
				IMMessageDao.defaultMessageDao().deleteMessageByGroup(
						mVelremexGroup.getName());
				if (dialog != null) {
					dialog.dismiss();
				}
				// 通知刷新固定群
				mContext.sendBroadcast(new Intent("action_reload_permanent_group"));
			}
		});
		mDialog.show();
	}

	/**
	 * 修改圈子头像
	 */
	private void updateBgimg() {
		// Only admins may change the background. Position 0 picks from the album via onPickImg,
		// and position 1 takes a photo via onCamera.
		if (isAdmin) {
			new MyDialogSelectImg(mContext, "群头像", new String[] { "从相册选择",
					"拍照" }, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int position) {
					switch (position) {
					case 0:
						mListener.onPickImg();
						break;
					case 1:
						mListener.onCamera();
						break;
					}
				}
			}).show();
		}
	}

	/**
	 * Rebuilds the horizontal member strip: an invite tile for admins, up to count avatars, then
	 * the more button. An empty or null list leaves the previous strip untouched.
	 */
	public void addMenbers(List<VelremexGroupMember> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		txtMenbers.setText("(" + list.size() + "人)");

		count = 0;
		// Example: 8 members shows "(8人)" and 4 avatars. 5 members shows all 5, since only lists
		// above 5 are capped.
		if (list.size() > 5) {
			count = 4;
			moreMenbers = true;
		} else {
			count = list.size();
		}
		if (!isAdmin && count > 0) {
			moreMenbers = true;
		}
		// Clearing both the layout and IconList keeps them in step, so repeated calls do not stack
		// duplicate tiles.
		menbersLayout.removeAllViews();
		IconList.clear();
		if (isAdmin) {
			RecyclingImageView img = new RecyclingImageView(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(106,
					106);
			img.setLayoutParams(params);
			img.setPadding(0, 0, 5, 0);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(R.drawable.add_group_btn);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String groupname = JIDUtils.getName(mVelremexGroup.getName());
					Intent intent = new Intent();
					// The group name must reduce to a decimal number, or Long.parseLong throws
					// when the invite tile is tapped.
					intent.putExtra(GlobalConstants.INTENT_GROUP_ID, Long.parseLong(groupname));
					intent.putExtra("key_is_invite_from", "请加入群: " + groupname);
					intent.setClass(mContext, JourneyActivity_Invite.class);
					mContext.startActivity(intent);
				}
			});
			menbersLayout.addView(img);

		}
		for (int i = 0; i < count; i++) {
			VelremexGroupMember member = list.get(i);
			RecyclingImageView img = new RecyclingImageView(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(106,
					106);
			img.setLayoutParams(params);
			img.setPadding(0, 0, 5, 0);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(R.drawable.card_pressed);
			// The tag links the tile to its member for the click handler and for refreshIcon.
			img.setTag(member);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VelremexGroupMember member = (VelremexGroupMember) v.getTag();
					VelremexUser user = member.getVelremexUser();

					// Tapping a member whose user data has not loaded yet does nothing.
					if (user != null) {
						Intent intent = new Intent();
						intent.putExtra("_key_account", user.getUsername());
						intent.setClass(mContext,
								JourneyActivity_Person_Info.class);
						mContext.startActivity(intent);
					}
				}
			});
			IconList.add(img);
			menbersLayout.addView(img);
		}
		if (moreMenbers) {
			Button btn = new Button(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(101,
					106);
			btn.setLayoutParams(params);
			btn.setBackgroundResource(R.drawable.btn_gengduo);
			btn.setText("更多");
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(15);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonObject.putObject("_key_group_obj", mVelremexGroup);
					Intent intent = new Intent();
					intent.putExtra("_key_group_obj",
							mVelremexGroup);
					intent.putExtra("_key_activity_mode",
							isAdmin ? 2 : 3);
					intent.setClass(mContext, Friends_Group_Menbers.class);
					mContext.startActivity(intent);

				}
			});
			menbersLayout.addView(btn);
		}
		// Starts avatar downloads, or user lookups, for the tiles just created.
		refreshIcon();
	}

	/**
	 * Avatars with a known user are downloaded with card_pressed as the placeholder. Members
	 * without user data trigger a user query instead. Every IconList entry must carry a
	 * VelremexGroupMember tag.
	 */
	private void refreshIcon() {
		if (canRefresh) {
			VelremexService service = VelremexServiceImpl.getVelremexService();
			for (RecyclingImageView img : IconList) {
				VelremexGroupMember member = (VelremexGroupMember) img.getTag();
				VelremexUser user = member.getVelremexUser();
				if (user != null) {
					String iconKey = user.getIcon();
					String iconURL = ImageManager.getURLByIconKey(iconKey);

					VelremexServiceImpl.getVelremexService().getDownloader()
							.downloadBitmap(iconURL, img, R.drawable.card_pressed);

				} else {
					// When MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED reaches mHandler it calls
					// refreshIcon again, so this avatar fills in once its user is loaded.
					service.queryVelremexUserByGroupMember(member, false,
							mHandler);
				}
			}
		}
	}
}
