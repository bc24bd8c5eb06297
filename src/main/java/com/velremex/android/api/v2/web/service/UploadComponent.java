/*
 * Holds one lazily created instance that sends images to the server and mirrors the results into
 * local storage. Each public method checks its arguments on the caller's thread, then queues a
 * NetworkSyncTask whose dispose() runs the upload through the web API's resource API and replies
 * through the handler. A journey background upload copies the returned icon and background into
 * the caller's journey and saves it. An avatar upload writes the returned URLs into the stored
 * user, then refreshes the whole profile and its photo list.
 */
package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.UserPhotos;
import com.velremex.android.api.impl.http.JourneyConveter;
import com.velremex.android.api.impl.http.MessageConveter;
import com.velremex.android.api.impl.http.VelremexProfileConveter;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.ResourceApi;
import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.api.v2.web.local.JourneyDao;
import com.velremex.android.lib.db.DatabaseApi;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Upload tasks for journey backgrounds and the user's avatar. Each task replies with a
 * success/failure code pair (MSG_JOURNEY_UPLOAD_BG_SUCCEED/MSG_JOURNEY_UPLOAD_BG_FAILED, MSG_USERINFO_UPLOAD_GRAVATAR_SUCCEED/MSG_USERINFO_UPLOAD_GRAVATAR_FAILED).
 */
public final class UploadComponent extends AbstractComponent{
	static final String TAG = "UploadComponent";
	
	/**
	 * Taken once in the constructor and shared by both upload tasks.
	 */
	private VelremexWebApi mWebApi;
	
	private static UploadComponent _instance;
	
	private UploadComponent(){
		mWebApi = VelremexWebApiImpl.defaultWebApi();
	}
	
	/**
	 * Created on the first call; later calls return the same instance, so the web API is obtained
	 * only once.
	 */
	public static UploadComponent defaultComponent(){
		if(_instance == null){
			_instance = new UploadComponent();
		}
		return _instance;
	}
	
	public void uploadJourneyBackground(final Journey journey, final File backgroundImage, VelremexHandler handler){
		// Without a handler no reply can be delivered, so the call only logs and returns. Bad
		// arguments instead get MSG_ERROR_COMMON_PARAMETER straight away, with no task queued.
		if(handler == null){
    		Log.e(TAG, "VelremexHandler is null");
    		return;
    	}
    	if(journey == null || backgroundImage == null){
    		handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
    		return;
    	}
		
    	SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			
			@Override
			public void dispose() {
				// Works on a copy of mResultObject so the upload's code and content belong to this
				// task alone.
				ResultObject result = mResultObject.clone();
				// Read before the upload so the updated journey is saved under the logged-in user.
				String uname = IMAuthorizationData.getUsername();
				
				// The upload writes into result, and a code of STATUS_OK is treated as success.
				mWebApi.getResourceApi().uploadJourneyBgimage(journey.getId(), backgroundImage, result);
				int code = result.getCode();
				if(code == BaseApi.STATUS_OK){
					// Only the icon and background image are copied into the caller's journey. MSG_JOURNEY_UPLOAD_BG_SUCCEED
					// is sent even if the response cannot be parsed.
					Journey temp = JourneyConveter.parser(result.getContent());
					if (temp != null) {
						journey.setIcon(temp.getIcon());
						journey.setBgimage(temp.getBgimage());
						JourneyDao.defaultJourneyDao().saveOrUpdateJourney(
								uname, journey);
					}
					sendMessage(IMessageDefine.MSG_JOURNEY_UPLOAD_BG_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_JOURNEY_UPLOAD_BG_FAILED,result);
				}
			}
		});
	}
	
	public void uploadUserGravatar(final File gravatarImage, VelremexHandler handler){
		if(handler == null){
    		Log.e(TAG, "VelremexHandler is null");
    		return;
    	}
    	if(gravatarImage == null){
    		handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
    		return;
    	}
    	
    	SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			
			@Override
			public void dispose() {
				ResourceApi resourceApi = mWebApi.getResourceApi();
				final ResultObject result = mResultObject.clone();
				// The same database handle serves the user row and the photo rows below.
				DatabaseApi mDatabaseApi = DatabaseServiceFactory
						.defaultDatabase();

				resourceApi.uploadUserFace(gravatarImage, result);

				if (result.getCode() == BaseApi.STATUS_OK) {

					try {
						// The response is read as an array: index 0 is the photo, 1 the icon, 2
						// the original. Fewer than three entries throws JSONException and ends in
						// MSG_USERINFO_UPLOAD_GRAVATAR_FAILED.
						JSONArray array = MessageConveter.createJSONArray(result
								.getContent());
						// The logged-in user's row is fetched by its username key. The new photo,
						// icon and original values are written into it and saved before the
						// profile refresh.
						VelremexUser user = mDatabaseApi.selectByPrimaryKey(
								CollectionUtils.toMap("username",
										IMAuthorizationData.getLoginInfo()
												.getUsername()),
								VelremexUser.class);
						user.setIcon(array.getString(1));
						user.setPhoto(array.getString(0));
						user.setOriginal(array.getString(2));
						mDatabaseApi.save(user);
						
						// Cleared so the profile query's code and content do not mix with the
						// upload response read above.
						result.clear();
						mWebApi.getUserApi().queryUserProfile(IMAuthorizationData.getLoginInfo().getUsername(), result);
						// If the profile refresh fails, MSG_USERINFO_UPLOAD_GRAVATAR_SUCCEED is still sent with the locally updated
						// user.
						if (result.getCode() == BaseApi.STATUS_OK) {
							// The server profile replaces the local user object and is saved. When
							// it carries a photo list, every UserPhotos row is deleted first and
							// the list is saved in its place, so the table holds only the server's
							// current photos.
							user = VelremexProfileConveter.parser(result
									.getContent());
							mDatabaseApi.save(user);
							if(user.getPhotos() != null){
								mDatabaseApi.delete("delete from UserPhotos");
								Iterator<UserPhotos> iterator = user.getPhotos().iterator();
								UserPhotos up;
								while(iterator.hasNext()){
									up = iterator.next();
									mDatabaseApi.save(up);
								}
							}
						}
						sendMessage(
								IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_SUCCEED,
								user);

					} catch (JSONException e) {
						// A code of -1 and the exception text give the handler a failure result
						// even though the upload itself returned STATUS_OK.
						result.setCode(-1);
						result.setContent(e.toString());
						sendMessage(
								IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_FAILED,
								result);
					}
				} else {
					sendMessage(
							IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_FAILED,
							result);
				}
			}
		});
	}
	
	@Override
	public void unInitialize() {
		
	}
	
}
