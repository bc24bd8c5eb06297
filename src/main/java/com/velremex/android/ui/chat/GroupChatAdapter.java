/*
 * Binds a group chat's messages to list rows: outgoing messages on the right, incoming on the
 * left, each as text, image or voice. Messages are merged, kept sorted by id, and given time
 * labels in a parallel list that sort() rebuilds and getView reads by position. Sender profiles
 * come from an in-memory cache, then the local user table, then an asynchronous detail query whose
 * reply the handler stores. Every bound row is remembered so the player callback, which reports
 * only a file, can find the row to animate. One static player is shared by every adapter instance.
 */
package com.velremex.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPMimeType;
import com.velremex.android.im.XMPPSendStatus;
import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.android.view.VelremexAdapter;
import com.velremex.bean.Friendly;
import com.velremex.bean.VelremexUser;
import com.velremex.component.UserComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.UserDao;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.VelremexPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public final class GroupChatAdapter extends VelremexAdapter {
	/**
	 * Kept in ascending message-id order by sort(); every insert path calls sort() afterwards.
	 */
	private List<XMPPMessage> mList = new ArrayList<XMPPMessage>();
	/**
	 * Parallel to mList by index: a time label or "" for each message, rebuilt whole on every
	 * sort().
	 */
	private final List<String> mDateList = new ArrayList<String>();

	/**
	 * Each distinct row view handed out by getView, scanned by findVoiceView to map a playing file
	 * back to its row.
	 */
	private List<View> mItemViews = new ArrayList<View>();
	/**
	 * Sender profiles keyed by numeric id, filled by findFriendly and overwritten when the handler
	 * receives a user detail.
	 */
	private Map<Integer, Friendly> friendlys = new HashMap<Integer, Friendly>();

	private AppHandler mHandler;

	/**
	 * 3 minutes as 180000; a time label is shown only when a message is further than this from the
	 * last labelled one.
	 */
	private final long TIME_INTERVAL = 60 * 1000 * 3;

	public GroupChatAdapter(Context context) {
		super(context);
		// The signed-in account as an int; getView compares each sender against it to choose the
		// right-hand side.
		loginAccount = NumberUtils.toInt(IMProxyImpl.getLoginAccount());

		mItemViews.clear();
		friendlys.clear();
		
		VelremexUser user  = UserDao.defaultDao().queryUser(loginAccount);
		if(user != null){
			loginIcon = user.getIcon();
		}

		iconWidth = ImageUtils.getChatImageWidth();
		// Square option of iconWidth per side, used for chat image downloads in addImageClick.
		op = new ImageOption();
		op.setWidth(iconWidth);
		op.setHeight(iconWidth);

		mHandler = new AppHandler(context) {

			@Override
			public void disposeMessage(Message msg) {
				// Replaces any placeholder entry from findFriendly with the loaded profile; no
				// refresh is issued, so the new name and icon show when the row is next bound.
				switch (msg.what) {
				// user detail loaded
				case IMessageDefine.MSG_QUERY_USER_DETAIL_SUCCEED: {
					VelremexUser user = (VelremexUser) msg.obj;
					Friendly fr = new Friendly();
					fr.setNumberid(user.getNumberid());
					fr.setUsername(user.getUsername());
					fr.setNickname(user.getNickname());
					fr.setIcon(user.getIcon());
					friendlys.put(user.getNumberid(), fr);
				}
					break;

				default:
					break;
				}
			}

		};
		mHandler.showProgressDialog(false);

	}

	/**
	 * Merges a page into mList, skipping messages already present by equals, then re-sorts; a null
	 * or empty list changes nothing and triggers no refresh.
	 */
	public void loadDatas(List<XMPPMessage> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (XMPPMessage item : list) {
			if (!mList.contains(item)) {
				mList.add(item);
			}
		}
		sort();
	}

	protected void insertXMPPMessage(XMPPMessage item) {
		mList.add(item);
		sort();
	}

	private void sort() {
		// Subtraction of ids gives ascending id order, so an older page loaded later still ends up
		// above newer messages.
		Collections.sort(mList, new Comparator<XMPPMessage>() {
			@Override
			public int compare(XMPPMessage lhs, XMPPMessage rhs) {
				return lhs.getId() - rhs.getId();
			}
		});

		mDateList.clear();
		Date currentDate = DateUtils.getCurrtentTimes();
		// lastDate advances only when a label is emitted, so gaps are measured from the last
		// labelled message, not the previous one; for sends at 10:00, 10:02 and 10:04, with the
		// gap measured in the interval's units, 10:02 is 2 minutes from 10:00 and gets "", while
		// 10:04 is 4 minutes from 10:00 and gets a label.
		Date lastDate = null;
		for (XMPPMessage xm : mList) {
			// The first message always gets a label.
			if (lastDate == null) {
				lastDate = xm.getSendTime();
				Date sendDate = xm.getSendTime();

				long days = DateUtils.getDaysBetween(currentDate, lastDate);

				String shortTime = DateUtils.getShortTime(sendDate);

				// A message from an earlier day is prefixed with its "MM-dd" date; a same-day one
				// shows the short time alone.
				if (days > 0) {
					shortTime = DateUtils.toDateString(sendDate, "MM-dd") + " "
							+ DateUtils.getShortTime(sendDate);
				} else {
					shortTime = DateUtils.getShortTime(sendDate);
				}

				mDateList.add(shortTime);

			} else {

				if (DateUtils.compare(xm.getSendTime(), lastDate) > TIME_INTERVAL) {
					lastDate = xm.getSendTime();

					Date sendDate = xm.getSendTime();

					long days = DateUtils.getDaysBetween(currentDate, lastDate);

					String shortTime = DateUtils.getShortTime(sendDate);

					if (days > 0) {
						shortTime = DateUtils.toDateString(sendDate, "MM-dd")
								+ " " + DateUtils.getShortTime(sendDate);
					} else {
						shortTime = DateUtils.getShortTime(sendDate);
					}

					mDateList.add(shortTime);
				} else {
					// An empty entry keeps mDateList aligned with mList by index.
					mDateList.add("");
				}

			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Falls back to "" when mDateList is shorter than mList, for example after clear() empties
	 * only mList.
	 */
	private String getMessageShowTime(int position) {
		if (position < mDateList.size()) {
			return mDateList.get(position);
		} else {
			return "";
		}
	}

	/**
	 * Ids of 0 or less yield null; otherwise a Friendly is always returned, from the cache, the
	 * user table, or as a placeholder.
	 */
	private Friendly findFriendly(int fid) {
		if (fid <= 0) {
			return null;
		}

		Friendly f = friendlys.get(fid);
		if (f == null) {

			VelremexUser user = UserDao.defaultDao().queryUser(fid);

			// Unknown user: the placeholder shows the id as nickname, and caching it stops every
			// rebind from sending another detail query before the handler's reply arrives.
			if (user == null) {
				f = new Friendly();
				f.setNumberid(fid);
				f.setNickname(String.valueOf(fid));

				UserComponent.defaultComponent().queryUserDetail(fid, mHandler);
			} else {
				f = new Friendly();
				f.setNumberid(user.getNumberid());
				f.setUsername(user.getUsername());
				f.setNickname(user.getNickname());
				f.setIcon(user.getIcon());
			}

			friendlys.put(fid, f);
		}
		return f;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public XMPPMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String loginIcon;
	private int loginAccount;
	private int iconWidth = 128;
	private ImageOption op;

	private static VelremexPlayer mPlayer;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final XMPPMessage item = getItem(position);

		HolderView holder = null;
		// A recycled row is expected to carry its HolderView as tag from the injection step.
		if (convertView == null) {
			holder = new HolderView();
			convertView = InjectCore.injectOriginalObject(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Recorded so findVoiceView can tell which message this recycled row currently shows.
		holder.item = item;
		holder.leftPop.setBackgroundResource(R.drawable.chat_leftpop);
		holder.rightPop.setBackgroundResource(R.drawable.chat_rightpop);
		holder.msgTimeDivide.setText(getMessageShowTime(position));
		XMPPMimeType mime = XMPPMimeType.parserType(item.getMimeType());

		XMPPSendStatus ss = XMPPSendStatus.parserType(item.getSendStatus());

		if (item.getSender() == loginAccount) {

			// Rows are recycled, so listeners and visibilities left by a previous message are
			// reset before the type-specific parts are shown.
			holder.leftPop.setOnClickListener(null);
			holder.rightPop.setOnClickListener(null);

			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightVoiceLayout.setVisibility(View.GONE);
			holder.rightImage.setVisibility(View.GONE);
			holder.rightTxt.setVisibility(View.GONE);
			if (mime == XMPPMimeType.TEXT) {
				holder.rightTxt.setVisibility(View.VISIBLE);
				holder.rightTxt.setText(ExpressionParser.parse(
						item.getContent(), mContext, false));
			} else if (mime == XMPPMimeType.IMAGE) {
				addImageClick(holder.rightImage, item.getContent());
			} else if (mime == XMPPMimeType.VOICE) {
				holder.rightVoiceIcon
						.setBackgroundResource(R.drawable.ic_chat_voice_icon_wo);
				holder.rightVoiceLayout.setVisibility(View.VISIBLE);
				int dur = item.getDuration();
				// Rounds the duration up to whole units of 1000: 2500 shows 3, 3000 shows 3, 0
				// shows 0.
				holder.rightVoice.setText(String.valueOf(dur % 1000 == 0 ? dur
						/ 1000 : dur / 1000 + 1));
				addVoiceClick(holder.rightPop, item, false);
			}

			if (loginIcon != null) {
				mDownloader.downloadBitmap(
						loginIcon,
						holder.rightIcon,
						R.drawable.ic_friend_2,
						ImageUtils.getBigIconOption());
			} else {
				holder.rightIcon.setImageResource(R.drawable.ic_friend_2);
			}

			// DOING shows the progress bar, ERROR hides it and shows the error text, and any other
			// status hides both.
			holder.rightSendTxt.setVisibility(View.INVISIBLE);
			if (ss == XMPPSendStatus.DOING) {
				holder.rightSend.setVisibility(View.VISIBLE);
			} else if (ss == XMPPSendStatus.ERROR) {
				holder.rightSend.setVisibility(View.INVISIBLE);
				holder.rightSendTxt.setVisibility(View.VISIBLE);
				holder.rightSendTxt.setText("发送失败");
			} else {
				holder.rightSend.setVisibility(View.INVISIBLE);
			}

		} else {

			holder.leftPop.setOnClickListener(null);
			holder.rightPop.setOnClickListener(null);

			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);

			holder.leftVoiceLayout.setVisibility(View.GONE);
			holder.leftVoiceStatus.setVisibility(View.INVISIBLE);
			holder.leftVoiceDownload.setVisibility(View.GONE);

			holder.leftImage.setVisibility(View.GONE);
			holder.leftTxt.setVisibility(View.GONE);
			holder.leftImage.setOnClickListener(null);

			holder.leftIcon.setOnClickListener(null);

			int fid = item.getSender();
			// Null only for a sender id of 0 or less, in which case the default avatar and the
			// numeric sender are shown and the avatar click does nothing.
			Friendly friendly = findFriendly(fid);
			if (friendly != null) {
				mDownloader.downloadBitmap(
						friendly.getIcon(),
						holder.leftIcon,
						R.drawable.ic_friend_2,
						ImageUtils.getBigIconOption());
			} else {
				holder.leftIcon.setImageResource(R.drawable.ic_friend_2);
			}
			addFriendlyClick(holder.leftIcon, friendly);
			
			holder.leftNickname.setVisibility(View.VISIBLE);
			if(friendly != null && friendly.getNickname() != null){
				holder.leftNickname.setText(friendly.getNickname());
			}else{
				holder.leftNickname.setText(String.valueOf(item.getSender()));
			}

			if (mime == XMPPMimeType.TEXT) {
				holder.leftTxt.setVisibility(View.VISIBLE);
				holder.leftTxt.setText(ExpressionParser.parse(
						item.getContent(), mContext, false));
			} else if (mime == XMPPMimeType.IMAGE) {
				addImageClick(holder.leftImage, item.getContent());
			} else if (mime == XMPPMimeType.VOICE) {
				holder.leftVoiceLayout.setVisibility(View.VISIBLE);
				holder.leftVoiceIcon
						.setBackgroundResource(R.drawable.ic_chat_voice_icon_ta);

				// A mark status of 1, set when a received voice is first played, hides the status
				// view; any other value shows it.
				if (item.getMarkStatus() == 1) {
					holder.leftVoiceStatus.setVisibility(View.INVISIBLE);
				} else {
					holder.leftVoiceStatus.setVisibility(View.VISIBLE);
				}

				int dur = item.getDuration();
				holder.leftVoice.setText(String.valueOf(dur % 1000 == 0 ? dur
						/ 1000 : dur / 1000 + 1));
				addVoiceClick(holder.leftPop, item, true);
			}

		}

		// contains() keeps each recycled view listed once.
		if (!mItemViews.contains(convertView)) {
			mItemViews.add(convertView);
		}

		return convertView;
	}

	private void addImageClick(RecyclingImageView view, String key) {
		view.setVisibility(View.VISIBLE);
		// A numeric key is turned into a sized URL of iconWidth per side; any other key is used as
		// the URL itself.
		if (NumberUtils.isNumber(key)) {

			String url = ImageUtils.getURLBySizeIconKey(
					NumberUtils.toInt(key),
					iconWidth,
					iconWidth);
			mDownloader.downloadBitmap(url, view, R.drawable.ic_def_image_bg, op);

		} else {
			mDownloader.downloadBitmap(key, view, R.drawable.ic_def_image_bg, op);

		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// indexs holds the raw keys and imgs the resolved URLs, both in mList order, so
				// the clicked key's position in indexs is its position in imgs; a missing key
				// opens at 0, and a repeated key opens at its first occurrence.
				ArrayList<String> indexs = new ArrayList<String>();
				ArrayList<String> imgs = new ArrayList<String>();
				for (XMPPMessage m : mList) {
					XMPPMimeType mime = XMPPMimeType.parserType(m
							.getMimeType());
					if (mime == XMPPMimeType.IMAGE) {
						String item = m.getContent();
						indexs.add(item);
						if (NumberUtils.isNumber(item)) {

							imgs.add(ImageUtils.getURLBySizeIconKey(
									NumberUtils.toInt(item),
									iconWidth,
									iconWidth));

						} else {
							imgs.add(item);
						}
					}
				}
				if (!imgs.isEmpty()) {
					int index = indexs.indexOf(key);

					Intent intent = new Intent();
					intent.setClass(mActivity, ImagePreviewActivity.class);
					intent.putExtra("index", index < 0 ? 0 : index);
					intent.putStringArrayListExtra("bigImgKeys", imgs);
					AppActivityManager.startActivityWithAnim(mActivity, intent);
				}
			}
		});

	}

	/**
	 * change is true for received messages, which are marked as read on their first play.
	 */
	private void addVoiceClick(LinearLayout layout, final XMPPMessage msg,
			final boolean change) {

		final String url = msg.getContent();

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (change && msg.getMarkStatus() == 0) {
					msg.setMarkStatus(1);
					// Saved through MessageDao so the read mark survives a reload; the refresh
					// hides the status view.
					MessageDao.defaultDao().markVoiceMessageReaded(
							msg.getGuid());
					GroupChatAdapter.this.notifyDataSetChanged();
				}
				// Restarts the frame cycle so each new playback begins from the same frame.
				leftIndex = 0;
				rightIndex = 0;

				if (mPlayer == null) {
					mPlayer = VelremexPlayer.create(mContext, url,
							callback);
				} else {

					// Clicking the file already loaded toggles between pause and resume; another
					// file releases the old player first, and the refresh rebinds the old row to
					// its resting voice icon.
					if (mPlayer.getPlayFile().equals(url)) {
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
						} else {
							mPlayer.resume();
						}
					} else {
						mPlayer.release();
						mPlayer = null;
						mPlayer = VelremexPlayer.create(mContext,
								url, callback);
						GroupChatAdapter.this.notifyDataSetChanged();
					}
				}
			}
		});

	}
	
	private void addFriendlyClick(RecyclingImageView icon, final Friendly friendly){
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (friendly == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, FriendlyInfoActivity.class);
				intent.putExtra("_key_friendly_account", friendly.getNumberid());
				intent.putExtra("_key_friendly_from", 1);
				AppActivityManager.startActivityWithAnim(mActivity, intent);
			}
		});
	}

	/**
	 * Static, so it also stops playback started from any other adapter instance.
	 */
	public static void stopPlayer() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private int leftIndex;
	private int rightIndex;
	private VelremexPlayer.IPlayerCallback callback = new VelremexPlayer.IPlayerCallback() {

		@Override
		public void callback(int state, int progress, int total, String url) {
			HolderView holder = findVoiceView(url);
			// player destroyed
			if (state == VelremexPlayer.STATUS_LIST_EMPTY) {
				stopPlayer();
				GroupChatAdapter.this.notifyDataSetChanged();
			}

			if (holder != null) {
				switch (state) {
				// downloading
				case VelremexPlayer.STATUS_DOWNLOAD_FILE:
					holder.leftVoiceDownload.setVisibility(View.VISIBLE);
					break;
				// download completed
				case VelremexPlayer.STATUS_START:
					holder.leftVoiceDownload.setVisibility(View.INVISIBLE);
					break;
				// playing: cycle the animation frames
				case VelremexPlayer.STATUS_PLAY:
					if (holder.leftLayout.getVisibility() == View.VISIBLE) {
						leftIndex++;
						// The counter is incremented first, so playback goes through frames 2, 3,
						// 1, 2 and so on; only the side this row shows is animated.
						int mod = leftIndex % 3;
						if (mod == 0) {
							holder.leftVoiceIcon
									.setBackgroundResource(R.drawable.ic_left_playing_1);
						} else if (mod == 1) {
							holder.leftVoiceIcon
									.setBackgroundResource(R.drawable.ic_left_playing_2);
						} else {
							holder.leftVoiceIcon
									.setBackgroundResource(R.drawable.ic_left_playing_3);
						}
					}
					if (holder.rightLayout.getVisibility() == View.VISIBLE) {
						rightIndex++;
						int mod = rightIndex % 3;
						if (mod == 0) {
							holder.rightVoiceIcon
									.setBackgroundResource(R.drawable.ic_right_playing_1);
						} else if (mod == 1) {
							holder.rightVoiceIcon
									.setBackgroundResource(R.drawable.ic_right_playing_2);
						} else {
							holder.rightVoiceIcon
									.setBackgroundResource(R.drawable.ic_right_playing_3);
						}
					}
					break;
				// stopped
				case VelremexPlayer.STATUS_PLAY_COMPLETED:
					if (holder.leftLayout.getVisibility() == View.VISIBLE) {
						holder.leftVoiceIcon
								.setBackgroundResource(R.drawable.ic_chat_voice_icon_ta);
					}
					if (holder.rightLayout.getVisibility() == View.VISIBLE) {
						holder.rightVoiceIcon
								.setBackgroundResource(R.drawable.ic_chat_voice_icon_wo);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@InjectLayout(layout = R.layout.item_personal_chat_layout)
	private class HolderView {

		@InjectView(id = R.id.item_message_chat_time)
		TextView msgTimeDivide;

		@InjectView(id = R.id.item_message_chat_left)
		LinearLayout leftLayout;
		@InjectView(id = R.id.item_message_chat_left_photo)
		RecyclingImageView leftIcon;
		@InjectView(id = R.id.item_message_chat_left_img)
		RecyclingImageView leftImage;
		@InjectView(id = R.id.item_message_chat_left_word)
		TextView leftTxt;
		@InjectView(id = R.id.item_message_chat_left_pop)
		LinearLayout leftPop;
		@InjectView(id = R.id.item_message_chat_voice_left_icon)
		TextView leftVoiceIcon;
		@InjectView(id = R.id.item_message_chat_voice_left_layout)
		LinearLayout leftVoiceLayout;
		@InjectView(id = R.id.item_message_chat_voice_left_duration)
		TextView leftVoice;
		@InjectView(id = R.id.item_message_chat_voice_left_state)
		TextView leftVoiceStatus;
		@InjectView(id = R.id.item_message_chat_voice_left_progress)
		ProgressBar leftVoiceDownload;

		@InjectView(id = R.id.item_message_chat_right)
		LinearLayout rightLayout;
		@InjectView(id = R.id.item_message_chat_right_photo)
		RecyclingImageView rightIcon;
		@InjectView(id = R.id.item_message_chat_right_img)
		RecyclingImageView rightImage;
		@InjectView(id = R.id.item_message_chat_right_word)
		TextView rightTxt;
		@InjectView(id = R.id.item_message_chat_right_pop)
		LinearLayout rightPop;
		@InjectView(id = R.id.item_message_chat_voice_right_icon)
		TextView rightVoiceIcon;
		@InjectView(id = R.id.item_message_chat_voice_right_layout)
		LinearLayout rightVoiceLayout;
		@InjectView(id = R.id.item_message_chat_voice_right_duration)
		TextView rightVoice;
		@InjectView(id = R.id.item_message_chat_send_progress)
		ProgressBar rightSend;
		@InjectView(id = R.id.item_message_chat_send_txt)
		TextView rightSendTxt;
		
		@InjectView(id = R.id.item_message_chat_left_nickname)
		TextView leftNickname;

		XMPPMessage item;

	}

	/**
	 * Returns the first remembered row that currently shows a voice message whose content equals
	 * the file, or null when the file is null or no such row exists.
	 */
	private HolderView findVoiceView(String file) {
		if (file == null) {
			return null;
		}
		for (View view : mItemViews) {
			Object obj = view.getTag();
			if (obj instanceof HolderView) {
				HolderView holder = (HolderView) obj;
				if (holder.item != null) {
					if (holder.item.getMimeType().equals(
							XMPPMimeType.VOICE.getType())) {
						String url = holder.item.getContent();
						if (url != null && url.equals(file)) {
							return holder;
						}
					}
				}
			}
		}

		return null;
	}

	@Override
	public void clear() {
		// mDateList is left as is; getMessageShowTime tolerates it being longer than mList.
		super.clear();
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onDestory() {
		super.onDestory();
		stopPlayer();
		friendlys.clear();
		mItemViews.clear();
	}

}
