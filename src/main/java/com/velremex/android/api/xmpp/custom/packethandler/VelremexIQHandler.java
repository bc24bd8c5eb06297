/*
 * The handlers are passed once to the constructor, which sorts them by runtime type into one field
 * per IQ kind. handle then tests each IQ against a fixed list of classes and acts only on the
 * first match. Group invite, apply and destroy IQs exist as two parallel sets of classes, in
 * custom.IQ and custom.IQ.muc, each with its own handler field. The three reply kinds go to static
 * methods instead of to any field.
 */
package com.velremex.android.api.xmpp.custom.packethandler;

import com.velremex.android.api.xmpp.chat.room.GroupMemberDiscovery;
import com.velremex.android.api.xmpp.chat.room.GroupSearchManager;
import com.velremex.android.api.xmpp.custom.IQ.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.IQ.GroupDestoryIQ;
import com.velremex.android.api.xmpp.custom.IQ.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupMessagePublish;
import com.velremex.android.api.xmpp.custom.IQ.muc.OwnerExchangeIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoleGrantIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoomDiscoveryIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.GroupApplyIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.GroupDestoryIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.GroupInviteIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.NoticeHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupMessagePublishHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.OwnerExchangeIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.RoleGrantIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.RoomDiscoveryIQHandler;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**
 * (Velremex handles custom IQ packet) Each IQ goes to the handler given for its kind: the group
 * IQs of the older form (custom.IQ) or of the newer one (custom.IQ.muc), notices, role grants,
 * owner exchanges and group message pushes. Replies to group searches, member lists and room
 * discoveries are handed to the manager waiting for them.
 */
public class VelremexIQHandler implements IQHandler{
	
	/**
	 * Each field holds the handler passed for one IQ kind and stays null when none of that kind
	 * was given. handle calls it with no null check, so every kind that can arrive needs its
	 * handler supplied. The muc handlers share simple names with the older ones, hence the full
	 * class names.
	 */
	private GroupInviteIQHandler groupInviteIQHandler;
	
	private GroupApplyIQHandler groupApplyIQHandler;
	private GroupDestoryIQHandler destoryIQHandler;
	private com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupInviteIQHandler mucInviteIQHandler;
	private com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupApplyIQHandler mucApplyIQHandler;
	private com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupDestoryIQHandler mucDestoryIQHandler;
	private NoticeHandler noticeHandler;
	private RoleGrantIQHandler roleGrantIQHandler;
	private OwnerExchangeIQHandler ownerExchangeIQHandler;
	private GroupMessagePublishHandler messagePublishHandler;
	/**
	 * 
	 * @param handlers VelremexHandler
	 */
	public VelremexIQHandler(VelremexHandler ...handlers){
		
		// Each argument is stored in the field for the first type it matches. A second handler of
		// the same type replaces the first, and an argument matching none of the types is dropped
		// without notice.
		for (VelremexHandler handler : handlers) {
			if (handler instanceof GroupInviteIQHandler) {
				groupInviteIQHandler = (GroupInviteIQHandler) handler;
			} else if (handler instanceof GroupApplyIQHandler) {
				groupApplyIQHandler = (GroupApplyIQHandler) handler;
			} else if (handler instanceof GroupDestoryIQHandler) {
				destoryIQHandler = (GroupDestoryIQHandler) handler;
			} else if (handler instanceof com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupInviteIQHandler) {
				mucInviteIQHandler = (com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupInviteIQHandler) handler;
			} else if (handler instanceof com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupApplyIQHandler) {
				mucApplyIQHandler = (com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupApplyIQHandler) handler;
			} else if (handler instanceof com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupDestoryIQHandler) {
				mucDestoryIQHandler = (com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupDestoryIQHandler) handler;
			} else if (handler instanceof NoticeHandler) {
				noticeHandler = (NoticeHandler) handler;
			} else if (handler instanceof RoleGrantIQHandler) {
				roleGrantIQHandler = (RoleGrantIQHandler) handler;
			} else if (handler instanceof OwnerExchangeIQHandler) {
				ownerExchangeIQHandler = (OwnerExchangeIQHandler) handler;
			} else if (handler instanceof GroupMessagePublishHandler) {
				messagePublishHandler = (GroupMessagePublishHandler) handler;
			}
		}
	}
	
	public VelremexIQHandler() {
		loadHandler();
	}

	private void loadHandler() {
	}
	
	@Override
	public void handle(VelremexIQ velremexIQ) {
		// The checks are exclusive and in order, so an IQ is handled at most once. An IQ whose
		// class is not in this list, including other VelremexIQ subclasses, is ignored.
		if (velremexIQ instanceof GroupInviteIQ) {
			groupInviteIQHandler.handle((GroupInviteIQ) velremexIQ);
		} else if (velremexIQ instanceof GroupApplyIQ) {
			groupApplyIQHandler.handle((GroupApplyIQ) velremexIQ);
		} else if (velremexIQ instanceof GroupDestoryIQ) {
			destoryIQHandler.handle((GroupDestoryIQ) velremexIQ);
		} else if (velremexIQ instanceof com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ) {
			mucInviteIQHandler.handle((com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ) velremexIQ);
		} else if (velremexIQ instanceof com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ) {
			mucApplyIQHandler.handle((com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ) velremexIQ);
		} else if (velremexIQ instanceof com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ) {
			mucDestoryIQHandler.handle((com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ) velremexIQ);
		} else if (velremexIQ instanceof NoticeIQ) {
			noticeHandler.handle((NoticeIQ) velremexIQ);
		} else if (velremexIQ instanceof RoleGrantIQ) {
			roleGrantIQHandler.handle((RoleGrantIQ) velremexIQ);
		} else if (velremexIQ instanceof OwnerExchangeIQ) {
			ownerExchangeIQHandler.handle((OwnerExchangeIQ) velremexIQ);
		} else if (velremexIQ instanceof GroupMessagePublish) {
			messagePublishHandler.handle((GroupMessagePublish) velremexIQ);
		} else if (velremexIQ instanceof GroupSearchManager.GroupSearchIQ) {
			// Search and member replies are passed to static methods of the classes that define
			// their IQ types, not to any handler given to the constructor.
			GroupSearchManager.setResult((GroupSearchManager.GroupSearchIQ) velremexIQ);
		} else if (velremexIQ instanceof GroupMemberDiscovery.GroupMemberIQ) {
			GroupMemberDiscovery.setMembers((GroupMemberDiscovery.GroupMemberIQ) velremexIQ);
		} else if (velremexIQ instanceof RoomDiscoveryIQ && RoomDiscoveryIQHandler.isGetting()) {
			RoomDiscoveryIQ discovery = (RoomDiscoveryIQ) velremexIQ;
			RoomDiscoveryIQHandler.setJoinedRooms(discovery.getRoomname(), discovery.getRoomtype());
		}
	}

}
