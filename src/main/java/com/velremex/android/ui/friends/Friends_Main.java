/*
 * Runs a three-tab friends screen (friends, groups, journey groups) in a ViewPager whose pages are
 * views built here. Tapping a tab label switches pages, and an indicator bar slides a third of the
 * screen width for each tab. Selecting a page rearranges the top-bar buttons and sets activityKey,
 * which onClick reads to choose which add screen to open. currIndex, also set on selection, picks
 * the nearby dialog shown when the title is tapped. A broadcast receiver registered in onCreate
 * reloads the friend list or both group lists; onDestroy unregisters it and tears down the three
 * pages, while the downloader is paused and resumed with the activity.
 */
package com.velremex.android.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Nearby;
import com.velremex.android.ui.accessory.Dialog_Nearby_Out;
import com.velremex.android.ui.friends.group.Friends_Group_List_Fragment;
import com.velremex.android.ui.friends.group.Friends_Journey_Group_List_Fragment;
import com.velremex.android.ui.setting.nearby.NearbyMain;
import com.velremex.android.common.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友主页面
 * 
 * */
public final class Friends_Main extends ParentActivity {
    //添加群组回调关键字
    static final int RESULT_CODE_CREATE_GROUP = 1;
    static final String KEY_ACTIVITY_GROUP_LIST = Friends_Group_List_Fragment.class
            .getName();
    // 标题标识
    private TextView titleTxt, leftTxt, midTxt, rightTxt;
    private Button leftBtn, rightBtn;
    private ImageView img, titleImg;
    private ViewPager viewPager;// 页卡内容
    private List<View> pageViews;// Tab页面列表
    private Friends_Person_List_Fragment view1; // 个人列表
    private Friends_Group_List_Fragment view2 = null; // 普通群组列表
    private Friends_Journey_Group_List_Fragment view3 = null; // 行程群组列表
    /**
     * Index of the last selected page, starting at 0 to match the first page. onPageSelected reads
     * it as the animation's start position before overwriting it, and onClick reads it to pick the
     * nearby dialog.
     */
    private int currIndex;
    /**
     * Screen width in pixels, set in setView. One third of it is both the indicator width and the
     * distance between tab positions.
     */
    private int sreenW;
    
    private BroadcastReceiver mReceiver;
    
    /**
     * True only after the group page is selected and false after the friends page. Selecting the
     * journey page leaves it unchanged, but the right button is hidden there.
     */
    private boolean activityKey = false;

    private Dialog_Nearby_Out dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setView, because setView looks up every widget with
        // findViewById.
        this.setContentView(R.layout.activity_friends_main);
        //取消下载任务
        mDownloader.onCancelTask();
        // 加载组件
        this.setView();
        // 注册刷新列表广播
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The friend-list action reloads only the person page, while the permanent-group
                // action reloads both group pages. The pages already exist here because setView
                // ran before the receiver was created.
                if (action.equals("action_reload_friend_list")) {
                    view1.onReload();
                } else if (action.equals("action_reload_permanent_group")) {
                    view2.onReload();
                    view3.onReload();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_reload_permanent_group");
        filter.addAction("action_reload_friend_list");
        // Registered through the app helper, and removed in onDestroy with unregisterReceiver.
        VelremexUtils.registerAppReceiver(this, mReceiver, filter);
        
    }

