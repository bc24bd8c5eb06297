/*
 * Edits a photo wall. onCreate turns the incoming file ids into medium thumbnail URLs and loads
 * them into an ImageChoiceLayout. On upload, the chosen images are compared with the original ids
 * to build one list of kept, new and deleted entries for FileComponent.uploadPhotosWall. mPhotos
 * holds the original ids, and width must stay the same between building the thumbnails and
 * matching them later. On success, the shared list stored under KEY_PHOTOS_INPUT_OBJ is refilled
 * in place, type 2 also sends a refresh broadcast, and the screen closes.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velremex.android.AppHandler;
import com.velremex.android.image.ImageSelectorActivity;
import com.velremex.android.view.ImageChoiceLayout;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Timestamp;
import com.velremex.component.FileComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 编辑照片墙
 */
@InjectLayout(layout = R.layout.ac_photo_wall_edit_layout)
public final class PhotoWallEditActivity extends ImageSelectorActivity {

    /**
     * Extra key for the original wall as a list of file id strings.
     */
    public final static String KEY_PHOTOS_INPUT = "_key_photos_input";
    /**
     * MemoryUtil key for the shared ImageBean list that is rewritten after a successful upload.
     */
    public final static String KEY_PHOTOS_INPUT_OBJ = "_key_photos_input_obj";
    /**
     * Extra key for the wall type; it is passed to the upload and compared with 2 in the success
     * handler.
     */
    public final static String KEY_PHOTOS_TYPE = "_key_photos_type";
    /**
     * Extra key for the id passed as the first argument of uploadPhotosWall.
     */
    public final static String KEY_UPLOAD_ID = "_key_upload_id";

    

    @InjectView(id = R.id.bnt_journey_open_layout)
    private RelativeLayout journeyOpenLayout;
    @InjectView(id = R.id.image_choice_view)
    private ImageChoiceLayout imageChoice;
    @InjectView(id = R.id.bnt_update_images, onClick = "this")
    private Button bntUpload;
    @InjectView(id = R.id.open_image)
    private ImageView openImage;

