package com.velremex.android.api.v2.im;

import android.util.Log;

import com.velremex.android.api.Friendly;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.impl.http.VelremexProfileConveter;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.UserApi;
import com.velremex.android.api.xmpp.user.subbean.SearchResult;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class IMFriendlyApiImp  implements IMFriendlyApi{

    final static String TAG = "IMFriendlyApiImp";

    private final DatabaseApi databaseApi;

    private final ImManager imManager;

    private final LoginInfo logInfo;

    private UserApi mUserApi;

    public IMFriendlyApiImp(UserApi userApi, DatabaseApi databaseApi, ImManager imManager) {
        this.mUserApi = userApi;
        this.databaseApi = databaseApi;
        this.imManager = imManager;
        this.logInfo = IMAuthorizationData.getLoginInfo();
    }

    /**
     * 转义SQL字符串字面量中的单引号。
     */
    private static String escapeSql(String value) {
        // Doubles single quotes, so a'b becomes a''b. Null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
	public boolean add(String userid, String nickName) {
    	if (StringUtils.isEmpty(userid)) {
    		Log.e(TAG, "The user's id you add cannot be null");
    		return false;
    	}
        try {
        	String owner = IMAuthorizationData.getLoginInfo().getUsername();
        	// Owner and userid are concatenated into string literals, which is why both go through
        	// escapeSql.
        	String sql = "select count(1) from Friendly where owner = '"+escapeSql(owner)+"' and username = '"+escapeSql(userid)+"'";
        	List<String[]> result = databaseApi.select(sql);
        	if (result != null && !result.isEmpty()){
        		// Only the first character of the count is read. A count of "12" reads as '1' and
        		// counts as existing, and only "0" means absent.
        		char count = result.get(0)[0].charAt(0);
        		if (count > '0') {
        			Log.v(TAG, "the user has already exist in friends list.");
        			return false;
        		}
        	}
        	
        	// With no result row the user is treated as not yet a friend.
        	imManager.getUser().addUser(JIDUtils.genBareJID(userid.toString()),nickName);
        	return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Add friend failed", ex);
        }
        // Any exception, including one from the roster call, ends in false.
        return false;
    }

    @Override
    public void agree(String userId) {
    	if (userId == null) {
    		Log.e(TAG, "The user's id you add cannot be null");
    		return ;
    	}
    	// Branches on the roster subscription type. A missing entry or none subscribes back and
    	// adds the user. both stores the user locally only. to accepts the request and stores
    	// locally. Any other type does nothing.
    	RosterEntry entry = imManager.getUser().getEntry(JIDUtils.genBareJID(userId));
        if (entry == null || RosterPacket.ItemType.none == entry.getType()) {
    		agreeAndAdd(userId);
        	return;
        } else if (RosterPacket.ItemType.both == entry.getType()) {
        	addFriendToLocal(userId);	//是好友，不用再添加，直接同意操作就行。
        	Log.v(TAG, "this user is already in friend list");
        	return;
        } else if (RosterPacket.ItemType.to == entry.getType()) {
            // 同意别人添加自己为好友
            Presence response = new Presence(Presence.Type.subscribed);
            response.setTo(JIDUtils.gen(userId.toString()));
            imManager.getUser().sendPacket(response);
            addFriendToLocal(userId);
        }
    }
    
    /**
     * @Description: 本地添加好友数据
     * @param userId
     */   
    private void addFriendToLocal(String userId) {
    	// Skips the save when the DAO already reports a friend, so repeated calls add no second
    	// row.
    	boolean isFriend = IMFriendsDao.defaultFriendsDao().isFriends(userId);
    	if (!isFriend) {
    		Friendly temp = new Friendly();
        	temp.setUsername(userId);
        	temp.setOwner(logInfo.getUsername());
        	databaseApi.save(temp);
		}
	}

    @Override
    public void agreeAndAdd(String userId) {
    	if (userId == null) {
    		Log.e(TAG, "The user's id you add cannot be null");
    		return ;
    	}
        // 同意别人添加自己为好友
        try {
            // Accepts the request before adding the user to the roster. A failure at either step
            // is logged and stops before the local save.
            Presence response = new Presence(Presence.Type.subscribed);
            response.setTo(JIDUtils.gen(userId.toString()));
            imManager.getUser().sendPacket(response);
            imManager.getUser().addUser(JIDUtils.gen(userId.toString()),null);

        	Friendly temp = new Friendly();
        	temp.setUsername(userId);
        	temp.setOwner(logInfo.getUsername());
            databaseApi.save(temp);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Agree And Add friend failed");
        }
    }

    @Override
    public void refuse(String userId) {
    	if (userId == null) {
    		Log.e(TAG, "The user's id you add cannot be null");
    		return ;
    	}
        Presence response = new Presence(Presence.Type.unsubscribed);
        response.setTo(JIDUtils.gen(userId.toString()));
        imManager.getUser().sendPacket(response);
    }


    @Override
    public boolean delete(String userid) {
        // A null or empty id returns false without touching the roster.
        if (StringUtils.isEmpty(userid)) {
            return false;
        }
        boolean ret = false;
        try {
            // The roster removal runs first. If it throws, no local rows are deleted. Only message
            // rows are limited to the current owner.
            imManager.getUser().removeUser(JIDUtils.genBareJID(userid.toString()));
            String deleteUserInfoSql = "delete from UserInfo where username = ?";
            String deleteFriendlySql = "delete from Friendly where username = ?";
            String deleteMessagesSql = "delete from Message where fromid = ? and owner = ?";
            databaseApi.delete(deleteUserInfoSql, new String[] { userid });
            databaseApi.delete(deleteFriendlySql, new String[] { userid });
            databaseApi.delete(deleteMessagesSql, new String[] { userid,
                    IMAuthorizationData.getLoginInfo().getUsername() });
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "delete friend failed");
        }
        return ret;
    }
    
    @Override
    public void searchFriendlieList(final String keyword,final VelremexHandler handler) {
        // Without a handler the results have nowhere to go, so no search runs.
        if (handler==null) {
			return;
		}
        NetworkSyncTask task = new NetworkSyncTask(handler) {
            @Override
            public void dispose() {
                List<SearchResult> results = null;
                try {
                    results = imManager.getUser().search(keyword);

                    List<VelremexUser> friends = new ArrayList<VelremexUser>();
					// A null result list throws inside the try and is reported as
					// IM_MSG_SEARCH_FRIEND_FAILED, the same as no matches.
					for (SearchResult su : results) {
						VelremexUser fa = new VelremexUser();
						fa.setUsername(su.getAccount());
						friends.add(fa);
					}
                    if (friends.isEmpty()) {
                    	sendMessage(IMDefine.IM_MSG_SEARCH_FRIEND_FAILED);
                    } else {
                    	sendMessage(IMDefine.IM_MSG_SEARCH_FRIEND_SUCCEED,friends);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "search friend failed");
                    sendMessage(IMDefine.IM_MSG_SEARCH_FRIEND_FAILED);
                }
            }
        };
        SyncTaskExecutor.executeSingleTask(task);
    }

    @Override
    public VelremexUser getFriendly(String userid) {
        // 根据id查询到用户的资料。
        
        String sql = "select a.* from UserInfo a, Friendly b where a.username = b.username and b.owner = ? and a.username = ?";
        // Limited to friends of the logged-in owner. Returns null when the join finds no row.
        List<VelremexUser> users = databaseApi.select(sql, new String[] {logInfo.getUsername(),userid}, VelremexUser.class);
        VelremexUser user = null;
        if (users!=null&&!users.isEmpty()) {
            user = users.get(0);
        } else {
            return null;
        }
        // Reached only when the first row itself is null. Fetches the profile from UserApi, where
        // code STATUS_OK is success. Falls back to a bare user with this id, then caches the
        // result.
        if (user == null) {
            ResultObject result = new ResultObject();
            mUserApi.queryUserById(userid, result);

            if (result.getCode() == BaseApi.STATUS_OK) {
                user = new VelremexProfileConveter().convete(result.getContent());
            }

            if (user == null) {
                user = new VelremexUser();
                user.setUsername(userid);
            }

            if (StringUtils.isEmpty(user.getUsername())) {
                user.setUsername(userid);
            }

            databaseApi.save(user);
        }
        return user;
    }

    @Override
    public void refreshRosterAndGroups() {
        imManager.initBaseData();
    }

    @Override
    public List<Friendly> refreshFriendsList() {
        // Returns null when refreshEntries returns null, and an empty list for an empty roster.
        // The remark is taken from the entry's name.
        List<RosterEntry> entrys = imManager.getUser().refreshEntries();
        List<Friendly> friends = null;
        if (entrys != null) {
            friends = new ArrayList<Friendly>();
            for (RosterEntry entry : entrys) {
                Friendly friend = new Friendly();
                friend.setUsername(JIDUtils.getName(entry.getUser()));
                friend.setRemark(entry.getName());
                friend.setOwner(logInfo.getUsername());
                friends.add(friend);
            }
        }
        return friends;
    }

    @Override
    public boolean updateFriendRemark(String jaberId, String remark) {
        if (jaberId== null) {
            return false;
        }
        
        try {
            // The remark is changed by adding the entry again with the new name.
            imManager.getUser().addUser(JIDUtils.genBareJID(jaberId),remark);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
