/*
 * Lets the user pick friends, groups or searched users and invite them into either a journey or a
 * group, depending on the intent extras read in onCreate. The type extra selects one of three
 * modes. For friends and groups, onCreate starts queryListInfo at once; stranger mode waits for a
 * keyword from the search box. queryListInfo runs on a sync task and posts its results to the
 * handler from getHandler, which installs the matching adapter on the list view and keeps it in a
 * field. inviting reads the selection from that adapter, calls the group operations invite with
 * journeyId or groupId, and then posts MSG_INVITE_OK so the handler shows a notice and finishes.
 */
package com.velremex.android.ui.journey;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.InviteFriendlyAdapter;
import com.velremex.android.adapter.InviteGroupAdapter;
import com.velremex.android.adapter.InviteStrangerUserAdapter;
import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public final class JourneyActivity_Invite_List extends FlowActivity {
	/**
	 * 邀请已发送消息
	 */
	public static final int MSG_INVITE_OK = 0x04;
	/**
	 * 类型判断
	 */
	public static final String INVITE_TYPE = "_type";
	/**
	 * Mode values for the type extra; FRIEND and GROUP also serve as the message codes the handler
	 * switches on when the loaded lists arrive.
	 */
	public static final int FRIEND = 0X01;
	public static final int GROUP = 0X02;
	public static final int STRANGER = 0X03;

	/**
	 * Each adapter stays null until the handler receives its data, and inviting treats a null
	 * adapter as nothing selected.
	 */
	private InviteFriendlyAdapter mFriendAdapter;
	private InviteGroupAdapter mGroupAdapter;
	private InviteStrangerUserAdapter mStrangerAdapter;
	private EditText searchEdit;
	
	private ListView listview;
	/**
	 * Search text for stranger mode, captured on the search click and read later by the background
	 * task in queryListInfo.
	 */
	private String mKeyword;
	private int type;
	private boolean isInviteJourney;//是否是邀请成员加入旅程
	/**
	 * Only one of journeyId and groupId is read from the intent, chosen by isInviteJourney; the
	 * other keeps its default of 0.
	 */
	private long journeyId ;
	private long groupId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_invite_list);
		type = findInteger(INVITE_TYPE);
		isInviteJourney = findBoolean("key_is_invite_journey");
		if(isInviteJourney){
			journeyId = findLong("_id_for_Journey");
		} else{
			groupId = findLong(GlobalConstants.INTENT_GROUP_ID);
		}
		setView();
		// Stranger mode loads nothing here; its list fills only after a search.
		if (type == FRIEND || type == GROUP){
			queryListInfo();
		}
	}

	public void setView() {
		listview = (ListView) findViewById(R.id.activity_journey_invite_list_listview);
		searchEdit = (EditText) findViewById(R.id.search_title_edit);
		
		enableLeftButtonText();
		enableRightButtonText(R.string.invite);
		
		switch (type) {
		case FRIEND:
			setTitleText(R.string.invite_friend);
			searchEdit.setHint("请输入昵称或途图乐号");
			break;
		case GROUP:
			setTitleText(R.string.invite_group);
			searchEdit.setHint("请输入群组名称或群号");
			break;
		case STRANGER:
			setTitleText(R.string.invite_stranger);
			searchEdit.setHint("请输入昵称或途图乐号");
			break;

		// Any other type value keeps the default title and hint.
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			inviting();
			break;
		case R.id.search_title_btn:
			VelremexUtils.hideVirtualKeyPad(this, searchEdit);
			if (type == FRIEND) {
				
			} else if (type == GROUP) {
				
			} else if (type == STRANGER) {
				// Stored in a field because the background task reads it after this click handler
				// has returned.
				mKeyword = searchEdit.getText().toString();
				if (StringUtils.isEmpty(mKeyword)) {
					showText("请输入用户账号");
					return;
				}
				//搜索陌生人
				queryListInfo();
			}
			break;
		}
	}

	private void inviting() {
		if(type == FRIEND){
			//发出邀请
			if(mFriendAdapter == null){
				showText("请选择好友");
				return;
			}
			ArrayList<String> list = mFriendAdapter.getSelectFriendly();
			// An empty selection only shows a prompt. If the IM API is null, nothing is sent and
			// the screen stays open.
			if(list.isEmpty()){
				showText("请选择好友");
			} else {
				IMVelremexApi api = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
				if(api != null){
					if(isInviteJourney){
						// invite is overloaded: it takes a long journey id here and the group id
						// as a string below.
						api.getGroupOperations().invite( journeyId , list);
					} else {
						api.getGroupOperations().invite(String.valueOf(groupId), list);
					}
					mHandler.sendEmptyMessage(MSG_INVITE_OK);
				}
			}
		} else if(type == GROUP){
			//将群拆分为好友列表
			if(mGroupAdapter == null){
				showText("请选择群");
				return;
			}
			ArrayList<String> list = mGroupAdapter.getSelectGroupList();
			if(list.isEmpty()){
				showText("请选择群");
			} else {
				IMVelremexApi im = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
				if(im != null){
					// Members of every selected group are flattened into one username list; for
					// example, groups with 3 and 2 members give 5 entries even if one user is in
					// both.
					ArrayList<String> users = new ArrayList<String>();
					IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();
					for(String selectedGroupId:list){
						List<VelremexGroupMember> l = dao.queryGroupMembers(selectedGroupId);
						for(VelremexGroupMember gm:l){
							users.add(gm.getUsername());
						}
					}
					if(isInviteJourney){
						mService.getIMVelremexApi().getGroupOperations().invite( journeyId , users);
					} else {
						// groupId is the field, the group the users are invited into, not one of the
						// selected groups.
						mService.getIMVelremexApi().getGroupOperations().invite(String.valueOf(groupId), users);
					}
					mHandler.sendEmptyMessage(MSG_INVITE_OK);
				}
			}
		} else if(type == STRANGER){
			// The stranger adapter exists only after a search returned at least one user.
			if(mStrangerAdapter == null){
				showText("请选择好友");
			} else {
				ArrayList<String> list = mStrangerAdapter.getSelectUser();
				if(list.isEmpty()){
					showText("请选择好友");
				} else {
					if(isInviteJourney){
						mService.getIMVelremexApi().getGroupOperations().invite( journeyId , list);
					} else {
						mService.getIMVelremexApi().getGroupOperations().invite(String.valueOf(groupId), list);
					}
					mHandler.sendEmptyMessage(MSG_INVITE_OK);
				}
			}
		}
	}


	@Override
	protected VelremexHandler getHandler() {
		// A new handler is built on each call; msg.what is matched against FRIEND, GROUP, the IM
		// search result codes and MSG_INVITE_OK.
		return new VelremexHandler(this){

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
					case FRIEND:
						List<Friendly> flist = (List<Friendly>)msg.obj;
						mFriendAdapter = new InviteFriendlyAdapter(JourneyActivity_Invite_List.this);
						// The adapter also acts as the item click listener, which is how taps
						// become the selection inviting later reads.
						listview.setAdapter(mFriendAdapter);
						listview.setOnItemClickListener(mFriendAdapter);
						mFriendAdapter.loadFriendlyList(flist);
						break;
					case GROUP:
						List<VelremexGroup> glist = (List<VelremexGroup>)msg.obj;
						mGroupAdapter = new InviteGroupAdapter(JourneyActivity_Invite_List.this);
						listview.setAdapter(mGroupAdapter);
						listview.setOnItemClickListener(mGroupAdapter);
						mGroupAdapter.loadGroupList(glist);
						break;
						
					// 搜索用户成功
					case IMDefine.IM_MSG_SEARCH_FRIEND_SUCCEED:
						ArrayList<VelremexUser> list = (ArrayList<VelremexUser>) msg.obj;
						// A null or empty result keeps whatever adapter was shown before, so a
						// selection from an earlier search can still be invited.
						if (list == null || list.isEmpty()) {
							showText("对不起,没有搜索结果");
							return;
						}
						// Each successful search replaces the adapter, which drops selections made
						// in any earlier search.
						mStrangerAdapter = new InviteStrangerUserAdapter(JourneyActivity_Invite_List.this);
						listview.setAdapter(mStrangerAdapter);
						listview.setOnItemClickListener(mStrangerAdapter);
						mStrangerAdapter.loadStrangerUserList(list);
						break;
						
					// 搜索用户失败
					case IMDefine.IM_MSG_SEARCH_FRIEND_FAILED:
						showText("对不起,没有搜索结果");
						break;
					case MSG_INVITE_OK:
						showText("邀请已发送");
						// The invite calls were already made before this message was posted, so
						// finishing here just closes the screen.
						finish();
						break;
					default:
						break;
				}
				
			}};
	}

	private void queryListInfo(){
		SyncTaskExecutor.executeTask(new NetworkSyncTask(mHandler) {
			@Override
			public void dispose() {
				IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();
				// With no IM service yet, the task only shows a logging-in notice and loads
				// nothing.
				if(im == null){
					showText("正在登录聊天服务器...");
					return;
				}
				if (type == FRIEND){
					// Friends come from the local DAO rather than the network; an empty list shows
					// a notice instead of posting to the handler.
					List<Friendly> list = IMFriendsDao.defaultFriendsDao().getAllFriend();
					if(list.isEmpty()){
						showText("没有查询到数据");
					} else {
						this.sendMessage(FRIEND, list);
					}
				} else if(type == GROUP){
					// Groups are looked up for the logged-in user's username.
					String uname = IMAuthorizationData.getLoginInfo().getUsername();
					List<VelremexGroup> list = IMGroupsDao.defaultGroupsDao().queryStableGroups(uname);
					if(list.isEmpty()){
						showText("没有查询到数据");
					} else {
						this.sendMessage(GROUP, list);
					}
				} else if(type == STRANGER){
					// Search results reach the activity's handler through the IMDefine search
					// codes, not through this task's sendMessage.
					im.getFriendlyOperations().searchFriendlieList(mKeyword,mHandler);
				}
			}
		});
	}

}
