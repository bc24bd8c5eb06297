/*
 * Runs user-profile work for the UI: a register-code request, a user detail query that can answer
 * from the local database and from the server, an avatar upload, and saving one profile property.
 * Results reach the caller's BaseHandler as message codes, and successful server answers are
 * written to UserDao so later cache reads see them.
 */
package com.velremex.component;

import com.velremex.asynctask.AsyncCacheTask;
import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexUser;
import com.velremex.db.UserDao;
import com.velremex.utils.ImageUtils;
import com.velremex.web.ApiModel;
import com.velremex.web.BaseApi;
import com.velremex.web.FileApi;
import com.velremex.web.IMFriendlyWebApi;
import com.velremex.web.UserApi;

import java.io.File;
import java.util.Map;

public final class UserComponent extends AbstractComponent {
	
	/**
	 * Lazily created single instance, as in SystemComponent.
	 */
	private static UserComponent _instance = null;
	private UserComponent(){}
	
	public static UserComponent defaultComponent(){
		if(_instance == null)
			_instance = new UserComponent();
		return _instance;
	}
	
	public void applyVerifyCodeRegister(final String phone , BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				UserApi api = UserApi.defaultApi();
				UserDao dao = UserDao.defaultDao();
				dao.insert(null);
				// Unlike the other methods, this one sends its outcome as the raw codes 10000 and
				// -10000 (the failure one with a fixed text), which lie outside the 0x00FF00xx
				// range of IMessageDefine.
				if(api.applyVerifyCodeRegister(phone,result)){
					sendMessage(10000);
				}else{
					sendMessage(-10000, "处理失败");
				}
				
				try {
					// The worker stays blocked for ten seconds after the message is sent; an
					// interrupt only prints its stack trace and the method then returns.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * 获取用户详细信息
	 * @param account 用户账号
	 * @param handler 界面侦听
	 */
	public void queryUserDetail(final int account , BaseHandler handler){
		// Both callbacks can send MSG_QUERY_USER_DETAIL_SUCCEED, one with the stored user and one
		// with the server's, so the handler may get success twice. A cache miss sends nothing, and
		// only a failed server call sends the failure code.
		AsyncTaskExecutor.executeTask(new AsyncCacheTask(handler) {
			@Override
			public void onQueryDbCache() {
				VelremexUser user = UserDao.defaultDao().queryUser(account);
				if(user != null)
					this.sendMessage(MSG_QUERY_USER_DETAIL_SUCCEED,user);
			}
			
			@Override
			public void onQueryWebApi(ResultObject result) {
				VelremexUser user = IMFriendlyWebApi.defaultApi().queryUserDetail(account, result);
				if(user != null){
					this.sendMessage(MSG_QUERY_USER_DETAIL_SUCCEED, user);
					// Stored after the message so the next cache read returns this server copy.
					UserDao.defaultDao().saveOrUpdate(user);
				}else{
					this.sendMessage(MSG_QUERY_USER_DETAIL_FAILED, result);
				}
			}
		});
	}
	
	/**
	 * 修改个人头像
	 * @param account 用户账号
	 * @param path 头像存储文件路径
	 * @param handler 界面侦听
	 */
	public void updateUserAvatar(final int account , final String path , BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				int id = FileApi.defaultApi().updateUserAvatar(new File(path), result);
				// An id of 0 or below means the upload failed. On success the handler gets the id
				// as a string, while the local record stores the URL that ImageUtils builds from
				// that id.
				if(id > 0){
					this.sendMessage(MSG_UPLOAD_USER_AVATAR_SUCCEED, String.valueOf(id));
					UserDao.defaultDao().updateUserAvatar(account, ImageUtils.getURLByIconKey(id));
				}
				else
					this.sendMessage(MSG_UPLOAD_USER_AVATAR_FAILED, result);
			}
		});
	}
	
	/**
	 * 保存个人属性 
	 * @param property 属性
	 * @param value 属性值
	 * @param handler 界面侦听
	 */
	public void saveProperty(String property , Object value , BaseHandler handler){
		// Wraps the single property in a parameter map and lets the inherited saveObjectProperty
		// send it under ApiModel.USER.
		Map<String,Object> param = BaseApi.withEmptyParamterMap();
		param.put(property, value);
		saveObjectProperty(ApiModel.USER, param, handler);
	}
	
	
}
