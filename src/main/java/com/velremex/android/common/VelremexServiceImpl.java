/*
 * Bridges UI code to the account, profile, photo, group and message back ends through one
 * process-wide instance that initVelremexService creates and getVelremexService returns. Most
 * operations take a VelremexHandler and check their input on the calling thread. They then queue
 * an anonymous NetworkSyncTask or CacheSyncTask whose body calls the web API, the IM layer or the
 * local database, and reports with an IMessageDefine code plus an optional payload. Tasks use
 * mResultObject only as a template to clone. Several read the current account from
 * IMAuthorizationData, so they rely on login info having been stored there, as loginPassBy does.
 */
package com.velremex.android.common;

import android.util.Log;

import cn.sharesdk.framework.PlatformDb;

import com.velremex.android.api.AuthorizeInfo;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.UserPhotos;
import com.velremex.android.api.impl.http.GroupProfileConveter;
import com.velremex.android.api.impl.http.MessageConveter;
import com.velremex.android.api.impl.http.VelremexProfileConveter;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.im.IMAuthorizationCallback;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMAuthorizationProxy;
import com.velremex.android.api.v2.im.IMConnectionManager;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.ResourceApi;
import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.api.v2.web.UserApi;
import com.velremex.android.api.v2.web.UserAuthorizationApi;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.v2.web.proxy.UserService;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.lib.db.DatabaseApi;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.impl.FrameworkFacade;

/**
 * Singleton facade over the web, IM and local database APIs. Every public operation follows one
 * pattern: a null handler is only logged, bad input gets MSG_ERROR_COMMON_PARAMETER on the caller's thread, and the
 * real work runs on SyncTaskExecutor, reporting back through handler message codes.
 */
public final class VelremexServiceImpl implements VelremexService {

	/**
	 * Log tag used when a handler or PlatformDb argument is null and the call is dropped.
	 */
	static final String TAG = "VelremexServiceImpl";
	
	/**
	 * Set once by initVelremexService and never reset in this class, so logout leaves the same
	 * instance in place.
	 */
	private static VelremexServiceImpl mInstance;
	
	/**
	 * Template result object: each task works on its own mResultObject.clone(), so concurrent
	 * tasks never write into this shared field.
	 */
	protected final ResultObject mResultObject = new ResultObject();
	
	/**
	 * Used by the two image-upload tasks to update the cached VelremexUser row;
	 * queryXMPPGroupMessageOwner fetches its own database from the factory instead.
	 */
	private DatabaseApi databaseApi = DatabaseServiceFactory.defaultDatabase();
	/**
	 * 访问网络的相关API
	 */
	private VelremexWebApi mVelremexWebApi = VelremexWebApiImpl.defaultWebApi();

	/**
	 * Not synchronized. The instance exists only after this is called, and getVelremexService
	 * returns null before that.
	 */
	public static void initVelremexService(){
		if(mInstance == null){
			mInstance = new VelremexServiceImpl();
		}
	}
	
	/**
	 * Returns null until initVelremexService has run once.
	 */
	public static VelremexService getVelremexService(){
		return mInstance;
	}
	
	/**
	 * Private so that the only instance comes from initVelremexService.
	 */
	private VelremexServiceImpl(){
		
	}
	
	@Override
	public void shutdownAllSyncTask() {
		// Stops the executor that each asynchronous method of this class queues its task on.
		SyncTaskExecutor.shutdown();
	}
	@Override
	public void logout() {
		// Drops the IM connection first, then stops queued tasks, then uninitializes the IM
		// service; the login info held by IMAuthorizationData is not cleared here.
		IMConnectionManager.disConnect();
		shutdownAllSyncTask();
		IMServiceFactory.defaultSevice().unInitialize();
	}
	@Override
	public IMVelremexApi getIMVelremexApi(boolean connectionCheck) {
		IMServiceFactory service = IMServiceFactory.defaultSevice();
		// true selects defaultIM and false selects defaultIMWithoutCheck; the no-argument overload
		// below always takes the checked variant.
		return connectionCheck ? service.defaultIM() : service.defaultIMWithoutCheck();
	}
	@Override
	public IMVelremexApi getIMVelremexApi() {
		return IMServiceFactory.defaultSevice().defaultIM();
	}
	@Override
	public VelremexWebApi getVelremexWebApi() {
		return mVelremexWebApi;
	}
	@Override
	public IBitmapDownloader getDownloader() {
		// The downloader comes from the framework facade and holds no state of this class.
		return FrameworkFacade.getFrameworkFacade().getBitmapDownloader();
	}

