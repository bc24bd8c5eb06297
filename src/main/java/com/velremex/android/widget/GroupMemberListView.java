/*
 * Lists a group's members with pull-to-refresh and acts on taps. Tapping the logged-in user's own
 * row opens the personal info screen with that user name. Tapping any other member opens a shared
 * member menu. loadVelremexGroup records the group, the edit mode and whether the user is the
 * admin, then shows the cached members or asks the IM service for them. The handler puts the
 * returned members into the adapter and broadcasts "action_reload_group_info" when the list is not
 * empty. It ends the refresh on both success and failure.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.adapter.GroupMenbersAdapter;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.ui.accessory.Dialog_Menber_Menu;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;

import java.util.ArrayList;
import java.util.List;

public final class GroupMemberListView extends VelremexRefreshListView implements AdapterView.OnItemClickListener{

	private VelremexGroup mGroup;
	private GroupMenbersAdapter mAdapter;
	private Dialog_Menber_Menu mMemberMenu;
	private  String uname;
	private boolean isAdmin;
	private int editMode;
	
	public GroupMemberListView(Context context) {
		this(context, null);
	}
	
	public GroupMemberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new GroupMenbersAdapter(context);
		uname = IMAuthorizationData.getLoginInfo().getUsername();
		mHandler.showProgressDialog(false);
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshGroupMemberList();
			}
		});
		setAdapter(mAdapter);
		setCacheColor(this);
		setOnItemClickListener(this);
	}

	@Override
	protected void onLoadNextPage() {
	}

	
	private void resetAll(){
		onRefreshComplete();
	}
	
	public void loadVelremexGroup(VelremexGroup  group,int mode){
		// A null group is ignored and the earlier group, mode and admin flag stay in place.
		if(group!=null){
			mGroup = group;
			this.editMode = mode;
			// The name is taken from the admin JID so it can be compared with uname, and the
			// adapter gets the same name to mark the admin row.
			String adminUserId = JIDUtils.getName(mGroup.getGroupadmin());
			isAdmin = adminUserId.equals(uname);
			mAdapter.setAdmin(adminUserId);
			List<VelremexGroupMember> memberList =mGroup.getGroupMembers();
			// An empty cached member list asks the server. The result arrives as IM_MSG_QUERY_GROUP_LIST_SUCCEED or
			// IM_MSG_QUERY_GROUP_LIST_FAILED in the handler below.
			if(memberList==null||memberList.isEmpty()){
				refreshGroupMemberList();
			}else{
				mAdapter.updateList(memberList);
			}
		}
	}
	
	
	private void refreshGroupMemberList(){
		IMServiceFactory.defaultSevice().refreshGroupMemberList(mGroup, mHandler);
	}
	
	

	@Override
	public void onResume() {
		// Only ends any refresh in progress and never reloads members.
		resetAll();
	}

	@Override
	public void onReload() {
	}
	@Override
	public void onDestory() {
	}

	@Override
	protected VelremexHandler getMessageHandler() {
		return new VelremexHandler(mContext) {
			@Override
			public void doMessage(Message msg) {
				Object obj = null;
				switch (msg.what) {
				case IMDefine.IM_MSG_QUERY_GROUP_LIST_SUCCEED://获得群成员列表
				    obj = msg.obj;
				    ArrayList<VelremexGroupMember> menberList = (ArrayList<VelremexGroupMember>)obj;
				    mAdapter.updateList(menberList);
				    // An empty or null answer still goes to the adapter, but the broadcast is sent
				    // only when members came back.
				    if(menberList!=null&&!menberList.isEmpty()){
				    	mContext.sendBroadcast(new Intent("action_reload_group_info"));
				    }
				    resetAll();
					break;
				case IMDefine.IM_MSG_QUERY_GROUP_LIST_FAILED://获得群成员列表失败
					showToastText("群成员查询失败");
					resetAll();
					break;
				default:
					break;
				}
			}
		};
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted down by one before the adapter is read, so position 0 does
		// nothing.
		int index = position-1;
		if(index>=0){
			VelremexGroupMember  mMember = mAdapter.getItem(index);
			if(mMember.getUsername().equals(uname)){
				Intent intent = new Intent();
				intent.putExtra("_key_account", uname);
				intent.setClass(mContext, JourneyActivity_Person_Info.class);
				mContext.startActivity(intent);
			}else{
				showMenberMenu(mMember);
			}
		}
	}

	private void showMenberMenu(VelremexGroupMember member){
		// The menu is built once. editMode, the group and isAdmin are taken from the first call,
		// and later loadVelremexGroup calls do not change it.
		if(mMemberMenu==null){
			mMemberMenu = new Dialog_Menber_Menu(mContext,editMode,mGroup);
			mMemberMenu.enableModifyNickname(isAdmin);
			mMemberMenu.setListener(new Dialog_Menber_Menu.DialogListener(){
				@Override
				public void callback(int dialogId, int value,	final VelremexGroupMember member) {
					switch (dialogId) {
					case Dialog_Menber_Menu.DIALOG_ID_MODIFY_NICK://修改群成员
						// A nickname change only redraws the rows and does not replace the
						// adapter's data.
						mAdapter.notifyDataSetChanged();
						break;
					case Dialog_Menber_Menu.DIALOG_ID_DELETE://踢人
						if(value==Dialog_Menber_Menu.STATUS_CODE_OK){
							String userId = member.getUsername();
							mAdapter.removeMember(userId);
							List<VelremexGroupMember> list = mGroup.getGroupMembers();
							// The user is removed from the adapter by name, and the first matching
							// entry is removed from the group's own list. The loop breaks right
							// after the remove because going on over the changed list would throw
							// ConcurrentModificationException.
							for (VelremexGroupMember velremexGroupMember : list) {
								if(velremexGroupMember.getUsername().equals(userId)){
									list.remove(velremexGroupMember);
									break;
								}
							}
						}
						break;
					}
				}
			});
		}
		// The single menu is pointed at the tapped member on every call before it is shown.
		mMemberMenu.setUserId(member);
		mMemberMenu.show();
	}
	
}
