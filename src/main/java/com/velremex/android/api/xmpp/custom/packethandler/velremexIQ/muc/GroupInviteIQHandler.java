/*
 * Processes group invitation IQs by state. invite and agree are saved as messages with a type and
 * text from getMsgType and passed to the subclass with the stored id. agreed joins the group
 * locally and, once the join succeeds, records the group and calls the agreed hook. Error IQs go
 * to the user's error handler, and incomplete ones are dropped. The text is built from the
 * original sender before handle rewrites it to the group JID, so getMsgType must keep running
 * first.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPMessageUtils;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorType;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.user.subbean.SearchResult;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.api.xmpp.util.NaturalLangInterface;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * 群邀请处理
 *
 */
public abstract class GroupInviteIQHandler implements VelremexHandler {

    private User user;
    private XMPPConnection connection;
    private XMPPBaseDataProvider dataProvider;

    /**
     * The connection and data provider come from the user once; getConnection exposes the same
     * connection to subclasses.
     */
    public GroupInviteIQHandler(User user) {
        this.user = user;
        connection = user.getConnection();
        dataProvider = user.getDataProvider();
    }

    /**
     * 返回链接
     * @return 链接
     */
    public XMPPConnection getConnection() {
        return connection;
    }
    /**
     * 群邀请开始处理
     * @param inviteIQ 群邀请IQ
     */
    final public void handle(GroupInviteIQ inviteIQ) {
        // Errors are reported by packet id only when sender and recipient share a bare JID. All
        // errors stop here.
        if (inviteIQ.getError() != null) {
            if(JIDUtils.genBareJID(inviteIQ.getFrom()).equals(JIDUtils.genBareJID(inviteIQ.getTo()))){
                this.user.getErrorPacketHandler().handle(inviteIQ.getPacketID(), ErrorType.GROUPINVITE);
            }
            return;
        }
        // A missing group id, sender or state, or an IQ of type error, ends handling silently with
        // nothing saved.
        if (inviteIQ.getGroupid() == null || inviteIQ.getFrom() == null || inviteIQ.getState() == null 
                || IQ.Type.ERROR == inviteIQ.getType()) {
            return;
        }
        String state = inviteIQ.getState();
        String[] result = getMsgType(inviteIQ);
        String msgType = result[0];
        String msgContent = result[1];

        // From here on, getFrom returns the group JID with the sender's name as resource. Both the
        // saved message and the hooks see this value.
        String from = JIDUtils.genGroupId(inviteIQ.getGroupid());
        from = from + "/" + JIDUtils.getName(inviteIQ.getFrom());
        inviteIQ.setFrom(from);
        if ("invite".equals(state)) {
            XMPPMessage msg = dataProvider.save(MessageParser.gen(inviteIQ,msgContent),
                    msgType, false);
            String msgid = XMPPMessageUtils.parserMessageId(msg);
            // A null stored id means the inviting hook is not called.
            if (msgid != null) {
                inviting(inviteIQ, result[2], msgContent, msgid, result[0]);
            }
        } else if ("agree".equals(state)) {
            XMPPMessage msg = dataProvider.save(MessageParser.gen(inviteIQ,msgContent),
                    msgType, false);
            String msgid = XMPPMessageUtils.parserMessageId(msg);
            if (msgid != null) {
                // handleAgree only forwards to agree; nothing is joined at this stage.
                handleAgree(inviteIQ, msgContent, msgid);
            }
        } else if ("agreed".equals(state)) {
            // agreed is not saved. The room type is 1 when jnyid is non-blank and not the string
            // null, otherwise 0.
            String roomtype = "0";
            String jnyid = inviteIQ.getJnyid();
            if (jnyid != null && jnyid.trim().length() != 0 && !"null".equals(jnyid)) {
                roomtype = "1";
            }
            doAgreed(inviteIQ, msgContent, roomtype);
        }
    }

