/*
 * Hosts a travel group's screen as an ActivityGroup that embeds two child activities, a group chat
 * and a notice list, as the two pages of a ViewPager under two tab labels. onCreate reads the
 * group and a notice mode from the intent extras and works out whether the logged-in user is an
 * admin. Only then does it build the views, so every view field stays null when no group arrives.
 * Page changes slide an indicator bar and retitle the right header button, and currIndex records
 * the page shown, which decides whether that button queries the group's journey or opens the
 * notice composer. The journey query answers through handler, which opens the journey screen on
 * success.
 */
package com.velremex.android.ui.friends;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.api.Journey;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.journey.JourneyActivity_Describe_Manager;

import java.util.ArrayList;
import java.util.List;

public final class Friends_Travel_Group_Main extends ActivityGroup implements View.OnClickListener{
	private int mode;
	private VelremexGroup group;
	/**
	 * Read once when the activity object is built; onCreate only uses its username for the admin
	 * test.
	 */
	private LoginInfo info = IMAuthorizationData.getLoginInfo();
	// 设置标题栏
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleTxt;

	// 左右分类
	private TextView leftTxt;
	private TextView rightTxt;
	private ViewPager viewPager;
	private ImageView img;
	private int sreenW; // 屏幕宽度
	private List<View> pageViews;
	private View view1 = null;
	private View view2 = null;
	/**
	 * Page last selected, starting at 0; onPageSelected reads it to pick the bar's start position,
	 * and onClick and dispatchKeyEvent branch on it.
	 */
	private int currIndex;
	/**
	 * 2 when the user's name is found in the group admin string, 3 otherwise; passed to the chat
	 * page as its activity mode and checked again in switchJourneyActivity.
	 */
	private int status;

