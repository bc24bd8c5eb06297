package com.velremex.asynctask;

import android.util.Log;

import com.velremex.bean.ResultObject;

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
        // The network is checked before begin(). An offline call sends -100 without END_TASK and
        // does not use up the single run.
        if (!NetworkUtil.isNetworkConnected()) {
            sendMessage(-100);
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
        // message. Codes -100 and -99 are both reported as -100.
        int code = cloneResult.getCode();
        if (code == -100) {
            sendMessage(-100, cloneResult.getContent());
        }else if (code == -99) {
            sendMessage(-100, cloneResult.getContent());
        }
        // Sent on every path that passed begin(), including failures.
        notifyDialogDismiss();
    }
}
