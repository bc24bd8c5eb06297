/*
 * Provides group operations for the IM client by combining three channels: a web API for creating,
 * updating and fetching group profiles; custom XMPP IQ packets sent through the current IM user
 * for applications, invitations, approvals, role changes, ownership transfer and destruction; and
 * local storage through IMGroupsDao, UserDao and DatabaseApi. Server calls fill a ResultObject
 * cloned from a shared template, and local rows are written only when its code is STATUS_OK.
 * create and join build an IM Group, join it and register it with addGroup. The asynchronous
 * queries run as sync tasks and report through a VelremexHandler or a DataQueryCallback.
 */
package com.velremex.android.api.v2.im;

import android.text.TextUtils;
import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.VelremexExtendGroup;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.impl.http.GroupProfileConveter;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.DataQueryCallback;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.GroupWebApi;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.xmpp.XMPPCallback;
import com.velremex.android.api.xmpp.chat.room.GroupSearchManager;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.chat.room.bean.GroupMember;
import com.velremex.android.api.xmpp.chat.room.bean.GroupSearchResult;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.OwnerExchangeIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoleGrantIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.UserInfoIQ;
import com.velremex.android.api.xmpp.exception.client.VelremexIMException;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.SynchronizedPacketSender;
import com.velremex.android.lib.db.DatabaseApi;
import com.velremex.android.lib.db.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class IMGroupApiImpl implements IMGroupApi {
    static final String TAG = "IMGroupApiImpl";
    private final ImManager imManager;
    private final DatabaseApi databaseApi;
    private GroupWebApi mGroupWebApi;
    private final LoginInfo logInfo;
    /**
     * Acts as a template only: every web call below works on mResultObject.clone(), never on this
     * instance.
     */
    private final ResultObject mResultObject = new ResultObject();

    public IMGroupApiImpl(GroupWebApi groupService, DatabaseApi databaseApi
            , ImManager imManager) {
        this.mGroupWebApi = groupService;
        this.databaseApi = databaseApi;
        this.imManager = imManager;
        // Login info is read once, at construction. Every method uses this captured username,
        // except searchGroupList, which reads IMAuthorizationData again inside its task.
        logInfo = IMAuthorizationData.getLoginInfo();
    }

    @Override
    public boolean create(VelremexGroup group, File bgimage, File voice) {
        boolean success = false;
        ResultObject result = mResultObject.clone();
        // The web call reports its outcome and the server's group profile through result rather
        // than through a return value.
        mGroupWebApi.create(group, bgimage, voice, result);
        // A result code of STATUS_OK is the only case treated as success; any other code leaves
        // local data and IM state untouched.
        if (result.getCode() == BaseApi.STATUS_OK) {
            IMGroupsDao groupsDao = IMGroupsDao.defaultGroupsDao();
            // 插入群数据
            String nickname = IMAuthorizationData.getVelremexUser().getNickname();
            GroupProfileConveter conveter = new GroupProfileConveter();
            // The local row is built from the server response, not from the group passed in, so
            // server-assigned values such as the name are used from here on.
            VelremexGroup groupReturn = conveter.convete(result.getContent());
            UserDao userDao = UserDao.defaultUserDao();
            VelremexUser owner = userDao.queryUser(logInfo.getUsername());
            groupReturn.setOwner(logInfo.getUsername());
            groupReturn.setGrouptype("0");
            // The gender counts start the creator off: sex "0" sets girls to 1, and any other
            // non-null value sets boys to 1. A null sex, or no cached owner row, leaves both
            // counts untouched.
            if (owner != null) {
                String sex = owner.getSex();
                if (sex != null) {
                    if (sex.equals("0")) {
                        groupReturn.setGirls(1);
                    } else {
                        groupReturn.setBoys(1);
                    }
                }

            }
            groupsDao.saveVelremexGroup(groupReturn);
            // 插入群成员数据
            VelremexGroupMember ml = new VelremexGroupMember();
            ml.setUsername(logInfo.getUsername());
            ml.setGroupname(groupReturn.getName());
            ml.setNickname(nickname);
            groupsDao.saveGroupMember(ml);
            // 加入im群
            User user = imManager.getUser();
            // The IM room id is derived from the returned name, so the join below targets the room
            // the server created.
            String groupid = JIDUtils.genGroupId(groupReturn.getName());
            Group imGroup = new Group(user.getConnection(), user.getDataProvider(), groupid);
            imGroup.setRoomtype("0");
            imGroup.setImageOper(user.getImageOper());
            // Nothing here catches an exception from join or addGroup, so one would leave create
            // after the group and member rows are already saved.
            imGroup.join();
            user.addGroup(imGroup);
            success = true;
        }
        return success;
    }

    @Override
    public boolean update(VelremexGroup group, File bgimage, File voice) {
        boolean isSuc = false;
        ResultObject result = mResultObject.clone();
        // Uploads the changed profile and any new files. The server's version of the profile comes
        // back in result.
        mGroupWebApi.update(group, bgimage, voice, result);
        if (result.getCode() == BaseApi.STATUS_OK) {
            GroupProfileConveter conveter = new GroupProfileConveter();
            VelremexGroup converet = conveter.convete(result.getContent());
            // 更新数据库中的TotooleGroup
            IMGroupsDao groupsDao = IMGroupsDao.defaultGroupsDao();
            // The local row is looked up by the caller's group name together with the current user
            // as owner.
            VelremexGroup velremexGroup = groupsDao.queryGroup(group.getName(),
                    logInfo.getUsername());
            // When no local row exists, the server version is saved with the current user as
            // owner, but isSuc stays false in this branch.
            if (velremexGroup == null) {
                Log.d(TAG, "本地不存在该群");
                converet.setOwner(logInfo.getUsername());
                groupsDao.saveVelremexGroup(converet);
            } else {
                // 群icon/背景/语音
                if (bgimage != null) {
                    group.setBgimage(converet.getBgimage());
                    group.setIcon(converet.getIcon());
                    velremexGroup.setBgimage(converet.getBgimage());
                    velremexGroup.setIcon(converet.getIcon());
                }
                // Voice and duration are taken from the response only when a voice file was sent;
                // otherwise the stored values are kept.
                if (voice != null) {
                    group.setVoice(converet.getVoice());
                    velremexGroup.setVoice(converet.getVoice());
                    velremexGroup.setDuration(converet.getDuration());
                }
                // 更新群资料
                velremexGroup.setNaturalname(converet.getNaturalname());
                velremexGroup.setDescription(converet.getDescription());
                velremexGroup.setSubject(converet.getSubject());
                groupsDao.updateVelremexGroup(velremexGroup);
                isSuc = true;
            }

        }
        return isSuc;
    }

    @Override
    public void addMember(String roomname, String userjid) {
        // The group is looked up by roomname exactly as passed. Any failure, including a missing
        // group, is only logged, and the caller gets no signal.
        try {
            User user = imManager.getUser();
            Group group = user.getGroup(roomname);
            group.addMember(userjid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "添加群组成员失败");
        }
    }

    @Override
    public boolean applyGroup(String groupid, String jnyid) {
        User user = imManager.getUser();
        GroupApplyIQ groupApplyIQ = new GroupApplyIQ();
        // The same GroupApplyIQ carries the whole application flow through its state: "0" here for
        // a new application, "1" in agree and "2" in refuse.
        groupApplyIQ.setApplicant(logInfo.getUsername());
        // The application time is the current epoch time in milliseconds, sent as a string.
        groupApplyIQ.setApplytime(String.valueOf(System.currentTimeMillis()));
        groupApplyIQ.setGroupid(groupid);
        if (jnyid != null) {
            groupApplyIQ.setJnyid(jnyid);
        }
        groupApplyIQ.setState("0");
        boolean sendVelremexInfo = user.sendVelremexInfo(groupApplyIQ);
        if (!sendVelremexInfo) {
            Log.e(TAG, "群组申请失败");
            return false;
        }
        return true;
    }

    /**
     * Shared sender for both invite overloads. A failed send is only logged, since the invite
     * methods return nothing.
     */
    private void doInvite(GroupInviteIQ groupInviteIQ){
        User user = imManager.getUser();
        boolean sendVelremexInfo = user.sendVelremexInfo(groupInviteIQ);
        if (!sendVelremexInfo) {
            Log.e(TAG, "群组申请失败");
        }
    }

    @Override
    public void invite(String groupname, ArrayList<String> userjids) {
        // The returned user is not used here. doInvite fetches the user again when it sends.
        imManager.getUser();
        GroupInviteIQ groupInviteIQ = new GroupInviteIQ();
        groupInviteIQ.setGroupid(groupname);
        groupInviteIQ.setInviter(logInfo.getUsername());
        groupInviteIQ.setInvitees(userjids);
        groupInviteIQ.setState("invite");
        doInvite(groupInviteIQ);
    }

    @Override
    public void invite(Long jnyid, ArrayList<String> userjids) {
        imManager.getUser();
        // The journey is looked up by primary key id, and its stored group name becomes the
        // invite's group id. If no journey row exists, the error is logged and nothing is sent.
        Journey selectByPrimaryKey = databaseApi.selectByPrimaryKey(
                CollectionUtils.toMap("id",
                        jnyid), Journey.class);
        if (selectByPrimaryKey == null) {
            Log.e(TAG, jnyid + "不存在");
        } else {
            GroupInviteIQ groupInviteIQ = new GroupInviteIQ();
            groupInviteIQ.setGroupid(selectByPrimaryKey.getGroupname());
            groupInviteIQ.setJnyid(jnyid.toString());
            groupInviteIQ.setInviter(logInfo.getUsername());
            groupInviteIQ.setInvitees(userjids);
            groupInviteIQ.setState("invite");
            doInvite(groupInviteIQ);
        }
    }

    @Override
    public boolean agree(Long jnyid, String groupname, String userjid) {

        // Approves someone else's application: the applicant is userjid, and state "1" marks
        // approval. The result is the send's own boolean.
        GroupApplyIQ applyIQ = new GroupApplyIQ();
        applyIQ.setApplicant(userjid);
        applyIQ.setGroupid(groupname);
        if (jnyid != null) {
            applyIQ.setJnyid(jnyid.toString());
        }
        applyIQ.setState("1");
        User user = imManager.getUser();
        return user.sendVelremexInfo(applyIQ);
    }

    @Override
    public boolean agree(Journey journey, String userjid) {
        if (journey == null || userjid == null) {
            return false;
        }
        // The userjid is passed as the third argument of the private agree, which places it in the
        // invite reply's packet ID.
        return agree(journey.getGroupname(), journey.getId().toString(), userjid);
    }

    @Override
    public boolean agree(VelremexGroup group, String userjid) {
        // Answers a group invitation that has no journey, so no jnyid is attached to the reply.
        return agree(group.getName(), null, userjid);
    }

    /**
     * Accepts an invitation with a GroupInviteIQ whose state is "agree" and whose packet ID is the
     * third argument. A null group name or packet id returns false without sending.
     */
    private boolean agree(String groupName, String jnyId, String packetId) {
        if (groupName == null || packetId == null) {
            return false;
        }
        GroupInviteIQ groupInviteIQ = new GroupInviteIQ();
        groupInviteIQ.setGroupid(groupName);
        groupInviteIQ.setState("agree");
        groupInviteIQ.setPacketID(packetId);
        if (jnyId != null) {
            groupInviteIQ.setJnyid(jnyId);
        }
        User user = imManager.getUser();
        if (user.sendVelremexInfo(groupInviteIQ)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean refuse(String groupname, String userjid) {
        // Rejects an application with state "2". The result is the send's boolean.
        GroupApplyIQ applyIQ = new GroupApplyIQ();
        applyIQ.setApplicant(userjid);
        applyIQ.setGroupid(groupname);
        applyIQ.setState("2");
        User user = imManager.getUser();
        return user.sendVelremexInfo(applyIQ);
    }

    @Override
    public void refuse(String packetid) {

    }

    @Override
    public boolean delete(String jnyid, String groupname, String userjid) {
        boolean isSuc = false;
        try {
            // Removing a member is expressed as a role grant to "-1" for the receiver, optionally
            // tied to a journey.
            RoleGrantIQ roleGrantIQ = new RoleGrantIQ();
            roleGrantIQ.setGroupid(groupname);
            roleGrantIQ.setNewrole("-1");
            roleGrantIQ.setReceiver(userjid);
            if (jnyid != null) {
                roleGrantIQ.setJnyid(jnyid);
            }
            User user = imManager.getUser();
            // The local member row is deleted only after the send reports success, so a failed
            // send leaves local membership as it was.
            if (user.sendVelremexInfo(roleGrantIQ)) {
                IMGroupsDao.defaultGroupsDao().deleteGroupMember(groupname, userjid);
                isSuc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "群组删除成员失败");
        }
        return isSuc;
    }

    @Override
    public boolean quit(String groupName) {
        boolean isSuc = false;
        try {
            User user = imManager.getUser();
            // The group is looked up by the plain name, while the removal from the group list
            // below uses the id built by JIDUtils.genGroupId.
            Group group = user.getGroup(groupName);
            if (group != null) {
                group.quit();
                // Local cleanup runs only when the IM group was found. It removes the GroupInfo
                // row and messages whose fromid is the group name, both limited to the current
                // user as owner. Only VelremexIMException is caught.
                imManager.getUser().getGrouplist().remove(JIDUtils.genGroupId(groupName));
                String owner = logInfo.getUsername();
                // 删除群
                String deletegroup = "delete from GroupInfo where name = ? and owner = ?";
                // 删除群消息
                String deleteChatlist = "delete from Message where fromid = ? and owner = ?";
                databaseApi.delete(
                        deletegroup, new String[] {
                                groupName, owner
                        });
                databaseApi.delete(
                        deleteChatlist, new String[] {
                                groupName, owner
                        });
                isSuc = true;
            }
        } catch (VelremexIMException e) {
            e.printStackTrace();
            Log.e(TAG, "退出群失败");
        }
        return isSuc;
    }

    @Override
    public void searchGroupList(final String keyword, VelremexHandler handler) {
        // dispose runs inside the task that SyncTaskExecutor.executeSingleTask starts, and
        // sendMessage delivers its results through the supplied handler.
        NetworkSyncTask task = new NetworkSyncTask(handler) {
            @Override
            public void dispose() {
                try {
                    String uname = IMAuthorizationData.getLoginInfo()
                            .getUsername();
                    List<GroupSearchResult> rs = GroupSearchManager.search(
                            imManager.getUser().getConnection(),
                            keyword);
                    // A null search result sends no message at all, so the handler receives
                    // neither IM_MSG_GROUP_SEARCH_SUCCEED nor IM_MSG_GROUP_SEARCH_FAILED.
                    if (rs != null) {
                        // Each search hit becomes a VelremexExtendGroup marked as owned by the
                        // current user, with the boys and girls counts converted by
                        // Integer.valueOf.
                        List<VelremexExtendGroup> ds = new ArrayList<VelremexExtendGroup>();
                        for (GroupSearchResult r : rs) {
                            VelremexExtendGroup nd = new VelremexExtendGroup();
                            nd.setOwner(uname);
                            nd.setName(r.name);
                            nd.setNaturalname(r.naturalName);
                            nd.setSubject(r.subject);
                            nd.setIcon(r.icon);
                            nd.setBoys(Integer.valueOf(r.boys));
                            nd.setGirls(Integer.valueOf(r.girls));
                            ds.add(nd);
                        }
                        sendMessage(IMDefine.IM_MSG_GROUP_SEARCH_SUCCEED, ds);
                    }

                } catch (XMPPException e) {

                    e.printStackTrace();
                    Log.e(TAG, "lihua : 搜索群失败");
                    // Only XMPPException is turned into IM_MSG_GROUP_SEARCH_FAILED. Other
                    // exceptions are not caught here.
                    sendMessage(IMDefine.IM_MSG_GROUP_SEARCH_FAILED);
                }
            }
        };
        SyncTaskExecutor.executeSingleTask(task);
    }

    @Override
    public void queryGroupMembers(final VelremexGroup group,
            final VelremexHandler handler) {
        // A null group is reported at once on the caller's thread with MSG_ERROR_COMMON_PARAMETER, and no task is
        // started.
        if (group == null) {
            handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
            return;
        }
        NetworkSyncTask task = new NetworkSyncTask(handler) {
            @Override
            public void dispose() {
                // Runs the synchronous overload inside the task. On success it sends the member
                // list that the overload has just stored on group.
                boolean noerror = queryGroupMembers(group);
                if (noerror) {
                    sendMessage(IMDefine.IM_MSG_QUERY_GROUP_LIST_SUCCEED, group.getGroupMembers());
                } else {
                    sendMessage(IMDefine.IM_MSG_QUERY_GROUP_LIST_FAILED);
                }
            }
        };
        SyncTaskExecutor.executeTask(task);
    }

    @Override
    public boolean queryGroupMembers(final VelremexGroup group) {
        boolean isSuc = false;
        if (group != null) {
            // 将群成员信息保存到本地
            Group g = imManager.getUser().getGroup(
                    group.getName());
            if (g != null) {
                List<VelremexGroupMember> userList = new ArrayList<VelremexGroupMember>();
                // The member map is refreshed before it is read, so the list built below reflects
                // the IM server rather than older cached state.
                g.refreshMembermap();
                Collection<GroupMember> values = g.getMembermap().values();
                UserDao userDao = UserDao.defaultUserDao();
                for (GroupMember m : values) {
                    VelremexGroupMember ml = new VelremexGroupMember();
                    // The username is the name part of the member JID. The attached VelremexUser
                    // comes from the local cache and is null for users not stored there.
                    String userid = JIDUtils.getName(m.getJid());
                    ml.setUsername(userid);
                    ml.setNickname(m.getNick());
                    ml.setRemark(m.getRemark());
                    VelremexUser queryUser = userDao.queryUser(userid);
                    ml.setVelremexUser(queryUser);
                    userList.add(ml);
                }
                // The list is attached to the caller's group object and also stored locally under
                // the group name. This is what lets the async overload send
                // group.getGroupMembers().
                group.setGroupMembers(userList);
                IMGroupsDao.defaultGroupsDao().saveOrUpdateGroupMemberList(group.getName(),
                        userList);
                isSuc = true;
            }
        }
        return isSuc;
    }

    @Override
    public void queryGroupProfile(String groupName, final VelremexHandler handler) {
        // A null handler only logs an error. No query runs, because there would be nowhere to
        // deliver the result.
        if (handler == null) {
            Log.e(TAG, "lihua : VelremexHandler 不能为空");
        } else {
            // Uses the cache, so a local hit reaches the handler synchronously on the caller's
            // thread.
            queryGroupfile(true, groupName, new DataQueryCallback() {

                @Override
                public void callback(int code, Object value) {
                    // STATUS_CODE_SUCESS maps to IM_MSG_GROUP_PROFILE_SUCCEED; everything else maps
                    // to IM_MSG_GROUP_PROFILE_FAILED, with the ResultObject as value.
                    if (code == STATUS_CODE_SUCESS) {
                        handler.sendMessage(IMDefine.IM_MSG_GROUP_PROFILE_SUCCEED
                                , value);
                    } else {
                        handler.sendMessage(IMDefine.IM_MSG_GROUP_PROFILE_FAILED
                                , value);
                    }
                }
            });
        }
    }
    @Override
    public void queryGroupfileBySync(String groupName, DataQueryCallback callback) {
        // Passes useCache false, so this always queries the server, and the callback fires later
        // from a task, not on the caller's thread.
        queryGroupfile(false, groupName, callback);
    }
    @Override
    public void queryGroupProfile(String groupName, DataQueryCallback callback) {

       queryGroupfile(true, groupName, callback);
    }

    /**
     * Serves both cached and server lookups. With useCache, a local row counts as a hit only if
     * its naturalname is non-empty, and that hit is delivered synchronously on the caller's
     * thread. Otherwise the callback fires later from a task with code STATUS_CODE_SUCESS and a
     * VelremexGroup, or STATUS_CODE_FAILED and the ResultObject.
     */
    private void queryGroupfile(final boolean useCache, final String groupid,
                                final DataQueryCallback callback) {
        // Null arguments are only logged, and the callback is never called in that case.
        if (groupid == null || callback == null) {
            Log.e(TAG, "lihua : 查询群详细 参数错误 !");
            return;
        }
        if (useCache) {
            IMGroupsDao groupsDao = IMGroupsDao.defaultGroupsDao();
            VelremexGroup queryGroup = groupsDao
                    .queryGroup(groupid, logInfo.getUsername());
            // For example, a cached row whose naturalname is "" counts as a miss, and the profile
            // is fetched from the server.
            if (queryGroup != null
                    && !TextUtils.isEmpty(queryGroup.getNaturalname())) {
                callback.callback(XMPPCallback.STATUS_CODE_SUCESS, queryGroup);
                return;
            }
        }
        SyncTaskExecutor.executeTask(new NormalSyncTask() {

            @Override
            public void process() {
                ResultObject result = mResultObject.clone();
                // The web call takes the name part of groupid. Later, groupid as passed is used
                // whenever the response has no name.
                String groupname = JIDUtils.getName(groupid);
                mGroupWebApi.getGroupProfile(groupname, result);
                if (result.getCode() == BaseApi.STATUS_OK) {
                    GroupProfileConveter conveter = new GroupProfileConveter();
                    VelremexGroup bean = conveter
                            .convete(result.getContent());
                    // The server profile may have no name. In that case the queried groupid is set
                    // as the name, so the saved row keeps the key it was looked up by.
                    if (StringUtils.isEmpty(bean.getName())) {
                        bean.setName(groupid);
                    }
                    bean.setOwner(logInfo.getUsername());
                    // The callback receives the bean before databaseApi.save runs. The row is
                    // stored after the callback returns.
                    callback.callback(XMPPCallback.STATUS_CODE_SUCESS, bean);
                    databaseApi.save(bean);
                } else {
                    callback.callback(XMPPCallback.STATUS_CODE_FAILED, result);
                }

            }

        });
    }

    @Override
    public boolean isStableGroup(String roomname) {
        // A null name returns false. No IM group for the id returns true, and so does a roomtype
        // of "0". Any other roomtype, such as the "1" that join sets for temporary groups, returns
        // false.
        if (roomname != null) {
            // 判断im中是否存在
            Group group = imManager.getUser().getGroup(
                    JIDUtils.genGroupId(roomname));
            if (group == null) {
                return true;
            } else if ("0".equals(group.getRoomtype())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean join(String roomname, boolean istempgroup) {
        boolean isSuc = true;
        // A null or blank name, for example "  ", fails at once without touching the IM
        // connection.
        if (roomname == null || roomname.trim().length() < 1) {
            isSuc = false;
        } else {
            // 进入im群
            User user = imManager.getUser();
            try {
                Group imGroup = new Group(user.getConnection(),
                        user.getDataProvider(), JIDUtils.genGroupId(roomname));
                // Room type "1" marks a temporary group and "0" a standing one. These are the
                // values isStableGroup and create rely on.
                imGroup.setRoomtype(istempgroup ? "1" : "0");
                imGroup.setImageOper(user.getImageOper());
                imGroup.join();
                user.addGroup(imGroup);
            } catch (Exception e) {
                isSuc = false;
            }
        }
        return isSuc;
    }

    @Override
    public void setGroupMessageReceive(String groupid, boolean receive) {
        // The user is fetched outside the try. Inside it, a missing group is ignored, and any
        // exception is swallowed without a log.
        User user = imManager.getUser();
        try {
            Group group = user.getGroup(JIDUtils.genGroupId(groupid));
            if (group != null) {
                group.setReceiveMessage(receive);
            }
        } catch (Exception e) {
        }
    }

    /**
     * exchangeOwner, grantRole, updateRemark and the destroy calls return true whenever sending
     * did not throw; sendVelremexInfo's boolean is not consulted.
     */
    @Override
    public boolean exchangeOwner(String jouneyId, String receiver) {
        boolean isSuc = false;
        // The packet is sent only when StringUtils.paramCheck accepts both arguments; otherwise
        // false is returned.
        if (StringUtils.paramCheck(jouneyId, receiver)) {
            try {
                OwnerExchangeIQ ownerExchangeIQ = new OwnerExchangeIQ();
                ownerExchangeIQ.setJnyid(jouneyId);
                ownerExchangeIQ.setReceiver(receiver);
                imManager.getUser().sendVelremexInfo(ownerExchangeIQ);
                isSuc = true;
            } catch (Exception e) {
            }
        }
        return isSuc;
    }

    @Override
    public boolean grantRole(String jouneyId, String receiver, String newRole) {
        boolean isSuc = false;
        // No group id is set on this RoleGrantIQ. The journey id alone identifies the target,
        // unlike delete, which sets the group id.
        if (StringUtils.paramCheck(jouneyId, receiver, newRole)) {
            try {
                RoleGrantIQ roleGrantIQ = new RoleGrantIQ();
                roleGrantIQ.setNewrole(newRole);
                roleGrantIQ.setReceiver(receiver);
                roleGrantIQ.setJnyid(jouneyId);
                imManager.getUser().sendVelremexInfo(roleGrantIQ);
                isSuc = true;
            } catch (Exception e) {
            }
        }
        return isSuc;
    }

    @Override
    public boolean updateRemark(String jouneyid, String member, String remark) {
        boolean isSuc = false;
        // Only the journey id and remark go through paramCheck. member is sent as given, and the
        // journey id fills the IQ's groupid field.
        if (StringUtils.paramCheck(jouneyid, remark)) {
            UserInfoIQ iq = new UserInfoIQ();
            iq.setGroupid(jouneyid);
            iq.setRemark(remark);
            iq.setMember(member);
            try {
                // This goes through SynchronizedPacketSender on the user's connection rather than
                // sendVelremexInfo. Only an exception from send turns the result into false.
                SynchronizedPacketSender.getSender(imManager.getUser().getConnection())
                        .send(iq, "failed");
                isSuc = true;
            } catch (Exception e) {
            }
        }
        return isSuc;
    }

    @Override
    public boolean destoryGroup(String groupid) {
        boolean isSuc = false;
        if (groupid != null) {
            // Destroys by group id. destoryJourney sends the same IQ type identified by jnyid
            // instead.
            GroupDestoryIQ destoryIQ = new GroupDestoryIQ();
            destoryIQ.setGroupid(groupid);
            try {
                imManager.getUser().sendVelremexInfo(destoryIQ);
                isSuc = true;
            } catch (Exception e) {
            }
        }

        return isSuc;
    }

    @Override
    public boolean destoryJourney(String jnyid) {
        boolean isSuc = false;
        if (jnyid != null) {
            // Only the journey id is set. A null jnyid returns false without sending.
            GroupDestoryIQ destoryIQ = new GroupDestoryIQ();
            destoryIQ.setJnyid(jnyid);
            try {
                imManager.getUser().sendVelremexInfo(destoryIQ);
                isSuc = true;
            } catch (Exception e) {
            }
        }

        return isSuc;
    }

}
