/*
 * Lets the user pick friends, groups or strangers and invite them into a group. onCreate reads the
 * invite type, list type, source flag and, for type 4, the target group id from the launch extras.
 * setView prepares the search bar, then queryListInfo fills the container with a ListView backed
 * by a friend or group adapter, or with a stranger search view. Friend and group lists are loaded
 * once from the local DAOs and filtered in memory as the search text changes, while strangers are
 * fetched only when the search button is pressed with a keyword. The right header button collects
 * the selection and, for type 4, sends it through GroupComponent, whose result reaches the handler
 * and is shown as a toast.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.view.InviteFriendlyAdapter;
import com.velremex.android.view.InviteGroupAdapter;
import com.velremex.android.view.InviteStrangerListView;
import com.velremex.bean.Friendly;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexGroup;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.FriendlyDao;
import com.velremex.db.GroupDao;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请页面
 */
public final class JourneyInviteListActivity extends AppFlowActivity {
	/**
	 * Values of KEY_INVITE_LIST_TYPE; for any other value onCreate skips queryListInfo, so the
	 * container stays empty.
	 */
	public final static int FRIEND = 1;
	public final static int GROUP = 2;
	public final static int STRANGER = 3;

	public static final String KEY_INVITE_LIST_TYPE = "_key_invite_list_type";
	/**
	 * Has the same value 4 that onCreate checks for a group invitation, and inviting() compares
	 * type against it.
	 */
	public static final int MSG_INVITE_OK = 4;
	/**当前页面显示的类型，好友，群组，陌生人*/
	private int listType;
	/**邀请类型，4为邀请加入群*/
	private int type;

	/**
	 * Target group of the invitation; it is read only when type is 4 and otherwise stays 0.
	 */
	private int groupId;
	/**
	 * Full friend list from FriendlyDao, kept unfiltered so every search starts from all friends;
	 * it is null until a FRIEND list is queried.
	 */
	private List<Friendly> mFriendList;
	/**是否从群过来*/
	private boolean fromGroup =false ;
	/**
	 * Group list from GroupDao, without the current group when the screen comes from a group;
	 * searches pass filtered copies to the adapter and never narrow this list itself.
	 */
	private List<VelremexGroup> mGroupList;

	private InviteFriendlyAdapter mFriendAdapter;
	private InviteGroupAdapter mGroupAdapter;

