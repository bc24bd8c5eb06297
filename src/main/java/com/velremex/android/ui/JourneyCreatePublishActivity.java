package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.image.ImageSelectorActivity;
import com.velremex.android.ui.my.UserJourneyActivity;
import com.velremex.android.view.DialogDelete;
import com.velremex.android.view.ImageChoiceLayout;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Journey;
import com.velremex.bean.Timestamp;
import com.velremex.component.FileComponent;
import com.velremex.component.JourneyComponent;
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
 * 添加背景墙
 * 
 */
@InjectLayout(layout = R.layout.ac_journey_create_bg_layout)
public final class JourneyCreatePublishActivity extends ImageSelectorActivity {

	@InjectView(id = R.id.image_choice_view)
	private ImageChoiceLayout imageChoice;
	@InjectView(id = R.id.bnt_journey_open_layout)
	private RelativeLayout journeyOpenLayout;
	@InjectView(id = R.id.open_image)
	private ImageView openImage;

	
	/**
	 * Visibility flag sent with journeyPublish; "Y" is public and updateOpen switches it between
	 * "Y" and "N".
	 */
	private String open = "Y";// Y表示公开
	private int mJourneyId;
	private final Timestamp stamp = new Timestamp();
	/**
	 * Server file ids as strings; this is the baseline that the update button compares against to
	 * find deletions.
	 */
	private ArrayList<String> mPhotos;
	/**
	 * The same size is used to build thumbnail URLs and to match them back to ids, so both must
	 * use this value or remote images get no file id.
	 */
	private int previewWidth;
	
