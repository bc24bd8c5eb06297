/*
 * Builds a group screen with three swipeable pages: a chat page run as an embedded activity, an
 * activity list, and a group info page. onCreate reads the group from the intent, builds the
 * pages, registers a receiver that reloads a page on two broadcast actions, and asks for group
 * details through mHandler. The top-right button's action depends on currIndex and status. The
 * info page's image callbacks continue in onActivityResult: the picture is picked or taken,
 * cropped into a "cut-" file, then uploaded on a background task whose result comes back to
 * mHandler.
 */
package com.velremex.android.ui.friends;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.VelremexGroupComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.group.Friends_Group_Activity_Info_Fragment;
import com.velremex.android.ui.friends.group.Friends_Group_Info_Fragment;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.OnMyEditClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Friends_Group_Main extends ActivityGroup implements View.OnClickListener {

	public static int MESSAGE_SUCCESS=0x234;   //成功
	public static int MESSAGE_FAILED=0x239;   //失败
	private Button leftBtn;
	private Button rightBtn;
	private TextView midTxt;
	private TextView leftTxt;
	private TextView rightTxt;
	private TextView titleTxt;
	private ViewPager viewPager;
	private View view1 = null;
	private Friends_Group_Activity_Info_Fragment view2 = null;
	private Friends_Group_Info_Fragment view3 = null;
	private List<View> pageViews;

	private ImageView img;
	/**
	 * Index of the selected page, from 0 to 2, set in onPageSelected; it picks the right-button
	 * action and how the back key behaves.
	 */
	private int currIndex;
	/**
	 * sreenW and width both hold the screen width in pixels; sreenW sizes the tab indicator and
	 * width is the crop output width.
	 */
	private int sreenW;
	private int width;
	/**
	 * Crop output height: for a 1920-pixel-high screen, 1920*13.0/40 = 624, plus 6 gives 630.
	 */
	private int height;
	/**
	 * Set once in setView and passed to the chat page as "_key_activity_mode"; only 2 lets page 2
	 * show the create-announcement button.
	 */
	private int status;  //ordinary_member = 3 manager_member =2
	private VelremexGroup group;
	private String admin,username,myRemark;
	
	private BroadcastReceiver mReceiver;
	private Friends_Group_Info_Fragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_group_main);
		username = IMAuthorizationData.getUsername();
		Bundle extras = getIntent().getExtras();
		// group is null when there are no extras or the key is missing; then only a toast is shown
		// and no pages or receiver are set up.
		group = extras!=null?(VelremexGroup)extras.getSerializable("_key_group_obj"):null;
        NotificationUtils.cancelNotification(this, NotificationUtils.ID_CHAT_GROUP);
		if(group!=null){
			admin = group.getGroupadmin();
			setView();
			// Built after setView because onReceive calls into view2 and view3, which setView
			// creates.
			mReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if(action.equals("action_reload_activities_list")){
						view2.onReload();
					}else if(action.equals("action_reload_group_info")){
						view3.onReload();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_reload_activities_list");
			filter.addAction("action_reload_group_info");
			VelremexUtils.registerAppReceiver(this, mReceiver, filter);
			//向服务器请求数据
			mHandler.showProgressDialog(false);
			VelremexGroupComponent.defaultCompnent().queryGroupDetail(group, mHandler);
		}else{
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setView() {
		titleTxt = (TextView)findViewById(R.id.head_top_bar_title);
		rightBtn = (Button)findViewById(R.id.head_top_bar_right);
		leftBtn = (Button)findViewById(R.id.head_top_bar_left);
		leftTxt = (TextView)findViewById(R.id.child_title2_left_txt);
		midTxt = (TextView)findViewById(R.id.child_title2_mid_txt);
		rightTxt = (TextView)findViewById(R.id.child_title2_right_txt);
		img = (ImageView)findViewById(R.id.child_title2_img);
		
		viewPager = (ViewPager)findViewById(R.id.activity_friend_group_viewpager);
		
		leftBtn.setText("返回");
		leftTxt.setText("聊天");
		midTxt.setText("活动");
		rightTxt.setText("资料");
		rightBtn.setText("创建活动");
		rightBtn.setBackgroundResource(R.drawable.top_btn_bg01);
		titleTxt.setText(group.getNaturalname());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sreenW = dm.widthPixels;
		width=dm.widthPixels;
		height=(int)((dm.heightPixels*13.0/40)+6);
		
		// The indicator is one third of the screen wide and 8 pixels high, one slot per tab.
		img.setLayoutParams(new LinearLayout.LayoutParams(sreenW/3,8));
		
		pageViews = new ArrayList<View>();
		// A plain substring test on the admin string: any admin value containing the current
		// username gives status 2.
		if(admin.contains(username))
        	status = 2;
        else
        	status = 3;
		
		// The chat page is the window decor view of a Friends_Group_Chat activity started inside
		// this ActivityGroup, given the group and status as extras.
		view1 = getLocalActivityManager().startActivity(Friends_Group_Chat.class.getName(), 
										new Intent(this,Friends_Group_Chat.class)
										.putExtra("_key_obj",group)
										.putExtra("_key_activity_mode", status)
										).getDecorView();
		
		// The root of this layout must be a Friends_Group_Activity_Info_Fragment, or the cast
		// throws ClassCastException.
		view2 = (Friends_Group_Activity_Info_Fragment)getLayoutInflater().inflate(R.layout.friends_group_activity_list_layout,null);
		fragment = new Friends_Group_Info_Fragment(this);
		fragment.setOnGroupInfoAction(infoLitener);
		view3 = fragment;
		// These positions must match the tab listeners and the cases in onPageSelected: 0 chat, 1
		// activities, 2 info.
		pageViews.add(0, view1);
		pageViews.add(1, view2);
		pageViews.add(2, view3);
		
		viewPager.setCurrentItem(0);
		leftTxt.setOnClickListener(new MyOnClickListner(0));
		midTxt.setOnClickListener(new MyOnClickListner(1));
		rightTxt.setOnClickListener(new MyOnClickListner(2));
		view2.loadVelremexGroup(group);
		view3.loadVelremexGroup(group);
		// Leaves the button in the page 0 (nickname) state, matching the first page shown.
		rightBtn.setText("昵称");
		rightBtn.setBackgroundResource(R.drawable.top_btn_bg);
		
		setPageChange();
	}
	public void setPageChange(){
		// The page views themselves serve as the pager keys, so isViewFromObject compares identity
		// and the same view objects are added and removed as pages come and go.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			@Override
			public int getCount() {
				return pageViews.size();
			}
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(pageViews.get(position));
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Indicator x offsets for tabs 1 and 2; on a 1080-pixel-wide screen one is 360 and two
			// is 720.
			int one = sreenW/3;
			int two = one*2;
			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				switch(position){
				case 0:
					rightBtn.setText("昵称");
					rightBtn.setVisibility(View.VISIBLE);
					rightBtn.setBackgroundResource(R.drawable.top_btn_bg);
					if(currIndex ==1)
						animation = new TranslateAnimation(one, 0, 0 ,0);
					else if(currIndex == 2)
						animation = new TranslateAnimation(two, 0, 0 ,0);
					break;
				case 1:
					view2.onResume();
					rightBtn.setText("创建活动");
					rightBtn.setVisibility(View.VISIBLE);
					rightBtn.setBackgroundResource(R.drawable.top_btn_bg01);
					if(currIndex ==0)
						animation = new TranslateAnimation(0, one, 0 ,0);
					else if(currIndex == 2)
						animation = new TranslateAnimation(two, one, 0 ,0);
					break;
				case 2:
					view3.onResume();
					if(status==2){
						rightBtn.setText("创建公告");
						rightBtn.setBackgroundResource(R.drawable.top_btn_bg01);
						rightBtn.setVisibility(View.VISIBLE);
					}else{
						rightBtn.setVisibility(View.GONE);
					}
					if(currIndex ==0)
						animation = new TranslateAnimation(0, two, 0 ,0);
					else if(currIndex == 1)
						animation = new TranslateAnimation(one, two, 0 ,0);
					break;
				}
				// currIndex is updated here so the next selection animates from this tab;
				// fill-after keeps the indicator at its end point.
				currIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(300);
				img.startAnimation(animation);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	/**
	 * Tab click listener that jumps the pager to a fixed page index.
	 */
	class MyOnClickListner implements View.OnClickListener{
		int index;
		public MyOnClickListner(int index){
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * Callbacks from the info page; their results come back through onActivityResult.
	 */
	private Friends_Group_Info_Fragment.onGroupInfoAction infoLitener = new Friends_Group_Info_Fragment.onGroupInfoAction(){
		// The picked image returns with request code RESULT_CODE_SELECT_IMAGE.
		public void onPickImg() {
			ImageManager.selectImg(Friends_Group_Main.this);
		}
		// Stores fileName and origUri, which request code RESULT_CODE_TAKE_PICTURE in
		// onActivityResult reuses to build the crop. If no file path is returned, nothing is
		// launched.
		public void onCamera() {
			fileName  =StringUtils.getTimeName();
			File file = VelremexUtils.getImgFilePath(Friends_Group_Main.this,fileName);
			if(file!=null){
				origUri = Uri.fromFile(file);
				ImageManager.takePicture(Friends_Group_Main.this,origUri);
			}
			
		}
		public void onFinish() {
			finish();
		}
		
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_top_bar_right:
			// The group is placed both as an extra and in CommonObject under the same key, the one
			// Friends_Group_Menbers looks up first.
			Intent i = new Intent();
			i.putExtra("_key_group_obj", group);
			CommonObject.putObject("_key_group_obj", group);
			// Page 0 edits the user's group nickname, page 1 creates an activity, and page 2
			// creates an announcement only for status 2; otherwise the click does nothing.
			if(currIndex == 0){
				MyDialogEdit editDialog = new MyDialogEdit(Friends_Group_Main.this, "请输入我的群昵称", "", 1, new OnMyEditClickListener() {
	                @Override
	                public void onMyEditClick(String edit) {
	                	// An empty nickname is refused with a toast and no request is sent; the
	                	// dialog limits input to 12 characters.
	                	if(StringUtils.isEmpty(edit)){
	                		Toast.makeText(Friends_Group_Main.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
	                		return;
	                	}
	                	myRemark = edit;
	                	// myRemark is kept so the success case in mHandler can apply it to the
	                	// local member list.
	                	IMServiceFactory.defaultSevice().modifyNicknameInGroup(group.getName(), null, myRemark,mHandler);
	                }
	            });
				editDialog.setMaxLength(12);
	            editDialog.show();
				
			}else if(currIndex == 1){
				i.setClass(this, Friends_Group_Act_Creat_Host.class);
				startActivityForResult(i, RESULT_CODE_EDITE_ACTIVITY);
			}else if(currIndex == 2 && status == 2){
				i.setClass(this, Friends_Group_Act_Creat_Publish.class);
				startActivityForResult(i, RESULT_CODE_EDITE_PUBLISH);
			}
			break;
		case R.id.head_top_bar_left:
			VelremexActivityManager.checkMainActivity(this, true);
			break;
		}
	}
	
	/**
	 * Codes IM_MSG_MODIFY_NICKNAME_SUCCEED/IM_MSG_MODIFY_NICKNAME_FAILED are nickname results. UPDATE_SUCCESS/UPDATE_FAILED come from
	 * updateGroupImg.
	 */
	private final VelremexHandler mHandler = new VelremexHandler(this){
		@Override
		public void doMessage(Message msg) {
			switch(msg.what){
			// Tells other screens to reload the group after its details arrive.
			case IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED:
				sendBroadcast(new Intent("action_reload_permanent_group"));
				break;
			case IMDefine.IM_MSG_MODIFY_NICKNAME_SUCCEED://昵称设置
				showToastText("备注修改成功");
				// On success the local copy of the current user's member entry gets the new
				// remark; the loop stops at the first matching username.
				List<VelremexGroupMember> list = group.getGroupMembers();
				for(VelremexGroupMember member : list){
					if(member.getUsername().equals(username)){
						member.setRemark(myRemark);
						break;
					}
				}
				break;
			case IMDefine.IM_MSG_MODIFY_NICKNAME_FAILED://昵称设置失败
				showToastText("备注修改失败");
				break;
			case UPDATE_SUCCESS:
				// imgPath was set in onActivityResult before the upload started.
				fragment.setBgImg(imgPath);
				sendBroadcast(new Intent("action_reload_permanent_group"));
				break;
			case UPDATE_FAILED:
				fragment.updateBgfailed();
				break;
			}
				
			
		}
		
	};
	
	private String fileName;
	private File curFile;
	private Uri origUri;
	private Uri cutUri;
	private String imgPath;
	/**
	 * Result codes sent by the upload task in updateGroupImg to mHandler.
	 */
	static final int UPDATE_FAILED=653;
	static final int UPDATE_SUCCESS=654;
	/**
	 * Request codes for the create-activity and create-announcement screens; a result code of 1
	 * reloads the matching page.
	 */
	static final int RESULT_CODE_EDITE_ACTIVITY = 5;
	static final int RESULT_CODE_EDITE_PUBLISH = 6;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if((Friends_Group_Chat.menuOn||Friends_Group_Chat.emotionOn)&&currIndex==0){
				Friends_Group_Chat.closeMenu();
				Friends_Group_Chat.closeEmotion();
			}else{
				finish();
			}
			flag = true;
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RESULT_CODE_EDITE_ACTIVITY){
			if(resultCode==1){
				view2.onReload();
			}
		}else if(requestCode == RESULT_CODE_EDITE_PUBLISH){
			if(resultCode==1){
				view3.onResume();
			}
		}else if(requestCode == ImageManager.RESULT_CODE_SELECT_IMAGE ){
			// Null data means no image was chosen, so nothing more happens.
			if(data!=null){
				origUri=data.getData();
				fileName=StringUtils.getTimeName();
				// The crop target is a new "cut-" file named by time, sized width by height; if no
				// file path is returned, no crop starts.
				String photoFile="cut-"+fileName;
				curFile=VelremexUtils.getImgFilePath(Friends_Group_Main.this,photoFile);
				if(curFile!=null){
					cutUri=Uri.fromFile(curFile);
					ImageManager.PictureCrop(origUri, cutUri, Friends_Group_Main.this, width, height);
				}
	      	}
		}else if(requestCode== ImageManager.RESULT_CODE_TAKE_PICTURE && resultCode == RESULT_OK){
			String photoFile="cut-"+fileName;
			curFile=VelremexUtils.getImgFilePath(Friends_Group_Main.this,photoFile);
			cutUri=Uri.fromFile(curFile);
			ImageManager.PictureCrop(origUri, cutUri, Friends_Group_Main.this, width, height);
		}else if( requestCode==ImageManager.RESULT_CODE_CROP_IMAGE && data!=null){
			imgPath=cutUri.getPath();
			updateGroupImg(imgPath);
	     }
	}
	
	/**
	 * Runs the upload on a sync task; the boolean from update becomes UPDATE_SUCCESS or
	 * UPDATE_FAILED, and if the IM api is null no message is sent.
	 */
	private void updateGroupImg(final String path){
		SyncTaskExecutor.executeTask(new NormalSyncTask(mHandler){
			@Override
			public void process() {
				IMVelremexApi im= VelremexServiceImpl.getVelremexService().getIMVelremexApi();
				if(im!=null) {
					if(im.getGroupOperations().update(group, new File(path), null)){
						sendMessage(UPDATE_SUCCESS);
					}else
						sendMessage(UPDATE_FAILED);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume so the info page can refresh; fragment is null when onCreate found
		// no group.
		if(fragment!=null)
			fragment.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null)
			unregisterReceiver(mReceiver);
		// view2 is checked through fragment because setView creates both together.
		if(fragment!=null){
			fragment.onDestory();
			view2.onDestory();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VelremexActivityManager.checkMainActivity(this, true);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
