package com.velremex.android.api.xmpp.custom.extension;

/**
 * (attributes in VelremexExtensionPacket extends parameters)
 */
public class ExtensionPacketParameters {
	/**
	 * length in MultipartPacket
	 */
	public static final String LENGTH = "length";
	/**
	 * key in MultipartPacket
	 */
	public static final String KEY = "key";
}
