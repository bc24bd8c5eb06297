package com.velremex.android.api.xmpp.util;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * XMPPConnection 实例封装类，其中的 send(packet,errorState) 方法带一个错误状态参数。
 * send 方法将直接返回 VelremexIQ 的子类对象，调用者无需类型转换。
 * 
 */
public class SynchronizedPacketSender {
	/**
	 * A single shared instance. A different connection replaces it, and because the connection
	 * field is static, older references also send over the new connection.
	 */
	private static SynchronizedPacketSender sender = null;
	private static XMPPConnection connection = null;

	private SynchronizedPacketSender() {
	}

	/**
	 * 获取封装实例
	 * 
	 * @param connection
	 *            xmpp 长连接
	 * @return 封装对象
	 */
	public static SynchronizedPacketSender getSender(XMPPConnection connection) {
		if (connection == null) {
			return null;
		}

		if (sender == null || SynchronizedPacketSender.connection != connection) {
			sender = new SynchronizedPacketSender();
		}

		SynchronizedPacketSender.connection = connection;
		return sender;
	}

	/**
	 * 发送一个包并接收回复
	 * 
	 * @param packet
	 *            输入包
	 * @param errorState
	 *            如果响应包的 state 字段等于 errorState 则抛出异常。null 永远不会被抛出
	 * @throws XMPPException
	 */
	@SuppressWarnings("unchecked")
	public <T extends VelremexIQ> T send(T packet, Object errorState) throws XMPPException {
		if (packet == null) {
			throw new IllegalArgumentException("empty packet.");
		}

		// The collector is registered before sending so a fast reply with this packet id is not
		// missed.
		PacketFilter filter = new PacketIDFilter(packet.getPacketID());
		PacketCollector collector = connection.createPacketCollector(filter);
		IQ iq;
		try {
			connection.sendPacket(packet);
			iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			// Cancelled whether or not a reply came, so collectors do not pile up.
			collector.cancel();
		}

		if (iq == null) {
			throw new XMPPException("No response from the server.");
		}
		T result = null;
		try {
			// The cast checks only for VelremexIQ. A plain IQ becomes an XMPPException here, while
			// a wrong VelremexIQ subtype fails later at the caller.
			result = (T) iq;
		} catch (Exception e) {
			throw new XMPPException("Unknow response packet type.");
		}

		// 如果错误状态符合约定，则抛出异常
		if ((errorState != null) && (result.getState() != null) && result.getState().equals(errorState)) {
			throw new XMPPException("An error replied.");
		}
		return result;
	}
}
