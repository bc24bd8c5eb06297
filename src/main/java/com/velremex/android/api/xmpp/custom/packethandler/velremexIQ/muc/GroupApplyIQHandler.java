/*
 * Processes group join applications. handle drops errors, derives a message type and text from the
 * apply state via getMsgType, saves the IQ as a message from the group, and dispatches by state to
 * steps that may join the group locally before calling a subclass hook. The user supplies the
 * connection, data provider, group list and contact lookup that every step shares. getMsgType must
 * run before the sender is rewritten, because it looks up nicknames by the original sender's name.
 * doRefused is a separate static helper that sends a refusal to the applicant.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPMessageUtils;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorType;
import com.velremex.android.api.xmpp.exception.client.VelremexIMException;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.user.subbean.SearchResult;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.api.xmpp.util.NaturalLangInterface;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 群申请处理
 */
public abstract class GroupApplyIQHandler implements VelremexHandler {

    private User user;
    /**
     * The connection and data provider are taken from the user once, in the constructor, and
     * reused for every IQ.
     */
    private XMPPConnection connection;
    private XMPPBaseDataProvider dataProvider;

    public GroupApplyIQHandler(User user) {
        this.user = user;
        this.connection = user.getConnection();
        dataProvider = user.getDataProvider();
    }

    /**
     * 根据状态处理不同类型的群申请
     * @param applyIQ 群验证IQ
     */
    final public void handle(GroupApplyIQ applyIQ) {
        // Errors are forwarded to the error handler, keyed by packet id, only when sender and
        // recipient share a bare JID. Either way the IQ is not processed further.
        if (applyIQ.getError() != null) {
            if(JIDUtils.genBareJID(applyIQ.getFrom()).equals(JIDUtils.genBareJID(applyIQ.getTo()))){
                this.user.getErrorPacketHandler().handle(applyIQ.getPacketID(), ErrorType.GROUPAPPLY);
            }
            return;
        }
        String state = applyIQ.getState();
        String[] result = getMsgType(applyIQ);
        String msgtype = result[0];
        String message = result[1];
        // States other than 0, 1, 2 and 5 leave the type null, so such IQs are neither saved nor
        // dispatched. State 5 gets the type passby and is saved like the rest.
        if (msgtype == null) 
            return;
        // The sender becomes the group JID with the original sender's name as resource, so the
        // saved message is filed under the group.
        String from = JIDUtils.genGroupId(applyIQ.getGroupid());
        from = from + "/" + JIDUtils.getName(applyIQ.getFrom());
        applyIQ.setFrom(from);
        XMPPMessage msg = dataProvider.save(MessageParser.gen(applyIQ,
                message), msgtype, false);
        String messageId = XMPPMessageUtils.parserMessageId(msg);
        // Without a stored message id, no subclass hook runs.
        if (messageId == null) {
            System.out.println("Save apply failed");
            return;
        }
        // Dispatch by state: 0 goes to the applying hook with the applicant's nickname from
        // getMsgType, 1 to handleAccepted, 2 to refused, and 5 to doPassby, which takes only the
        // IQ.
        if ("0".equals(state)) {
            doApplying(applyIQ, messageId, message, msgtype, result[2]);
        } else if ("1".equals(state)) {
            // The last argument here is the IQ's name value, the same one getMsgType passes as the
            // fourth text-builder argument, not a looked-up nickname.
            handleAccepted(applyIQ, messageId, message, msgtype, applyIQ.getName());
        } else if ("2".equals(state)) {
            refused(applyIQ, messageId, message, msgtype);
        } else if ("5".equals(state)) {
            doPassby(applyIQ);
        }
    }

