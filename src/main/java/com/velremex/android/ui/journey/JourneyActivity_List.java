/*
 * Hosts a two-page swipeable journey list: page 0 is the public square list and page 1 the user's
 * own journeys, both inflated once in setView and handed to a ViewPager adapter that only attaches
 * and detaches them. The page-change listener keeps currIndex, the static tabId, the sliding
 * indicator image and the two top buttons in step, and each button's action depends on currIndex
 * and on whether the user is a guest. The static mState lets notifyStateChange request a reload,
 * which onResume performs once on the current tab. onResume also attaches a layout listener that
 * may show a one-time guide over the left button through the handler.
 */
package com.velremex.android.ui.journey;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.ApplicationContext;
import com.velremex.android.GlobalConstants;
import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Guide;
import com.velremex.android.ui.accessory.Dialog_Nearby;
import com.velremex.android.ui.accessory.Dialog_Nearby_Out;
import com.velremex.android.ui.setting.nearby.NearbyMain;
import com.velremex.android.widget.JourneyAllListView;
import com.velremex.android.widget.JourneyOnclick;
import com.velremex.android.widget.JourneyUserListView;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexRefreshListView;
import com.velremex.android.common.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程列表
 */
public final class JourneyActivity_List extends ParentActivity {

	/**行程类型:全部行程*/
	public final static int ALL_JOURNEY = 0;
	/**行程类型:我的行程*/
	public final static int USER_JOURNEY = 1;
	
	/**
	 * Static, so it is shared by every instance; notifyStateChange may set it from elsewhere, and
	 * onResume resets RELOAD back to NORMAL after reloading.
	 */
	private  static VelremexConfig.ActivityState mState;
	
	/**
	 * Index of the last selected page (ALL_JOURNEY or USER_JOURNEY), which onResume reads to
	 * choose the list to reload or resume; it is static, so onCreate resets it to ALL_JOURNEY.
	 */
	private  static int tabId;
	
	/**
	 * Holds the previous page while a selection is handled: onPageSelected reads it to pick the
	 * indicator's start offset and only then overwrites it, and both top buttons branch on it.
	 */
	private int currIndex;
	
	/**
	 * Display width in pixels, used for the indicator's width and the slide distances, so setView
	 * must fill it before setPageChange builds the listener.
	 */
	private int sreenW;
	
	private ImageView img;
	
	private TextView titleTxt;
	
	private TextView leftTxt,rightTxt;
	
	private Button rightBtn;
	
	private Button leftBtn;
	
	/**
	 * Pages are indexed by the tab constants, so pageViews.get(ALL_JOURNEY) is the square list and
	 * index 1 is the user list.
	 */
	private List<VelremexRefreshListView> pageViews;
	
	private ViewPager viewPager;
	
	private ImageView titleImg;
	
	private JourneyAllListView mAllJourneyList = null;
	
	private JourneyUserListView mUserJournetList = null;
	
	private BroadcastReceiver mReceiver;
	
	/**
	 * Current sort of the square list; rightBtn toggles it between DATE and HEAT and passes it to
	 * mAllJourneyList.
	 */
	private JourneySearchCondition.JourneyListOrderBy orderBy;
	
	private MyDialogSelectImg mSelectDialog;
	
	private int paddingLeft = 0;
	
	private Dialog_Nearby_Out dialog;
	
	static final String JOURNEY_TYPE_TITLE = "行程类型";
	
	/**
	 * Short labels for rightBtn, indexed by the JOURNEY_TYPE_ID_* values; they must stay in the
	 * same order as JOURNEY_TYPE, whose entries are the choices in the selection dialog.
	 */
	static final String[] JOURNEY_TYPE_NAME = {"我创建的","我加入的","全部行程"};
	
	static final String[] JOURNEY_TYPE = {"我创建的行程","我加入的行程","全部行程"};
	
	/**
	 * Ids 0 to 2 serve both as item positions in the selection dialog and as indexes into the two
	 * label arrays.
	 */
	static final int JOURNEY_TYPE_ID_CREATE = 0;
	
	static final int JOURNEY_TYPE_ID_JOIN = 1;
	
	static final int JOURNEY_TYPE_ID_ALL = 2;
	
