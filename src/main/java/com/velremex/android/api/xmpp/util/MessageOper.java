/*
 * Inspects received Smack messages for the multipart extension. Its presence marks a rich message
 * and holds a parameter map, and the message type is then read from the body.
 */
package com.velremex.android.api.xmpp.util;

import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.user.VelremexMessageType;

import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public class MessageOper {

    /**
     * 判断是否是图文家或携带了附件的Message
     * @param message 要验证的Message
     * @return true-是图文消息,否则false
     */
    public static boolean isImage(Message message) {
        // The message must not be null here; only whether the extension is present is checked.
        PacketExtension packet = message.getExtension("http://www.velremex.cn/multipart");
        return packet != null;
    }

    //获取该消息的类型
    public static VelremexMessageType getMsgType(Message message) {
        if (null == message) return null;

        PacketExtension packet = message.getExtension("http://www.velremex.cn/multipart");
        VelremexMessageType messageType;
        // Without the extension the type is always text. With it, the body must hold an enum
        // constant name, and a null or unknown body also falls back to text.
        if (null == packet) {
            messageType = VelremexMessageType.text;
        } else {
            try {
                String msgType = message.getBody();
                messageType = VelremexMessageType.valueOf(msgType);
            } catch (Exception e) {
                messageType = VelremexMessageType.text;
            }
        }
        return messageType;
    }

    //获取携带的扩展信息,封装在了一个Map里边
    public static Map<String,Object> getMultipartPacket(Message message){
        PacketExtension multipartPacket = message.getExtension("http://www.velremex.cn/multipart");
        Map<String, Object> parm = null;
        if (multipartPacket != null) {
            // The cast expects the extension in this namespace to have been parsed as
            // MultipartPacket; null is returned when it is absent.
            MultipartPacket multipartPacket1 = (MultipartPacket) multipartPacket;
            parm = multipartPacket1.getParamMap();
        }
        return parm;
    }
}
