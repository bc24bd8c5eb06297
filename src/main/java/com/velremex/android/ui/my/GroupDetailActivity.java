/*
 * Shows a group's profile screen. It reads the group id and an origin flag, asks GroupComponent
 * for the group's detail, and fills the views in loadView when the handler receives
 * MSG_QUERY_GROUP_DETAIL_SUCCEED. The fetched group sits in the group field, which stays null
 * until that first reply, so the click handlers check it before acting. A broadcast receiver
 * registered in onCreate and removed in onDestroy re-runs the detail query when photos, membership
 * or the group icon change, and closes the screen on some membership operations. An origin flag of
 * 10 swaps the member actions (edit, quit or dissolve, invite, message settings) for a join
 * request.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.MessageDao;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.AppInputItemActivity;
import com.velremex.android.ui.InviteActivity;
import com.velremex.android.ui.PhotoWallEditActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.chat.GroupChatActivity;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.DialogDelete;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.PhotoWallLayout;
import com.velremex.android.view.SingleSelectDialog;
import com.velremex.bean.ImageBean;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexGroup;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 群详情
 */
@InjectLayout(layout = R.layout.ac_group_detail_layout)
public class GroupDetailActivity extends AppInputActivity {
	
	/**
	 * Extra key for the group id that onCreate reads; that id drives every detail query, dissolve
	 * or quit call and session removal.
	 */
	public static final String KEY_GROUP_ID = "_key_group_id";
	
	/**
	 * Extra key for the origin flag; a value of 10 makes the screen show the group as an outsider
	 * sees it.
	 */
	public static final String KEY_GROUP_FROM = "_key_group_from";
	
	/**
	 * Labels for the three message-receiving choices. The settings dialog maps indexes 0, 1 and 2
	 * to the stored config values 1, 2 and 4, and onCreate maps them back, so the order here must
	 * match both places.
	 */
	private static final String[] RecvType = { "接收并提醒", "接收不提醒", "不接收消息" };
	
	@InjectView(id = R.id.group_descr)
	private TextView descrTxt;
	
	@InjectView(id = R.id.group_nickname)
	private TextView nicknameTxt;
	
	@InjectView(id = R.id.group_numberid)
	private TextView numberidTxt;
	
	@InjectView(id = R.id.group_vcard_layout, onClick = "this")
	private RelativeLayout myNicknameLayout;
	
	@InjectView(id = R.id.vcard_txt)
	private TextView vcardTxt;
	
	@InjectView(id = R.id.group_member_count_layout, onClick = "this")
	private RelativeLayout membersLayout;
	
	@InjectView(id = R.id.group_invite_layout, onClick = "this")
	private RelativeLayout inviteLayout;
	
	@InjectView(id = R.id.view_photos_layout)
	private PhotoWallLayout photosLayout;
	
	@InjectView(id = R.id.group_message_setting_layout, onClick = "this")
	private RelativeLayout settingLayout;
	
	@InjectView(id = R.id.group_message_setting)
	private TextView settingTxt;
	
	@InjectView(id = R.id.group_clear_msg_layout, onClick = "this")
	private RelativeLayout clearLayout;
	
	@InjectView(id = R.id.group_members_count)
	private TextView membersCount;
	
	@InjectView(id = R.id.group_members_layout, onClick = "this")
	private LinearLayout memberLayout;
	
	@InjectView(id = R.id.journey_creator_icon)
	private CirclePhotos icon;
	
	@InjectView(id = R.id.edit_data, onClick = "this")
	private Button bntEdit;
	
	@InjectView(id = R.id.add_group)
	private ImageView addGroup;
	
	@InjectView(id = R.id.quit_text)
	private TextView quitTextView;
	
	@InjectView(id = R.id.quit_layout, onClick = "this")
	private LinearLayout quitLayout;
	
