/*
 * Shows one group's activities in a pull-to-refresh list. A tap opens a different screen depending
 * on who organizes the activity: the logged-in user goes to the edit screen and anyone else goes
 * to the info screen. A long press on one's own activity asks for confirmation, then asks the
 * group component to delete it. Query and delete results come back through the handler from
 * getMessageHandler. That handler rebuilds the adapter from the group's activity list or drops the
 * deleted journey. setVelremexGroup must be called before onResume or onReload, or nothing loads.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.adapter.GroupActivityAdapter;
import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.VelremexGroupComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.accessory.Dialog_Delete;
import com.velremex.android.ui.friends.group.Friends_Group_Activity_Edit;
import com.velremex.android.ui.friends.group.Friends_Group_Activity_Info;

import java.util.List;

public final class GroupActivityListView extends VelremexRefreshListView {

	private GroupActivityAdapter mAdapter;
	private VelremexGroup mVelremexGroup;
	private String uname;// 用户名
	private Journey journey;// 行程
	
	public GroupActivityListView(Context context) {
		this(context, null);
	}
	
	public GroupActivityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new GroupActivityAdapter(context);
		setAdapter(mAdapter);
		uniteListView(this);
		uname = IMAuthorizationData.getUsername();
		//条目点击事件
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position is shifted down by one before the adapter is read, so position
				// 1 reads item 0 and position 0 reads nothing.
				int index = position-1;
				if(index>=0){
					Journey  mJourney = mAdapter.getItem(index);
					String organizer = mJourney.getOrganizer();
					if(!StringUtils.isEmpty(organizer)&&organizer.equals(uname)){
						// The edit screen gets the journey through the CommonObject store under
						// "_key_obj". The info screen gets it as an intent extra under the same
						// key.
						CommonObject.putObject("_key_obj", mJourney);
						Intent intent = new Intent();
						intent.setClass(mContext, Friends_Group_Activity_Edit.class);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("_key_obj", mJourney);
						intent.setClass(mContext, Friends_Group_Activity_Info.class);
						mContext.startActivity(intent);
					}
				}
			}
		});
		
		//条目长按事件
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position-1;
				if(index>=0){
					// Kept in a field so the delete result in case MSG_GROUP_ACTIVITY_ITEM_DELETE_SUCCEED removes this same journey.
					// A later long press overwrites it.
					journey = mAdapter.getItem(index);
					String organizer = journey.getOrganizer();
					if(!StringUtils.isEmpty(organizer)&&organizer.equals(uname)){
						
						Dialog_Delete mDialog = new Dialog_Delete(mContext);
						mDialog.setTitle("警告!");
						mDialog.setContent("确认删除该活动 ?");
						mDialog.setOnRemoveListener(new Dialog_Delete.RemoveListener() {
							@Override
							public void onRemove() {
								mHandler.showProgressDialog(true);
								VelremexGroupComponent.defaultCompnent().deleteGroupActivityItem(journey, mHandler);
							}
						});
						mDialog.show();
						return true;
					}
				}
				// Consumed only when the delete dialog is shown, so the item click does not also fire.
				return false;
			}
		});
		
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mHandler.showProgressDialog(false);
				onReload();
			}
		});
		
	}
	
	
	@Override
	protected void onLoadNextPage() {
	}

	
	public void setVelremexGroup(VelremexGroup group){
		this.mVelremexGroup = group;
	}
	
	
	/**
	 * Rebuilds the adapter from the group's activity list when a group is set. It always ends the
	 * idle and refreshing states, so the pull-to-refresh indicator stops even without a group.
	 */
	private void notifyChange(){
		if(mVelremexGroup!=null){
			mAdapter.loadGroupActivities(mVelremexGroup.getGroupActivites());
		}
		resetAllState();
	}

	@Override
	public void onResume() {
		// A cached activity list that has entries is shown directly. A null group or an empty list
		// goes to the server through onReload.
		List<Journey> list = mVelremexGroup!=null?mVelremexGroup.getGroupActivites():null;
		if(list==null||list.isEmpty()){
			onReload();
		}else{
			mAdapter.loadGroupActivities(list);
		}
	}

	@Override
	public void onReload() {
		// The list is cleared before the query, so it stays empty until a success or failure
		// message calls notifyChange.
		mAdapter.clear();
		if(mVelremexGroup!=null){
			mHandler.showProgressDialog(false);
			VelremexGroupComponent.defaultCompnent().queryGroupActivityList(mVelremexGroup,mHandler);
		}
	}

	@Override
	public void onDestory() {
		mAdapter.clear();
	}
	
	
	private void resetAllState(){
		setIdleState();
		onRefreshComplete();
	}

	@Override
	protected VelremexHandler getMessageHandler() {
		
		return new VelremexHandler(mContext) {
			
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_QUERY_SUCCEED:
					notifyChange();
					break;
				case IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_QUERY_FAILED:
					showToastText("加载活动失败");
					// On failure the adapter is still rebuilt from whatever the group holds, which
					// also ends the refresh state.
					notifyChange();
					break;
				case IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_DELETE_SUCCEED:
					showToastText("删除活动成功");
					// The journey is dropped from the group's list as well as from the adapter, so
					// a later notifyChange does not bring it back.
					List<Journey> list = mVelremexGroup.getGroupActivites();
					list.remove(journey);
					mAdapter.remove(journey);
					break;
				case IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_DELETE_FAILED:
					showToastText("删除活动失败");
					break;

				default:
					break;
				}
			}
		};
	}
	

}
