/*
 * Shows a group's chat messages, read page by page from the local message store. loadGroupInfo
 * sets the group name that every query needs. onReload loads page 0, marks the chat as read and
 * scrolls to the end. Each pull-to-refresh fetches another page. notifyChange is the only place
 * where mPageInfo takes new page numbers, and only when a page brings messages. insertNewMessage
 * parses on a new thread and changes the adapter on the handler.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velremex.android.adapter.ChatGroupAdapter;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.MessagePageList;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPMultiMessage;
import com.velremex.android.api.xmpp.util.MessageParser;

import java.util.List;

public final class GroupChatListView extends VelremexRefreshListView {

	private ChatGroupAdapter mAdapter;
	private String mGroupname;
	private MessagePageList mPageInfo;
	
	public GroupChatListView(Context context) {
		this(context,null);
	}

	public GroupChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ChatGroupAdapter(context);
		mPageInfo = new MessagePageList();
		// Starts at page 0, so the first pull asks for page 1 unless a load has set other numbers.
		mPageInfo.setCurrentPage(0);
		setAdapter(mAdapter);
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				IMMessageDao imMessageDao = IMMessageDao.defaultMessageDao();
				// A count that is a multiple of ten, such as 20, asks for page curPage+1, but only
				// while that is below totalPage. A count such as 23 instead passes 23 and 10 to
				// the three-argument query. A count of 0 takes the page path.
				int count = mAdapter.getCount();
				if(count%10==0){
					int curPage = mPageInfo.getCurrentPage();
					int totalPage = mPageInfo.getTotalPage();
					if((curPage+1<totalPage)){
						// The field mPageInfo changes only inside
						// notifyChange.
						MessagePageList page = imMessageDao.getMsgsWithGroup(mGroupname, curPage+1);
						notifyChange(page);
					}else{
						// When there are no more pages, the refresh indicator just stops.
						setAllState();
					}
				}else{
					MessagePageList page = imMessageDao.getMsgsWithGroup(mGroupname, count, 10);
					notifyChange(page);
				}
			}
		});
	}

	
	private void setAllState(){
		onRefreshComplete();
	}
	
	public void loadGroupInfo(VelremexGroup group,int editMode){
		mGroupname = group.getName();
		mAdapter.loadGroupInfo(group,editMode);
	}
	
	
	public synchronized void insertNewMessage(final XMPPMessage message){
		if(message!=null){
			// Parsing runs on a new thread and the adapter is changed on the handler. A message
			// whose multi-message is parsed already is inserted as it is.
			SyncTaskExecutor.executeTaskInNewThread(new NormalSyncTask(mHandler) {
				@Override
				public void process() {
					XMPPMultiMessage mm = message.getMultiMessage();
					if(mm==null){
						String xml = message.getBody();
						message.setMultiMessage(MessageParser.parseMultiMessage(xml));
					}
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mAdapter.insertNewGroupMessage(message);
							// Selecting the index equal to the count scrolls to the end of the
							// list.
							setSelection(mAdapter.getCount());
						}
					});
				}
			});
		}
	}
	
	
	
	@Override
	public void onResume() {
		// Only an empty adapter triggers a reload, so returning to the screen keeps the messages
		// already loaded.
		int count = mAdapter.getCount();
		if(count==0){
			onReload();
		}
	}

	@Override
	public void onReload() {
		IMMessageDao imMessageDao = IMMessageDao.defaultMessageDao();
		// Does nothing until loadGroupInfo has set a group name, and then the adapter is left as
		// it was.
		if(imMessageDao!=null&&!StringUtils.isEmpty(mGroupname)){
			mAdapter.clear();
			MessagePageList page = imMessageDao.getMsgsWithGroup(mGroupname,0);
			notifyChange(page);
			imMessageDao.upateChatToRead(mGroupname);
			setSelection(mAdapter.getCount());
		}
	}

	
	public void sendImageMessageFinish(XMPPMessage bean){
		mAdapter.sendImageMessageFinish(bean);
		
	
	}
	
	public void removeMessage(XMPPMessage  bean){
		mAdapter.removeMessage(bean);
	}
	
	
	private void notifyChange(MessagePageList page){
	    List<XMPPMessage> tempList = page!=null?page.getDatas():null;
		// A null or empty page leaves the page numbers and the adapter unchanged but still ends
		// the refresh.
		if(tempList!=null&&!tempList.isEmpty()){
			mPageInfo.setCurrentPage(page.getCurrentPage());
			mPageInfo.setTotalPage(page.getTotalPage());
			mAdapter.loadMessageList(tempList);
		}
		setAllState();
	}
	

	@Override
	public void onDestory() {
		mAdapter.clear();
	}
	
	
	@Override
	protected void onLoadNextPage() {
	}

}