	/**
	 * Latest detail reply from the handler; null until the first query returns.
	 */
	private VelremexGroup group;
	private VelremexPreferences pf;
	private int groupid;
	private int from;
	/**
	 * Kept so onDestroy can unregister the same receiver instance.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("群资料");
		disableRightButton();
		
		groupid = findInteger(KEY_GROUP_ID);
		from = findInteger(KEY_GROUP_FROM);
		pf = VelremexPreferences.getPreferences();
		
		// from == 10: group viewed from outside, member-only settings are hidden
		if(from == 10){
			myNicknameLayout.setVisibility(View.GONE);
			inviteLayout.setVisibility(View.GONE);
			settingLayout.setVisibility(View.GONE);
			clearLayout.setVisibility(View.GONE);
		}
		
		// The edit button and quit row start hidden; only loadView shows them, once the caller's
		// role is known.
		bntEdit.setVisibility(View.INVISIBLE);
		quitLayout.setVisibility(View.GONE);
		// A stored config of 2 selects the second label and 4 the third; any other value, 1
		// included, falls back to the first.
		int config = pf.getGroupConfig(groupid);
		if(config == 2){
			settingTxt.setText(RecvType[1]);
		}else if(config == 4){
			settingTxt.setText(RecvType[2]);
		}else{
			settingTxt.setText(RecvType[0]);
		}
		// The second argument is true unless the screen was opened from outside; the reply arrives
		// later through mHandler, not as a return value.
		GroupComponent.defaultComponent().queryGroupDetail(groupid, (from == 10 ? false : true), mHandler);
		
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("action_refresh_pthos_wall")){
					int pid = -1;
					if(intent != null){
						pid = intent.getIntExtra("_key_photos_type", -1);
					}
					// Only a photo-wall type of 3 triggers a reload, because that is the type this
					// screen passes to PhotoWallEditActivity.
					if(pid == 3){
						GroupComponent.defaultComponent().queryGroupDetail(groupid, (from == 10 ? false : true), mHandler);
					}
				}else if(action.equals("action_member_reject_change")){
					int gid = intent.getIntExtra("groupid", -1);
					int op = intent.getIntExtra("operate", -1);
					// Broadcasts for other groups, or those arriving before any detail has loaded,
					// are dropped. For this group, operations 1 and 2 close the screen, 4 reloads
					// the detail, and other codes are ignored.
					if(group != null && gid == group.getGroupname()){
						switch (op) {
						case 1:
							finishWithAnim();
							break;
						case 2:
							finishWithAnim();
							break;
						case 4:
							GroupComponent.defaultComponent().queryGroupDetail(groupid, (from == 10 ? false : true), mHandler);
							break;
						default:
							break;
						}
					}
				}else if(action.equals("action_refresh_my_group")){
					GroupComponent.defaultComponent().queryGroupDetail(groupid, (from == 10 ? false : true), mHandler);
				}else if(action.equals("refresh_group_head_icon")){
					boolean change = intent.getBooleanExtra("ischange", false);
					// The icon broadcast forces a reload only when its ischange extra is true; a
					// missing extra counts as false.
					if(change){
						GroupComponent.defaultComponent().queryGroupDetail(groupid, (from == 10 ? false : true), mHandler);
					}
				}
				
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_pthos_wall");
		filter.addAction("action_member_reject_change");
		filter.addAction("action_refresh_my_group");
		filter.addAction("refresh_group_head_icon");
		VelremexUtils.registerAppReceiver(this, receiver, filter);
	}
	
	/**
	 * Copies the loaded group into the views. The member count is the sum of men and women, so 3
	 * and 5 show as "8人".
	 */
	private void loadView(){
		if(group != null){
			nicknameTxt.setText(group.getNickname());
			numberidTxt.setText(String.valueOf(group.getGroupname()));
			descrTxt.setText(group.getDescription());
			vcardTxt.setText(group.getVcardName());
			membersCount.setText(new StringBuilder().append(String.valueOf(group.getMans()+group.getWomans())).append("人").toString());
			// Returning true from onClick lets PhotoWallLayout handle the tap itself, which
			// happens for non-owners. An owner (role 1) instead gets a dialog to preview or edit,
			// and false is returned.
			photosLayout.loadPhotos(group.getPhotos(), new PhotoWallLayout.IPhotoWallOnclick() {
				
				@Override
				public boolean onClick(final int index) {
					boolean modify = false;
					if(group.getRole() == 1){
						SingleSelectDialog dialogSelectImg = new SingleSelectDialog(GroupDetailActivity.this,
								getString(R.string.change_bg), new String[] { "查看大图", "编辑背景墙" }, new OnMyItemClickListener() {
									@Override
									public void onMyItemClick(int id) {
										if(id == 0){
											photosLayout.previewPhotos(index);
										} else if (id == 1) {
											// The editor receives the wall's file ids as strings,
											// the full ImageBean list through MemoryUtil, type 3
											// and the group name as upload id. The receiver above
											// reacts to type 3 once the editing is done.
											ArrayList<String> list = new ArrayList<String>();
											for (ImageBean item : group.getPhotos()) {
												list.add(String.valueOf(item.getFileId()));
											}
											MemoryUtil.putObject("_key_photos_input_obj", group.getPhotos());
											Intent intent = new Intent();
											intent.setClass(GroupDetailActivity.this, PhotoWallEditActivity.class);
											intent.putStringArrayListExtra("_key_photos_input", list);
											intent.putExtra("_key_photos_type", 3);
											intent.putExtra("_key_upload_id", group.getGroupname());
											AppActivityManager.startActivityWithAnim(GroupDetailActivity.this, intent);
										}
									}
								});
						dialogSelectImg.show();
					}else{
						modify = true;
					}
					
					return modify;
				}
				
				@Override
				public void onEmptyClick() {
					// When the wall is empty, only the owner can tap it; the editor then opens
					// with an empty id list and the same type and upload id.
					if(group.getRole() == 1){
						ArrayList<String> list = new ArrayList<String>();
						MemoryUtil.putObject("_key_photos_input_obj", group.getPhotos());
						Intent intent = new Intent();
						intent.setClass(GroupDetailActivity.this, PhotoWallEditActivity.class);
						intent.putStringArrayListExtra("_key_photos_input", list);
						intent.putExtra("_key_photos_type", 3);
						intent.putExtra("_key_upload_id", group.getGroupname());
						AppActivityManager.startActivityWithAnim(GroupDetailActivity.this, intent);
					}
				}
			});
			
			// At most six member thumbnails are drawn, each a square of (width - 24) / 6 px. Every
			// one after the first gets a 4 px left margin, so a width of 624 gives six 100 px
			// squares with 20 px of gaps.
			int width = memberLayout.getWidth();
			int size = group.getMembersIcon().size();
			// Old thumbnails are cleared first so that repeated reloads do not stack duplicates.
			memberLayout.removeAllViews();
			if(size > 0){
				if(size > 6){
					size = 6;
				}
				int w = (width - 24) / 6;
				for(int i=0;i<size;i++){
					ImageBean item = group.getMembersIcon().get(i);
					RecyclingImageView ic = new RecyclingImageView(this);
					ic.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
					if(i > 0){
						lp.leftMargin = 4;
					}
					// A member with no file path gets the default avatar as background. Otherwise
					// the downloader loads the image, with that avatar as fallback.
					if(item.getFilePath() != null){
						mDownloader.downloadBitmap(item.getFilePath(), ic,R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
					}else{
						ic.setBackgroundResource(R.drawable.ic_friend_2);
					}
					memberLayout.addView(ic, lp);
				}
			}
			
			if(group.getIcon() != null){
				mDownloader.downloadBitmap(group.getIcon(), icon, R.drawable.ic_group_1,ImageUtils.getBigIconOption());
			}
			
			// For members, role 1 gets the dissolve text and the edit button, and roles 2 and 3
			// get the quit text. In both cases the quit row is hidden when getJnyid is positive.
			// An outsider with role 0 or below sees a join label on the same row. Other roles keep
			// the visibility set in onCreate.
			int role = group.getRole();
			if(from != 10){
				if(role == 1){
					addGroup.setVisibility(View.GONE);
					quitTextView.setText("解散该群");
					if(group.getJnyid() > 0){
						bntEdit.setVisibility(View.INVISIBLE);
						quitLayout.setVisibility(View.GONE);
					}else{
						bntEdit.setVisibility(View.VISIBLE);
						quitLayout.setVisibility(View.VISIBLE);
					}
				}else if(role == 2 || role == 3){
					quitLayout.setVisibility(View.VISIBLE);
					addGroup.setVisibility(View.GONE);
					quitTextView.setText("退出该群");
					if(group.getJnyid() > 0){
						quitLayout.setVisibility(View.GONE);
					}else{
						quitLayout.setVisibility(View.VISIBLE);
					}
				}
			}else{
				if(role <= 0){
					quitLayout.setVisibility(View.VISIBLE);
					quitTextView.setText("加入群组");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The role stays -1 until the detail has loaded. That value reaches dissolveOrQuitGroup,
		// where it matches no branch.
		int role = -1;
		if(group != null){
			role = group.getRole();
		}
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.edit_data:
			if(group != null){
				Intent intent = new Intent();
				intent.setClass(this, GroupCreateActivity.class);
				intent.putExtra("_key_group_object", group);
				// Request code 108 makes onActivityResult reload the detail once the editor
				// returns RESULT_OK.
				startActivityWithAnim(intent, 108);
			}
			break;
		case R.id.group_members_layout:
		case R.id.group_member_count_layout:
			// The member list opens only for members viewing the group, and only after the detail
			// has loaded.
			if(from != 10 && group != null){
				Intent intent = new Intent();
				intent.setClass(this, GroupMembersActivity.class);
				intent.putExtra("_key_groupname", group.getGroupname());
				startActivityWithAnim(intent);
			}
			break;
		case R.id.group_vcard_layout:
			if (group != null) {
				Intent intent = new Intent();
				intent.putExtra("_key_input_title", "我的群名片");
				intent.putExtra("_key_input_id", R.id.group_vcard_layout);
				intent.putExtra("_key_input_type", INPUT_TYPE_TEXT);
				// The card name is limited to 6 characters on one line. REQUEST_CODE_INPUT routes
				// the result back to onActivityResult.
				intent.putExtra("_key_input_length", 6);
				intent.putExtra("_key_input_lines", 1);
				intent.putExtra("_key_input_value", (group.getVcardName() != null ? group.getVcardName() : ""));
				intent.putExtra("_key_input_hint", "请输入你的群名片");
				intent.setClass(this, AppInputItemActivity.class);
				startActivityWithAnim(intent, REQUEST_CODE_INPUT);
			}
			break;
		case R.id.group_invite_layout:
			if(group != null){
				Intent intent = new Intent();
				intent.setClass(this, InviteActivity.class);
				intent.putExtra("key_is_invite_type", 4);
				intent.putExtra("key_is_from_group", true);
				intent.putExtra("key_is_invite_groupid", group.getGroupname());
				intent.putExtra("key_is_invite_from", "(群: " + group.getNickname() + ")");
				startActivityWithAnim(intent);
			}
			break;
		case R.id.group_message_setting_layout:
			if(group != null){
				SingleSelectDialog dialogSelectImg = new SingleSelectDialog(GroupDetailActivity.this,
						"消息设置", RecvType, new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								// Choices 0, 1 and 2 store config values 1, 2 and 4 under the
								// group name, then the label is updated to match.
								if(id == 0){
									pf.setGroupConfig(group.getGroupname(), 1);
								}else if(id == 1){
									pf.setGroupConfig(group.getGroupname(), 2);
								}else if(id == 2){
									pf.setGroupConfig(group.getGroupname(), 4);
								}
								settingTxt.setText(RecvType[id]);
							}
						});
				dialogSelectImg.show();
			}
			break;
		case R.id.group_clear_msg_layout:
			if(group != null){
				DialogDelete dialog = new DialogDelete(this);
				dialog.setTitle("警告!");
				dialog.setContent("确认删除消息记录 ?");
				dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {

					@Override
					public void onRemove() {
						// Removes the local chat session for this group, then broadcasts so that
						// other screens can drop the cleared messages.
						MessageDao.defaultDao().removeSession(group.getGroupname());
						sendBroadcast(new Intent("action_clear_group_message"));
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
			break;
		case R.id.quit_layout:
			if(group != null){
				// Members get a confirm dialog to dissolve (role 1) or quit. Outsiders send a join
				// request, whose result returns as MSG_APPLY_JOIN_GROUP_SUCCEED or
				// MSG_APPLY_JOIN_GROUP_FAILED.
				if(from != 10){
					dissolveOrQuitGroup(role == 1 ?"你确定要解散该群 ?":"你确定要退出该群 ?", role);
				}else{
					GroupComponent.defaultComponent().applyJoin(group.getGroupname(), mHandler);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		// Every asynchronous reply from GroupComponent in this screen is delivered here as a
		// Message.
		return new AppHandler(this) {
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_GROUP_DETAIL_SUCCEED:
					// The reply object replaces the cached group, and the views are redrawn from
					// it.
					group = (VelremexGroup)msg.obj;
					loadView();
					break;
				case IMessageDefine.MSG_QUERY_GROUP_DETAIL_FAILED:
					showToastText("群详情查询失败");
					break;
				case IMessageDefine.MSG_APPLY_JOIN_GROUP_SUCCEED:
					showToastText("申请已经发出");
					break;
				case IMessageDefine.MSG_APPLY_JOIN_GROUP_FAILED:
					ResultObject obj = (ResultObject)msg.obj;
					// A result code of 40962 selects the group-full toast; any other failure code
					// shows the generic failure text.
					if(obj.getCode() == 40962){
						showToastText("群成员已满");
					}else{
						showToastText("申请失败");
					}
					break;
				case IMessageDefine.MSG_DISSOLVE_GROUP_SUCCEED:
					showToastText("你已经成功解散了该群");
					// After a successful dissolve, the local session is removed, any open group
					// chat is closed, and AppActivityManager finishes all activities.
					MessageDao.defaultDao().removeSession(groupid);
					if(GroupChatActivity.getGroupChat() != null)GroupChatActivity.getGroupChat().finish();
					AppActivityManager.finishAllActivity();
					break;
				case IMessageDefine.MSG_QUIT_GROUP_SUCCEED:
					showToastText("你已经退出了该群");
					// A successful quit gets the same cleanup as a dissolve.
					MessageDao.defaultDao().removeSession(groupid);
					if(GroupChatActivity.getGroupChat() != null)GroupChatActivity.getGroupChat().finish();
					AppActivityManager.finishAllActivity();
					break;
				case IMessageDefine.MSG_DISSOLVE_GROUP_FAILED:
				case IMessageDefine.MSG_QUIT_GROUP_FAILED:
					showToastText("处理失败");
					break;
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_SUCCEED:
					GroupDetailActivity.this.showShortToast("群名片修改成功");
					// The new card name is copied from vcardTxt, which onActivityResult already
					// set before sending the request, so the cached group matches what is on
					// screen.
					group.setVcardName(vcardTxt.getText().toString());
					break;
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_FAILED:
					GroupDetailActivity.this.showShortToast("群名片修改失败");
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty value is rejected with a toast. A non-empty one is shown at once and sent to
		// the server with mAccount; the handler updates the cached group only after success.
		if(requestCode == REQUEST_CODE_INPUT){
			if(resultCode == RESULT_OK){
				int rid = data.getIntExtra("_key_input_id", -1);
				String value = data.getStringExtra("_key_input_value");
				if(rid != -1){
					if(StringUtils.isEmpty(value)){
						showShortToast("无效昵称");
					}else{
						vcardTxt.setText(value);
						GroupComponent.defaultComponent().modifyNicknameInGroup(groupid, mAccount, value, mHandler);
					}
				}
			}
		}else if(requestCode == 108){
			if(resultCode == RESULT_OK){
				GroupComponent.defaultComponent().queryGroupDetail(groupid, (from != 10), mHandler);
			}
		}
	}
	
	/**
	 * Confirms first, then maps role 1 to operation 1 (dissolve) and roles 2 or 3 to operation 2
	 * (quit). Any other role does nothing when confirmed.
	 */
	private void dissolveOrQuitGroup(String txt,final int role){
		DialogDelete dialog = new DialogDelete(this);
		dialog.setTitle("警告!");
		dialog.setContent(txt);
		dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
			public void onRemove() {
				if(role == 1){
					GroupComponent.defaultComponent().dissolveOrQuitGroup(groupid, 1, mHandler);
				}else if(role == 2 || role == 3){
					GroupComponent.defaultComponent().dissolveOrQuitGroup(groupid, 2, mHandler);
				}
			}

			public void onCancel() {
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is created in onCreate, so it is normally present here; the null check
		// covers the case where onCreate never got that far.
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	
}
