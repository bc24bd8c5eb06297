/*
 * Builds and holds the IM handlers for one logged-in User. The constructor creates an
 * IMStateListenerImpl and registers it statically with IMConnectionManager. The same listener is
 * later handed to the ReconnectionHandler. The handler map starts empty, so initialize must run
 * before getInstantHandler or getAllHandlers can return any handler. initialize builds each
 * handler from the user's data provider, error handler and group list, installs the reconnection
 * handler on the user, and registers the other handlers under their runtime class.
 */
package com.velremex.android.api.v2.im.handler;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.v2.im.IMConnectionManager;
import com.velremex.android.api.v2.im.IMLoginStateListener;
import com.velremex.android.api.v2.web.ResourceApi;
import com.velremex.android.api.xmpp.custom.packethandler.VelremexIQHandler;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.handler.VelremexHandlerManager;
import com.velremex.android.api.xmpp.test.msg.OnwerExchangeHandler;
import com.velremex.android.api.xmpp.user.ImageFileOper;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.user.UserDataLoadingListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class VelremexHandlerManagerImp implements VelremexHandlerManager {

	private ApplicationContext applicationContext;

	private ResourceApi resourceApi;

	private IMLoginStateListener loginStateListener;

	/**
	 * Keyed by concrete handler class; LinkedHashMap keeps registration order for getAllHandlers.
	 * A second put for the same class replaces the first, so calling initialize again swaps
	 * entries rather than adding more.
	 */
	private Map<Class<? extends VelremexHandler>, VelremexHandler> handlers = new LinkedHashMap<Class<? extends VelremexHandler>, VelremexHandler>();

	public VelremexHandlerManagerImp(ApplicationContext applicationContext, ResourceApi mResourceApi,
			com.velremex.android.api.v2.sync.task.VelremexHandler handler) {
		this.applicationContext = applicationContext;
		this.resourceApi = mResourceApi;
		// The handler passed in here is the sync.task VelremexHandler, a different type from the
		// xmpp handler keys of the map; it only goes to the login state listener.
		loginStateListener = new IMStateListenerImpl(applicationContext, handler);
		IMConnectionManager.setLoginStateListener(loginStateListener);
	}

	@Override
	public VelremexHandler getInstantHandler(Class<? extends VelremexHandler> clazz) {
		return handlers.get(clazz);
	}

	@Override
	public Map<Class<? extends VelremexHandler>, VelremexHandler> getAllHandlers() {
		// Returns the live field, so callers see later registrations and any change they make
		// affects this manager.
		return handlers;
	}

	@Override
	public void initialize(User user) {
		SubscriptionHandler subscriptionHandler = new SubscriptionHandler(user, applicationContext);
		TextMessageHandler messageHandler = new TextMessageHandler(user.getDataProvider(), user.getErrorPacketHandler(),
				applicationContext);
		LoginHandler loginHandler = new LoginHandler(applicationContext);
		GroupMessageHandler groupHandler = new GroupMessageHandler(user, applicationContext);
		FileHandler imageHandler = new FileHandler(applicationContext, user);
		UserDataLoadingListener userDataLoading = new UserDataLoadingImpl();
		// The reconnection handler is not put in the map; it is reachable only through the user it
		// is set on.
		ReconnectionHandler reconnectionHandler = new ReconnectionHandler(user.getGrouplist(), loginStateListener);
		user.setClientReconnectionHandler(reconnectionHandler);
		VelremexIQHandler velremexIQHandler = new VelremexIQHandler(new NoticeHandlerImp(user, applicationContext),
				new GroupInviteHandler(user, applicationContext), new GroupApplyHandler(user, applicationContext),
				new GroupDeleteHandler(user, applicationContext), new GroupRoleHanlder(applicationContext),
				new OnwerExchangeHandler());

		handlers.put(subscriptionHandler.getClass(), subscriptionHandler);
		handlers.put(imageHandler.getClass(), imageHandler);
		handlers.put(messageHandler.getClass(), messageHandler);
		handlers.put(velremexIQHandler.getClass(), velremexIQHandler);
		handlers.put(groupHandler.getClass(), groupHandler);
		handlers.put(userDataLoading.getClass(), userDataLoading);
		handlers.put(loginHandler.getClass(), loginHandler);
		handlers.put(ErrorMessageHandler.class, new ErrorMessageHandler());
		handlers.put(GroupChatSettings.class, new GroupChatSettings());
		handlers.put(RefreshFriendlyHandler.class, new RefreshFriendlyHandler(applicationContext));
	}

	@Override
	public ImageFileOper getImageFileOper() {
		// A new MessageImageOper over the same ResourceApi is built on every call.
		return new MessageImageOper(resourceApi);
	}

}
