/*
 * Fetches message data from the server on background tasks and routes the results to
 * MessageProcessor, MessageDao and the caller's handler. Each public method wraps one HTTP GET in
 * a task submitted to AsyncTaskExecutor, so callers return at once and results arrive later
 * through the handler or through side effects. Offline messages are parsed and then announced with
 * an app-wide action. Dynamic pages are cached locally, and page 1 replaces the cache. A
 * message-detail lookup copies the group id back into the caller's message.
 */
package com.velremex.android.im;

import com.velremex.android.AppContext;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.asynctask.AsyncCacheTask;
import com.velremex.asynctask.AsyncTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.config.VelremexConfig;
import com.velremex.web.BaseApi;

import java.util.Map;

/**
 * 消息接口
 * 
 */
public final class MessageApi extends BaseApi {
	private static MessageApi _instance;

	private MessageApi() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static MessageApi defaultApi() {
		if (_instance == null)
			_instance = new MessageApi();
		return _instance;
	}

	/**
	 * 查询服务器离线消息数据
	 * 
	 * @param handler
	 */
	public void queryAllOfflineMessage(BaseHandler handler) {
		// Runs on the calling thread before the task is queued, so notifications are gone even if
		// the request later fails.
		NotificationUtils.cancelAllNotifications();
		AsyncTaskExecutor.executeTask(new AsyncTask(handler) {

			@Override
			public void process() {
				if (VelremexConfig.DEBUG)
					System.out
							.println("tracer >> MessageApi......查询离线消息");
				ResultObject result = new ResultObject();
				String url = buildGetURL("/message", null);
				boolean noerror = mHttpExecutor.doGet(url, result);
				if (noerror) {
					MessageProcessor.parserOfflineMessage(result.getContent());
				}
				// Sent whether or not the GET succeeded, so listeners refresh after a failed
				// request too.
				AppContext.getInstance().sendAction(
						"action_refresh_offline_message");
			}
		});
	}

	// 查询动态分页数据
	public void queryDynamic(final int pageIndex, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncCacheTask(handler) {

			@Override
			public void onQueryDbCache() {
				// The local cache is only reported when the network is unavailable; otherwise only
				// the web result reaches the handler. Both paths use message code 99, so the
				// handler sees cached and fresh pages the same way.
				if (!isNetworkEnable()) {
					PageInfo<DynamicBean> info = MessageDao.defaultDao()
							.queryDynamic();
					if (info != null)
						sendMessage(99, info);
				}
			}

			@Override
			public void onQueryWebApi(ResultObject result) {
				Map<String, Object> param = MessageApi.withEmptyParamterMap();
				param.put("page", pageIndex);
				param.put("rows", MessageDao.PAGESIZE);
				String url = MessageApi.this.buildGetURL("/message/dynamic",
						param);
				boolean noerror = mHttpExecutor.doGet(url, result);
				if (noerror) {
					PageInfo<DynamicBean> info = MessageProcessor
							.parserDynamic(result.getContent());
					// Stamps the requested page number on the parsed page so the handler knows
					// which page arrived.
					info.setPageIndex(pageIndex);
					sendMessage(99, info);
					// The cache is cleared only for page 1 and only after the handler has been
					// sent the page. Loading pages 1 then 2 therefore leaves 20 cached rows with
					// PAGESIZE 10.
					if (pageIndex == 1) {
						MessageDao.defaultDao().clearDynamic();
					}
					MessageDao.defaultDao().saveDynamic(info.getDatas());
				}
			}

		});
	}

	/**
	 * 根据消息的sid查询消息的详情
	 * 
	 * @param msg
	 * @param handler
	 */
	public void queryMessageDetail(final XMPPMessage msg, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncTask(handler) {

			@Override
			public void process() {
				ResultObject result = new ResultObject();
				String url = buildGetURL("/message/" + msg.getSid(), null);
				boolean noerror = mHttpExecutor.doGet(url, result);
				if (noerror) {
					XMPPMessage m = MessageProcessor.parserDetail(result
							.getContent());
					// Only the group id is copied into the caller's msg; the freshly parsed
					// message is what gets processed, with both flags false.
					msg.setGroupid(m.getGroupid());
					MessageProcessor.processSystemMessage(m, false, false);
				}
			}
		});
	}

}