	private ListView listview;
	private EditText searchEdit;
	/**
	 * Created only for STRANGER, and added to the container only after a search with a non-empty
	 * keyword.
	 */
	private InviteStrangerListView mListView;
	private LinearLayout container;
	/**
	 * Keyword taken when the search button is pressed; queryListInfo reads it to run the stranger
	 * search.
	 */
	private String mKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_journey_invite_list);
		enableLeftButton();
		enableRightButtonText(R.string.invite);
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		type = findInteger("key_is_invite_type");
		listType = findInteger(KEY_INVITE_LIST_TYPE);
		fromGroup = findBoolean("key_is_from_group");
		if (type == 4) {
			groupId = findInteger("key_is_invite_groupid");
		}
		// setView must come first, because queryListInfo adds its list into the container that
		// setView looks up.
		setView();
		if (listType == FRIEND || listType == GROUP || listType == STRANGER) {
			queryListInfo();
		}
	}

	public void setView() {
		container = (LinearLayout) findViewById(R.id.container);
		searchEdit = (EditText) findViewById(R.id.search_title_edit);
		Button bnt = (Button) findViewById(R.id.search_title_btn);
		bnt.setOnClickListener(this);
		switch (listType) {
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
		}
		// Friend and group lists are filtered on every edit; strangers are not, since their
		// results come from a search that runs only on the button press.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text made only of spaces restores the full list instead of matching
				// nothing.
				String key = s.toString().trim();
				if (listType == FRIEND) {
					searchFriendly(key);
				} else if (listType == GROUP) {
					searchVelremexGroup(key);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (listType == STRANGER) {// 陌生人弹出键盘
			// Delayed by 400 ms before focus is requested and the soft keyboard is shown; the
			// other list types open without the keyboard.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					searchEdit.requestFocus();
					VelremexUtils.showVirtualKeyPad(JourneyInviteListActivity.this, searchEdit);
				}
			}, 400);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			inviting();
			break;
		case R.id.search_title_btn:
			VelremexUtils.forceHideVirtualKeyPad(this, searchEdit);
			// Unlike in the text watcher, this text is not trimmed before it is used.
			mKeyword = searchEdit.getText().toString();
			VelremexUtils.hideVirtualKeyPad(this, searchEdit);
			// An empty keyword shows a hint toast worded for the current list type instead of
			// searching.
			if (StringUtils.isEmpty(mKeyword)) {
				if (listType == FRIEND) {
					showShortToast("请输入好友昵称或途图乐号");
				}else if (listType == GROUP) {
					showShortToast("请输入群组名称或群号");
				}else {
					showShortToast("请输入昵称或途图乐号");
				}
			} else {
				if (listType == FRIEND) {
					searchFriendly(mKeyword);
				} else if (listType == GROUP) {
					searchVelremexGroup(mKeyword);
				} else if (listType == STRANGER) {
					// For strangers the search is a full rebuild: queryListInfo creates a new
					// InviteStrangerListView and searches it with mKeyword.
					queryListInfo();
				}
			}
			break;
		}
	}

	/**
	 * 查询群组
	 * @param key
	 */
	private void searchVelremexGroup(String key) {
		// Does nothing until GROUP data is loaded; an empty key reloads the complete list without
		// a toast.
		if (mGroupList != null) {
			if (StringUtils.isEmpty(key)) {
				mGroupAdapter.loadGroupList(mGroupList);
				return;
			}
			List<VelremexGroup> list = new ArrayList<VelremexGroup>();
			for (VelremexGroup velremexGroup : mGroupList) {
				// Matching is a case-sensitive substring test on the group name as text or on the
				// nickname; for example, key "12" matches a group whose name value is 3120,
				// because "3120".indexOf("12") is 1.
				String groupname = String.valueOf(velremexGroup.getGroupname());
				String nickname = velremexGroup.getNickname();
				if (groupname.indexOf(key) >= 0
						|| (!StringUtils.isEmpty(nickname) && nickname.indexOf(key) >= 0)) {
					list.add(velremexGroup);
				}
			}
			// The empty result is still loaded, so the list clears as well as showing the toast.
			if (list.isEmpty()) {
				showShortToast("没有搜索结果");
			}
			mGroupAdapter.loadGroupList(list);
		}
	}

	/**
	 * 查询好友
	 * @param key
	 */
	private void searchFriendly(String key) {
		// Does nothing until FRIEND data is loaded; an empty key reloads the complete list.
		if (mFriendList!=null) {
			if (StringUtils.isEmpty(key)) {
				mFriendAdapter.loadFriendlyList(mFriendList);
				return;
			}
			mFriendAdapter.setTempList(mFriendList);
			List<Friendly> list = new ArrayList<Friendly>();
			for (Friendly fly:mFriendList) {
				String numberid = String.valueOf(fly.getNumberid());
				String nick="";
				// The nickname is looked up through the adapter by numberid rather than read from
				// fly; when no user is found, only the numberid is matched. For example, key "88"
				// matches numberid 10088.
				Friendly user = mFriendAdapter.queryUser(fly.getNumberid());
				if (user!=null) {
					 nick =user.getNickname();
				}
				if (numberid.indexOf(key) >= 0
						|| (!StringUtils.isEmpty(nick) && nick.indexOf(key) >= 0)) {
					list.add(fly);
				}
			}
			if (list.isEmpty()) {
				showShortToast("没有搜索结果");
			}
			mFriendAdapter.loadFriendlyList(list);
		}
	}

	/**
	 * 申请邀请别人	
	 */
	private void inviting() {
		// Each branch reads the selection from the component that holds it for that list type; a
		// null or empty selection only shows a toast.
		VelremexUtils.hideVirtualKeyPad(this, searchEdit);
		List<Integer> list;
		if (listType == FRIEND) {
			list = mFriendAdapter.getSelectFriendly();
			if (list == null || list.isEmpty()) {
				showShortToast("请选择需要邀请的人");
			} else {
				// The request is sent only when type is 4; for any other type a non-empty
				// selection leads to no action.
				if (type==MSG_INVITE_OK) {//邀请加入群
					GroupComponent.defaultComponent().inviteFriendJoinGroup(groupId, list, mHandler);
				}
			}
		} else if (listType == GROUP) {
			list = mGroupAdapter.getSelectGroupList();
			if (list == null || list.isEmpty()) {
				showShortToast("请选择需要邀请的群组");
			} else {
				if (type==MSG_INVITE_OK) {// 邀请加入群
					 GroupComponent.defaultComponent().inviteGroupJoinGroup(groupId, list, mHandler);
				}
			}
		} else if (listType == STRANGER) {
			// Strangers are invited through the same call as friends, using the user ids selected
			// in the stranger view.
			list = mListView.getSelectUser();
			if (list == null || list.isEmpty()) {
				showShortToast("请选择需要邀请的人");
			} else {
				if (type==MSG_INVITE_OK) {// 邀请加入群
					 GroupComponent.defaultComponent().inviteFriendJoinGroup(groupId, list, mHandler);
				}
			}
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		// Handles the results GroupComponent posts to mHandler after an invite; other message
		// codes are ignored.
		return new AppHandler(this) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_INVITE_JOIN_GROUP_SUCCEED:
					showShortToast("邀请已发送");
					break;
				case IMessageDefine.MSG_INVITE_JOIN_GROUP_FAILED:
					// For a failure, msg.obj is cast to ResultObject; code 40962 picks its wording
					// by fromGroup, and any other code shows a generic failure.
					ResultObject result = (ResultObject) msg.obj;
					// 人数已达上限
					if (result.getCode() == 40962) {
						if (fromGroup) {
							showToastText("邀请人数超过群上限");
						} else {
							showToastText("行程名额已满");
						}
					}else {
						showToastText("申请失败");
					}
					break;
				}
			}
		};
	}

	/**
	 * 查询联系人
	 */
	private void queryListInfo() {
		// Each branch rebuilds the container, so a second call, as the stranger search makes,
		// replaces the previous list and adapter.
		container.removeAllViews();
		if (listType == FRIEND) {
			mFriendList = FriendlyDao.defaultDao().queryFriendly();
			container.removeAllViews();
			mFriendAdapter = new InviteFriendlyAdapter(this);
			mFriendAdapter.loadFriendlyList(mFriendList);
			listview = new ListView(this);
			listview.setDivider(null);
			listview.setAdapter(mFriendAdapter);
			listview.setOnItemClickListener(mFriendAdapter);
			container.addView(listview);
		} else if (listType == GROUP) {
			mGroupList = GroupDao.defaultDao().queryGroups();
			// 从群过来，从列表移除当前群
			if (type==MSG_INVITE_OK&&fromGroup&&mGroupList!=null) {
				// Removes at most one group and leaves the loop at once, since another for-each
				// step after a remove would throw ConcurrentModificationException.
				for (VelremexGroup group:mGroupList) {
					if (group.getGroupname()==groupId) {
						mGroupList.remove(group);
						break;
					}
				}
				
			}
			container.removeAllViews();
			mGroupAdapter = new InviteGroupAdapter(this);
			mGroupAdapter.loadGroupList(mGroupList);
			listview = new ListView(this);
			listview.setDivider(null);
			listview.setAdapter(mGroupAdapter);
			listview.setOnItemClickListener(mGroupAdapter);
			container.addView(listview);
		} else if (listType == STRANGER) {
			mListView = new InviteStrangerListView(this);
			// Without a keyword the stranger view is created but not added, so the container is
			// empty on first open.
			if (!StringUtils.isEmpty(mKeyword)) {
				container.removeAllViews();
				mListView.search(mKeyword);
				container.addView(mListView);
			}
		}

	}

}
