/*
 * Backs a one-to-one chat list: it keeps the conversation's messages sorted by id, works out a
 * time label for each row, and binds each row to a left (received) or right (sent by the logged-in
 * account) bubble for text, image or voice content. Messages enter through loadDatas or
 * insertXMPPMessage, and both call sort, which rebuilds the labels and refreshes the list. Voice
 * rows share one static player across all instances. The player's callback finds the on-screen row
 * for the playing file through mItemViews and each row holder's bound message, then drives the
 * download indicator and a three-frame playing animation. Tapping an image opens a preview of
 * every image message in the conversation.
 */
package com.velremex.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPMimeType;
import com.velremex.android.im.XMPPSendStatus;
import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.VelremexAdapter;
import com.velremex.bean.Friendly;
import com.velremex.bean.VelremexUser;
import com.velremex.db.UserDao;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.VelremexPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 私信适配器
 */
public class PersonalChatAdapter extends VelremexAdapter {
	/**
	 * Kept in ascending id order by sort; getView reads it directly by position.
	 */
	private List<XMPPMessage> mList = new ArrayList<XMPPMessage>();
	/**
	 * Matches mList after each sort: entry i is the time label shown above row i, or an empty
	 * string when that row shows no label.
	 */
	private final List<String> mDateList = new ArrayList<String>();
	/**
	 * Three minutes in milliseconds (180000); a new time label appears only when a message is more
	 * than this after the last labelled one.
	 */
	private final long TIME_INTERVAL = 3 * 60 * 1000;
	private ImageOption op;
	private int iconWidth = 128;
	/**
	 * Frame counters for the playing animation; each voice tap resets them to 0 and each
	 * STATUS_PLAY callback steps them.
	 */
	private int leftIndex, rightIndex;
	/**
	 * Every row view that getView has returned, kept so findVoiceView can reach rows through their
	 * holders; duplicates are skipped.
	 */
	private List<View> mItemViews = new ArrayList<View>();
	/**
	 * Static, so every adapter instance shares one player, and starting a different file releases
	 * the one already playing.
	 */
	private static VelremexPlayer mPlayer;
	private Friendly friendly;
	/**
	 * Compared with each message's sender to choose the right-hand (own) or left-hand bubble.
	 */
	private int loginAccount;
	private String loginIcon;
	private View.OnClickListener iconClick;

	@SuppressWarnings("deprecation")
	public PersonalChatAdapter(Context context) {
		super(context);
		loginAccount = NumberUtils.toInt(IMProxyImpl.getLoginAccount());
		mItemViews.clear();
		// When no local user record exists, loginIcon stays null and own rows fall back to the
		// default avatar.
		VelremexUser user = UserDao.defaultDao().queryUser(loginAccount);
		if (user != null) {
			loginIcon = user.getIcon();
		}
		iconWidth = ImageUtils.getChatImageWidth();
		// Square decode size for image thumbnails, used by addImageClick.
		op = new ImageOption();
		op.setWidth(iconWidth);
		op.setHeight(iconWidth);
	}

	protected void setFriendlyId(Friendly friend) {
		this.friendly = friend;
	}

	protected void setFriendlyIconClick(View.OnClickListener listener) {
		this.iconClick = listener;
	}

	/**
	 * Merges a page of messages, skipping any already held according to XMPPMessage.equals, then
	 * re-sorts; a null or empty list changes nothing and does not refresh the list.
	 */
	public void loadDatas(List<XMPPMessage> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (XMPPMessage msg : list) {
			if (!mList.contains(msg)) {
				mList.add(msg);
			}
		}
		sort();
	}

	/**
	 * Appends without a duplicate check; sort then places the message by id and refreshes the
	 * list.
	 */
	protected void insertXMPPMessage(XMPPMessage item) {
		mList.add(item);
		sort();
	}

