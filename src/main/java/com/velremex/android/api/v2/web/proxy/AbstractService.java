/*
 * Base for the proxy services: each subclass gets mWebApi from VelremexWebApiImpl.defaultWebApi()
 * when built and must implement unInitialize.
 */
package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;

public abstract class AbstractService {
	/**
	 * 数据访问层API接口
	 */
	protected VelremexWebApi mWebApi = VelremexWebApiImpl.defaultWebApi();
	
	protected AbstractService() {
		
	}
	
	/**
	 * 反初始化组件
	 */
	public abstract void unInitialize();
}