	/**
	 * 缓存输入源对象
	 */
	List<ImageBean> originalImgs;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		// List put into MemoryUtil by the schedule screen from journey.getPhotos(); it may be
		// absent, hence the null check below.
		originalImgs=(List<ImageBean>) MemoryUtil.findObject("_key_photos_input_obj");
		mJourneyId = findInteger("_key_upload_id");
		mPhotos=findArrayList("_key_photos_input");
		enableLeftButton();
		setTitleText("添加背景墙");
		enableRightButtonText("发布");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		loadImageChoiceView(imageChoice);
        previewWidth=ImageUtils.getMediumIconWidth();
		//----设置可删除已添加的数据源
        if(originalImgs!=null){
        	// Fresh beans hold only the file id and a thumbnail URL, leaving the cached objects
        	// unchanged.
        	List<ImageBean> temp=new ArrayList<ImageBean>();
        	for (ImageBean item : originalImgs) {
    			ImageBean bean=new ImageBean();
    			bean.setFileId(item.getFileId());
    			bean.setFilePath(ImageUtils.getURLBySizeIconKey(item.getFileId(),previewWidth,previewWidth));
    			temp.add(bean);
    		}
        	imageChoice.insertImageBeans(temp);
        }
		imageChoice.setRemoveListener(new ImageChoiceLayout.RemoveListener() {
			
			@Override
			public void onRemove(ImageBean item) {
				if (item != null) {
					item.getFileId();
				}
			}
		});
		// false only paints the icon for the initial "Y" state without toggling it.
		updateOpen(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_right:
			// 判断有无不是服务器返回的数据
			List<ImageBean> list = imageChoice.getChoiceImages();
			boolean hasNoUpload = false;
			boolean hasData = false;
			// With no images, the dialog offers to leave instead of publishing.
			if (list == null || list.isEmpty()) {
				popDialog(true);
				return;
			}
			for (ImageBean bean : list) {
				String path = bean.getFilePath();
				if (path.indexOf("http://")==0) {
					hasData = true;
				} else {
					hasNoUpload = true;
				}
			}
			if (hasNoUpload) {
				showShortToast("你有未上传的图片");
				return;
			}
			if(!hasData){
				showShortToast("请先上传背景图才能发布哦");
				return;
			}
			JourneyComponent.defaultComponent().journeyPublish(mJourneyId,
					open, mHandler);
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.bnt_update_images:
			List<ImageBean> beans = imageChoice.getChoiceImages();
			/**
			 * 将服务端返回的结果与本地数据源与比较 获得新的上传与删除序列
			 * */
			List<ImageBean> form=new ArrayList<ImageBean>();
			if (beans.isEmpty()) {
				showShortToast("亲~,你还没有选择图片噢!");
				return;
			}
			int ns= beans.size();
			int os= mPhotos.size();
			ImageBean item, chosen;
			String fileId;
			int fid,index=0;
			// Each chosen image becomes a form entry with a running id; a remote image gets its
			// file id by rebuilding each mPhotos thumbnail URL until one is equal (-1 if none is),
			// and a local image carries its path for upload.
			for (int i = 0; i < ns; i++) {
				item = new ImageBean();
				item.setId(index++);
				chosen=beans.get(i);
				String filePath=chosen.getFilePath();
				if(filePath!=null && !isLocalResouce(filePath)){
					fid = -1;
					for (String photoId : mPhotos) {
						String path=ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(photoId), previewWidth, previewWidth);
						if(path.equals(chosen.getFilePath())){
							fid = NumberUtils.toInt(photoId);
							break;
						}
					}
					item.setFileId(fid);
				}else{
					item.setFilePath(chosen.getFilePath());
				}
				form.add(item);
			}
			// Every baseline id with no positive, matching fileId in the form is added as a delete
			// entry. Example: mPhotos [5,7] and the chooser shows 5's thumbnail plus a local file,
			// giving {id 0, file 5}, {id 1, path} and {id 3, file 7, delete}; ++index skips 2
			// because index is already 2.
			for (int i = 0; i < os; i++) {
				fileId=mPhotos.get(i);
				fid=NumberUtils.toInt(fileId);
				boolean finded=false;
				for (ImageBean imageBean : form) {
					 if(imageBean.getFileId()>0&&imageBean.getFileId()==fid){
						 finded=true;
						 break;
					 }
				}
				if(!finded){
					item=new ImageBean();
					item.setId(++index);
					item.setFileId(fid);
					item.setDelete(true);
					form.add(item);
				}
			}
			if(!form.isEmpty()){
				FileComponent.defaultComponent().uploadPhotosWall(mJourneyId,2,form,stamp, mHandler);
			}
			break;
		case R.id.bnt_journey_open_layout:
			updateOpen(true);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageChoice.onResume();
	}
	public static boolean isLocalResouce(String path){
		return path!=null && path.indexOf("http://")<0;
	}

	/**
	 * 提示文字
	 */
	private void popDialog(boolean isEmpty) {
		// Confirming closes every activity and opens the current IM account's journey list;
		// cancelling does nothing.
		DialogDelete delete = new DialogDelete(JourneyCreatePublishActivity.this);
		delete.setTitle("提示");
		if (isEmpty) {
			delete.setContent("没有背景图不能发布哦亲,是否将草稿保存到我的行程?");
		} else {
			delete.setContent("请先上传背景图才能发布哦");
		}
		delete.setOnRemoveListener(new DialogDelete.RemoveListener() {

			@Override
			public void onRemove() {

				AppActivityManager.finishAllActivity();
				Intent intent = new Intent();
				intent.setClass(JourneyCreatePublishActivity.this,
						UserJourneyActivity.class);
				intent.putExtra("_key_account",
						IMProxyImpl.getAccount());
				startActivityWithAnim(intent);

			}

			@Override
			public void onCancel() {

			}

		});
		delete.show();
	}

	private void updateOpen(boolean update) {
		if (update) {
			// Any value other than "N" becomes "N".
			open = open.equals("N") ? "Y" : "N";
		}
		int iconId = open.equals("Y") ? R.drawable.ic_open_image
				: R.drawable.ic_close_image;
		openImage.setImageResource(iconId);
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@SuppressWarnings({ "unchecked", "deprecation" })
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// Stores a Journey holding only the id under _key_journey_obj for the detail
				// screen, broadcasts the publish action, then starts the detail screen before
				// finishing all activities.
				case IMessageDefine.MSG_JOURNEY_PUBLISH_SUCCEED:
					showShortToast("行程发布成功");
					Intent intent = new Intent();
					intent.setClass(mContext, JourneyDetailActivity.class);
					intent.putExtra("_key_init_journey_group", true);
					sendBroadcast(new Intent("action_publish_draft_journey"));
					Journey journey = new Journey();
					journey.setId(mJourneyId);
					MemoryUtil.putObject("_key_journey_obj",
							journey);
					startActivityWithAnim(intent);
					finish();
					AppActivityManager.finishAllActivity();
					break;
				case IMessageDefine.MSG_JOURNEY_PUBLISH_FAILED:
					showShortToast("行程发布失败");
					break;
				case IMessageDefine.MSG_UPDATE_IMAGE_SUCCEED:  //照片操作成功
					showShortToast("图片操作成功");
					// msg.obj is taken to be the form list; entries with a positive file id get a
					// thumbnail URL and form the new baseline, then the chooser is refilled with
					// the whole returned list.
					List<ImageBean> form=(ArrayList<ImageBean>)msg.obj;
					mPhotos.clear();
					if (originalImgs == null) {
						originalImgs = new ArrayList<ImageBean>();
					} else {
						originalImgs.clear();
					}
					for (ImageBean item : form) {
						if(item.getFileId()>0){
							item.setFilePath(ImageUtils.getURLBySizeIconKey(item.getFileId(), previewWidth, previewWidth));
							mPhotos.add(String.valueOf(item.getFileId()));
							ImageBean oi=new ImageBean();
							oi.setFileId(item.getFileId());
							originalImgs.add(oi);
						}
					}
					imageChoice.clearImageBean();
					imageChoice.insertImageBeans(form);
					break;
				case IMessageDefine.MSG_UPDATE_IMAGE_FAILED:  //照片操作失败
					showShortToast("图片修改失败");
					break;
				}
			}
		};
	}

}
