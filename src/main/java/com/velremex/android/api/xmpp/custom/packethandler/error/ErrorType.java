package com.velremex.android.api.xmpp.custom.packethandler.error;

/**
 * 来源的数据包
 *
 */
public enum ErrorType {
		/**普通聊天消息*/
		NORMALMESSAGE ,
		/**群聊天信息*/
		GROUPMESSAGE ,
		/**申请加入群IQ*/
		GROUPAPPLY ,
		/**群邀请IQ*/
		GROUPINVITE ,
		/**通知*/
		NOTICE,
		/**创建从无到有IQ*/
		GROUPPUBLISH;
		
		/**
		 * Returns the name of the argument passed in, not of this constant, and does not override
		 * Object.toString.
		 */
		public String toString(ErrorType type) {
			return type.name();
		}
	}
