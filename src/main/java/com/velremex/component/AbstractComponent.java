/*
 * Base class of the components: it runs save and delete calls against JourneyApi on
 * AsyncTaskExecutor and reports the outcome to the caller's BaseHandler as message ids. Each
 * task's dispose receives a ResultObject that the API call fills in. On failure that object is
 * sent along with the failure message, so the handler gets the details.
 */
package com.velremex.component;

import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.ResultObject;
import com.velremex.config.IMessageDefine;
import com.velremex.web.ApiModel;
import com.velremex.web.JourneyApi;

import java.util.Map;

public abstract class AbstractComponent {

    protected final ResultObject mResult = new ResultObject();

    /**
     * Same as the four-argument form with dialog set to false.
     */
    public void saveObjectProperty(final ApiModel model, final Map<String, Object> param, BaseHandler response) {
        saveObjectProperty(model, param, response, false);
    }

    public void saveObjectProperty(final ApiModel model, final Map<String, Object> param, BaseHandler response, boolean dialog) {
        // The dialog flag is applied on the handler before the task is queued, so the choice is
        // made before any network work begins.
        response.showProgressDialog(dialog);
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                boolean noerror = JourneyApi.defaultApi().saveProperty(model, param, result);
                if(noerror) {
                    sendMessage(IMessageDefine.MSG_PROPERTY_SAVE_SUCCEED);
                } else {
                    sendMessage(IMessageDefine.MSG_PROPERTY_SAVE_FAILED, result);
                }
            }
        });
    }

    public void deleteObject(final ApiModel model, final int id, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                boolean noerror = JourneyApi.defaultApi().delete(model, id, result);
                if(noerror) {
                    // Schedule items get their own success and failure message ids; every other
                    // model shares the generic delete-object ids.
                    if(model == ApiModel.JOURNEY_SCHEDULE_ITEM) {
                        sendMessage(IMessageDefine.MSG_DELETE_SCHEDULE_ACTIVITY_SUCCEED);
                    } else {
                        sendMessage(IMessageDefine.MSG_DELETE_OBJECT_SUCCEED);
                    }
                } else {
                    if(model == ApiModel.JOURNEY_SCHEDULE_ITEM) {
                        sendMessage(IMessageDefine.MSG_DELETE_SCHEDULE_ACTIVITY_FAILED, result);
                    } else {
                        sendMessage(IMessageDefine.MSG_DELETE_OBJECT_FAILED, result);
                    }
                }
            }
        });
    }
}