	private VelremexHandler handler = new VelremexHandler(this) {

		@Override
		public void doMessage(Message msg) {
			switch (msg.what) {
			// MSG_JOURNEY_QUERY_SUCCEED is the code the journey query handler opens a journey on; msg.obj carries the
			// Journey. Any other code is reported as a network error.
			case IMessageDefine.MSG_JOURNEY_QUERY_SUCCEED:
				switchJourneyActivity((Journey) msg.obj);
				break;
			default:
				View toastview = getLayoutInflater().inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastview);
				((TextView) toastview.findViewById(R.id.mytoast_text)).setText("网络异常");
				toast.show();
				Log.e("Friends_Travel_Group_Main", " 行程查询失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_travel_group_main);
		Bundle bundle = getIntent().getExtras();
		// Missing extras leave mode at 0 and group null.
		mode = bundle != null ? bundle.getInt("_notice_mode", 0) : 0;
		group = bundle != null ? (VelremexGroup) bundle.getSerializable("_key_group_obj") : null;
		if (group != null) {
			String admin = group.getGroupadmin();
			// The match is a substring test against the whole admin string, not an equality check
			// on one name.
			if (admin != null && admin.contains(info.getUsername())) {
				status = 2;
			} else {
				status = 3;
			}
			setView();
		} else {
			// Without a group setView is skipped, so the pager, tabs and buttons are never set up
			// and only the bare layout shows.
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
		}

	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.head_top_bar_title);
		titleTxt.setText(group.getNaturalname());

		leftBtn = (Button) findViewById(R.id.head_top_bar_left);
		leftBtn.setText("返回");

		rightBtn = (Button) findViewById(R.id.head_top_bar_right);
		rightBtn.setText("查看行程");
		rightBtn.setBackgroundResource(R.drawable.top_btn_bg01);
		leftTxt = (TextView) findViewById(R.id.child_title_left_txt);
		rightTxt = (TextView) findViewById(R.id.child_title_right_txt);
		leftTxt.setText("讨论");
		rightTxt.setText("公告");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sreenW = dm.widthPixels;
		img = (ImageView) findViewById(R.id.child_title_img);
		// The bar is one tab wide and 8 px tall, e.g. a 720 px screen gives a 360 x 8 bar.
		img.setLayoutParams(new LinearLayout.LayoutParams(sreenW / 2, 8));

		pageViews = new ArrayList<View>();
		// Each child is started by the local activity manager with its class name as id, and its
		// window's decor view becomes the page; the chat gets the group and status, the notice
		// list only the group.
		view1 = this.getLocalActivityManager()
				.startActivity(
						Friends_Group_Chat.class.getName(),
						new Intent(getApplicationContext(), Friends_Group_Chat.class).putExtra("_key_obj", group)
								.putExtra("_key_activity_mode", status)).getDecorView();
		view2 = this.getLocalActivityManager()
				.startActivity(
						Friends_Travel_Group_Publish_List.class.getName(),
						new Intent(getApplicationContext(), Friends_Travel_Group_Publish_List.class).putExtra(
								"_key_obj", group)).getDecorView();
		// Page order is fixed. The tab listeners, mode LOOK_NOTICE, onPageSelected and the right
		// button all assume 0 is discussion and 1 is notices.
		pageViews.add(0, view1);
		pageViews.add(1, view2);
		viewPager = (ViewPager) findViewById(R.id.activity_friends_travel_group_main_viewpager);
		leftTxt.setOnClickListener(new MyOnClickListner(0));
		rightTxt.setOnClickListener(new MyOnClickListner(1));
		// Must run before setCurrentItem below, since it installs the adapter the pager pages
		// through.
		setPageChange();
		// Notice mode LOOK_NOTICE opens straight on the notice page.
		if (mode == ParentActivity.LOOK_NOTICE) {
			viewPager.setCurrentItem(1);
		} else
			viewPager.setCurrentItem(0);
	}

	public void setPageChange() {
		// Serves the two fixed views from pageViews: instantiateItem adds the view and returns
		// that same view as the page key, so isViewFromObject is an identity check, and
		// destroyItem removes it again.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// one is the bar's x offset for page 1 and two the full screen width, e.g. 360 and 720
			// on a 720 px screen.
			int one = sreenW / 2;
			int two = one * 2;

			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				switch (position) {
				case 0:
					rightBtn.setText("查看行程");
					rightBtn.setBackgroundResource(R.drawable.top_btn_bg01);
					if (currIndex == 1) {
						// From page 1 back to page 0 the bar slides from x=one to 0, e.g. 360 to
						// 0.
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 0) {
						// Reselecting page 0 slides the bar in from the full width down to 0.
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					
					break;
				case 1:
					rightBtn.setText("创建");
					rightBtn.setBackgroundResource(R.drawable.top_btn_bg);
					if (currIndex == 0) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currIndex == 1) {
						// Reselecting page 1 slides the bar from the full width back to one.
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				}
				currIndex = position;
				// Fill-after keeps the bar at its end offset once the 300 ms run ends, since the
				// view's layout position itself never moves.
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
	 * Tab label listener; choosing the page makes the pager run onPageSelected, which moves the
	 * bar and relabels the right button.
	 */
	class MyOnClickListner implements View.OnClickListener {
		int index;

		public MyOnClickListner(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			
			// Falls back to "0" when group is null; otherwise the group's name is the id queried.
			String groupId= "0";
			if(group!=null)
				groupId = group.getName();
			if(currIndex==0){// 讨论页：查看行程
				// The query runs asynchronously and its result code arrives in handler.doMessage.
				JourneyComponent.defaultComponent().queryJourneyByGroupname(groupId, handler);
				break;
			}
			// Any page other than 0 opens the notice composer for this group.
			createJourneyPulish();
		break;
		}
		
	}
	private void createJourneyPulish(){
		Intent intent = new Intent();
		intent.putExtra("_key_group_obj", group);
		intent.setClass(getApplicationContext(), Friends_Travel_Group_Publish.class);
		this.startActivity(intent);
	}
	private void switchJourneyActivity(Journey journey) {
		Intent intent = new Intent();
		intent.putExtra("_id_for_Journey", journey.getId());
		intent.putExtra("_key_obj", journey);
		// Only non-admins (status 3) get the mode extra; admins open the journey screen without
		// it.
		if(status == 3){
			intent.putExtra("_key_activity_mode", 3);
		}
		intent.setClass(this, JourneyActivity_Describe_Manager.class);
		startActivity(intent);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back press finishes unless the chat page is shown with its menu or emotion panel open,
		// read from Friends_Group_Chat's static state; then both panels are closed and the screen
		// stays. The event is consumed either way.
		if(event.getAction() ==KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(!Friends_Group_Chat.menuOn && !Friends_Group_Chat.emotionOn || currIndex!=0){
				finish();
			}else{
				Friends_Group_Chat.closeMenu();
				Friends_Group_Chat.closeEmotion();
			}
			
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
