/*
 * Turns XML stanza strings back into Smack packets and builds app objects from them. One
 * namespace-aware pull parser is created when the class loads, and every parse call reuses it
 * after resetting its input. parse and parsePacket feed parseMultiMessage and NoticeParse, while
 * gen rebuilds an existing packet with a new body.
 */
package com.velremex.android.api.xmpp.util;

import com.velremex.android.api.xmpp.XMPPMultiMessage;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;

import java.io.StringReader;
import java.util.Date;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析 XMPP 消息 或 IQ 的简单解析器
 * 
 */
public final class MessageParser {
	/**
	 * Stays null if the factory fails. In that case parse returns null, and parsePacket ends in
	 * its catch.
	 */
	private static XmlPullParser parser = null;
	private static Connection connection = null;

	static {
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(
					"http://xmlpull.org/v1/doc/features.html#process-namespaces",
					true);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public static Message gen(Packet origPacket, String msgContent) {
		if (origPacket == null) {
			return null;
		}
		// Sender, recipient, error, packet ID and every extension are carried over from
		// origPacket; only the body comes from msgContent.
		Message pkt = new Message();
		pkt.setBody(msgContent);
		pkt.setFrom(origPacket.getFrom());
		pkt.setTo(origPacket.getTo());
		pkt.setError(origPacket.getError());
		pkt.setPacketID(origPacket.getPacketID());

		// extension
		for (PacketExtension ext : origPacket.getExtensions()) {
			pkt.addExtension(ext);
		}

		return pkt;
	}

	public static Packet parsePacket(String packetStr) {
		try {
			parser.setInput(new StringReader(packetStr));
			// Moves from the document start to the root element so that its name can choose the
			// Smack parser. Any other root name or any exception yields null.
			parser.next();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					return PacketParserUtils.parseMessage(parser);
				} else if (parser.getName().equals("iq")) {
					return PacketParserUtils.parseIQ(parser, connection);
				} else if (parser.getName().equals("presence")) {
					return PacketParserUtils.parsePresence(parser);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static  Message parse(String msgStr) {
		if (parser == null) {
			return null;
		}

		Message msg = null;
		try {
			parser.setInput(new StringReader(msgStr));
			parser.next();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Any root element is read as a message here; its name is not checked.
				msg = (Message) PacketParserUtils.parseMessage(parser);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return msg;
	}

	public static XMPPMultiMessage parseMultiMessage(String msg) {
		Message message = MessageParser.parse(msg);
		if (message == null) {
			return null;
		}

		XMPPMultiMessage multimsg = null;

		try {
			// 添加图片处理模块
			PacketExtension ext = message.getExtension(
					"http://www.velremex.cn/multipart");
			MultipartPacket multipart = null;

			if (ext != null) {
				multipart = (MultipartPacket) ext;
			}

			multimsg = new XMPPMultiMessage();
			// A multipart message yields only its parameter map and a plain one only its body,
			// never both.
			if (multipart != null) {
				multimsg.setParameters(multipart.getParamMap());
			} else {
				multimsg.setBody(message.getBody());
			}

		} catch (Exception e) {
            e.printStackTrace();
            multimsg = null;
		}
		return multimsg;
	}

	/**
	 * Reads a notice IQ (as sent or stored) back as a notice: group, author, content, priority,
	 * voice key and duration, and the send time as its publish time. Null when the text is not a
	 * notice.
	 */
	public static XMPPNotice NoticeParse(String xml) {
		Packet packet = parsePacket(xml);
		if (!(packet instanceof NoticeIQ)) {
			return null;
		}
		NoticeIQ iq = (NoticeIQ) packet;
		XMPPNotice notice = new XMPPNotice();
		notice.setGroupname(iq.getGroupid());
		notice.setAuthor(iq.getAuthor());
		notice.setContent(iq.getContent());
		notice.setPriority(iq.getPriority());
		notice.setVoicekey(iq.getVoice());
		// Duration and send time are parsed as numbers, and the send time is taken as milliseconds
		// since the epoch. Non-numeric text throws NumberFormatException out of this method.
		if (iq.getDuration() != null) {
			notice.setDuration(Integer.parseInt(iq.getDuration()));
		}
		if (iq.getSendtime() != null) {
			notice.setPubtime(new Date(Long.parseLong(iq.getSendtime())));
		}
		return notice;
	}

}