	/**
	 * Orders by id, rebuilds the time labels and notifies the list, so every change to mList has
	 * to pass through here to keep mDateList aligned with it.
	 */
	private void sort() {
		Collections.sort(mList, new Comparator<XMPPMessage>() {
			@Override
			public int compare(XMPPMessage lhs, XMPPMessage rhs) {
				return lhs.getId() - rhs.getId();
			}
		});
		mDateList.clear();
		Date currtentTimes = DateUtils.getCurrtentTimes();
		Date prevDate = null;
		// A message gets a label when it is the first one, or when it is more than TIME_INTERVAL
		// after prevDate, the last labelled message; unlabelled messages do not move prevDate.
		// Example: sends at 10:00, 10:02 and 10:04 give the labels "10:00", "" and "10:04",
		// because 10:04 is four minutes after 10:00.
		for (XMPPMessage msg : mList) {
			if (prevDate == null) {
				prevDate = msg.getSendTime();
				Date prev = msg.getSendTime();
				long days = DateUtils.getDaysBetween(currtentTimes, prevDate);
				String shortPrevTime = DateUtils.getShortTime(prev);
				String dateString = "";
				// Messages from an earlier day than now get an "MM-dd" prefix before the short
				// time; messages from the same day show only the short time.
				if (days > 0) {
					dateString = DateUtils.toDateString(prev, "MM-dd") + " " + shortPrevTime;
				} else {
					dateString = shortPrevTime;
				}
				mDateList.add(dateString);
				continue;
			} else {
				long timeSpan = DateUtils.compare(msg.getSendTime(), prevDate);
				if (timeSpan > TIME_INTERVAL) {
					prevDate = msg.getSendTime();
					Date prev = msg.getSendTime();
					long days = DateUtils.getDaysBetween(currtentTimes, prevDate);
					String shortPrevTime = DateUtils.getShortTime(prev);
					String dateString = "";
					if (days > 0) {
						dateString = DateUtils.toDateString(prev, "MM-dd") + " " + shortPrevTime;
					} else {
						dateString = shortPrevTime;
					}
					mDateList.add(dateString);
					continue;
				}
			}
			mDateList.add("");
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns "" for any index beyond the label list instead of throwing.
	 */
	private String getMessageShowTime(int index) {
		if (index < mDateList.size()) {
			return mDateList.get(index);
		}
		return "";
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMPPMessage item = getItem(position);
		HolderView holderView = null;
		// A new row is built by injecting HolderView's layout; a recycled row carries its holder
		// in its tag, and the cast below relies on that.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = InjectCore.injectOriginalObject(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Rebinding the message here lets findVoiceView match recycled rows against the message
		// they show now.
		holderView.item = item;
		// Rows are recycled, so each visibility, background and listener used below is reset
		// first; otherwise a view left over from an earlier message would keep its content or its
		// click handler.
		holderView.leftPop.setBackgroundResource(R.drawable.chat_leftpop);
		holderView.rightPop.setBackgroundResource(R.drawable.chat_rightpop);
		holderView.leftNickname.setVisibility(View.GONE);
		holderView.msgTimeDivide.setText(getMessageShowTime(position));
		XMPPMimeType mime = XMPPMimeType.parserType(item.getMimeType());
		XMPPSendStatus status = XMPPSendStatus.parserType(item.getSendStatus());
		// 检查是左 还是右
		if (item.getSender() == loginAccount) {
			holderView.leftPop.setOnClickListener(null);
			holderView.leftIcon.setOnClickListener(null);
			holderView.rightPop.setOnClickListener(null);
			holderView.leftLayout.setVisibility(View.GONE);
			holderView.rightLayout.setVisibility(View.VISIBLE);
			holderView.rightVoiceLayout.setVisibility(View.GONE); // 语音
			holderView.rightImage.setVisibility(View.GONE); // 图片
			holderView.rightTxt.setVisibility(View.GONE); // 文本
			// 消息类型
			if (mime == XMPPMimeType.TEXT) {
				holderView.rightTxt.setVisibility(View.VISIBLE); // 文本
				holderView.rightTxt.setText(ExpressionParser.parse(item.getContent(), mContext, false));
			} else if (mime == XMPPMimeType.IMAGE) {
				addImageClick(holderView.rightImage, item.getContent());
			} else if (mime == XMPPMimeType.VOICE) {
				holderView.rightVoiceLayout.setVisibility(View.VISIBLE); // 语音
				// Restores the idle icon, which clears any animation frame left on a recycled row.
				holderView.rightVoiceIcon.setBackgroundResource(R.drawable.ic_chat_voice_icon_wo);
				int duration = item.getDuration();
				// Rounds the duration up to whole thousands for display: 2500 shows 3, 2000 shows
				// 2, 0 shows 0.
				int durationSecond = duration % 1000 == 0 ? duration / 1000 : duration / 1000 + 1;
				holderView.rightVoice.setText(String.valueOf(durationSecond));
				addVoiceClick(holderView.rightPop, item, false);
			}
			if (loginIcon != null) {
				mDownloader.downloadBitmap(loginIcon, holderView.rightIcon, R.drawable.ic_friend_2);
			} else {
				holderView.rightIcon.setImageResource(R.drawable.ic_friend_2);
			}
			holderView.rightSendTxt.setVisibility(View.INVISIBLE);
			// DOING shows the progress spinner, ERROR swaps it for a failure text, and any other
			// status hides both.
			if (status == XMPPSendStatus.DOING) {
				holderView.rightSend.setVisibility(View.VISIBLE);
			} else if (status == XMPPSendStatus.ERROR) {
				holderView.rightSend.setVisibility(View.INVISIBLE);
				holderView.rightSendTxt.setVisibility(View.VISIBLE);
				holderView.rightSendTxt.setText("发送失败");
			} else {
				holderView.rightSend.setVisibility(View.INVISIBLE);
			}
		} else {
			holderView.leftPop.setOnClickListener(null);
			holderView.rightPop.setOnClickListener(null);
			holderView.leftLayout.setVisibility(View.VISIBLE);
			holderView.rightLayout.setVisibility(View.GONE);
			holderView.leftVoiceLayout.setVisibility(View.GONE); // 语音
			holderView.leftVoiceStatus.setVisibility(View.INVISIBLE);
			holderView.leftVoiceDownload.setVisibility(View.GONE);
			holderView.leftImage.setVisibility(View.GONE); // 图片
			holderView.leftTxt.setVisibility(View.GONE); // 文本
			holderView.leftImage.setOnClickListener(null);
			if (friendly != null) {
				mDownloader.downloadBitmap(friendly.getIcon(), holderView.leftIcon, R.drawable.ic_friend_2);
			} else {
				holderView.leftIcon.setImageResource(R.drawable.ic_friend_2);
			}
			// Only the other party's avatar gets a click handler; the own-side branch clears
			// leftIcon's listener.
			holderView.leftIcon.setOnClickListener(iconClick);
			// 消息类型
			if (mime == XMPPMimeType.TEXT) {
				holderView.leftTxt.setVisibility(View.VISIBLE); // 文本
				holderView.leftTxt.setText(ExpressionParser.parse(item.getContent(), mContext, false));
			} else if (mime == XMPPMimeType.IMAGE) {
				addImageClick(holderView.leftImage, item.getContent());
			} else if (mime == XMPPMimeType.VOICE) {
				holderView.leftVoiceLayout.setVisibility(View.VISIBLE); // 语音
				holderView.leftVoiceIcon.setBackgroundResource(R.drawable.ic_chat_voice_icon_ta);
				// A mark status of 1 means the message has been listened to; any other value shows
				// the unread marker.
				if (item.getMarkStatus() == 1) {
					holderView.leftVoiceStatus.setVisibility(View.INVISIBLE);
				} else {
					holderView.leftVoiceStatus.setVisibility(View.VISIBLE);
				}
				int duration = item.getDuration();
				int durationSecond = duration % 1000 == 0 ? duration / 1000 : duration / 1000 + 1;
				holderView.leftVoice.setText(String.valueOf(durationSecond));
				addVoiceClick(holderView.leftPop, item, true);
			}
		}
		if (!mItemViews.contains(convertView)) {
			mItemViews.add(convertView);
		}
		return convertView;
	}

	/**
	 * Shows an image message: a numeric key is turned into a URL sized to iconWidth, and any other
	 * key is loaded as it is.
	 */
	private void addImageClick(RecyclingImageView img, final String key) {
		img.setVisibility(View.VISIBLE);
		if (NumberUtils.isNumber(key)) {
			String url = ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(key), iconWidth, iconWidth);
			mDownloader.downloadBitmap(url, img, R.drawable.ic_def_image_bg, op);
		} else {
			mDownloader.downloadBitmap(key, img, R.drawable.ic_def_image_bg, op);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexs keeps the raw keys so the tapped one can be located, while imgs holds the
				// full-size URLs passed to the preview; both follow conversation order.
				ArrayList<String> indexs = new ArrayList<String>();
				ArrayList<String> imgs = new ArrayList<String>();
				for (XMPPMessage msg : mList) {
					XMPPMimeType mime = XMPPMimeType.parserType(msg.getMimeType());
					if (mime == XMPPMimeType.IMAGE) {
						String item = msg.getContent();
						indexs.add(item);
						if (NumberUtils.isNumber(item)) {
							imgs.add(ImageUtils.getURLByIconKey(NumberUtils.toInt(item)));
						} else {
							imgs.add(item);
						}
					}
				}
				if (imgs.isEmpty()) {
					return;
				}
				// indexOf finds the first matching key, so duplicate keys open at the first
				// occurrence; a key that is not found falls back to 0.
				int index = indexs.indexOf(key);
				Intent intent = new Intent();
				intent.setClass(mActivity, ImagePreviewActivity.class);
				if (index < 0) {
					index = 0;
				}
				intent.putExtra("index", index);
				intent.putStringArrayListExtra("bigImgKeys", imgs);
				AppActivityManager.startActivityWithAnim(mActivity, intent);
			}
		});
	}

	/**
	 * Binds a tap on a voice bubble. A received message that has not been heard is first marked
	 * heard, both in memory and through MessageDao, and then the player toggles or switches files.
	 */
	private void addVoiceClick(LinearLayout voiceLayout, final XMPPMessage item, final boolean isLeft) {
		final String url = item.getContent();
		voiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLeft) {
					if (item.getMarkStatus() == 0) {
						item.setMarkStatus(1);
						MessageDao.defaultDao().markVoiceMessageReaded(item.getGuid());
						PersonalChatAdapter.this.notifyDataSetChanged();
					}
				}
				leftIndex = 0;
				rightIndex = 0;
				// With no player, one is created for this file; the same file toggles pause and
				// resume; a different file releases the current player and starts a new one.
				if (mPlayer == null) {
					mPlayer = VelremexPlayer.create(mContext, url, callback);
				} else if (mPlayer.getPlayFile().equals(url)) {
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
					} else {
						mPlayer.resume();
					}
				} else {
					mPlayer.release();
					mPlayer = null;
					mPlayer = VelremexPlayer.create(mContext, url, callback);
					// Refreshes the rows so the bubble that was playing gets its idle icon back.
					PersonalChatAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Player events arrive with the file they concern, and the row is looked up by that file; a
	 * file with no row on screen is ignored, except for the empty-list event.
	 */
	private VelremexPlayer.IPlayerCallback callback = new VelremexPlayer.IPlayerCallback() {
		@Override
		public void callback(int type, int progress, int total, String file) {
			HolderView view = findVoiceView(file);
			// Handled before the null check so the player is released even when no row shows the
			// file.
			if (type == VelremexPlayer.STATUS_LIST_EMPTY) { // 停止并释放播放器
				stopPlayer();
				PersonalChatAdapter.this.notifyDataSetChanged();
			}
			if (view == null) {
				return;
			}
			switch (type) {
				case VelremexPlayer.STATUS_DOWNLOAD_FILE: { // 显示下载进度
					view.leftVoiceDownload.setVisibility(View.VISIBLE);
					break;
				}
				case VelremexPlayer.STATUS_START: { // 隐藏下载进度
					view.leftVoiceDownload.setVisibility(View.INVISIBLE);
					break;
				}
				// Cycles three frames by counter mod 3. After a tap resets the counter, the first
				// event gives 1 (frame 2), the next gives 2 (frame 3), then 0 (frame 1).
				case VelremexPlayer.STATUS_PLAY: { // 播放动画
					if (view.leftLayout.getVisibility() == View.VISIBLE) {
						leftIndex++;
						int local = leftIndex % 3;
						if (local == 0) {
							view.leftVoiceIcon.setBackgroundResource(R.drawable.ic_left_playing_1);
						} else if (local == 1) {
							view.leftVoiceIcon.setBackgroundResource(R.drawable.ic_left_playing_2);
						} else {
							view.leftVoiceIcon.setBackgroundResource(R.drawable.ic_left_playing_3);
						}
					}
					if (view.rightLayout.getVisibility() == View.VISIBLE) {
						rightIndex++;
						int local = rightIndex % 3;
						if (local == 0) {
							view.rightVoiceIcon.setBackgroundResource(R.drawable.ic_right_playing_1);
						} else if (local == 1) {
							view.rightVoiceIcon.setBackgroundResource(R.drawable.ic_right_playing_2);
						} else {
							view.rightVoiceIcon.setBackgroundResource(R.drawable.ic_right_playing_3);
						}
					}
					break;
				}
				case VelremexPlayer.STATUS_PLAY_COMPLETED: { // 恢复语音图标
					if (view.leftLayout.getVisibility() == View.VISIBLE) {
						view.leftVoiceIcon.setBackgroundResource(R.drawable.ic_chat_voice_icon_ta);
					}
					if (view.rightLayout.getVisibility() == View.VISIBLE) {
						view.rightVoiceIcon.setBackgroundResource(R.drawable.ic_chat_voice_icon_wo);
					}
					break;
				}
			}
		}
	};

	/**
	 * Public and static so a screen can stop playback and free the shared player; does nothing
	 * when no player exists.
	 */
	public static void stopPlayer() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Scans the remembered row views for one whose bound message is a voice message with exactly
	 * this content; returns null for a null url or when nothing matches.
	 */
	private HolderView findVoiceView(String url) {
		if (url == null) {
			return null;
		}
		for (View view : mItemViews) {
			Object object = view.getTag();
			if (object instanceof HolderView) {
				HolderView holderView = (HolderView) object;
				if (holderView.item == null || !holderView.item.getMimeType().equals(XMPPMimeType.VOICE.getType())) {
					continue;
				}
				String content = holderView.item.getContent();
				if (content != null && content.equals(url)) {
					return holderView;
				}
			}
		}
		return null;
	}

	@Override
	public void clear() {
		super.clear();
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Row holder whose annotated fields InjectCore binds to the views of
	 * item_personal_chat_layout.
	 */
	@InjectLayout(layout = R.layout.item_personal_chat_layout)
	private class HolderView {
		/**
		 * The message this row currently displays, set on every getView call.
		 */
		XMPPMessage item;
		/** 时间段 **/
		@InjectView(id = R.id.item_message_chat_time) TextView msgTimeDivide;
		@InjectView(id = R.id.item_message_chat_left) LinearLayout leftLayout;
		@InjectView(id = R.id.item_message_chat_right) LinearLayout rightLayout;
		@InjectView(id = R.id.item_message_chat_left_photo) RecyclingImageView leftIcon;
		@InjectView(id = R.id.item_message_chat_left_nickname) TextView leftNickname;
		@InjectView(id = R.id.item_message_chat_right_photo) RecyclingImageView rightIcon;
		/** 左右图片消息 **/
		@InjectView(id = R.id.item_message_chat_left_img) RecyclingImageView leftImage;
		@InjectView(id = R.id.item_message_chat_right_img) RecyclingImageView rightImage;
		/** 左右文本消息 **/
		@InjectView(id = R.id.item_message_chat_right_word) TextView rightTxt;
		@InjectView(id = R.id.item_message_chat_left_word) TextView leftTxt;
		/** 左右发送进度 **/
		@InjectView(id = R.id.item_message_chat_send_progress) ProgressBar rightSend;
		@InjectView(id = R.id.item_message_chat_send_txt) TextView rightSendTxt;
		/** 左右语音消息 **/
		@InjectView(id = R.id.item_message_chat_voice_right_layout) LinearLayout rightVoiceLayout;
		@InjectView(id = R.id.item_message_chat_voice_left_layout) LinearLayout leftVoiceLayout;
		@InjectView(id = R.id.item_message_chat_voice_left_icon) TextView leftVoiceIcon;
		@InjectView(id = R.id.item_message_chat_voice_right_icon) TextView rightVoiceIcon;
		@InjectView(id = R.id.item_message_chat_voice_left_duration) TextView leftVoice;
		@InjectView(id = R.id.item_message_chat_voice_right_duration) TextView rightVoice;
		@InjectView(id = R.id.item_message_chat_voice_left_state) TextView leftVoiceStatus;
		@InjectView(id = R.id.item_message_chat_voice_left_progress) ProgressBar leftVoiceDownload;
		/** 左右气泡 **/
		@InjectView(id = R.id.item_message_chat_left_pop) LinearLayout leftPop;
		@InjectView(id = R.id.item_message_chat_right_pop) LinearLayout rightPop;
	}
}
