/*
 * Holds the client's fixed server domain, default resource, conference subdomain and special
 * account id.
 */
package com.velremex.android.api.xmpp.init;

import java.util.LinkedList;
import java.util.List;

/**
 * XMPP客户端常量
 *
 */
public class XMPPClientConstant {
	/**
	 * XMPP服务器域名
	 */
	public static final String DOMAIN = "im.example";
	/**
	 * XMPP服务器默认资源
	 * 
	 * Resources默认值= Smack
	 */
	public static final String SOURCE = "Smack";
	/**
	 * 会议和聊天服务器的域名,在XMPP的规范中写的是研讨会（聊天室）
	 * 
	 */
	public static final String CONFERENCE_SUBDOMAIN = "conference";
	
	/**
	 * 用于特殊服务通知的账号，此类账号推送的信息和普通的账号是有区别的，将会单独分类
	 */
	public static final String SPECIAL_ACCOUNT_LELE = "100001@im.example";
	
	/**
	 * Public mutable list filled by the static initializer. After class loading it holds only the
	 * interned DOMAIN string.
	 */
	public static final List<String> specialAccount = new LinkedList<String>();
	
	static {
		specialAccount.add(DOMAIN.intern());
	}
}