	/**
	 * Selected user-journey filter; it starts at JOURNEY_TYPE_ID_ALL, so rightBtn shows the third
	 * label on page 1 until the user picks another.
	 */
	private int textId;
	
	/**
	 * Top-left corner of leftBtn, captured during layout and used to place the guide dialog.
	 */
	private Rect mPosition;
	
	private Dialog_Guide mGuide;

	/**
	 * Kept so that onPause can detach the exact listener that onResume attached.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGuideLayoutListener;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey);
		tabId = ALL_JOURNEY;
		mState = VelremexConfig.ActivityState.NORMAL;
		textId = JOURNEY_TYPE_ID_ALL;
		// Must be read before setView, which calls switchJourneyButton and so applies this padding
		// to rightBtn.
		this.paddingLeft = this.getResources().getDimensionPixelSize(R.dimen.padding_journey_list_right);
		setView();
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Another screen can broadcast this action to make the user list reload, whichever
				// tab is showing.
				if(intent.getAction().equals("action_reload_person_journey") ) {
					mUserJournetList.onReload();
				}
				
			}
		};
		
		IntentFilter it = new IntentFilter();
		it.addAction("action_reload_person_journey");
		VelremexUtils.registerAppReceiver(this, mReceiver, it);
	}
	/**
	 * 更新页面状态
	 * @param state 新的页面状态
	 */
	public static void notifyStateChange(VelremexConfig.ActivityState state) {
		// Only a real change is stored; a RELOAD set here takes effect at the next onResume.
		if(state != mState) {
			mState = state;
		}
	}
	
	/** 切换行程 */
	private void switchJourneyButton(int position) {
		/** 全部行程*/
		if (position == ALL_JOURNEY) {
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setText("搜索行程");

			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("热度   时间");
			rightBtn.setGravity(Gravity.CENTER_VERTICAL);
			rightBtn.setPadding(paddingLeft, 0, 0, 0);
			
			// The background shows the list's current order; an order other than DATE or HEAT
			// leaves the background unchanged.
			JourneySearchCondition.JourneyListOrderBy order = mAllJourneyList.defaultOrderBy();
			if(order == JourneySearchCondition.JourneyListOrderBy.DATE) {
				rightBtn.setBackgroundResource(R.drawable.journey_time);
			} else if (order == JourneySearchCondition.JourneyListOrderBy.HEAT) {
				rightBtn.setBackgroundResource(R.drawable.journey_hot);
			}
			/** 我的行程*/
		} else if (position == USER_JOURNEY) {
			// On the user tab the left button creates a journey, and the right button shows the
			// current filter label, centred with its padding cleared so the square-tab padding
			// does not carry over.
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setText(" 创建行程");

			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(JOURNEY_TYPE_NAME[textId]);
			rightBtn.setGravity(Gravity.CENTER);
			rightBtn.setPadding(0, 0, 0, 0);
			rightBtn.setBackgroundResource(R.drawable.top_btn_bg01);
		}
	}
	
	public void setView() {
		titleTxt = (TextView) findViewById(R.id.activity_journey_title);
		rightBtn = (Button)findViewById(R.id.activity_journey_right);
		leftBtn = (Button)findViewById(R.id.activity_journey_left);
		leftTxt = (TextView) findViewById(R.id.child_title_left_txt);
		rightTxt = (TextView) findViewById(R.id.child_title_right_txt);
		titleImg = (ImageView) findViewById(R.id.activity_journey_title_triangle);
		titleImg.setVisibility(View.VISIBLE);
		leftTxt.setText("广场");
		rightTxt.setText("我的行程");	
		titleTxt.setText("行程");
		
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        sreenW = dm.widthPixels;
        img = (ImageView) findViewById(R.id.child_title_img);
        // The indicator spans half the screen, one tab, and is 8 px tall; on a 1080 px wide screen
        // it is 540 px wide.
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sreenW/2, 8);
        img.setLayoutParams(params);
        
