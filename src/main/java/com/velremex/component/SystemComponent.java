/*
 * Runs the app's system-level server calls (home data, visitor login, account checks, verification
 * codes, registration, account binding, passwords, promotions, version check, feedback) off the
 * caller's thread. Each result reaches a BaseHandler as an IMessageDefine code. Each public method
 * wraps one or two SystemApi or JourneyApi calls in a task and hands it to AsyncTaskExecutor, so
 * the call returns at once and the result arrives later as a message. AsyncNetworkTask bodies get
 * their ResultObject through dispose, while plain AsyncTask bodies clone the inherited mResult for
 * their own use. On success the message usually carries the parsed bean; on failure it carries the
 * ResultObject the API call filled in.
 */
package com.velremex.component;

import android.content.Intent;

import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.AdvertiseBean;
import com.velremex.bean.BindAccountData;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.Idea;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VersionInfo;
import com.velremex.bean.Visitor;
import com.velremex.db.SystemDao;
import com.velremex.web.JourneyApi;
import com.velremex.web.SystemApi;

import java.util.List;

public class SystemComponent extends AbstractComponent{

	/**
	 * Single shared instance, created on the first defaultComponent call; the private constructor
	 * keeps other code from making more.
	 */
	private static SystemComponent _instance = null;
	private SystemComponent(){}
	public static SystemComponent defaultComponent(){
		if(_instance == null)
			_instance = new SystemComponent();
		return _instance;
	}
	