	@Override
	public void applyVerifyCodeRegister(final String phone,
			final VelremexHandler handler) {
		// With no handler there is nowhere to report to, so the call only logs and queues nothing.
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// A null or empty phone is rejected synchronously, before any task is queued.
		if(phone == null || phone.isEmpty()){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// dispose runs on the executor thread, and its sendMessage calls report back through the
		// handler passed to the task constructor.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject resultObj = mResultObject.clone();
				mVelremexWebApi.getUserAuthorizationApi().applyVerifyCodeRegister(phone, resultObj);
				// STATUS_OK from the server means the SMS was sent. Any other code is forwarded
				// with the result so the UI can show it.
				if(resultObj.getCode() == BaseApi.STATUS_OK){
					sendMessage(IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED);//发送短信成功
				}else{
					sendMessage(IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED, resultObj);
				}
			}
		});
	}
	
	@Override
	public void applyVerifyCodeChangePassword(final String phone,
			final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(phone == null || phone.isEmpty()){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// Same flow as the registration variant, with a different endpoint; both report with the
		// same MSG_APPLY_VERIFY_CODE codes, so the handler cannot tell the two requests apart by
		// message.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject resultObj = mResultObject.clone();
				mVelremexWebApi.getUserAuthorizationApi().applyVerifyCodeChangePassword(phone, resultObj);
				if(resultObj.getCode() == BaseApi.STATUS_OK){
					sendMessage(IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED);//发送短信成功
				}else{
					sendMessage(IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED, resultObj);
				}
			}
		});
	}
	
	@Override
	public void registerUser(final RegistrationInfo info, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(info == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// Registration and the automatic login run in one task, so a failed login cannot undo the
		// MSG_REGISTER_SUCCEED already sent.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject resultObj = mResultObject.clone();
				UserAuthorizationApi userAuthApi = mVelremexWebApi.getUserAuthorizationApi();
				userAuthApi.registerUser(info, resultObj);
				if(resultObj.getCode() == BaseApi.STATUS_OK){
					//注册成功，自动登录返回
					sendMessage(IMessageDefine.MSG_REGISTER_SUCCEED);
					// The handler gets message MSG_REGISTER_SUCCEED first. It then gets MSG_LOGIN_SUCCEED or MSG_LOGIN_FAILED later, from the
					// login callback, where a positive status means success.
					LoginInfo loginInfo =new LoginInfo(info.getUsername(), info.getPassword(), true, false);
					// The registration result is cleared once success is reported; the login below
					// reports through its callback, not through resultObj.
					resultObj.clear();
					IMAuthorizationProxy proxy = IMAuthorizationProxy.getAuthorizationProxy();
					// Credentials come straight from the RegistrationInfo; the nulls and boolean
					// flags are passed to the proxy as they stand.
					proxy.connectAndLogin(true, false, false, loginInfo, null, new IMAuthorizationCallback() {
						@Override
						public void onCallback(int status, String message) {
							// Only a positive status counts as success; for example, a status of 0
							// or -1 sends MSG_LOGIN_FAILED.
							if(status > 0){
								sendMessage(IMessageDefine.MSG_LOGIN_SUCCEED);
							}else{
								sendMessage(IMessageDefine.MSG_LOGIN_FAILED);
							}
						}
					}, null);
				}else{
					sendMessage(IMessageDefine.MSG_REGISTER_FAILED, resultObj);
				}
			}
		});
	}

	@Override
	public void changePassword(final String password, final String newPassword,
			final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// Both the old and the new password must be non-empty; the account is not an argument and
		// comes from the stored login info.
		if(StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(password)){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject resultObj = mResultObject.clone();
				UserAuthorizationApi userAuthApi = mVelremexWebApi.getUserAuthorizationApi();
				userAuthApi.changePassword(IMAuthorizationData.getUsername(), password, newPassword, resultObj);
				if(resultObj.getCode() == BaseApi.STATUS_OK){
					// The stored password is replaced only after the server accepted the change,
					// so the stored credentials keep matching the server's.
					IMAuthorizationData.getLoginInfo().setPassword(newPassword);
					sendMessage(IMessageDefine.MSG_CHANGE_PASSWORD_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_CHANGE_PASSWORD_FAILED, resultObj);
				}
			}
		});
	}
	
	@Override
	public void changePasswordByVerifyCode(final String account,
			final String password, final String verifyCode,
			final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// All three values are required; here the account is supplied by the caller instead of
		// being read from stored login info.
		if(StringUtils.isEmpty(verifyCode) || StringUtils.isEmpty(password) || StringUtils.isEmpty(account)){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject resultObj = mResultObject.clone();
				UserAuthorizationApi userAuthApi = mVelremexWebApi.getUserAuthorizationApi();
				// Unlike changePassword, this path leaves the stored LoginInfo untouched even on
				// success.
				userAuthApi.changePasswordByVerifyCode(account, password, verifyCode, resultObj);
				if(resultObj.getCode() == BaseApi.STATUS_OK){
					sendMessage(IMessageDefine.MSG_CHANGE_PASSWORD_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_CHANGE_PASSWORD_FAILED, resultObj);
				}
			}
		});
	}

	@Override
	public void saveUserinfo(final VelremexUser userinfo, final File voice,
			final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// Only userinfo is required; voice is passed to saveUserProfile unchecked and may be null.
		if(userinfo == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				UserApi userApi = mVelremexWebApi.getUserApi();
				ResultObject result = mResultObject.clone();
				userApi.saveUserProfile(userinfo, voice, result);
				if(result.getCode() == BaseApi.STATUS_OK){
					sendMessage(IMessageDefine.MSG_USERINFO_SAVE_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_USERINFO_SAVE_FAILED, result);
				}
			}
		});
	}
	
	@Override
	public void uploadUserBackground(final File backgroundImage, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(backgroundImage == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResourceApi resourceApi = mVelremexWebApi.getResourceApi();
				ResultObject result = mResultObject.clone();
				// The upload targets the logged-in account, whose username also keys the cached
				// row updated below.
				LoginInfo info = IMAuthorizationData.getLoginInfo();
				resourceApi.uploadBgimage(info.getUsername(), backgroundImage, result);
				if(result.getCode() == BaseApi.STATUS_OK){
					try {
						// The server content is parsed as a JSON array whose first element becomes
						// the cached user's bgimage.
						JSONArray jsons = MessageConveter.createJSONArray(result.getContent());
						VelremexUser user = databaseApi.selectByPrimaryKey(CollectionUtils.toMap("username", info.getUsername()), VelremexUser.class);
						user.setBgimage(jsons.getString(0));
						databaseApi.save(user);
						sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_BACKGROUND_SUCCEED);
					} catch (JSONException e) {
						// A parse failure is reported like a server failure, with code -1 and the
						// exception text as content.
						result.setCode(-1);
						result.setContent(e.toString());
						sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_BACKGROUND_FAILED,result);
					}
				}else{
					sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_BACKGROUND_FAILED,result);
				}
			}
		});
	}
	
	@Override
	public void loginPassBy(final LoginInfo loginInfo, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(loginInfo == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject resultObj = mResultObject.clone();
				UserAuthorizationApi userAuthApi = mVelremexWebApi.getUserAuthorizationApi();
				// Success is judged by a non-null user, not by the result code.
				VelremexUser user = userAuthApi.loginPassBy(loginInfo, resultObj);
				if(user != null){
					// The name typed at login and the username returned by the server are stored
					// as separate values, together with the password and the server session.
					IMAuthorizationData.saveLoginInfo(loginInfo.getUsername(),user.getUsername(),loginInfo.getPassword(),user.getSession());
					// The success payload is the LoginInfo that IMAuthorizationData now holds, not
					// the caller's loginInfo object.
					sendMessage(IMessageDefine.MSG_LOGIN_SUCCEED,IMAuthorizationData.getLoginInfo());
				}else{
					sendMessage(IMessageDefine.MSG_LOGIN_FAILED,resultObj);
				}
			}
		});
	}

	@Override
	public void uploadUserPhotos(final File photo, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(photo == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResourceApi resourceApi = mVelremexWebApi.getResourceApi();
				ResultObject result = mResultObject.clone();
				// Read before the upload so that the profile refresh below targets the current
				// account.
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				resourceApi.uploadPhoto(photo, result);
				if(result.getCode() == BaseApi.STATUS_OK){
					// The same result object is cleared and reused for the profile query.
					result.clear();
					mVelremexWebApi.getUserApi().queryUserProfile(uname, result);
					VelremexUser user = null;
					if(result.getCode() == BaseApi.STATUS_OK){
						user = VelremexProfileConveter.parser(result.getContent());	
					}						
					// Code MSG_USERINFO_UPLOAD_PHOTOS_SUCCEED is sent whenever the upload itself succeeded, even if the profile
					// query failed. In that case user is null.
					sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_PHOTOS_SUCCEED,user);
				}else{
					// Unlike most failures here, this one carries no result object.
					sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_PHOTOS_FAILED);
				}
			}
		});
	}

	@Override
	public void uploadUserGravatar(final File gravatarImage, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(gravatarImage == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResourceApi resourceApi = mVelremexWebApi.getResourceApi();
				ResultObject result = mResultObject.clone();
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				resourceApi.uploadUserFace(gravatarImage, result);
				if(result.getCode() == BaseApi.STATUS_OK){
					try {
						// Indices map as 0 to photo, 1 to icon and 2 to original; for example, a
						// two-element array makes getString(2) throw before save, so the cached
						// row stays unchanged and FAILED is sent with code -1.
						JSONArray jsons = MessageConveter.createJSONArray(result.getContent());
						VelremexUser user = databaseApi.selectByPrimaryKey(CollectionUtils.toMap("username", uname), VelremexUser.class);
						user.setIcon(jsons.getString(1));
						user.setPhoto(jsons.getString(0));
						user.setOriginal(jsons.getString(2));
						databaseApi.save(user);
						// After the local update the full profile is requeried; on success the
						// fresh profile replaces the cached user.
						mVelremexWebApi.getUserApi().queryUserProfile(uname, result);
						if(result.getCode()==BaseApi.STATUS_OK){
							user = VelremexProfileConveter.parser(result.getContent());
							databaseApi.save(user);
							// When the fresh profile carries photos, the whole UserPhotos table is
							// emptied and refilled from them; a null list leaves the table as it
							// was.
							if(user.getPhotos() != null){
								databaseApi.delete("delete from UserPhotos");
								for (UserPhotos userPhotos : user.getPhotos()) {
									databaseApi.save(userPhotos);
								}
							}
						}
						// If the profile requery failed, the payload is the locally edited user
						// with only its three image fields changed.
						sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_SUCCEED,user);
					} catch (JSONException e) {
						result.setCode(-1);
						result.setContent(e.toString());
						sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_FAILED,result);
					}
				}else{
					sendMessage(IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_FAILED,result);
				}
			}
		});
	}
	
	@Override
	public void deleteUserPhotos(final long photosId, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// Only negative ids are rejected; an id of 0 is sent to the server.
		if(photosId<0){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				mVelremexWebApi.getResourceApi().deletePhoto(photosId, result);
				if(result.getCode() == BaseApi.STATUS_OK){
					sendMessage(IMessageDefine.MSG_USERINFO_DELETE_PHOTOS_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_USERINFO_DELETE_PHOTOS_FAILED,result);
				}
			}
		});
	}
	
	@Override
	public void queryTeamerinfo(final VelremexUser user, VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// A username is required because the profile is fetched by username.
		if(user == null || StringUtils.isEmpty(user.getUsername())){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject result= mResultObject.clone();
				// The component is used only for its user DAO, which saves the refreshed profile.
				UserComponent userComponent = UserComponent.defaultComponent();
				mVelremexWebApi.getUserApi().queryUserProfile(user.getUsername(), result);
				if(result.getCode()==BaseApi.STATUS_OK){
					// The caller's user object is filled in place and saved, and that same object
					// is returned with MSG_TEAM_MEMBER_QUERY_INFO_SUCCEED.
					VelremexProfileConveter.convete(result.getContent(),user);
					userComponent.defaultUserDao().saveUser(user);
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_QUERY_INFO_SUCCEED,user);
				}else{
					// This failure message carries no result object.
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_QUERY_INFO_FAILED);
				}
			}
			
		});
	}
	
	@Override
	public void praiseUser(final String account, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// The account to praise must be non-empty; the server call gets it unchanged.
		if(StringUtils.isEmpty(account)){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				mVelremexWebApi.getUserApi().praise(account, result);
				if(result.getCode() == BaseApi.STATUS_OK){
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_PRAISE_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_PRAISE_FAILED,result);
				}
			}
		});
	}

	@Override
	public void saveGroupPuslish(final VelremexGroup group,
			VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// A group without a name is rejected before any IM call.
		if(group == null || StringUtils.isEmpty(group.getName())){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				// Uses the checked IM accessor; when it yields null, the update is never
				// attempted.
				IMVelremexApi api = IMServiceFactory.defaultSevice().defaultIM();
				if(api == null){
					sendMessage(IMessageDefine.MSG_GROUP_ADD_PULISH_FAILED);
				}else{
					// A null IM API and a failed update both report MSG_GROUP_ADD_PULISH_FAILED.
					boolean noerror = api.getGroupOperations().update(group,null,null);
					if(noerror){
						sendMessage(IMessageDefine.MSG_GROUP_ADD_PULISH_SUCCEED);
					}else{
						sendMessage(IMessageDefine.MSG_GROUP_ADD_PULISH_FAILED);
					}
				}
			}
		});
	}

	@Override
	public void queryVelremexUserByGroupMember(
			final VelremexGroupMember member, boolean showDialog, final VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(member == null || StringUtils.isEmpty(member.getUsername())){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// The dialog flag is passed to the handler before the task is queued.
		if(showDialog){
			handler.showProgressDialog(true);
		}else{
			handler.showProgressDialog(false);
		}
		// onQueryCache answers from the local user table and onQueryService from the network. Both
		// report with MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED/MSG_VELREMEX_USER_QUERY_DETAIL_FAILED, so the handler can't tell which source answered. Both also attach
		// the user to member.
		SyncTaskExecutor.executeTask(new CacheSyncTask(handler, true){
			@Override
			public void onQueryCache() {
				UserDao dao = UserDao.defaultUserDao();
				VelremexUser detail = dao.queryUser(member.getUsername());
				if(detail != null){
					member.setVelremexUser(detail);
					sendMessage(IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED,detail);
				}else{
					sendMessage(IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_FAILED);
				}
			}
			@Override
			public void onQueryService(ResultObject result) {
				UserService service = UserComponent.defaultComponent().defaultWebService();
				UserDao dao = UserDao.defaultUserDao();
				// The service fills the result supplied by CacheSyncTask; a non-null user is saved
				// locally, so a later onQueryCache for the same name can find it.
				VelremexUser user = service.queryUserProfile(member.getUsername(), result);
				if(user != null){
					member.setVelremexUser(user);
					dao.saveUser(user);
					sendMessage(IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED,user);
				}else{
					sendMessage(IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_FAILED);
				}
			}
		});
	}

	@Override
	public void queryJourneyGroupList(VelremexHandler handler) {

		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				// Read before the IM check, for use as the owner key in the local groups query.
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				// The unchecked IM accessor only gates the call; the list itself comes from the
				// local groups DAO, not from the IM API.
				IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIMWithoutCheck();
				if(im != null){
					List<VelremexGroup> list = IMGroupsDao.defaultGroupsDao().queryJourneyGroups(uname);
					sendMessage(IMessageDefine.MSG_JOURNEY_GROUP_LIST_SUCCEED,list);
				}else{
					sendMessage(IMessageDefine.MSG_JOURNEY_GROUP_LIST_FAILED);
				}
			}
		});
		
	}
	
	@Override
	public void queryMessageList(VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				// The checked accessor is used here, and the session list comes from the IM
				// message operations.
				IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();
				if(im != null){
					List<XMPPGroupMessage> list = im.getMessageOperations().getSessionList();
					sendMessage(IMessageDefine.MSG_QUERY_MESSAGE_LIST_SUCCEED,list);
				}else{
					sendMessage(IMessageDefine.MSG_QUERY_MESSAGE_LIST_FAILED);
				}
			}
		});
		
	}
	
	@Override
	public void queryXMPPGroupMessageOwner(final XMPPGroupMessage msg,
			VelremexHandler handler) {
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if(msg == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// Set on the caller's thread before queueing; this method never sets it back to false.
		msg.setLoadingOwner(true);
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				String type = msg.getType();
				String id = msg.getOwner();
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				// Type "0" resolves a user and type "1" a group; for any other type the task ends
				// without sending a message.
				if("0".equals(type)){
					VelremexUser vcard = UserComponent.defaultComponent().queryVelremexUserDetail(id);
					if(vcard != null){
						msg.setTag(vcard);
						sendMessage(IMessageDefine.MSG_DETAIL_QUERY_SUCCEED,msg);
					}else{
						sendMessage(IMessageDefine.MSG_DETAIL_QUERY_FAILED,msg);
					}
				}else if("1".equals(type)){
					//群消息
					//先从本地数据库中查询
					String groupname = JIDUtils.getName(id);
					IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();
					// The local lookup is keyed by group name and the current username.
					VelremexGroup group = dao.queryGroup(groupname, uname);
					if(group != null){
						msg.setTag(group);
						sendMessage(IMessageDefine.MSG_DETAIL_QUERY_SUCCEED,msg);
					}else{
						//本地数据库没有数据，网络中获取
						ResultObject result = mResultObject.clone();
						VelremexWebApi api = VelremexWebApiImpl.defaultWebApi();
						api.getGroupWebApi().getGroupProfile(groupname, result);
						if(result.getCode() == BaseApi.STATUS_OK){
							group = new GroupProfileConveter().convete(result.getContent());
							// The current username is stored as owner before saving, the same
							// value passed to queryGroup above.
							group.setOwner(uname);
							msg.setTag(group);
							DatabaseApi database = DatabaseServiceFactory.defaultDatabase();
							database.save(group);
							sendMessage(IMessageDefine.MSG_DETAIL_QUERY_SUCCEED, msg);
						}else{
							sendMessage(IMessageDefine.MSG_DETAIL_QUERY_FAILED,msg);
						}
					}
				}
			}
		});
	}


	@Override
	public void authorizeLogin(final PlatformDb db, final String type,
			final VelremexHandler handler) {
		// A null db is checked before the handler and only logged, with no parameter-error
		// message; type is not checked.
		if(db==null){
			Log.e(TAG, "db is null");
			return;
		}
		if(handler == null){
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
			@Override
			public void dispose() {
				ResultObject resultObj = mResultObject.clone();
				UserAuthorizationApi userAuthApi = mVelremexWebApi.getUserAuthorizationApi();
				// getExpiresIn() is multiplied by 60,000 ms and added to now; for example, 120
				// gives a time 7,200,000 ms (two hours) ahead, formatted with
				// VelremexUtils.FORMAT_5.
				long expireIn = db.getExpiresIn()*1000L*60L+System.currentTimeMillis();
				Date date=new Date(expireIn);
				// db.getUserId() is passed as both the first and the third argument.
				AuthorizeInfo authorizeInfo=userAuthApi.authorizeLogin(db.getUserId(), type, db.getUserId(), db.getToken(),VelremexUtils.FORMAT_5.format(date), resultObj);
				// Success is judged by a non-null AuthorizeInfo, which becomes the message
				// payload.
				if(authorizeInfo!=null){
					sendMessage(IMessageDefine.MSG_AUTH_LOGIN_SUCCEED,authorizeInfo);
				}else{
					sendMessage(IMessageDefine.MSG_AUTH_LOGIN_FAILED,resultObj);
				}
			}
		});
	}
}