		pageViews  = new ArrayList<VelremexRefreshListView>();
		mAllJourneyList = (JourneyAllListView) getLayoutInflater().inflate(R.layout.activity_all_journey_list_view, null);
		mUserJournetList = (JourneyUserListView) getLayoutInflater().inflate(R.layout.activity_user_journey_list_view, null);
		// Both lists store the tapped journey under a shared key and open the describe screen with
		// its id; only the mode extra differs, 3 from the square and 1 from the user list.
		mAllJourneyList.setJourneyOnclick(new JourneyOnclick() {

			@Override
			public void onClick(Journey journey) {
				CommonObject.putObject("_key_object_journey", journey);
				Intent intent=new Intent();
				intent.putExtra("_key_activity_mode", 3);
				intent.putExtra("_id_for_Journey", journey.getId().longValue());
				intent.setClass(JourneyActivity_List.this, JourneyActivity_Describe_Manager.class);
				startActivity(intent);
			}
		});
		mUserJournetList.setJourneyOnclick(new JourneyOnclick() {

			@Override
			public void onClick(Journey journey) {
				CommonObject.putObject("_key_object_journey", journey);
				Intent intent = new Intent();
				intent.putExtra("_key_activity_mode" , 1);
				intent.putExtra("_id_for_Journey", journey.getId().longValue() );
				intent.setClass(JourneyActivity_List.this, JourneyActivity_Describe_Manager.class);
				startActivity(intent);
			}
		});;

