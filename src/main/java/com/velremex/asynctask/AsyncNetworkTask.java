package com.velremex.asynctask;

import android.util.Log;

import com.velremex.bean.ResultObject;
import com.velremex.config.GlobalConstants;

import org.zw.android.framework.util.NetworkUtil;

/**
 * 一个抽象类，实现任务开启显示进度条， 任务完成取消进度条显示和网络异常提示
 */
public abstract class AsyncNetworkTask extends AsyncTask {
    private static ResultObject mResult = new ResultObject();

    public AsyncNetworkTask(BaseHandler handler) {
        super(handler);
    }

    public abstract void dispose(ResultObject result);
	
    public final void notifyDialogDismiss() {
        sendMessage(BaseHandler.END_TASK);
    }

    @Override
    public void onCancel() {
        notifyDialogDismiss();
    }

    @Override
    public final void process() {
        // The network is checked before begin(). An offline call sends ERROR_HTTP_EXECUTE without END_TASK and
        // does not use up the single run.
        if (!NetworkUtil.isNetworkConnected()) {
            sendMessage(GlobalConstants.ERROR_HTTP_EXECUTE);
            return;
        }

        // 任务仅执行一次，如果存在，则直接返回
        if (!begin()) {
            Log.w(TAG, "zhouwei : 任务不能多次执行");
            return;
        }
        
        // dispose() fills a clone, not the shared static instance.
        ResultObject cloneResult = mResult.clone();
        try {
            dispose(cloneResult);
        }catch (Exception e) {
            sendMessage(BaseHandler.UNKOWN_ERROR, e);
        }
        // This is reached even after an exception, so UNKOWN_ERROR can be followed by a code
        // message. Codes ERROR_HTTP_EXECUTE and ERROR_HTTP_PARAM are both reported as ERROR_HTTP_EXECUTE.
        int code = cloneResult.getCode();
        if (code == GlobalConstants.ERROR_HTTP_EXECUTE) {
            sendMessage(GlobalConstants.ERROR_HTTP_EXECUTE, cloneResult.getContent());
        }else if (code == GlobalConstants.ERROR_HTTP_PARAM) {
            sendMessage(GlobalConstants.ERROR_HTTP_EXECUTE, cloneResult.getContent());
        }
        // Sent on every path that passed begin(), including failures.
        notifyDialogDismiss();
    }
}
