/*
 * Shows either the logged-in user's info layout or a not-logged-in layout in the container, and
 * opens the settings screen from the right header button. onAttach registers a receiver whose
 * login, logout, offline and refresh broadcasts call the static UserInfoLayout.reset. For login
 * and offline, the receiver also rebuilds the container with onResume. onCreateView inflates the
 * root once and reuses it, and onResume does nothing until that has happened.
 */
package com.velremex.android.ui.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velremex.android.AppActivityManager;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.LoginActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.SystemSetting;
import com.velremex.android.view.NotLoginLayout;
import com.velremex.android.view.UserInfoLayout;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.VelremexUtils;

public final class TabUserFragment extends BaseFragment 
{
    public static final int RESULT_CODE_INPUT_SIGNATUARE    = 0;
    public static final String REFRESH_MY_INFO              = "refresh_my_info";

	private BroadcastReceiver mReceiver;
	
    private NotLoginLayout    notLoginView;
    private Activity          owner;
    private LinearLayout      mContainer;
    private View              rootLayout;
    private UserInfoLayout    userInfoLayout;

    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	
    	owner = getActivity();
    	
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();

				if(action.equals("action_login_success"))
				{
					// The static reset is skipped while no info layout has been built yet, unlike
					// the property refresh branch below, which always resets.
					if(userInfoLayout != null)
					{
						UserInfoLayout.reset();
					}
					
					onResume();
				}
				else if(action.equals("action_refresh_pthos_wall"))
				{
					// Only photo-wall refreshes of type 1 reset the info layout; a missing extra
					// leaves type at -1 and nothing happens.
					int type = -1;
					if(intent != null)
					{
						type = intent.getIntExtra("_key_photos_type", -1);
					}
					
					if(type == 1)
					{
						UserInfoLayout.reset();
					}
				}
				else if(action.equals("actinon_refresh_object_property"))
				{
					UserInfoLayout.reset();
				}
				else if(action.equals("action_logout_success"))
				{
					if(userInfoLayout != null)
					{
						UserInfoLayout.reset();
					}
					
	                // Logout does not rebuild this container; it resets the info layout and opens
	                // the login screen through AppActivityManager.
	                Intent loginIntent = new Intent();
	                
					loginIntent.setClass(getActivity(), LoginActivity.class);
					
					AppActivityManager.startActivityWithAnim(getActivity(), loginIntent);
				}
				else if(action.equals("action_user_offline"))
				{
					if(userInfoLayout != null)
					{
						UserInfoLayout.reset();
					}
					onResume();
				}

		    }
		};
		
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("action_login_success");
		filter.addAction("action_logout_success");
		filter.addAction("action_refresh_pthos_wall");
		filter.addAction("actinon_refresh_object_property");
		filter.addAction("action_user_offline");
		
		VelremexUtils.registerAppReceiver(owner, mReceiver, filter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The root is inflated only once and reused, so the container keeps its children between
    	// view recreations.
    	if(rootLayout == null)
    	{
             rootLayout  = inflater.inflate(R.layout.tab_4_layout, null);
             mContainer  = (LinearLayout) rootLayout.findViewById(R.id.container);
            
             initHeaderLayout(rootLayout);
    	}
    	
    	// A reused root may still sit in the old container and must be detached before being
    	// returned, since a view can have only one parent.
    	if(rootLayout.getParent() != null)
    	{
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            
            if(parent != null)
            {
            	parent.removeView(rootLayout);
            }
    	}
    	
        disableLeftButton();
        enableRightButtonImage(R.drawable.ic_my_setting);
        setTitle("我的");
        
        return rootLayout;
    }

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			// Only the right header button is handled; other click sources fall through and do
			// nothing.
			case R.id.head_top_bar_right:
				
				{
					Intent intent = new Intent();
					
					intent.setClass(getActivity(), SystemSetting.class);
					
					AppActivityManager.startActivityWithAnim(getActivity(), intent);
				}
				
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Before onCreateView has run there is no container, so broadcasts that call onResume
		// early have no effect.
		if(mContainer != null)
		{
			mContainer.removeAllViews();
		}
		else
		{
			return;
		}
		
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
			// The info layout is created once and reused across later resumes instead of being
			// rebuilt each time.
			if(userInfoLayout == null)
			{
				userInfoLayout = new UserInfoLayout(getActivity());
			}

			String account = IMProxyImpl.getLoginAccount();
			
			// Only numeric account strings are passed on: "10086" becomes setAccount(10086), while
			// a non-numeric account leaves whatever account the layout already had.
			if(NumberUtils.isNumber(account))
			{
				userInfoLayout.setAccount(Integer.valueOf(account));
			}
			
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 

			mContainer.addView(userInfoLayout, lp);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mReceiver != null)
		{
			getActivity().unregisterReceiver(mReceiver);
		}
	}
}