		pageViews.add(ALL_JOURNEY, mAllJourneyList);
		pageViews.add(USER_JOURNEY, mUserJournetList);
		viewPager = (ViewPager) findViewById(R.id.activity_journey_viewpager);   
		setOnClick();
		setPageChange();
		// Sets up the buttons for page 0 and seeds orderBy from the list's default, so the first
		// rightBtn tap switches away from that default.
		switchJourneyButton(ALL_JOURNEY);
		orderBy = mAllJourneyList.defaultOrderBy();
		if(orderBy == JourneySearchCondition.JourneyListOrderBy.DATE) {
			rightBtn.setBackgroundResource(R.drawable.journey_time);
		} else if (orderBy == JourneySearchCondition.JourneyListOrderBy.HEAT) {
			rightBtn.setBackgroundResource(R.drawable.journey_hot);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending RELOAD reloads only the visible tab and is then cleared, so later resumes fall
		// back to a plain onResume of that list.
		if(mState == VelremexConfig.ActivityState.RELOAD) {
			if(tabId == ALL_JOURNEY) {
				mAllJourneyList.onReload();
			} else if(tabId == USER_JOURNEY) {
				mUserJournetList.onReload();
			}
			mState = VelremexConfig.ActivityState.NORMAL;
		} else {
			if(tabId == ALL_JOURNEY) {
				mAllJourneyList.onResume();
			} else if(tabId == USER_JOURNEY) {
				mUserJournetList.onResume();
			}
		}
		
		// View positions are only valid after layout, so the check runs in a global layout
		// listener; it stays attached until onPause and runs on every layout pass.
		ViewTreeObserver observer = leftBtn.getViewTreeObserver();
		if (observer.isAlive()) {
			mGuideLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					boolean show = Dialog_Guide.showGuide(JourneyActivity_List.this, "_guide_journey");
					if(show) {
						mPosition = new Rect();
						mPosition.left = leftBtn.getLeft();
						mPosition.top = leftBtn.getTop();
						// A left of 0 is treated as not yet laid out, so no guide message is sent
						// until leftBtn has a position.
						if(mPosition.left > 0) {
							// 显示操作引导
							mHandler.sendMessage(IMessageDefine.MSG_OPEN_GUIDE);
						}
					}
				}
			};
			observer.addOnGlobalLayoutListener(mGuideLayoutListener);
		}
		VelremexServiceImpl.getVelremexService().getDownloader().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume adds a new listener each time, so removing it here stops listeners from piling
		// up across resume cycles.
		if(mGuideLayoutListener != null) {
			ViewTreeObserver observer = leftBtn.getViewTreeObserver();
			if (observer.isAlive()) {
				observer.removeGlobalOnLayoutListener(mGuideLayoutListener);
			}
			mGuideLayoutListener = null;
		}
		VelremexServiceImpl.getVelremexService().getDownloader().onPause();
	}

	private void onViewPageSelected(int pageIndex) {
		// Updated at once so that a later onResume acts on this page.
		tabId  = pageIndex;
		VelremexRefreshListView v = pageViews.get(pageIndex);
		// login_type USER_TYPE_ANONYMITY is a guest, so only page 0 is refreshed. Page 1 is left
		// untouched.
		if(ApplicationContext.login_type == VelremexConfig.USER_TYPE_ANONYMITY) {
		   if(pageIndex == ALL_JOURNEY) {//游客只能查看广场
			   v.onResume();
		   }
		} else { //登陆用户可以看广场下的行程和自己的行程
			v.onResume();
		}
	}
	/**
	 * 版块点击事件
	 */
	public void setOnClick(){
		leftTxt.setOnClickListener(new MyOnClickListner(ALL_JOURNEY));
		rightTxt.setOnClickListener(new MyOnClickListner(USER_JOURNEY));
		titleTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title opens the nearby picker only on the square tab; the dialog is built on
				// the first tap and reused afterwards.
				if(currIndex==ALL_JOURNEY){
					if(dialog==null){
						dialog = new Dialog_Nearby_Out(JourneyActivity_List.this, onChangeType,Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE);
					}
					dialog.show();
				}
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guests are sent to login instead of sorting or filtering.
				if(ApplicationContext.login_type == VelremexConfig.USER_TYPE_ANONYMITY ) {
					switchLoginActivity(JourneyActivity_List.this);
				} else {
					if(currIndex == ALL_JOURNEY) {
						// Flips DATE to HEAT or HEAT to DATE, updating the icon and the list
						// together; any other value changes nothing. For example, a tap while on
						// DATE switches the icon to journey_hot and re-sorts the list by HEAT.
						if(orderBy == JourneySearchCondition.JourneyListOrderBy.DATE) {
							orderBy = JourneySearchCondition.JourneyListOrderBy.HEAT;
							rightBtn.setBackgroundResource(R.drawable.journey_hot);
							mAllJourneyList.udpateJourneyOrderBy(orderBy);
						} else if(orderBy == JourneySearchCondition.JourneyListOrderBy.HEAT) {
							orderBy = JourneySearchCondition.JourneyListOrderBy.DATE;
							rightBtn.setBackgroundResource(R.drawable.journey_time);
							mAllJourneyList.udpateJourneyOrderBy(orderBy);
						}
						viewPager.setCurrentItem(ALL_JOURNEY);
					}else if (currIndex == USER_JOURNEY) {
						// The filter dialog is built once; its callback stores the chosen id in
						// textId, reloads the user list with the matching JourneyType and relabels
						// rightBtn from JOURNEY_TYPE_NAME, so id 1 gives JOIN and 我加入的.
						if(mSelectDialog == null) {
							mSelectDialog = new MyDialogSelectImg(JourneyActivity_List.this, JOURNEY_TYPE_TITLE, JOURNEY_TYPE, new OnMyItemClickListener() {
								
								@Override
								public void onMyItemClick(int id) {
									textId = id;
									if(id == JOURNEY_TYPE_ID_CREATE) {
										mUserJournetList.reloadByJourneyType(JourneyType.CREATE);
									} else if(id == JOURNEY_TYPE_ID_JOIN) {
										mUserJournetList.reloadByJourneyType(JourneyType.JOIN);
									} else if(id == JOURNEY_TYPE_ID_ALL) {
										mUserJournetList.reloadByJourneyType(JourneyType.ALL);
									}
									rightBtn.setText(JOURNEY_TYPE_NAME[textId]);
									mSelectDialog.dismiss();
								}
							});
						} 
						// The guard avoids showing a dialog that is already visible after repeated
						// taps.
						if(!mSelectDialog.isShowing()) {
							mSelectDialog.show();
						}
					}
				}
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ApplicationContext.login_type == VelremexConfig.USER_TYPE_ANONYMITY) {
					switchLoginActivity(JourneyActivity_List.this);
				} else {
					// Logged-in users search from the square tab and create a journey from the
					// user tab.
					if(currIndex == ALL_JOURNEY) {
						Intent it = new Intent();
						it.setClass(JourneyActivity_List.this, JourneyActivity_Search.class);
						startActivity(it);
					} else if (currIndex == USER_JOURNEY) {
						Intent it = new Intent();
						it.putExtra("_key_journey_mode", ACTIVITY_STATUS_CREATE);
						it.setClass(JourneyActivity_List.this, JourneyActivity_Create.class);
						startActivity(it);
					}
				}
			}
		});
		
	}
	/**
	 * 页面切换
	 */
	public void setPageChange(){
		// Both pages are built in advance, so the adapter only adds or removes the stored view and
		// returns that view as its key, which isViewFromObject compares by identity.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// pageViews holds two entries, one for each tab constant.
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));	
			}

			@SuppressLint("ParserError")
			@Override
			public Object instantiateItem(View container, int position) {
				VelremexRefreshListView v = pageViews.get(position);
				((ViewPager) container).addView(v);
				return  v;
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			   // Computed once when the listener is created: one is a tab width and two the full
			   // width, so on a 1080 px screen one is 540 and two is 1080.
			   int one = sreenW/2;
	           int two = one*2;
			@Override
			public void onPageSelected(int pageIndex) {
				onViewPageSelected(pageIndex);
                Animation animation = null;
				// The start offset depends on the previous page in currIndex: on a 1080 px screen,
				// going from page 1 to page 0 slides the indicator from 540 to 0, and going from
				// page 0 to page 1 slides it from 0 to 540.
				switch (pageIndex) {
				case ALL_JOURNEY:
					titleImg.setVisibility(View.VISIBLE);
					if (currIndex == USER_JOURNEY) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == ALL_JOURNEY) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					switchJourneyButton(pageIndex);
					break;
				case USER_JOURNEY:
					// The triangle beside the title is shown only on the square tab, the only tab
					// where tapping the title opens a picker.
					titleImg.setVisibility(View.GONE);
					if (currIndex == ALL_JOURNEY) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currIndex == USER_JOURNEY) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					// A guest who reaches page 1 is sent to login, and the buttons keep their
					// square-tab setup.
					if(ApplicationContext.login_type == VelremexConfig.USER_TYPE_ANONYMITY) {
						switchLoginActivity(JourneyActivity_List.this);
					} else {
						switchJourneyButton(pageIndex);
					}
					break;
				default:
					break;
				}
				// Set only after the animation has been chosen, because that choice needs the
				// previous value.
				currIndex = pageIndex;
				animation.setFillAfter(true);// True:图片停在动画结束位置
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
	
	/**广场行程选择*/
	private Dialog_Nearby_Out.onChangeType onChangeType =new Dialog_Nearby_Out.onChangeType() {

		@Override
		public void onEnter(int subType, String title) {
			
				// Opens the nearby screen with the type and title chosen in the square picker.
				Intent intent = new Intent();
				intent.putExtra(GlobalConstants.INTENT_NEARBY_TYPE, subType);
				intent.putExtra(GlobalConstants.INTENT_NEARBY_TITLE, title);
				intent.setClass(JourneyActivity_List.this, NearbyMain.class);
				startActivity(intent);
		}
	};
	

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Ties a tab label to a fixed page index; the tap goes through the pager, so onPageSelected
	 * does the rest of the switch.
	 */
	class MyOnClickListner implements View.OnClickListener{

		int index;
		public MyOnClickListner(int page){
			this.index=page;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both list views are shut down together with the activity.
		mAllJourneyList.onDestory();
		mUserJournetList.onDestory();
		// Releases the receiver registered in onCreate.
		if(mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = null;
	}
	@Override
	protected VelremexHandler getHandler() {
		// MSG_OPEN_GUIDE builds the guide once at mPosition and, on that first build, calls
		// hideGuide with the same key the layout listener passes to showGuide; later messages only
		// show it again if it is not already showing.
		return new VelremexHandler(this) {
			
			@Override
			public void doMessage(Message msg) {
				switch(msg.what) {
				case IMessageDefine.MSG_OPEN_GUIDE :
					if(mGuide == null) {
						mGuide = new Dialog_Guide(JourneyActivity_List.this);
						mGuide.setPosition(Dialog_Guide.GUIDE_TYPE_CREATE_JOURNEY, mPosition);
						Dialog_Guide.hideGuide(JourneyActivity_List.this, "_guide_journey");
					}
					if(!mGuide.isShowing()) {
						mGuide.show();
					}
					break;
				}
			}
		};

	}
}
