/*
 * Singleton component for the friend list. Each method runs an IMFriendlyWebApi call on
 * AsyncTaskExecutor and posts a success or failure message id to the BaseHandler. Friend list
 * changes that succeed (query, rename, delete) are written to FriendlyDao after the message is
 * posted. The caller's own list is served from FriendlyDao first and refreshed from the web only
 * when asked. Accepting a friend request chains into qureyFriendly to store the new friend's
 * details.
 */
package com.velremex.component;

import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.Friendly;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.config.IMessageDefine;
import com.velremex.db.FriendlyDao;
import com.velremex.web.IMFriendlyWebApi;

import java.util.List;

public class FriendlyComponent extends AbstractComponent{
    
    private static FriendlyComponent _instance;
    private FriendlyComponent() { }
    /**
     * Lazily created on first call; later calls return the same instance.
     */
    public static FriendlyComponent defaultComponent() {
        if(_instance == null) {
            _instance = new FriendlyComponent();
        }
        return _instance;
    }
    
    /**
     * For isMyFriends the locally stored list is read on the calling thread; a null or empty list
     * turns the progress dialog on, otherwise the list is posted right away without one. With
     * syncData false the method stops there, so no web request is made; other users' lists always
     * go to the web.
     */
    public void queryFriendlys(final int account, final boolean isMyFriends, boolean syncData, BaseHandler response) {
        if(isMyFriends) {
            List<Friendly> list = FriendlyDao.defaultDao().queryFriendly();
            if(list == null || list.isEmpty()) {
                response.showProgressDialog(true);
            } else {
                response.showProgressDialog(false);
                response.sendMessage(IMessageDefine.MSG_QUERY_FRIENDLY_SUCCEED, list);
            }
            if(!syncData)
                return;
        }
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                // A null list is failure; on success the list is posted first and then saved for
                // the account through saveFriendly.
                List<Friendly> list = IMFriendlyWebApi.defaultApi().queryFriendlys(account, result);
                if (list != null) {
                    sendMessage(IMessageDefine.MSG_QUERY_FRIENDLY_SUCCEED, list);
                    notifyDismissDialog();
                    FriendlyDao.defaultDao().saveFriendly(account, list);
                }
                else
                    sendMessage(IMessageDefine.MSG_QUERY_FRIENDLY_FAILED, result);
            }
        });
    }
    
    /**
     * Searches by key one page at a time; a null page is the failure case.
     */
    public void searchFriendlys(final String key, final int pageIndex, BaseHandler response){
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                PageInfo<Friendly> info = IMFriendlyWebApi.defaultApi().searchFriendly(key, pageIndex, result);
                if (info != null) {
                    sendMessage(IMessageDefine.MSG_SEARCH_FRIENDLY_SUCCEED, info);
                } else
                    sendMessage(IMessageDefine.MSG_SEARCH_FRIENDLY_FAILED, result);
            }
        });
    }
    
    /**
     * response may be null, as when doAddFriendly calls this, so the dialog call is guarded.
     */
    public void qureyFriendly(final int friendly, BaseHandler response) {
        if(response != null)
            response.showProgressDialog(false);
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                Friendly f = IMFriendlyWebApi.defaultApi().queryFriendlyInfo(friendly, result);
                if(f!= null) {
                    // On success the message carries no data, and the details are then stored with
                    // saveOrUpdate.
                    sendMessage(IMessageDefine.MSG_QUERY_FRIENDLY_SUCCEED);
                    FriendlyDao.defaultDao().saveOrUpdate(f);
                } else {
                    // When the lookup fails a placeholder row is still inserted, using the number
                    // as nickname, e.g. friend 1001 is stored with nickname "1001".
                    Friendly f1 = new Friendly();
                    f1.setNumberid(friendly);
                    f1.setNickname(String.valueOf(friendly));
                    FriendlyDao.defaultDao().insert(f1);
                    sendMessage(IMessageDefine.MSG_QUERY_FRIENDLY_FAILED, result);
                }
            }
        });
    }
    
    /**
     * Sends a friend request with a message to the account; the boolean result picks the message
     * id.
     */
    public void addFriendly(final int account, final String message, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                boolean noerror = IMFriendlyWebApi.defaultApi().addNewFriendly(account, message, result);
                if (noerror)
                    sendMessage(IMessageDefine.MSG_ADD_FRIENDLY_SUCCEED);
                else
                    sendMessage(IMessageDefine.MSG_ADD_FRIENDLY_FAILED, result);
            }
        });
    }
    
    /**
     * The in-memory Friendly gets the new nickname only after the server accepts it; the stored
     * row is updated after the message is posted.
     */
    public void modifyNickname(final Friendly friendly, final String nickname, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                boolean noerror = IMFriendlyWebApi.defaultApi().modifyFriendlyNickname(friendly.getNumberid(), nickname, result);
                if (noerror) {
                    friendly.setNickname(nickname);
                    sendMessage(IMessageDefine.MSG_MODIFY_FRIENDLY_SUCCEED);
                    FriendlyDao.defaultDao().updateNickname(friendly.getNumberid(), nickname);
                }
                else
                    sendMessage(IMessageDefine.MSG_MODIFY_FRIENDLY_FAILED, result);
            }
        });
    }
    
    /**
     * On success the removed Friendly is sent with the message, then its row is deleted from
     * FriendlyDao.
     */
    public void deleteFriendly(final Friendly friendly, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                boolean noerror = IMFriendlyWebApi.defaultApi().removeFriendly(friendly.getNumberid(), result);
                if (noerror) {
                    sendMessage(IMessageDefine.MSG_DELETE_FRIENDLY_SUCCEED, friendly);
                    FriendlyDao.defaultDao().deleteFriendly(friendly.getNumberid());
                }
                else
                    sendMessage(IMessageDefine.MSG_DELETE_FRIENDLY_FAILED, result);
            }
        });
    }
    
    /**
     * Fetches suggested friends; a null list is the failure case.
     */
    public void recommandFriendlys(BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                List<Friendly> info = IMFriendlyWebApi.defaultApi().recommandFriendlys(result);
                if (info != null) {
                    sendMessage(IMessageDefine.MSG_RECOMMAND_FRIENDLY_SUCCEED, info);
                } else
                    sendMessage(IMessageDefine.MSG_RECOMMAND_FRIENDLY_FAILED, result);
            }
        });
    }
    
    public void doAddFriendly(final int friendly, final int status, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                boolean noerror = false;
                // status 1 agrees to the friend request, anything else refuses it
                if(status == 1)
                    noerror = IMFriendlyWebApi.defaultApi().agreeFriendlyApply(friendly, result);
                else
                    noerror = IMFriendlyWebApi.defaultApi().refuseFriendlyApply(friendly, result);
                // The result message is posted before the follow-up lookup starts, and only an
                // accepted request triggers that lookup.
                if (noerror) {
                    sendMessage(IMessageDefine.MSG_DO_FRIENDLY_STATUS_SUCCEED);
                    // The follow-up passes a null handler and runs as its own queued task,
                    // fetching the new friend's details to store locally.
                    if(status == 1)
                        FriendlyComponent.this.qureyFriendly(friendly, null);
                }
                else
                    sendMessage(IMessageDefine.MSG_DO_FRIENDLY_STATUS_FAILED, result);
            }
        });
    }
}
