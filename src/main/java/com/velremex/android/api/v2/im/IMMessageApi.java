package com.velremex.android.api.v2.im;

import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPNotice;

import java.io.File;
import java.util.List;

/**
 * im消息处理
 */
public interface IMMessageApi {

    /**
     * Returns sessions as XMPPGroupMessage entries, unlike the per-conversation queries below,
     * which return XMPPMessage lists.
     */
    List<XMPPGroupMessage> getSessionList();
    /**
     * 获取系统消息
     * 
     * @param page
     *            查询页
     * @param count
     *            每页条数
     */
    List<XMPPMessage> getMessageListWithSystem(final int page, final int count);

    /**
     * 获取与某人的记录
     * 
     * @param nickname
     *            对方昵称
     * @param page
     *            查询页
     * @param count
     *            每页条数
     */
    List<XMPPMessage> getMessageListWithPerson(String nickname, final int page,
                                               final int count);

    /**
     * 获取与某群的记录
     * 
     * @param groupName
     *            群名
     * @param page
     *            查询页
     * @param count
     *            每页条数
     */
    List<XMPPMessage> getMessageListWithGroup(String groupName,
                                              final int page, final int count);
    /**
     * 获取旅程消息
     */
    List<XMPPGroupMessage> getMessageListWithJourney();
    /**
     * 获取与某旅程的记录
     * 
     * @param jnyid
     * @param offset
     * @param count
     */
    List<XMPPMessage> getMessageListWithJourney(Long jnyid, int offset, int count);
    /**
     * 发送消息
     * 
     * @param tojid
     *            接收方id
     * @param content
     *            内容
     */
    void sendMessage(String tojid, String content, final VelremexHandler handler);
    
    /**
     * 发送消息
     * 
     * @param imageFile
     *            图片文件
     */
    void sendImageMessage(File imageFile, String tojid, final VelremexHandler handler);
    
    /**
     * 发送消息
     * 
     * @param tojid
     *            接收方id
     * @param content
     *            内容
     */
    void sendMessageToGroup(String tojid, String content, final VelremexHandler handler);

    /**
     * 发送消息
     * 
     * @param imageFile
     *            图片文件
     * @param tojid
     *            接收方id
     */
    void sendImageMessageToGroup(File imageFile, String tojid, final VelremexHandler handler);

    /**
     * 标记消息为已读
     * 
     * @param id
     *            消息主键
     */
    void setMessageReaded(Long id);
    
    /**
     * Takes a String id, whereas setMessageReaded and updateMessageToRead take the Long primary
     * key.
     */
    void setMessageReadedWithJourney(String id);
    /**
     * 标记消息为已读
     * 
     * @param id
     *            消息主键
     */
    void setMessageReadedWithPerson(String id);
    
    /**
     * 标记消息为已读
     * 
     * @param id
     *            消息主键
     */
    void setMessageReadedWithGroup(String id);

    /**
     * 删除与某人的所有记录
     * 
     * @param from
     *            对方昵称
     */
    void deleteMessageWithFrom(String from);

    /**
     * 删除一条记录
     * 
     * @param id
     *            主键
     */
    void deleteMessage(Long id);

    /**
     * 删除所有记录
     */
    void deleteAllMessage();

    /**
     * 获取一条消息
     */
    XMPPMessage getMessage(Long id);

    /**
     * 标记会话为已读
     * 
     * @param barejid
     *            会话用户barejid
     */
    void upateChatToRead(String barejid);

    /**
     * 发送公告
     */
    boolean sendJourneyNotice(XMPPNotice notice);

    /**
     * Marks a notice as read by its String id; notices are sent through sendJourneyNotice.
     */
    void updateNoticeToRead(String id);

    /**
     * Marks a single message as read by its Long primary key.
     */
    void updateMessageToRead(Long id);
}
