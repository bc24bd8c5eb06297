/*
 * Shows a checkable list of friends to invite and fills in each friend's profile in the
 * background. loadFriendlyList adds friends unchecked, then queryFriendlyDetail looks up each user
 * record on a sync task and stores it in friendsDetail by username. Every stored record sends a
 * message to mDataHandler, which redraws the list so rows show nickname and avatar. Clicks toggle
 * the checks, and getSelectFriendly returns the checked usernames.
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

import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public final class InviteFriendlyAdapter extends VelremexAdapter implements AdapterView.OnItemClickListener {

	/**
	 * mList and isSelected run in parallel: index i of one matches index i of the other, because
	 * loadFriendlyList always adds to both together.
	 */
	private final ArrayList<Friendly> mList = new ArrayList<Friendly>();
	private final ArrayList<Boolean> isSelected = new ArrayList<Boolean>();
	/**
	 * Synchronized because the background task writes to it while getView reads it.
	 */
	private Map<String, VelremexUser> friendsDetail = Collections.synchronizedMap(new HashMap<String, VelremexUser>());
	public InviteFriendlyAdapter(Context activity) {
		super(activity);
		mList.clear();
		isSelected.clear();
		friendsDetail.clear();
		// A Handler made without a looper binds to the looper of the thread that builds it, so
		// notifyDataSetChanged runs there even when the messages come from the background task.
		mDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
			}
		};
	}

	public void loadFriendlyList(List<Friendly> list) {
		// Null or empty input does nothing: no redraw and no detail query.
		if ((list == null) || (list.isEmpty())) return;
		
		for (Friendly friendly : list) {
			mList.add(friendly);
			isSelected.add(false);
		}
		notifyDataSetChanged();
		// Queries every friend in mList, including friends added by earlier calls, not only this
		// batch.
		queryFriendlyDetail();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Friendly getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friendly item = getItem(position);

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
		
		String friendId = item.getUsername();		
		
		// Until the background query stores a record for this username, the row shows only
		// "(username)" and no avatar download starts.
		VelremexUser vcard = friendsDetail.get(friendId);
		if (vcard != null) {
			holder.name.setText(vcard.getNickname() + "(" + vcard.getUsername() + ")");
			
			final String key = vcard.getIcon();
			final String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, holder.gravatar, R.drawable.gravatar, url, callback, true);			
		} else {
			holder.name.setText("(" + friendId + ")");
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
	
	public ArrayList<String> getSelectFriendly(){
		ArrayList<String> list = new ArrayList<String>();
		// Returns usernames in list order; flags [false, true, true] give the usernames of items 1
		// and 2.
		for (int i = 0; i < isSelected.size(); i ++) {
			if (isSelected.get(i) == true) {
				list.add(mList.get(i).getUsername());
			}
		}
		return list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes isSelected directly; each click flips the flag and redraws.
		if (isSelected.get(position) == true) { // 已经被选中
			isSelected.set(position, false);			
		}else{
			isSelected.set(position, true);
		}
		notifyDataSetChanged();
	}

	
	/**
	 * handleBitmap runs each downloaded bitmap through ImageManager.createBitmap before it is
	 * shown; downloadFinish does nothing.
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
	
	private Handler mDataHandler;
	
	private void queryFriendlyDetail() {
		final IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();		
		if (im != null) {
			// Copies mList so the background loop walks a snapshot while the UI thread may add to
			// mList.
			final ArrayList<Friendly> friends = new ArrayList<Friendly>(mList);
			SyncTaskExecutor.executeTask(new NormalSyncTask() {
				@Override
				public void process() {	
					for (Friendly friendly : friends) {
						String uname = friendly.getUsername();
						VelremexUser vcard = im.getFriendlyOperations().getFriendly(uname );
						// A lookup that returns null is skipped, so that row keeps only the
						// username; each record found sends its own redraw message.
						if (vcard != null) {	
							friendsDetail.put(uname, vcard);
							// 通知刷新
							mDataHandler.sendEmptyMessage(0);
						}
					}
				}
			});
		}	
	}	
	
}
