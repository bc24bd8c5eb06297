package com.velremex.android.api.xmpp.custom.packetlistener;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.custom.packethandler.IQHandler;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 监听器主体,使用到注册的IQHandler来解析IQ数据包,然后由IQHandler中的处理 委托,来分发处理消息
 * 
 * 
 */
public class VelremexPacketListener implements PacketListener {

	private IQHandler iqHandler;

	public VelremexPacketListener(IQHandler iqHandler) {
		super();
		this.iqHandler = iqHandler;
	}

	@Override
	public void processPacket(Packet packet) {

		if (packet == null) {
			System.out.println("receive a null packet.");
		} else {
			// Every non-null packet is cast to VelremexIQ, so any other packet type reaching this
			// listener throws ClassCastException.
			iqHandler.handle((VelremexIQ) packet);
		}
	}

}
