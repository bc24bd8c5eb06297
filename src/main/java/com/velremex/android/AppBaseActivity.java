/*
 * Abstract base screen that gives subclasses shared setup, top-bar controls, popup windows,
 * intent-extra readers and animated navigation. onCreate installs the crash handler, publishes the
 * screen size to VelremexConfig, and caches a handler, the bitmap downloader, two dimensions and
 * the account. Top-bar views are looked up by id on first use, so the subclass must first set a
 * layout that contains them. Back first closes the share view or system menu through
 * disposeCommonView. onClick defaults to Back, which is how buttons wired to this act as back
 * buttons. Lifecycle callbacks forward to ImageDownloader and XGPushManager.
 */
package com.velremex.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.velremex.android.exception.ExceptionHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.R;
import com.velremex.android.view.WindowShareView;
import com.velremex.android.view.WindowSystemMenu;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.PixelUtil;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.ImageDownloader;
import org.zw.android.framework.impl.FrameworkFacade;

public abstract class AppBaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Intent extra keys shared by subclasses; the find methods below read them back.
	 */
	public static final String KEY_JOURNEY_OBJECT = "_key_journey_obj";
	public static final String KEY_SEARCH_KEY = "_key_search";
	public static final String KEY_ACCOUNT = "_key_account";
	public static final String KEY_REGION = "_key_region";
	public static final String KEY_CLASSIFY = "_key_classify";
	public static final String KEY_JOURNEY_ID = "_key_Journey_id";
	public static final String KEY_GROUPNAME = "_key_groupname";
	
	/**
	 * 1:"我的动态"
	 * 2:"TA的动态"
	 */
	public static final int FROM_TYPE_MY = 1;
	public static final int FROM_TYPE_TA = 2;
	
	/**
	 * 登录成功
	 */
	public static final int RESULT_CODE_LOGIN_SUCCESS = 79;
	/**
	 * 来自选择地点
	 */
	public static final int RESULT_CODE_CHOOSE_PLACE = 80;
	/**
	 * 来自选择标签
	 */
	public static final int RESULT_CODE_CHOOSE_JOURNEY_TAG = 81;
	/**
	 * 来自选择联系人
	 */
	public static final int RESULT_CODE_CHOOSE_CONTACT = 82;
	/**
	 * 来自自定义标签
	 */
	public static final int RESULT_CODE_CHOOSE_CUSTOM = 83;
	/**
	 * 先去添加联系人成功
	 */
	public static final int RESULT_CODE_ADD_CONTACT_FIRST = 84;
	/**
	 * 先去添加文本输入一条行程成功
	 */
	public static final int RESULT_CODE_ADD_TEXT_FIRST = 85;
	

	/**
	 * Filled in onCreate and later used to size the right-hand dropdown to a third of the screen
	 * width.
	 */
	protected DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	protected final int marginWidth = 20;

	protected XGPushClickedResult mXGPushResult;
	
	protected WindowShareView mSharView;
	
	private WindowSystemMenu mSystemMenu;

	protected AppHandler mHandler;

	protected int onePixel;
	protected int mMarginLeft;// 默认外边距
	protected int mAccount;
	
	private Button bntLeft;
	private Button bntRight;
	private Button bntSearchRight;
	private TextView mTitle;
	private RelativeLayout mTopBar;
	
	private PopupWindow rightMorePopup;
	private MoreMenuClick rightClick;
	private List<MoreMenuAction> rightMoreMenus = new ArrayList<MoreMenuAction>();
	
    protected IBitmapDownloader mDownloader;// 总的关联的下载器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler each time any subclass is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getApplicationContext()));
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// These static values are overwritten by every activity created, so they hold the most
		// recently created one's metrics.
		VelremexConfig.SCREEN_WIDTH = mDisplayMetrics.widthPixels;
		VelremexConfig.SCREEN_HEIGHT = mDisplayMetrics.heightPixels;

		// Overridable factory; it runs inside super.onCreate, so an override sees only state set
		// before the subclass calls super.
		mHandler = getAppHandler();
		
		mDownloader = FrameworkFacade.getFrameworkFacade().getBitmapDownloader();

		onePixel = getResources().getDimensionPixelSize(R.dimen.one_pixel);
		mMarginLeft = getResources().getDimensionPixelSize(R.dimen.margin_left);
		// The account is read once here and is not refreshed anywhere in this class.
		mAccount = IMProxyImpl.getAccount();
	}
	
	protected AppHandler getAppHandler(){
		return new AppHandler(this);
	}
	
	protected final String getVersion() {
		return AppContext.getInstance().getVersion();
	}
	
	protected final void disableLeftButton(){
		// findViewById runs only on first use; if the current layout lacks this id it returns null
		// and the next line throws NullPointerException.
		if(bntLeft == null) bntLeft = (Button) findViewById(R.id.head_top_bar_left);
		bntLeft.setVisibility(View.INVISIBLE);
	}
	
	protected final void enableLeftButton(){
		if(bntLeft == null) bntLeft = (Button) findViewById(R.id.head_top_bar_left);
		bntLeft.setBackgroundResource(R.drawable.bnt_back_selector);
		bntLeft.setText(null);
		// With this as the listener, a click reaches onClick, which calls onBackPressed unless a
		// subclass overrides onClick.
		bntLeft.setOnClickListener(this);
	}
	
	protected final void setRightButtonPadding(int left, int top, int right, int bottom){
		// Does nothing until one of the enable methods has looked up the right button.
		if(bntRight != null){
			bntRight.setPadding(left, top, right, bottom);
		}
	}
	
	protected final void setRightButtonMargin(int marginRight){
		if(bntRight != null){
			// The cast assumes the button sits in a RelativeLayout; the margin is given in dp and
			// converted to pixels.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bntRight.getLayoutParams();
			params.rightMargin = PixelUtil.dp2px(marginRight);
			bntRight.setLayoutParams(params);
		}
	}
	
	protected final void disableRightButton(){
		endableRightButton(View.INVISIBLE);
	}
	
	protected final void enableRightButton(){
		endableRightButton(View.VISIBLE);
	}
	
	/**
	 * Only toggles visibility; text, background and listener stay as they were.
	 */
	private final void endableRightButton(int v){
		if(bntRight == null) bntRight = (Button) findViewById(R.id.head_top_bar_right);
		bntRight.setVisibility(v);
	}
	
	protected final void enableRightButtonText(int rid){
		enableRightButtonText(getString(rid));
	}
	
	protected final void enableRightButtonText(String text){
		if(bntRight == null) bntRight = (Button) findViewById(R.id.head_top_bar_right);
		bntRight.setVisibility(View.VISIBLE);
		bntRight.setText(text);
		// Same default as the left button: a click goes back unless onClick is overridden.
		bntRight.setOnClickListener(this);
	}
	
	protected final void enableRightButtonImage(int rid){
		if(bntRight == null) bntRight = (Button) findViewById(R.id.head_top_bar_right);
		bntRight.setVisibility(View.VISIBLE);
		bntRight.setBackgroundResource(rid);
		bntRight.setOnClickListener(this);
	}
	
	/**
	 * 开启右边的搜索按钮
	 * @param rid
	 * @param listener
	 */
	protected final void enableRightSearchButton(int rid, View.OnClickListener listener){
		if(bntSearchRight == null) bntSearchRight = (Button) findViewById(R.id.head_top_bar_right_search);
		bntSearchRight.setVisibility(View.VISIBLE);
		bntSearchRight.setBackgroundResource(rid);
		bntSearchRight.setOnClickListener(listener);
	}
	
	protected final void enableRightButton(List<MoreMenuAction> menus, MoreMenuClick l){
		// A null or empty list leaves the button unchanged; otherwise the menus are copied into
		// this activity's own list, which the adapter reads.
		if(menus != null && !menus.isEmpty()){
			if(bntRight == null) bntRight = (Button) findViewById(R.id.head_top_bar_right);
			if(mTopBar == null) mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
			rightClick = l;
			rightMoreMenus.clear();
			rightMoreMenus.addAll(menus);
			bntRight.setVisibility(View.VISIBLE);
			// The first entry's name is the initial label; picking a row later replaces it.
			bntRight.setText(menus.get(0).name);
			bntRight.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_order_xiala), null);
			bntRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup and its list are built on the first click and reused afterwards.
					if(rightMorePopup == null){
						ListView list = new ListView(AppBaseActivity.this);
						list.setAdapter(new MoreMenuAdapter());
						list.setDivider(null);
						// Width is a third of the screen, e.g. 360 px on a 1080-px-wide display.
						rightMorePopup = new PopupWindow(list, mDisplayMetrics.widthPixels/3, ViewGroup.LayoutParams.WRAP_CONTENT);
						rightMorePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.menu_bg_color_nor)));
						rightMorePopup.setOutsideTouchable(true);
						rightMorePopup.setContentView(list);
					}
					if(!rightMorePopup.isShowing()){
						// showAsDropDown places the popup under the button. The extra y offset of
						// half the height difference moves it down to the bar's bottom edge when
						// the button is vertically centred, e.g. a 96 px bar and a 64 px button
						// give 16.
						rightMorePopup.showAsDropDown(v, 0, (mTopBar.getHeight() - v.getHeight()) >> 1);
					} else {
						// A click while the menu is open closes it, so the button toggles.
						hideRightMoreMenu();
					}
				}
			});
		}
	}
	
	protected final void setTitleText(int rid){
		setTitleText(getString(rid));
	}
	
	protected final void setTitleText(String text){
		if(mTitle == null) mTitle = (TextView) findViewById(R.id.head_top_bar_title);
		// The colour is reset to black on every call, so setTitleTextColor must come after
		// setTitleText.
		mTitle.setTextColor(Color.BLACK);
		mTitle.setText(text);
	}
	
	protected final void setTitleTextColor(int color){
		// Does nothing until setTitleText has looked up the title view.
		if(mTitle != null){
			mTitle.setTextColor(color);
		}
	}
	
	protected void hideRightMoreMenu(){
		if(rightMorePopup != null) rightMorePopup.dismiss();
	}
	
    public static interface MoreMenuClick{
    	
    	public void menuClick(int mid);
    }
	
    public static class MoreMenuAction{
    	public int mid;
    	public String name;
    	public int icon;
    	/**
    	 * icon is stored, but the adapter below shows only name.
    	 */
    	public MoreMenuAction(int mid, String label, int iconId){
    		this.mid = mid;
    		name = label;
    		icon = iconId;
    	}
    }

    private final class MoreMenuAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return rightMoreMenus.size();
		}

		@Override
		public MoreMenuAction getItem(int position) {
			return rightMoreMenus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup root) {
			if(v == null) v = getLayoutInflater().inflate(R.layout.order_menu_item, null);
			final MoreMenuAction item = getItem(pos);
			TextView content = (TextView) v.findViewById(R.id.menu_content);
			content.setText(item.name);
			// The listener is set on every bind so that a recycled row reports its current item.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closes the popup, shows the chosen name on the button, then reports the mid.
					hideRightMoreMenu();
					bntRight.setText(item.name);
					if(rightClick != null) rightClick.menuClick(item.mid);
				}
			});
			return v;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the screen only when no share view or system menu was open to close.
		if(!disposeCommonView()) super.onBackPressed();
	}
	
	protected boolean disposeCommonView(){
		// The share view takes priority; at most one window closes per call, and true means Back
		// was consumed.
		if(mSharView != null && mSharView.isShowing()){
			mSharView.dismiss();
		} else if (mSystemMenu != null && mSystemMenu.isShowing()){
			mSystemMenu.dismiss();
		} else return false;
		return true;
	}
	
	public final void showSharView(Object bigImage, String linkUrl, String link_icon_url, WindowShareView.OnShareCallback callback, AppShareUtil.ShareType type){
		// Created once and reused; each call replaces its content through setShare.
		if(mSharView == null){
			mSharView = new WindowShareView(this);
		}
		mSharView.setShare(bigImage, linkUrl, link_icon_url, callback, type);
		// Shown only if hidden, so a call while it is visible just updates the content.
		if(!mSharView.isShowing()){
			mSharView.setAnimationStyle(-1);
			mSharView.show();
		}
	}
	
	protected final void resetSystemMenu(){
		// showSystemMenu builds the menu only when this is null, so new actions take effect only
		// after this reset.
		mSystemMenu = null;
	}
	
	protected final void showSystemMenu(String[] actions){
		if(mSystemMenu == null){
			mSystemMenu = new WindowSystemMenu(this, actions);
		}
		// Repeated calls toggle the menu open and closed.
		if (!mSystemMenu.isShowing()) {
			mSystemMenu.show();
		} else{
			mSystemMenu.dismiss();
		}
	}
	
	public <T> void addActionMenu(View view, List<T> entities){
		
	}
	
	protected final int findInteger(String name){
		Bundle b = getIntent().getExtras();
		// The -1 default marks only a missing extras bundle; when extras exist but lack the key,
		// Bundle.getInt returns 0.
		return b != null ? b.getInt(name) : -1;
	}
	
	protected final long findLong(String name){
		Bundle b = getIntent().getExtras();
		// The same rule applies: -1L only when there are no extras, and 0L for a missing key.
		return b != null ? b.getLong(name) : -1L;
	}
	
	protected final boolean findBoolean(String name){
		Bundle b = getIntent().getExtras();
		return b != null ? b.getBoolean(name) : false;
	}
	
	protected final String findString(String name){
		Bundle b = getIntent().getExtras();
		return b != null ? b.getString(name) : null;
	}
	
	@SuppressWarnings("unchecked")
	protected final <T> T findObject(String name){
		Bundle b = getIntent().getExtras();
		// Unchecked cast; a wrong T shows up as a ClassCastException where the caller uses the
		// result.
		return b != null ? (T) b.getSerializable(name) : null;
	}
	
	protected final ArrayList<String> findArrayList(String name){
		Bundle b = getIntent().getExtras();
		return b != null ? b.getStringArrayList(name) : null;
	}
	
	public final void startActivityWithAnim(Intent intent){
		AppActivityManager.startActivityWithAnim(this, intent);
	}
	
	public final void startActivityWithAnim(Intent intent, int requestCode){
		AppActivityManager.startActivityWithAnim(this, intent, requestCode);
	}
	
	public final void finishWithAnim(){
		AppActivityManager.finishWithAnim(this);
	}
	
	public final void finishWithAnim(int resultCode){
		AppActivityManager.finishWithAnim(this, resultCode);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the shared image downloader that onPause paused, and keeps the push result for
		// this start in mXGPushResult.
		ImageDownloader.getImageDownloader().onResume();
		mXGPushResult = XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageDownloader.getImageDownloader().onPause();
		// Hides the soft keyboard for whichever view has focus as the screen leaves the
		// foreground.
		VelremexUtils.hideVirtualKeyPad(this, getCurrentFocus());
		XGPushManager.onActivityStoped(this);
	}

	public void showShortToast(String tips) {
		if (tips != null) {
			Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
		}
	}

	public void showLongToast(String tips) {
		if (tips != null) {
			Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Open popups are dismissed before super.onDestroy so that no window stays attached to a
		// destroyed activity.
		hideRightMoreMenu();
		if(mSharView != null && mSharView.isShowing()) mSharView.dismiss();
		if(mSystemMenu != null && mSystemMenu.isShowing()) mSystemMenu.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Default for every view wired to this; subclasses override it to handle their own clicks.
		onBackPressed();
	}
}