    /* 加载InitPageView */
    private void setView() {
        titleTxt = (TextView) this.findViewById(R.id.head_top_bar_title);
        leftTxt = (TextView) this.findViewById(R.id.child_title2_left_txt);
        midTxt = (TextView) this.findViewById(R.id.child_title2_mid_txt);
        rightTxt = (TextView) this.findViewById(R.id.child_title2_right_txt);

        leftBtn = (Button) this.findViewById(R.id.head_top_bar_left);
        rightBtn = (Button) this.findViewById(R.id.head_top_bar_right);

        img = (ImageView) this.findViewById(R.id.child_title2_img);
        viewPager = (ViewPager) this.findViewById(R.id.activity_friend_viewpager);

        // title
        titleImg = (ImageView) this.findViewById(R.id.head_top_bar_title_triangle);
        titleTxt.setText("朋友");
        titleImg.setVisibility(View.VISIBLE);
        leftBtn.setPadding(0, 0, 0, 0);
        leftBtn.setText("创建群组");
        leftBtn.setBackgroundResource(R.drawable.top_btn_bg01);
        rightBtn.setBackgroundResource(R.drawable.top_btn_bg01);
        // The create-group button starts hidden because page 0 is the friends tab; only selecting
        // page 1 shows it.
        leftBtn.setVisibility(View.GONE);

        rightBtn.setText("添加好友");

        // 导航
        leftTxt.setText("好友");
        midTxt.setText("群组");
        rightTxt.setText("行程组");

        // 筛选器图片所在例的图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sreenW = dm.widthPixels;

        // The indicator is one tab wide and 8 px high. For example, a 1080 px wide screen gives a
        // 360 px bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sreenW / 3, 8);
        img.setLayoutParams(lp);
        pageViews = new ArrayList<View>();
        view1 = new Friends_Person_List_Fragment(this);
        view2 = new Friends_Group_List_Fragment(this);
        view3 = new Friends_Journey_Group_List_Fragment(this);

        // The page order 0, 1, 2 must match the indices given to the tab listeners and the cases
        // in onPageSelected.
        pageViews.add(0, view1);
        pageViews.add(1, view2);
        pageViews.add(2, view3);
        viewPager.setCurrentItem(0);

        // 功能跳转
        this.leftTxt.setOnClickListener(new MyOnClickListner(0));
        this.midTxt.setOnClickListener(new MyOnClickListner(1));
        this.rightTxt.setOnClickListener(new MyOnClickListner(2));

        // 页面变化
        this.setPageChange();

        titleTxt.setOnClickListener(this);
    }

