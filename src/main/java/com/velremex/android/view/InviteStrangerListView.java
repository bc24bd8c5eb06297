/*
 * Searches for users by the current key through FriendlyComponent and shows the results page by
 * page in a pull-to-refresh list backed by InviteStrangerUserAdapter. Search requests pass
 * mHandler, and the handler built in getMessageHandler reacts to the success and failure messages.
 * On success it records the reported page index and count, drops users whose numberid matches a
 * friend stored in FriendlyDao, and hands the rest to the adapter. The caller sets the key through
 * search and reads the chosen ids through getSelectUser.
 */
package com.velremex.android.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velremex.android.AppHandler;
import com.velremex.bean.Friendly;
import com.velremex.bean.PageInfo;
import com.velremex.component.FriendlyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.FriendlyDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 陌生人邀请控件
 * 
 */
public final class InviteStrangerListView extends PullRefreshListView implements AdapterView.OnItemClickListener {
  private InviteStrangerUserAdapter mAdapter;
  private FriendlyComponent mComponent;
  private String mKey;
  /**
   * Both start at 1, so hasNextPage returns false until a success message reports more than one
   * page.
   */
  private int mPageIndex = 1, mPageCount = 1;
  /**
   * Set when a further page is requested and reset only by the refresh listener; while true, the
   * result toast is not shown.
   */
  private boolean loadNextPage = false;

  public InviteStrangerListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	mComponent = FriendlyComponent.defaultComponent();
	mAdapter = new InviteStrangerUserAdapter(context);
	setHeaderContentView(false);
	setAdapter(mAdapter);
	setCacheColor(this);
	setonRefreshListener(new OnRefreshListener() {
	  public void onRefresh() {
		// Pull-to-refresh returns the paging state to the first page and hides the footer before
		// reloading.
		mPageCount = 1;
		mPageIndex = 1;
		loadNextPage = false;
		addNextPageView(false);
		mHandler.showProgressDialog(true);
		setIdleState();
		onReload();
	  }
	});
	addNextPageView(false);
	this.setOnItemClickListener(mAdapter);
  }

  public InviteStrangerListView(Context context) {
	this(context, null);
  }

  /**
   * The key is kept because onReload and onLoadNextPage both send it again; each new search starts
   * from page 1.
   */
  public void search(String key) {
	mKey = key;
	onReload();
  }

  public ArrayList<Integer> getSelectUser() {
	return mAdapter.getSelectUser();
  }

  @Override
  public void onResume() {
	if (mAdapter.isEmpty()) {
	  onReload();
	} else {
	  mAdapter.notifyDataSetChanged();
	}
  }

  @Override
  public void onReload() {
	// The adapter's clear also drops its selection flags, so a reload loses any users picked so
	// far.
	mAdapter.clear();
	mComponent.searchFriendlys(mKey, 1, mHandler);
  }

  @Override
  protected boolean hasNextPage() {
	// For example, index 2 of 3 pages gives true, and index 3 of 3 gives false.
	return mPageIndex < mPageCount;
  }

  @Override
  protected void onLoadNextPage() {
	loadNextPage = true;
	// Asks for the page after the last reported one; mPageIndex only changes when the success
	// message arrives.
	mComponent.searchFriendlys(mKey, mPageIndex + 1, mHandler);
  }

  @Override
  public void onDestory() {
	mAdapter.onDestory();
  }

  @SuppressWarnings("unchecked")
  @Override
  protected AppHandler getMessageHandler() {
	return new AppHandler(getContext()) {
	  @Override
	  public void disposeMessage(Message msg) {
		switch (msg.what) {
		// search succeeded
		case IMessageDefine.MSG_SEARCH_FRIENDLY_SUCCEED:
		  PageInfo<Friendly> pageInfo = (PageInfo<Friendly>) msg.obj;
		  mPageIndex = pageInfo.getPageIndex();
		  mPageCount = pageInfo.getPageCount();
		  // The progress dialog is dismissed only when the reported page index is at least 1.
		  if (mPageIndex >= 1) {
			mHandler.showProgressDialog(false);
		  }
		  // The next-page footer stays visible only while pages remain after the current one.
		  addNextPageView(mPageCount <= mPageIndex ? false : true);
		  // feature - 过滤，去除已经是好友的用户
		  FriendlyDao friendDao = FriendlyDao.defaultDao();
		  List<Friendly> fList = friendDao.queryFriendly();
		  if (fList == null) {
			fList = new ArrayList<Friendly>();
		  }
		  // Matches are removed from a copy, so the loop can keep walking the original page list.
		  List<Friendly> rList = new ArrayList<Friendly>();
		  rList.addAll(pageInfo.getDatas());
		  int removeCount = 0;
		  for (Friendly newF : pageInfo.getDatas()) {
			for (Friendly friend : fList) {
			  if (newF.getNumberid() == friend.getNumberid()) {
				rList.remove(newF);
				removeCount++;
				break;
			  }
			}
		  }
		  // Subtracts only the friends removed from this page; for example, a total of 25 with 2
		  // friends on the page reports 23.
		  int resultCount = pageInfo.getTotal() - removeCount;
		  mAdapter.loadPageData(rList, pageInfo.getPageIndex(), pageInfo.getPageCount());
		  resetAll();
		  if (!loadNextPage) {
			// Emptiness is checked on the unfiltered page, so a page made up only of friends still
			// shows the count toast.
			if (pageInfo.getDatas() == null || pageInfo.getDatas().isEmpty()) {
			  Toast.makeText(mContext, "没有搜索到用户", Toast.LENGTH_SHORT).show();
			} else {
			  Toast.makeText(mContext, "搜索到" + resultCount + "个用户", Toast.LENGTH_SHORT).show();
			}
		  }
		  break;
		// search failed
		case IMessageDefine.MSG_SEARCH_FRIENDLY_FAILED:
		  // A failed search only resets the refresh state and leaves the current rows in place.
		  resetAll();
		  break;
		default:
		  break;
		}
	  }
	};
  }

  /**
   * Does nothing; the constructor registers the adapter as the item click listener instead.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

}