	/**
	 * On success the handler gets the HomeInfo first, and then its journey parameter and four JSON
	 * strings are cached locally. If parsing returns null, the failure code is sent with the
	 * ResultObject and nothing is stored.
	 */
	public void loadHomeInfo(BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result){
				HomeInfo info = SystemApi.defaultApi().homeApi(result);
				if(info!=null){
					sendMessage(MSG_HOME_API_SUCCEED, info);
					// save to the local database
					SystemDao.defaultDao().saveJourneyParam(info.getParam());
					// Each JSON string is saved under its own fixed key, so code that reads them
					// back must use the same "_adjson", "_convokejson", "_journeyjson" and
					// "_rbjson" keys.
					SystemDao.defaultDao().saveKeyJson("_adjson", info.getAdJson());
					SystemDao.defaultDao().saveKeyJson("_convokejson", info.getConvokeJson());
					SystemDao.defaultDao().saveKeyJson("_journeyjson", info.getJourneyJson());
					SystemDao.defaultDao().saveKeyJson("_rbjson", info.getRbJson());
				}
				else 
					sendMessage(MSG_HOME_API_FAILED, result);
			}
		});
	}
	
	public void journeyParamInit(final BaseHandler handler){
		// The task is built with a null handler, so no message reaches the caller; the only
		// outcome is a broadcast plus a saved parameter, and nothing happens when the API returns
		// null. The handler argument must still be non-null, because getContext is called on it
		// once a parameter comes back.
		AsyncTaskExecutor.executeTaskInNewThread(new AsyncTask(null){
			@Override
			public void process() {
				// Works on a clone so this task's request state is kept apart from the component's
				// mResult and from other tasks built from it.
				ResultObject result = SystemComponent.this.mResult.clone();
				JourneyParam param = JourneyApi.defaultApi().initJourneyParam(0, result);
				if(param!=null){
					Intent intent = new Intent();
					intent.setAction("action_init_param");
					handler.getContext().sendBroadcast(intent);
					SystemDao.defaultDao().saveJourneyParam(param);
				}
			}
		});
	}
	
	public void generateVisitor(BaseHandler handler) {
		// Unlike the AsyncNetworkTask methods, this builds its own ResultObject from mResult and
		// goes through executeTaskInNewThread. Success carries the Visitor bean, failure the
		// ResultObject.
		AsyncTaskExecutor.executeTaskInNewThread(new AsyncTask(handler) {
			@Override
			public void process() {
				ResultObject result = SystemComponent.this.mResult.clone();
				Visitor info = SystemApi.defaultApi().generateVisitor(result);
				if (info != null) {
					sendMessage(MSG_VISITOR_LOGIN_SUCCEED, info);
				} else {
					sendMessage(MSG_VISITOR_LOGIN_FAILED, result);
				}
			}
		});
	}
	
	public void checkAccount(final String account, BaseHandler handler, final boolean isPhone) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// The flag is set on the result before the check so the API call sees whether the
				// account is a phone number; the if/else is the same as setBoolPhone(isPhone).
				if (isPhone) {
					result.setBoolPhone(true);
				} else {
					result.setBoolPhone(false);
				}
				boolean noerror = SystemApi.defaultApi().checkAccount(result, account);
				if (noerror) {
					sendMessage(MSG_VERIFY_ACCOUNT_SUCCEED, result);
				} else {
					sendMessage(MSG_VERIFY_ACCOUNT_FAILED, result);
				}
			}
		});
	}
	
	/**
	 * Two steps on one ResultObject: the account is checked first, and a code is requested only if
	 * that check passes. A failed check sends MSG_VERIFY_ACCOUNT_FAILED. A passed check sends
	 * MSG_APPLY_VERIFY_CODE_SUCCEED only when the request call returns true and the content is
	 * "0"; for example, true with content "1" sends MSG_APPLY_VERIFY_CODE_FAILED.
	 */
	public void checkAccountAndApplyVerifyCode(final String account, BaseHandler handler, final boolean isPhone, final String type) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				if (isPhone) {
					result.setBoolPhone(true);
				} else {
					result.setBoolPhone(false);
				}
				boolean noerror = SystemApi.defaultApi().checkAccount(result, account);
				if (noerror) {
					// Cleared between the two calls so state left by checkAccount does not carry
					// into the verification-code request.
					result.clear();
					if(SystemApi.defaultApi().getVerifyCodeResgister(result, account, type)) {
						// The literal comes first so a null content counts as failure instead of
						// throwing.
						if("0".equals(result.getContent())) {
							sendMessage(MSG_APPLY_VERIFY_CODE_SUCCEED,result);
						} else {
							sendMessage(MSG_APPLY_VERIFY_CODE_FAILED,result);
						}
					} else {
						sendMessage(MSG_APPLY_VERIFY_CODE_FAILED,result);
					}
				} else {
					sendMessage(MSG_VERIFY_ACCOUNT_FAILED, result);
				}
			}
		});
	}
	
	public void getVerifyCodeResgister(final String account, BaseHandler handler, final String type) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// Same code request as the second step of checkAccountAndApplyVerifyCode, without
				// the account check.
				boolean noerror = SystemApi.defaultApi().getVerifyCodeResgister(result, account, type);
				if (noerror) {
					if("0".equals(result.getContent())) {
						sendMessage(MSG_APPLY_VERIFY_CODE_SUCCEED,result);
					} else {
						sendMessage(MSG_APPLY_VERIFY_CODE_FAILED,result);
					}
				} else {
					sendMessage(MSG_APPLY_VERIFY_CODE_FAILED,result);
				}
			}
		});
	}
	
	public void verifyCodeIsRight(final String account, BaseHandler handler, final String code) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean noerror = SystemApi.defaultApi().verifyCodeIsRight(result, account, code);
				if (noerror) {
					sendMessage(MSG_APPLY_VERIFY_CODE_ISRIGHT_SUCCEED, result);
				} else {
					sendMessage(MSG_APPLY_VERIFY_CODE_ISRIGHT_FAILED, result);
				}
			}
		});
	}
	
	public void registerUser(BaseHandler handler, final String username, final String password, final String code, final String nickname) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean noerror = SystemApi.defaultApi().registerUser(result, username, password, code, nickname);
				if (noerror) {
					sendMessage(MSG_REGISTER_SUCCEED, result);
				} else {
					sendMessage(MSG_REGISTER_FAILED, result);
				}
			}
		});
	}
	
	public void bindAccount(BaseHandler handler, final String username, final String code) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// The code is verified before binding. A wrong code sends
				// MSG_APPLY_VERIFY_CODE_ISRIGHT_FAILED rather than MSG_BIND_ACCOUNT_FAILED, so the
				// handler must listen for both codes. Both calls share one ResultObject with no
				// clear between them.
				boolean noerror = SystemApi.defaultApi().verifyCodeIsRight(result, username, code);
				if (noerror) {
					boolean res = SystemApi.defaultApi().bindAccount(result, username, code);
					if(res) {
						sendMessage(MSG_BIND_ACCOUNT_SUCCEED, result);
					} else {
						sendMessage(MSG_BIND_ACCOUNT_FAILED ,result);
					}
				} else {
					sendMessage(MSG_APPLY_VERIFY_CODE_ISRIGHT_FAILED, result);
				}
			}
		});
	}
	
	public void getBindAccount(BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler){
			@Override
			public void dispose(ResultObject result) {
				BindAccountData bindAccountData = SystemApi.defaultApi().getBindAccount(result);
				if (bindAccountData != null) {
					// The success payload is a BindAccountData and the failure payload a
					// ResultObject, so the handler must check the message code before casting.
					sendMessage(MSG_GET_BIND_ACCOUNT_SUCCEED, bindAccountData);
				} else {
					sendMessage(MSG_GET_BIND_ACCOUNT_FAILED,result);
				}
			}
		});
	}
	
	public void modifyPassword(BaseHandler handler, final String oldpwd, final String newpwd) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean noerror = SystemApi.defaultApi().modifyPassword(result, oldpwd, newpwd);
				if (noerror) {
					sendMessage(MSG_CHANGE_PASSWORD_SUCCEED, result);
				} else {
					sendMessage(MSG_CHANGE_PASSWORD_FAILED, result);
				}
			}
		});
	}
	
	public void findPassword(BaseHandler handler, final String phone, final String password, final String code) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// Uses the same success and failure codes as modifyPassword, so a handler cannot
				// tell the two operations apart by code alone.
				boolean noerror = SystemApi.defaultApi().findPassword(result, phone, password, code);
				if (noerror) {
					sendMessage(MSG_CHANGE_PASSWORD_SUCCEED, result);
				} else {
					sendMessage(MSG_CHANGE_PASSWORD_FAILED, result);
				}
			}
		});
	}
	
	public void queryPromotion(BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncTask(handler){
			@Override
			public void process() {
				ResultObject result = SystemComponent.this.mResult.clone();
				List<AdvertiseBean> list = SystemApi.defaultApi().queryPromotion(result);
				// Only null means failure; an empty list is still reported as success.
				if(list!=null)
					this.sendMessage(MSG_QUERY_PROMOTION_SUCCEED,list);
				else
					this.sendMessage(MSG_QUERY_PROMOTION_FAILED, result);
			}
		});
	}
	
	public void checkVersion(BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncTask(handler) {
			@Override
			public void process() {
				ResultObject result = SystemComponent.this.mResult.clone();
				VersionInfo ver = SystemApi.defaultApi().checkUpdateVersion(result);
				if(ver != null)
					sendMessage(MSG_QUERY_VERSION_SUCCEED, ver);
				else
					sendMessage(MSG_QUERY_VERSION_FAILED, result);
			}
		});
	}
	
	public void ideaPut(final Idea idea, final boolean visitor,
			BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject result) {
				// The visitor flag is passed unchanged to SystemApi.ideaPut, and both outcomes
				// carry the ResultObject.
				boolean noerror = SystemApi.defaultApi().ideaPut(idea, result, visitor);
				if(noerror) {
					sendMessage(MSG_PUT_IDEA_SUCCEED, result);
				} else {
					sendMessage(MSG_PUT_IDEA_FAILED, result);
				}
			}
		});
	}

}