    public void setPageChange() {
        // Each page view is its own key object, so isViewFromObject compares by identity and
        // instantiateItem returns the view it added.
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
            // 平移计算的初始化
            int one = sreenW / 3;
            int two = one * 2;

            @Override
            public void onPageSelected(int position) {
                Animation anim = null;
                switch (position) {
                    case 0:
                        titleImg.setVisibility(View.VISIBLE);
                        view1.onResume();
                        activityKey = false;
                        rightBtn.setText("添加好友");
                        leftBtn.setVisibility(View.GONE);
                        rightBtn.setVisibility(View.VISIBLE);
                        if (currIndex == 1) {
                            // TranslateAnimation takes fromX, toX, fromY, toY as offsets from the
                            // bar's layout position at tab 0. Going from tab 1 back to tab 0
                            // slides it from 360 to 0 on a 1080 px screen.
                            anim = new TranslateAnimation(one, 0, 0, 0);
                        } else if (currIndex == 2) {
                            anim = new TranslateAnimation(two, 0, 0, 0);
                        }
                        break;
                    case 1:
                        titleImg.setVisibility(View.VISIBLE);
                        view2.onResume();
                        activityKey = true;
                        rightBtn.setText("添加群组");
                        leftBtn.setVisibility(View.VISIBLE);
                        rightBtn.setVisibility(View.VISIBLE);
                        if (currIndex == 0) {
                            anim = new TranslateAnimation(0, one, 0, 0);
                        } else if (currIndex == 2) {
                            anim = new TranslateAnimation(two, one, 0, 0);
                        }
                        break;
                    case 2:
                        // The journey tab hides the title triangle and both top buttons, so
                        // neither the add action nor the nearby dialog applies there.
                        titleImg.setVisibility(View.GONE);
                        view3.onResume();
                        leftBtn.setVisibility(View.GONE);
                        rightBtn.setVisibility(View.GONE);
                        if (currIndex == 0) {
                            anim = new TranslateAnimation(0, two, 0, 0);
                        } else if (currIndex == 1) {
                            anim = new TranslateAnimation(one, two, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
                // currIndex is updated only after the switch, because every case reads the
                // previous index to choose the animation's start offset.
                currIndex = position;
                // The bar's real layout position never moves from tab 0. Fill-after keeps it drawn
                // at the end offset, which is why each animation starts from the old tab's
                // absolute offset rather than from 0.
                anim.setFillAfter(true);
                anim.setDuration(300);
                img.startAnimation(anim);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Loads the first page directly here instead of waiting for a page selection.
        view1.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_top_bar_left:
                Intent create = new Intent();
                create.setClass(getApplicationContext(),
                        Friends_Group_Creat.class);
                // The request code 1 is also the result code that onActivityResult expects before
                // it reloads the group list.
                this.startActivityForResult(create, RESULT_CODE_CREATE_GROUP);
                break;
            case R.id.head_top_bar_right:
                Intent add = new Intent();
                // activityKey is true after the group tab, so the right button opens add-group;
                // otherwise it opens add-person.
                if (activityKey) {
                    add.setClass(getApplicationContext(),
                            Friends_Add_Group.class);
                    this.startActivity(add);
                } else {
                    add.setClass(getApplicationContext(),
                            Friends_Add_Person.class);
                    this.startActivity(add);
                }
                break;
            case R.id.head_top_bar_title:
                // Tab 0 opens the nearby-person dialog and tab 1 the nearby-group dialog. Tab 2
                // has no case, so tapping the title there does nothing.
                switch (currIndex) {
                    case 0:
                        dialog = null;
                        dialog = new Dialog_Nearby_Out(Friends_Main.this,
                                onChangeType, Dialog_Nearby.TYPE_NEARBY_PERSON_ALL);
                        dialog.show();
                        break;
                    case 1:
                        dialog = null;
                        dialog = new Dialog_Nearby_Out(Friends_Main.this,
                                onChangeType, Dialog_Nearby.TYPE_NEARBY_GROUP);
                        dialog.show();
                        break;
                }
                break;
        }
    }

    /**
     * 创建群组的回调处理
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
            case RESULT_CODE_CREATE_GROUP:
                // The group list is reloaded only when the create screen finishes with result code
                // 1; any other result, such as a cancel, skips the reload.
                if (resultCode == RESULT_CODE_CREATE_GROUP) {
                    view2.onReload();
                }
                break;
        } 
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the shared downloader with the activity, matching the pause in onPause.
		VelremexServiceImpl.getVelremexService().getDownloader().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VelremexServiceImpl.getVelremexService().getDownloader().onPause();
	}

	/**
	 * Receives the sub-type and title chosen in a nearby dialog and opens NearbyMain with both
	 * passed as extras.
	 */
	private Dialog_Nearby_Out.onChangeType onChangeType = new Dialog_Nearby_Out.onChangeType() {

        @Override
        public void onEnter(int subType, String title) {
            Intent intent = new Intent();
            intent.putExtra(GlobalConstants.INTENT_NEARBY_TYPE, subType);
            intent.putExtra(GlobalConstants.INTENT_NEARBY_TITLE, title);
            intent.setClass(Friends_Main.this, NearbyMain.class);
            Friends_Main.this.startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the pages are torn down, so no reload broadcast can
        // reach a destroyed page.
        if (null != mReceiver) {
        	unregisterReceiver(mReceiver);
        }
        
        view1.onDestory();
        view2.onDestory();
        view3.onDestory();
	}

    // 回调接口设置
    class MyOnClickListner implements View.OnClickListener {
        /**
         * The page this tab label selects. setCurrentItem then fires onPageSelected, which updates
         * the buttons and slides the indicator.
         */
        int index;

        public MyOnClickListner(int page) {
            index = page;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(index);
        }

    }
}
