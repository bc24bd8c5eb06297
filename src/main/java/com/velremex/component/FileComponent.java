/*
 * Singleton component that uploads a list of ImageBeans for a photo wall through FileApi on a
 * background task. It reports either the images FileApi writes into a fresh output list, or the
 * failed result, to the handler.
 */
package com.velremex.component;

import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.ImageBean;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Timestamp;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;
import com.velremex.web.FileApi;

import java.util.ArrayList;
import java.util.List;

public class FileComponent extends AbstractComponent{
    
    private static FileComponent _instance;
    private FileComponent() {}

    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static FileComponent defaultComponent() {
        if(_instance == null) {
            _instance = new FileComponent();
        }
        return _instance;
    }

    public void uploadPhotosWall(final int id, final int type, final List<ImageBean> list, final Timestamp stamp, BaseHandler response) {
        
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                List<ImageBean> out = new ArrayList<ImageBean>();
                // A Timestamp with an empty stamp gets one generated before the upload; after a
                // success a new one is generated, so the next upload through the same Timestamp
                // sends a different stamp.
                if(StringUtils.isEmpty(stamp.getStamp())) {
                    stamp.generateStamp();
                }
                boolean noerror = FileApi.defaultApi().updateUserPhotosWall(type, id, list, out, stamp, result);
                if(noerror) {
                    stamp.generateStamp();
                    sendMessage(IMessageDefine.MSG_UPDATE_IMAGE_SUCCEED, out);
                } else
                    sendMessage(IMessageDefine.MSG_UPDATE_IMAGE_FAILED, result);
            }
        });
        
    }
}