    /**
     * 请求无验证加入
     * @param applyIQ 群验证IQ
     */
    private void doPassby(GroupApplyIQ applyIQ) {
        // Joins the group and marks it room type 1 whatever the jnyid. It then registers the group
        // with the user and in the data provider under the applicant's name, and calls passby. Any
        // exception is printed, and the passby hook is skipped.
        String groupid = applyIQ.getGroupid();
        try {
            Group group = new Group(connection, user.getDataProvider(), JIDUtils.genGroupId(groupid));
            group.join();
            group.setRoomtype("1");
            user.addGroup(group);
            group.setImageOper(user.getImageOper());
            dataProvider.addGroup(applyIQ.getGroupid(), JIDUtils.getName(applyIQ.getApplicant()), "1");
            passby(groupid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得消息类型
     * @param applyIQ 群验证IQ
     * @return 结果
     */
    private String[] getMsgType(GroupApplyIQ applyIQ) {
        // Slot 0 is the message type, slot 1 the text and slot 2 the applicant's nickname.
        // Nicknames default to empty when the contact search finds nobody.
        String[] result =new String[3];
        String message = "";
        String from = JIDUtils.getName(applyIQ.getFrom());
        String applicant = JIDUtils.getName(applyIQ.getApplicant());
        String fromName = "";
        SearchResult friend = user.searchById(from);
        if (friend != null) {
            fromName = friend.getNickname();
        }
        String applicantName = "";
        SearchResult applicantS = user.searchById(applicant);
        if (applicantS != null) {
            applicantName = applicantS.getNickname();
        }
        String msgType = null;
        String jnyid = applyIQ.getJnyid();
        String state = applyIQ.getState();
        // State 5 returns early with empty text and slot 2 left null.
        if ("5".equals(state)) {
            result[0] ="passby";
            result[1]=message;
            return result;
        }
        // A jnyid counts as present only when it is non-blank and not the literal string null. For
        // state 0, presence gives type 0026 with false as the builder's fifth argument; absence
        // gives 0020 with true.
        if (jnyid != null && jnyid.trim().length() != 0 && !"null".equals(jnyid)) {
            if ("0".equals(state)) {
                msgType = "0026";
                message = NaturalLangInterface.getApplyAndInvite(applicant,
                        applicantName, applyIQ.getGroupid(), applyIQ.getName(), false, true);
            } else if ("1".equals(state)) {
                msgType = "0019";
                message = NaturalLangInterface.getApplyAndInviteAgree(from, fromName,
                		applyIQ.getGroupid(), applyIQ.getName(), false, true);
            } else if ("2".equals(state)) {
                // Refusals get type 0019 and empty text in both branches.
                msgType = "0019";
                message ="";
            }
        } else {
            if ("0".equals(state)) {
                msgType = "0020";
                message = NaturalLangInterface.getApplyAndInvite(applicant,
                        applicantName, applyIQ.getGroupid(), applyIQ.getName(), true, true);
            } else if ("1".equals(state)) {
                msgType = "0019";
                message = NaturalLangInterface.getApplyAndInviteAgree(from, fromName,
                		applyIQ.getGroupid(), applyIQ.getName(), true, true);
            } else if ("2".equals(state)) {
                msgType = "0019";
                message ="";
            }
        }
        result[0] =msgType;
        result[1]=message;
        result[2]=applicantName;
        return result;
    }

    /**
     * 处理接受
     * @param applyIQ 群验证IQ
     */
    private void handleAccepted(GroupApplyIQ applyIQ, String messageId, String msgContent,
            String msgType, String applicantName) {
        // Creates and joins the group only when the user's group list has no entry for its group
        // JID. An existing entry is reused, and accepted is still called.
        String groupid = applyIQ.getGroupid();
        Group group = user.getGrouplist().get(JIDUtils.genGroupId(groupid));
        if (group == null) {
            // The room type is 1 when jnyid is present, by the same test as getMsgType, otherwise
            // 0. It is set before join here, whereas doPassby sets it after join.
            String roomtype = "0";
            String jnyid = applyIQ.getJnyid();
            if (jnyid != null && jnyid.trim().length() != 0 && !"null".equals(jnyid)) {
                roomtype = "1";
            }
            group = new Group(connection, user.getDataProvider(), JIDUtils.genGroupId(groupid));
            group.setRoomtype(roomtype);
            group.join();
            user.addGroup(group);
            group.setImageOper(user.getImageOper());
            // The group is stored under the applicant's name, not the sender's.
            dataProvider.addGroup(applyIQ.getGroupid(), JIDUtils.getName(applyIQ.getApplicant()), roomtype);
        }
        accepted(applyIQ, messageId, msgContent, msgType, applicantName);
    }

    /**
     * 处理申请
     * @param applyIQ 群验证IQ
     * @param msgContent 消息内容
     * @param msgType 消息类型
     * @param applicantName 申请人名称
     */
    private void doApplying(GroupApplyIQ applyIQ, String messageId, String msgContent,
            String msgType, String applicantName) {
        applying(applyIQ, messageId, msgContent, msgType, applicantName);
    }

    /**
     * 拒绝申请
     * @param user 当前用户
     * @param applyIQ 群验证IQ
     * @throws VelremexIMException 异常
     */
    public static void doRefused(User user, GroupApplyIQ applyIQ) throws VelremexIMException {
        // Readdresses the given IQ itself to the applicant's bare JID and sends it through the
        // user. The caller's IQ object keeps the new recipient afterwards.
        String applicant = applyIQ.getApplicant();
        String applicantJID = JIDUtils.genBareJID(applicant);
        applyIQ.setTo(applicantJID);
        user.sendVelremexInfo(applyIQ);
    }
    
    /**
     * Handle refuse group apply
     * @param applyIQ  GroupApplyIQ
     * @param messageId  message id return by the save method
     * @param msgContent apply content
     * @param msgType apply message type
     */
    public abstract void refused(GroupApplyIQ applyIQ, String messageId,
			String msgContent, String msgType);

    /**
     * Handle group apply agree
     * @param applyIQ  GroupApplyIQ
     * @param messageId  message id return by save method
     * @param msgContent  apply content
     * @param msgType apply type
     * @param applicantName applicant name string
     */
    public abstract void accepted(GroupApplyIQ applyIQ, String messageId,
			String msgContent, String msgType, String applicantName);

    /**
     * Handle a received group apply
     * @param applyIQ  GroupApplyIQ
     * @param messageId message id return by save method
     * @param msgContent apply content
     * @param msgType apply type
     * @param applicantName applicant name string
     */
	public abstract void applying(GroupApplyIQ applyIQ, String messageId, String msgContent,
            String msgType, String applicantName);

	/**
	 * Handle passby when group id is free to join.
	 * @param groupid  group
	 */
	public abstract void passby(String groupid);
}
