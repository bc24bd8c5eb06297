/*
 * Declares the operations on groups and their members. Most actions return boolean. The query and
 * search methods that take a VelremexHandler or DataQueryCallback return void and deliver their
 * results through that argument. Depending on the method, a group is named by a Long id, a String
 * id or jid, or a VelremexGroup or Journey object.
 */
package com.velremex.android.api.v2.im;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.DataQueryCallback;
import com.velremex.android.api.v2.sync.task.VelremexHandler;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * <br>类描述: xmpp 群组界面调用的借口
 *
 */
public interface IMGroupApi
{

    boolean isStableGroup(String groupId);

    /**
     * The three agree overloads identify the group by Long id, Journey or VelremexGroup; only this
     * one carries a verification message.
     */
    boolean agree(Long groupId, String joiner, String verifyMessage);

    boolean agree(Journey group, String jid);

    boolean agree(VelremexGroup group, String jid);

    boolean create(VelremexGroup journey, File icon, File cover);

    boolean update(VelremexGroup journey, File icon, File cover);

    boolean destoryGroup(String jid);

    void setGroupMessageReceive(String jid, boolean isReceive);

    void queryGroupProfile(String groupJid,VelremexHandler handler);

    void queryGroupfileBySync(String journeyId, DataQueryCallback callback);

    void queryGroupProfile(String jid, DataQueryCallback callback);

    /**
     * Boolean form without a handler, next to the void form below that reports through a
     * VelremexHandler.
     */
    boolean queryGroupMembers(VelremexGroup journey);

    void queryGroupMembers(VelremexGroup currentGroup,VelremexHandler handler);

    void addMember(String groupId, String jid);

    boolean join(String jid, boolean requireVeriy);

    boolean quit(String jid);

    boolean applyGroup(String to,String invite);

    /**
     * The invite overloads take the group as a Long id or a String jid, with the users as ids or
     * jids.
     */
    void invite(Long groupId, ArrayList<String> userIds);

    void invite(String groupJid, ArrayList<String> jids);

    boolean destoryJourney(String groupId);

    void refuse(String groupId);

    boolean refuse(String groupId, String jid);

    boolean delete(String groupJid, String username, String groupName);

    boolean updateRemark(String groupId, String userName, String remark);

    boolean exchangeOwner(String groupId, String user);

    boolean grantRole(String groupId, String user, String role);

    void searchGroupList(String keyword,VelremexHandler handler);
}
