/*
 * Holds the description strings that FileReceiveManager compares with a request. Only "img" and
 * "file" pick a route, and any other description throws code 5.
 */
package com.velremex.android.api.xmpp.filetransfer;

/**
 * 文件传输类型的constant
 */
public class FileTransportType {
	public static final String TRANSFER_TYPE_MESSAGE = "img";
	public static final String TRANSFER_TYPE_POSITION = "position";
	public static final String TRANSFER_TYPE_FILE = "file";
	
	/**
	 * 分隔符
	 */
	public static final String SEPARATOR = "SEPARATOR";
}
