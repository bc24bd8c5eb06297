/*
 * Shows a two-page tab area, with a dynamic list on page 0 and a group session list on page 1, or
 * a not-logged-in layout in its place, and keeps both lists current from app broadcasts. onAttach
 * registers the receiver, and onCreateView builds the views once and caches them in rootLayout.
 * onResume rebuilds the container according to the login check and reapplies the remembered tab.
 * The tab headers, the pager's page-change callback and onResume all go through onTabSelector,
 * which keeps the highlighted header, the shown page and curTab in step, and onDestroy unregisters
 * the receiver.
 */
package com.velremex.android.ui.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.im.DynamicBean;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.ui.R;
import com.velremex.android.ui.chat.GroupSessionListView;
import com.velremex.android.view.DynamicListView;
import com.velremex.android.view.NotLoginLayout;
import com.velremex.utils.VelremexUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class TabMessageFragment extends BaseFragment {
    private GroupSessionListView mMessageListView;
    private DynamicListView mDynamicListView;

    private NotLoginLayout notLoginView;

    private View                rootLayout;
    private LinearLayout        mContainer;
    private Activity            owner;
    private BroadcastReceiver   mReveiver;
    private RelativeLayout      tabLyaout;
    RelativeLayout              tab1;
    TextView                    tab1Txt;
    TextView                    tab1Hint;
    RelativeLayout              tab2;
    TextView                    tab2Txt;
    TextView                    tab2Hint;
    /**
     * Text color of the selected tab header; txt_def_color colors the unselected one.
     */
    int                         txt_pre_color = Color.WHITE;
    int                         txt_def_color = Color.parseColor("#ff9c00");
    ViewPager                   viewPager;
    /**
     * Index of the selected page, 0 for dynamics and 1 for sessions; it starts at 0 and is
     * reapplied on every onResume.
     */
    int                         curTab;
    /**
     * Pages in pager order; the adapter and onTabSelector both rely on the dynamic list being at
     * index 0 and the session list at index 1.
     */
    List<View>                  viewList = new ArrayList<View>();

    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	
    	owner = activity;
    	
		mReveiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				
				// Login state changes rebuild the whole container through onResume rather than
				// updating a single list.
				if(action.equals("action_login_success") || action.equals("action_logout_success"))
				{
					onResume();
				}
				else if(action.equals("action_person_chat_message") || action.equals("action_group_chat_message"))
				{
					// Chat broadcasts carry the message under "_chat" while notify broadcasts use
					// "_obj"; anything that is not an XMPPMessage is ignored.
					Serializable obj = intent.getSerializableExtra("_chat");
					
					if(obj instanceof XMPPMessage)
					{
						mMessageListView.insertSession((XMPPMessage) obj);
					}
				}
				else if(action.equals("action_notify_message"))
				{
					Serializable obj = intent.getSerializableExtra("_obj");
					
					if(obj instanceof XMPPMessage)
					{
						mMessageListView.insertSession((XMPPMessage) obj);
					}
				}
				else if(action.equals("action_reload_session_list"))
				{
					// A reload request refreshes both pages, not only the session list.
					mMessageListView.onReload();
					
					mDynamicListView.onReload();
				}
				else if(action.equals("action_user_offline"))
				{
					onResume();
				}
				else if(action.equals("action_member_reject_change"))
				{
					// Both extras default to -1, so a broadcast missing "operate" never removes a
					// session.
					int gid = intent.getIntExtra("groupid", -1);
					int flag = intent.getIntExtra("operate", -1);
					
					// operate 2 drops the group's session from the list
					if(flag == 2)
					{
						mMessageListView.removeSession(gid);
					}
				}
				else if(action.equals("action_notify_dynamic"))
				{
					Serializable obj = intent.getSerializableExtra("_obj");
					if(obj instanceof DynamicBean)
					{
						mDynamicListView.insertDynamicBean((DynamicBean)obj);
					}
				}
			}
		};
		
		// The filter must list every action tested in onReceive; an action handled above but not
		// added here would never arrive.
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("action_login_success");
		filter.addAction("action_logout_success");
		filter.addAction("action_person_chat_message");
		filter.addAction("action_group_chat_message");
		filter.addAction("action_notify_message");
		filter.addAction("action_reload_session_list");
		filter.addAction("action_user_offline");
		filter.addAction("action_member_reject_change");
		filter.addAction("action_notify_dynamic");
		
		VelremexUtils.registerAppReceiver(owner, mReveiver, filter);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Views are built only on the first call and reused afterwards, so the pager, the lists
		// and the selected tab survive when the fragment's view is recreated.
		if(rootLayout == null)
		{
			rootLayout  = inflater.inflate(R.layout.tab_3_2_layout, null);
			mContainer  = (LinearLayout) rootLayout.findViewById(R.id.container);
			tabLyaout   = (RelativeLayout) rootLayout.findViewById(R.id.tab_layout); 
			tab1        = (RelativeLayout) rootLayout.findViewById(R.id.left_dy_layout);
			tab1Txt     = (TextView)rootLayout.findViewById(R.id.left_dy_txt);
			tab1Hint    = (TextView)rootLayout.findViewById(R.id.left_dy_hint);
			tab2        = (RelativeLayout) rootLayout.findViewById(R.id.left_msg_layout);
			tab2Txt     = (TextView)rootLayout.findViewById(R.id.left_msg_txt);
			tab2Hint    = (TextView)rootLayout.findViewById(R.id.left_msg_hint);

			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any click source other than the left dynamic header selects page 1.
					if(v.getId() == R.id.left_dy_layout)
						onTabSelector(0);
					else 
						onTabSelector(1);	
				}
			};
			
			tab1.setOnClickListener(click);
			tab2.setOnClickListener(click);
			
			mDynamicListView = new DynamicListView(getActivity());
			mDynamicListView.setHintText(tab1Hint);
			viewList.add(mDynamicListView);
			
			mMessageListView = new GroupSessionListView(getActivity());
			mMessageListView.setHintText(tab2Hint);
			viewList.add(mMessageListView);
			
			viewPager  = new ViewPager(mAppActivity);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int tab) {
					onTabSelector(tab);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			initViewPager();
		}
		
    	// The cached root may still be attached to the container from an earlier call; it is
    	// detached first because a view can have only one parent.
    	if(rootLayout.getParent() != null)
    	{
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            
            if(parent != null)
            {
            	parent.removeView(rootLayout);
            }
    	}
    	
        disableLeftButton();
        disableRightButton();
        setTitle("消息");
		
		return rootLayout;
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Both headers are first reset to the unselected look with hints hidden, then the chosen one
	 * is highlighted and its page shown and resumed. For example, tab 1 turns tab2Txt white with
	 * the pressed background, moves the pager to page 1 and calls mMessageListView.onResume(); any
	 * value other than 0 is treated as 1.
	 */
	private void onTabSelector(int tab){
		// Returns quietly when called before onCreateView has looked up the header views.
		if(tab1 == null || tab1Txt == null || tab1Hint == null || tab2 == null || tab2Txt == null || tab2Hint == null){
			return;
		}
		tab1Txt.setTextColor(txt_def_color);
		tab1Txt.setBackgroundResource(R.drawable.ic_dy_tab_1_bg_def);
		tab1Hint.setVisibility(View.INVISIBLE);
		tab2Txt.setTextColor(txt_def_color);
		tab2Txt.setBackgroundResource(R.drawable.ic_dy_tab_2_bg_def);
		tab2Hint.setVisibility(View.INVISIBLE);
		curTab = tab;

		if(tab == 0){
			tab1Txt.setTextColor(txt_pre_color);
			tab1Txt.setBackgroundResource(R.drawable.ic_dy_tab_1_bg_pre);
			viewPager.setCurrentItem(0);
			mDynamicListView.onResume();
		}else{
			tab2Txt.setTextColor(txt_pre_color);
			tab2Txt.setBackgroundResource(R.drawable.ic_dy_tab_2_bg_pre);
			viewPager.setCurrentItem(1);
			mMessageListView.onResume();
		}

	}
	
	private void initViewPager(){
		 // The adapter serves the prebuilt views in viewList directly, so each page object is the
		 // view itself.
		 PagerAdapter pagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the same view it
				// added.
				return view == object;
			}
			
			@Override
			public int getCount() {
				return viewList.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				// Only detaches the page from the pager; the view stays in viewList and is added
				// again by instantiateItem.
				container.removeView(viewList.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = viewList.get(position);
				// Each page is resumed whenever the pager adds it, so a page recreated by the
				// pager is resumed again each time it comes back.
				if(v instanceof GroupSessionListView){
					((GroupSessionListView)v).onResume();
				}else if(v instanceof DynamicListView){
					((DynamicListView)v).onResume();
				}
				container.addView(v);
				return v;
			}
		};
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tab bar is hidden and the container emptied first, so each call starts from a blank
		// state whether or not the user is logged in.
		tabLyaout.setVisibility(View.INVISIBLE);
		mContainer.removeAllViews();
    	if(!IMProxyImpl.checkLogin(getActivity(), false))
    	{
    		if(notLoginView == null)
    		{
        		notLoginView = new NotLoginLayout(getActivity());
    		}
    		
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
            
    		mContainer.addView(notLoginView, lp);
    	}
    	else 
    	{
    		tabLyaout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
            mContainer.addView(viewPager, lp);
            // Reapplies the remembered tab so the header colors and current page match curTab
            // after the pager is re-added.
            onTabSelector(curTab);
    	}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mReveiver != null)
		{
			// The field is cleared so a repeated onDestroy does not try to unregister again.
			owner.unregisterReceiver(mReveiver);
			mReveiver = null;
		}
	}

}
