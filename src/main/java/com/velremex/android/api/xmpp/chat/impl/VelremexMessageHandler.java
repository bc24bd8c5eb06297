package com.velremex.android.api.xmpp.chat.impl;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.chat.NormalMessageListner;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorPacketHandler;

import org.jivesoftware.smack.packet.Message;

/**
 * Listener whose callbacks all do nothing, so image, voice, text and activity messages reaching it
 * are accepted and then dropped. The constructor still passes the data provider and the error
 * handler to the parent, which stores text and image messages through the provider.
 */
public class VelremexMessageHandler extends NormalMessageListner {

	public VelremexMessageHandler(XMPPBaseDataProvider dataProvider,
			ErrorPacketHandler errorPacketHandler) {
		super(dataProvider, errorPacketHandler);
	}

	@Override
	public void handleImage(String from, String to, String key, long sendTime) {

	}

	@Override
	public void handleVoice(String from, String to, String key,
			long length, long sendTime) {
	}

	@Override
	public void handle(String from, String to, String content, long sendTime) {
	}

	@Override
	public void velremexActivity(Message message) {

	}

}
