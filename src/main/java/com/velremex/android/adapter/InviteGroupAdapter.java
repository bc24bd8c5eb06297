/*
 * Shows a checkable list of groups to invite and fills in each group's profile as replies arrive.
 * loadGroupList adds groups unchecked, then asks the IM service for each group's profile, with
 * mHandler as the reply target. A successful reply is stored in groupsMap under the group name,
 * and a message to dataHandler redraws the list, so getView can show the natural name and icon.
 * Clicks toggle the checks, and getSelectGroupList returns the checked group names.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public final class InviteGroupAdapter extends VelremexAdapter implements AdapterView.OnItemClickListener {

	/**
	 * mList and isSelected run in parallel: loadGroupList adds one entry to each per group, so
	 * position i refers to the same group in both.
	 */
	private final List<VelremexGroup> mList = new ArrayList<VelremexGroup>();
	private final Map<String, VelremexGroup> groupsMap = new HashMap<String, VelremexGroup>();
	private ArrayList<Boolean> isSelected = new ArrayList<Boolean>();
	 
	
	public InviteGroupAdapter(Context activity) {
		super(activity);
		mList.clear();
		groupsMap.clear();
		isSelected.clear();
		// This handler binds to the looper of the thread that builds the adapter, so redraws
		// happen there.
		dataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
			}
		};
	}

	public void loadGroupList(List<VelremexGroup> list) {
		// Null or empty input leaves the list and the queries as they were.
		if ((list == null) || (list.isEmpty())) {
			return;
		}
		
		for (VelremexGroup group : list) {
			mList.add(group);
			isSelected.add(false);
		}
		notifyDataSetChanged();
		queryFriendlyDetail();
	}
	
	private void queryFriendlyDetail() {
		final IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();		
		if (im != null) {
			// Walks the whole of mList, so calling loadGroupList again asks for the earlier
			// groups' profiles again; a reply simply overwrites the map entry for its name.
			for (VelremexGroup group : mList) {
				im.getGroupOperations().queryGroupProfile(group.getName(),  mHandler);
			}
		}			
	}
	
	private VelremexHandler mHandler = new VelremexHandler(mContext) {
		@Override
		public void doMessage(Message msg) {

			// Only IM_MSG_GROUP_PROFILE_SUCCEED is handled; any other message is ignored and the
			// row keeps its bare name.
			switch (msg.what) {
			// group profile query result
			case IMDefine.IM_MSG_GROUP_PROFILE_SUCCEED:
				VelremexGroup detail = (VelremexGroup)msg.obj;
				if (detail != null) {
					// Keyed by detail.getName(), which has to match item.getName() in getView for
					// the profile to appear on its row.
					groupsMap.put(detail.getName(), detail);
					dataHandler.sendEmptyMessage(0);					
				}
				break;		
			}

		}
	};
	
	private Handler dataHandler;
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public VelremexGroup getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VelremexGroup item = getItem(position);

		final InviteTeamerHolder holder;
		if (convertView == null) {
			holder = new InviteTeamerHolder();
			convertView = mInflater.inflate(R.layout.commom_listview_item02, null);
			holder.gravatar = (RecyclingImageView) convertView.findViewById(R.id.commom_listview_item02_gravatar);
			holder.name = (TextView) convertView.findViewById(R.id.commom_listview_item02_name);
			holder.img = (ImageView) convertView.findViewById(R.id.commom_listview_item02_img);
			convertView.setTag(holder);
		} else {
			holder = (InviteTeamerHolder) convertView.getTag();
		}
		
		String groupId = item.getName();
		
		// Before a profile arrives the row shows "(name)" and no icon download is started.
		VelremexGroup detail = groupsMap.get(groupId);
		if (detail != null) {
			holder.name.setText(detail.getNaturalname() + "(" + groupId + ")");
			
			String key = detail.getIcon();
			final String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, holder.gravatar, R.drawable.gravatar, url, callback, true);				
		} else {
			holder.name.setText("(" + groupId + ")");
		}
				
		if (isSelected.get(position) == true) {
			holder.img.setImageResource(R.drawable.check_select);
		} else {
			holder.img.setImageResource(R.drawable.check_normal);
		}

		return convertView;
	}

	class InviteTeamerHolder {
		RecyclingImageView gravatar;
		TextView name;
		ImageView img;
	}
	

	public ArrayList<String> getSelectGroupList(){
		ArrayList<String> list = new ArrayList<String>();
		// Names come back in list order; with flags [true, false, true] you get the names of
		// groups 0 and 2.
		for (int i = 0; i < isSelected.size(); i ++) {
			if (isSelected.get(i) == true) {
				list.add(mList.get(i).getName());
			}
		}
		return list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes isSelected directly; each click flips that flag and redraws.
		if (isSelected.get(position) == true) { // 已经被选中
			isSelected.set(position, false);			
		}else{
			isSelected.set(position, true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Downloaded icons go through ImageManager.createBitmap before display; downloadFinish is
	 * empty.
	 */
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		@Override
		public void downloadFinish(ImageItem imageItem, Bitmap bitmap) {
		}

		@Override
		public Bitmap handleBitmap(ImageItem imageItem, Bitmap bitmap, boolean isCache) {
			return ImageManager.createBitmap(bitmap);
		}
	};
}