    private int uploadId;
    private ArrayList<String> mPhotos;
    private List<ImageBean> mInputPhotos;
    private int type;
    /**
     * One Timestamp is created per activity and reused for every upload call.
     */
    private Timestamp stamp = new Timestamp();
    /**
     * Square thumbnail size used for both dimensions. onClick recognises existing photos by
     * rebuilding URLs with this width, so a different width would stop any photo from matching.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);
        enableLeftButton();
        setTitleText("编辑背景墙");
        disableRightButton();
        // May be null, in which case the success handler skips refreshing it.
        mInputPhotos = MemoryUtil.findObject(KEY_PHOTOS_INPUT_OBJ);
        mPhotos = findArrayList(KEY_PHOTOS_INPUT);
        type = findInteger(KEY_PHOTOS_TYPE);
        uploadId = findInteger(KEY_UPLOAD_ID);
        loadImageChoiceView(imageChoice);
        List<String> files = new ArrayList<String>();
        width = ImageUtils.getMediumIconWidth();
        // Ids that are not numeric are skipped here, so they never appear as thumbnails.
        for (String id : mPhotos) {
            if (NumberUtils.isNumber(id)) {
                files.add(ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(id), width, width));
            }
        }
        imageChoice.insertImage(files);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_update_images:// 确认修改
                // The order of this list sets the ids of the entries in form, starting at 0.
                List<ImageBean> beans = imageChoice.getChoiceImages();//替换和新增的
                List<ImageBean> form = new ArrayList<ImageBean>();
                if (beans.isEmpty()) {
                    showShortToast("亲~,你还没有选择图片噢!");
                    return;
                }
                // Example: mPhotos ["11","12"] with the chosen images being 11's URL and a local
                // file gives form entries id 0 with fileId 11 and id 1 with the file path. Id 12
                // is then unmatched, so it is added as a delete entry with id 3, because index is
                // raised before setId.
                int ns = beans.size();
                int os = mPhotos.size();
                int index = 0;
                for (int n = 0; n < ns; n++) {//比较前后照片墙数据
                    ImageBean item = new ImageBean();
                    item.setId(index);
                    ImageBean b = beans.get(n);
                    if (b.getFilePath().indexOf("http://") >= 0) {//已经上传在服务器的照片
                        // Stays -1 when no original id rebuilds to exactly this URL.
                        int fid = -1;
                        for (String str : mPhotos) {
                            String path = ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(str), width,
                                    width);
                            if (path.equals(b.getFilePath())) {//记录下fid
                                fid = NumberUtils.toInt(str);
                                break;
                            }
                        }
                        item.setFileId(fid);
                    } else {
                        item.setFilePath(b.getFilePath());
                    }
                    form.add(item);
                    index++;
                }
                //删除
                for (int n = 0; n < os; n++) {
                    String fileId = mPhotos.get(n);
                    int fid = NumberUtils.toInt(fileId);
                    boolean finded = false;
                    for (ImageBean item : form) {
                        // The fileId > 0 test means entries holding a local path or an unmatched
                        // -1 never count as keeping an original photo.
                        if (item.getFileId() > 0 && item.getFileId() == fid) {
                            finded = true;
                            break;
                        }
                    }
                    // Each original id missing from form is added as a delete entry carrying that
                    // id.
                    if(!finded){
                        index++;
                        ImageBean del = new ImageBean();
                        del.setId(index);
                        del.setFileId(fid);
                        del.setDelete(true);
                        form.add(del);
                    }
                }
                // form holds one entry per chosen image, and beans was checked non-empty above, so
                // this test always passes here.
                if (!form.isEmpty()) {
                    FileComponent.defaultComponent().uploadPhotosWall(uploadId, type, form, stamp, mHandler);
                }
                break;
            case R.id.head_top_bar_left:
                finishWithAnim();
                break;
        }
    }

    @Override
    protected AppHandler getAppHandler() {
        return new AppHandler(this) {

            @SuppressWarnings("unchecked")
            @Override
            public void disposeMessage(Message msg) {
                switch (msg.what) {
                    case IMessageDefine.MSG_UPDATE_IMAGE_SUCCEED:
                        // msg.obj is taken to be the server's list of ImageBeans. Each one is
                        // rebuilt with full, 72-size and medium URLs from its file id alone.
                        List<ImageBean> out = (ArrayList<ImageBean>)msg.obj;
                        if (mInputPhotos != null) {
                            // The list is refilled in place rather than replaced, so the object
                            // stored under KEY_PHOTOS_INPUT_OBJ is the one that changes.
                            mInputPhotos.clear();
                            for (ImageBean bean : out) {
                                ImageBean item = new ImageBean();
                                item.setFileId(bean.getFileId());
                                item.setFilePath(ImageUtils.getURLByIconKey(bean.getFileId()));
                                item.setFileIconPath(ImageUtils.getURLBy72IconKey(bean.getFileId()));
                                item.setFileMediumPath(ImageUtils.getURLBySizeIconKey(
                                        bean.getFileId(), width, width));
                                mInputPhotos.add(item);
                            }
                        }
                        // Only type 2 sends the refresh broadcast, with the type in the extra.
                        if (type == 2) {
                            Intent intent = new Intent("action_refresh_pthos_wall");
                            intent.putExtra(PhotoWallEditActivity.KEY_PHOTOS_TYPE, 2);
                            PhotoWallEditActivity.this.sendBroadcast(intent);
                        }
                        showToastText("背景墙修改成功");
                        finishWithAnim();
                        break;
                    case IMessageDefine.MSG_UPDATE_IMAGE_FAILED:
                        // On failure the activity stays open, so the user can try the upload
                        // again.
                        showToastText("背景墙修改失败");
                        break;
                }
            }
        };
    }

}