    /**
     * 获得消息类型
     * @param inviteIQ 群邀请IQ
     * @return 结果
     */
    private String[] getMsgType(GroupInviteIQ inviteIQ) {
        // Slot 0 holds the type, slot 1 the text and slot 2 the inviter's nickname. For agreed or
        // any unknown state, the type stays null and the text empty.
        String[] result =new String[3];
        String message = "";
        String from = JIDUtils.getName(inviteIQ.getFrom());
        String inviter = JIDUtils.getName(inviteIQ.getInviter());
        String fromName = "";
        SearchResult friend = user.searchById(from);
        if (friend != null) {
            fromName = friend.getNickname();
        }
        String inviterName = "";
        if(inviter != null) {
            SearchResult applicantS = user.searchById(inviter);
            if (applicantS != null) {
                inviterName = applicantS.getNickname();
            }
        }
        String msgType = null;
        String jnyid = inviteIQ.getJnyid();
        String state = inviteIQ.getState();
        // With jnyid present, invite maps to 0029 and agree to 0030, calling the builders with
        // false as fifth argument; otherwise they map to 0023 and 0024 with true. The last builder
        // argument is always false here, where the apply handler passes true.
        if (jnyid != null && jnyid.trim().length() != 0 && !"null".equals(jnyid)) {
            if ("invite".equals(state)) {
                msgType = "0029";
                message = NaturalLangInterface.getApplyAndInvite(inviter,
                        inviterName, inviteIQ.getGroupid(), inviteIQ.getGroupname(), false, false);
            } else if ("agree".equals(state)) {
                msgType = "0030";
                message = NaturalLangInterface.getApplyAndInviteAgree(from, fromName,
                        inviteIQ.getGroupid(), inviteIQ.getGroupname(), false, false);
            }
        } else {
            if ("invite".equals(state)) {
                msgType = "0023";
                message = NaturalLangInterface.getApplyAndInvite(inviter,
                        inviterName, inviteIQ.getGroupid(), inviteIQ.getGroupname(), true, false);
            } else if ("agree".equals(state)) {
                msgType = "0024";
                message = NaturalLangInterface.getApplyAndInviteAgree(from, fromName,
                        inviteIQ.getGroupid(), inviteIQ.getGroupname(), true, false);
            }
        }
        result[0] = msgType;
        result[1] = message;
        result[2] = inviterName;
        return result;
    }

    /**
     * 处理对方同意邀请
     * @param inviteIQ 群邀请IQ
     * @param msgContent 消息内容
     * @param msgid 消息id
     */
    private void handleAgree(GroupInviteIQ inviteIQ, String msgContent, String msgid) {
        agree(inviteIQ, msgContent, msgid);
    }

    /**
     * 处理加入成功
     * @param inviteIQ 群邀请IQ
     * @param msgContent 消息内容
     * @param roomtype 群类型
     */
    private void doAgreed(GroupInviteIQ inviteIQ, String msgContent, String roomtype) {
        String groupid = JIDUtils.genGroupId(inviteIQ.getGroupid());
        // The image operator is attached before join. If join returns false, the group is neither
        // added to the user nor stored, and agreed is not called.
        Group group = new Group(connection, user.getDataProvider(), groupid);
        group.setImageOper(user.getImageOper());
        if (group.join()) {
            
            group.setRoomtype(roomtype);
            
            user.addGroup(group);
            // The stored owner name is taken from the IQ's recipient.
            dataProvider.addGroup(inviteIQ.getGroupid(), JIDUtils.getName(inviteIQ.getTo()), roomtype);
            agreed(inviteIQ);
        }
    }

    /**
     * 同意邀请
     * @param inviteIQ 群邀请IQ
     * @param msgContent 消息内容
     * @param msgid 消息id
     */
    public abstract void agree(GroupInviteIQ inviteIQ, String msgContent, String msgid);
    
    /**
     * 被邀请
     * @param inviteIQ 群邀请IQ
     * @param inviterName inviter name
     * @param msgContent 消息内容
     * @param msgId msg id
     * @param msgType msgType
     */
    public abstract void inviting(GroupInviteIQ inviteIQ, String inviterName, String msgContent, String msgId, String msgType);

    /**
     * 加入群成功
     * @param inviteIQ 群邀请IQ
     */
    public abstract void agreed(GroupInviteIQ inviteIQ);

}
