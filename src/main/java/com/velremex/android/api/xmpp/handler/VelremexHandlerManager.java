package com.velremex.android.api.xmpp.handler;

import com.velremex.android.api.xmpp.user.ImageFileOper;
import com.velremex.android.api.xmpp.user.User;

import java.util.Map;

/**
 * 提供IM消息，事件回调接口。所有回调接口都必须是{@link VelremexHandler}的子类<br><pre>
 * <b>所有子类的新实例都在这里实例化</b></pre>
 *
 */
public interface VelremexHandlerManager {

	/**
	 * 初始化{@link VelremexHandlerManager},为所有静态实例设置{@link User}对象
	 * @param user {@link User}
	 */
	public void initialize(User user);
	
	/**
	 * 获取所有注册的回调接口对象
	 * @return 回调接口Class与其实例的映射
	 */
	public Map<Class<? extends VelremexHandler>,VelremexHandler> getAllHandlers();
	
	/**
	 * 获取指定接口的实现对象
	 * @param clazz 必须实现 {@link VelremexHandler}
	 * @return 回调接口的实例，未注册返回null
	 */
	public VelremexHandler getInstantHandler(Class<? extends VelremexHandler> clazz);

	/**
	 * The image compression and upload used when this user sends images.
	 * @return {@link ImageFileOper}
	 */
	public ImageFileOper getImageFileOper();
}
