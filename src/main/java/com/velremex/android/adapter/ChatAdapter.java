/*
 * Backs a chat list screen: it keeps messages in mList sorted by id, plus mDateList, a matching
 * list of time-header strings that notifyDataSort rebuilds after each sort, add or delete. getView
 * reuses row views through ViewHolder, shows the right bubble or the left bubble by the sender
 * code parsed from the message type, and fills text, image or fixed-picture content by a
 * one-character type code. A long press opens Dialog_ChatMenu, whose listener copies a message
 * body or deletes the message from the store and then from the list. Rows index both lists by
 * position, so the two must stay aligned.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPMultiMessage;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_ChatMenu;
import com.velremex.android.ui.bitmap.BitmapPreviewActivity;
import com.velremex.android.utils.ExpressionParser;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public class ChatAdapter  extends VelremexAdapter{

	/**
	 * Messages in display order, re-sorted by id after each change; contains, and so XMPPMessage
	 * equality, decides what counts as a duplicate.
	 */
	private final List<XMPPMessage> mList=new ArrayList<XMPPMessage>();
	/**
	 * Header text for each position in mList, with "" for no header.
	 */
	private final List<String> mDateList=new ArrayList<String>();
	/**
	 * Icon key of the other party's avatar, drawn on every row's left photo.
	 */
	private String icon;
	/**
	 * 3 * 60 * 1000 = 180000 ms; a message gets a header when DateUtils.compare against the last
	 * headed message exceeds this.
	 */
	private final  long TIME_INTERVAL = 3 * 60 * 1000; // 获取两条聊天时间间隔

	public ChatAdapter(Context context) {
		super(context);
		
	}
	/**
	 * A null or empty batch returns before the sort, so headers and the view are untouched;
	 * otherwise only messages not already held are appended.
	 */
	public void loadMessageList(List<XMPPMessage> list){ 
		if (list == null || list.isEmpty())
			return;
		
		List<XMPPMessage> items = mList;
		for (XMPPMessage item : list){
			if (!items.contains(item)){ 
				items.add(item);
			}
		}

		notifyDataSort();
	}
	
	/**
	 * Messages without an id are dropped because the id comparator in notifyDataSort unboxes it.
	 */
	public void insertNewMessage(XMPPMessage message) {
		if(message==null || message.getId()==null)
			return;
		if(!mList.contains(message)){
			mList.add(message);
		}
		notifyDataSort();
	}
	
	private void notifyDataSort() { 
		// Sorts by id ascending. Equal ids compare as 0, and every message needs a
		// non-null id here.
		Collections.sort(mList, new Comparator<XMPPMessage>() {
			public int compare(XMPPMessage pre, XMPPMessage next) {
				int preId = pre.getId().intValue();
				int nextId = next.getId().intValue();
				return preId < nextId ? -1 : (preId == nextId ? 0 : 1);
			}
		});
		
		mDateList.clear();
		
		Date currentDate = DateUtils.getCurrtentTimes();
		Date lastDate = null;
		// The first message always gets a header. After that, lastDate moves only when a header is
		// emitted, so the gap is measured from the last headed message, not from the one just
		// before.
		for (int index = 0, size = mList.size(); index < size; index++) {

			XMPPMessage message = mList.get(index);
			if (lastDate == null) {
				lastDate = message.getSendtime();
				Date sendDate = message.getSendtime();

				long dateInterval = DateUtils.getDaysBetween(currentDate,
						lastDate);
				String sendTime = VelremexUtils.getShortTime(sendDate);

				// A positive day count from getDaysBetween adds an "MM-dd : " prefix to the short
				// time; same-day messages show the short time alone.
				final String showTime = dateInterval > 0 ? DateUtils
						.toDateString(sendDate, "MM-dd")
						+ " : " + sendTime
						: sendTime;
				mDateList.add(showTime);
			} else {
				long timeInterval = DateUtils
						.compare(message.getSendtime(), lastDate);
				if (timeInterval > TIME_INTERVAL) {
					 // 当间隔时间大于3分钟
					lastDate = message.getSendtime();
					Date sendDate = message.getSendtime();

					long dateInterval = DateUtils.getDaysBetween(
							currentDate, lastDate);
					String sendTime = VelremexUtils.getShortTime(sendDate);

					final String showTime = dateInterval > 0 ? DateUtils
							.toDateString(sendDate, "MM-dd")
							+ " : " + sendTime
							: sendTime;
					mDateList.add(showTime);
				} else {
					// Pushing "" keeps mDateList index-aligned with mList.
					mDateList.add("");
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws all rows so the left avatars reload with the new key.
	 */
	public void setPhotoKey(String icon){
		this.icon=icon;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// mList is final and initialised, so this is always its size.
		return mList!=null ?mList.size():0;
	}

	@Override
	public XMPPMessage getItem(int position) {
		return mList!=null ?mList.get(position):null;
	}

	private String getMessageShowTime(int position) {
		// Positions past the end of mDateList get no header. Clear changes mList
		// without rebuilding mDateList.
		return position < mDateList.size() ? mDateList.get(position) : "";
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids change whenever a sort moves messages.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final XMPPMessage item = getItem(position);
		final String type = getMessageType(item.getType()); 
		final String time = getMessageShowTime(position);
		final XMPPMultiMessage multiMessage = item.getMultiMessage(); 
		final ViewHolder holder;
		// A new row looks up its views once and stores them in the tag; a recycled row reads them
		// back from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_chat, null);
			holder.right = convertView
					.findViewById(R.id.item_message_chat_right);
			holder.left = convertView.findViewById(R.id.item_message_chat_left);

			holder.rightPop = convertView.findViewById(R.id.item_message_chat_right_pop);
			holder.leftPop = convertView.findViewById(R.id.item_message_chat_left_pop);
			holder.rightImg = (RecyclingImageView) convertView
					.findViewById(R.id.item_message_chat_right_img);
			holder.rightWord = (TextView) convertView
					.findViewById(R.id.item_message_chat_right_word);

			holder.time = (TextView) convertView
					.findViewById(R.id.item_message_chat_time);

			holder.leftImg = (RecyclingImageView) convertView
					.findViewById(R.id.item_message_chat_left_img);
			holder.leftPhoto = (RecyclingImageView) convertView
					.findViewById(R.id.item_message_chat_left_photo);
			holder.leftWord = (TextView) convertView
					.findViewById(R.id.item_message_chat_left_word);
			
			holder.sendProgress=(ProgressBar)convertView.findViewById(R.id.item_message_chat_send_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		// The sender code picks the side, and sendstate "1" means sent. getSendstate and getId
		// must be non-null here, since the id is unboxed into a long.
		final int from=VelremexUtils.parseChatFrom(item.getType());  
		final boolean sendSuccess = item.getSendstate().equals("1");
		final long id = item.getId();
		// The avatar is loaded on every bind, even when the left side ends up hidden.
		getPhoto(icon, holder.leftPhoto);
		  
		if(!StringUtils.isEmpty(time)){ 
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(time);
		}else{
			holder.time.setVisibility(View.GONE);
		}
		// If multiMessage is null or the sender code matches neither constant, neither branch
		// runs, and a recycled row keeps the visibility and content from its last bind.
		if(from==GlobalConstants.CHAT_FROM_ME && multiMessage!=null){
			holder.left.setVisibility(View.GONE);
			holder.right.setVisibility(View.VISIBLE); 
			addLongClickListener(holder.rightPop,id,position);
			addBigImageListener(holder.rightImg,multiMessage);
			// Both sides share the single sendProgress bar of the row.
			fillContent(holder.rightWord, holder.rightImg,holder.sendProgress, item.isSendFinish(), sendSuccess, type, multiMessage.getBody(), multiMessage.getData(), multiMessage.getKey());
		
		}else if(from==GlobalConstants.CHAT_FROM_WITH && multiMessage!=null){
			holder.right.setVisibility(View.GONE);
			holder.left.setVisibility(View.VISIBLE); 
			addLongClickListener(holder.leftPop,id,position);
			addBigImageListener(holder.leftImg,multiMessage);
			fillContent(holder.leftWord, holder.leftImg,holder.sendProgress, item.isSendFinish(),sendSuccess, type, multiMessage.getBody(), multiMessage.getData(), multiMessage.getKey());
		}  

		return convertView;
	}

	/**
	 * The type code is the fourth character. For example "abc1x" gives "1", while strings shorter
	 * than four come back whole and null stays null.
	 */
	private String getMessageType(final String type) { 
		return (type != null && type.length() >= 4) ? type.substring(3, 4) : type;
	}
	
	/**
	 * The listener is replaced on each bind. A tap passes the message key as "_bitmap_path" to
	 * BitmapPreviewActivity.
	 */
	private void addBigImageListener(ImageView imgView,final XMPPMultiMessage multiMessage){
		imgView.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				  Intent intent=new Intent();
				  intent.putExtra("_bitmap_path", multiMessage.getKey());
				  intent.setClass(mContext, BitmapPreviewActivity.class);
				  mContext.startActivity(intent);
			}
		});
	}

	/**
	 * For text type "0", the body goes through ExpressionParser. Image type "1" loads by key.
	 * Types "4" and "5" show fixed drawables. Any other code is only logged, and the views keep
	 * their state from the last bind.
	 */
	private void fillContent(TextView word, RecyclingImageView img,ProgressBar bar,
			boolean sendFinish,boolean sendSucess,final String type,
			final String content, final byte[] data, final String key) { 
		if ("0".equals(type)) {
			
			bar.setVisibility(View.GONE);
			word.setText(ExpressionParser.parse(content, mContext));
			word.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);

		} else if ("1".equals(type)) {
			// The bar stays visible while sending and after a failed send.
			if(sendFinish && sendSucess)
				bar.setVisibility(View.GONE);
			else
				bar.setVisibility(View.VISIBLE);
			setImage(img, data, key);
			img.setVisibility(View.VISIBLE);
			word.setVisibility(View.GONE);
		}else if("4".equals(type)){
			bar.setVisibility(View.GONE);
			img.setImageResource(R.drawable.adult);
			img.setVisibility(View.VISIBLE);
			word.setVisibility(View.GONE);
		}else if("5".equals(type)){
			bar.setVisibility(View.GONE);
			img.setImageResource(R.drawable.children);
			img.setVisibility(View.VISIBLE);
			word.setVisibility(View.GONE);
		} else { 
			Log.e("ChatAdapter", "dev : 未知消息类型 >> " + type);
		}
	}

	/**
	 * When key is null nothing is requested, and the view keeps whatever bitmap it last showed.
	 */
	private void setImage(RecyclingImageView imageView, final byte[] data,final String key) {
		if(key!=null && key!=null){
			String url;
			// A key containing "/" is used as the URL as is; any other key is resolved by
			// ImageManager. ic_msg_image_bg shows while the download runs.
			if (key.contains("/")) {
				url = key; 
			} else {
				url = ImageManager.getURLByIconKey(key);
			}
			mDownloader.downloadBitmap(url, imageView, R.drawable.ic_msg_image_bg); 
		}
		
	}

	private String getTime(Date informationDate, Date sendDate) {
		String formatTime = null;
		// Returns the short send time only when sendDate is at least 60000 ms after
		// informationDate; otherwise it returns null.
		long intervalTime = sendDate.getTime() - informationDate.getTime();
		if (intervalTime >= 1 * 60 * 1000) {
			formatTime = VelremexUtils.getShortTime(sendDate);
		}
		return formatTime;
	}

	final class ViewHolder {
		private View rightPop,leftPop;
		private View left, right;
		private TextView leftWord, rightWord;
		private RecyclingImageView rightImg, leftImg,leftPhoto;
		private TextView time;
		private ProgressBar sendProgress;
		
	}
	/**
	 * Matches by id, with two null ids counting as equal, and updates only the first match in
	 * place. The id is unchanged, so no re-sort is needed.
	 */
	public void sendImageMessageFinish(final XMPPMessage bean) {
		List<XMPPMessage> items = mList;
		for (XMPPMessage item : items) {
			if (item.getId() == null ? bean.getId() == null : item.getId().equals(bean.getId())) {  
				item.setSendstate(bean.getSendstate()); 
				item.setSendFinish(bean.isSendFinish());
				break;
			}
		}

		notifyDataSetChanged();
	}
	public void removeMessage(final XMPPMessage bean) {
		List<XMPPMessage> items = mList;
		for (XMPPMessage item : items) {
			if (item.getId() == null ? bean.getId() == null : item.getId().equals(bean.getId())) {  
				// Breaking right after the remove stops the for-each before its iterator runs
				// again on the changed list, which would throw ConcurrentModificationException.
				items.remove(item);
				break;
			}
		}

		notifyDataSort();
	}
	
	/**
	 * Holds the most recent menu; each long press replaces it with a new dialog.
	 */
	private Dialog_ChatMenu chatmenu;
	/**
	 * id and position are captured at bind time. The menu callbacks use position as an index into
	 * mList, so it must still match when the menu acts.
	 */
	private void addLongClickListener(View view, final Long id,final int position) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatmenu = null;
				chatmenu = new Dialog_ChatMenu(mContext, listener, id,position);
				chatmenu.show();
				return true;
			}
		});
	}
	private Dialog_ChatMenu.onChatMenuClickListener listener = new Dialog_ChatMenu.onChatMenuClickListener() {

		@Override
		public void onCopy(int position) { 
			ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			XMPPMessage item = mList.get(position);
			// Copies the body that MessageParser extracts from the raw message body, which is not
			// the multi-message body shown in the row.
			clip.setText(MessageParser.parse(item.getBody()).getBody());
			showMessage("复制成功！");
		}

		@Override
		public void onTransmit(int position) {
			
		}

		@Override
		public void onDelete(Long id,int position) {  
			// The message is deleted from the store first. The row is removed from mList only when
			// the store reports success, and the headers are then rebuilt.
			boolean noerror=IMMessageDao.defaultMessageDao().deleteMessageById(id);
			if(noerror){
				mList.remove(position);
				notifyDataSort();
				showMessage("删除成功！");
			}else{
				showMessage("意外失败！");
			}
		}

	};
	
	private void getPhoto(final String icon,final RecyclingImageView imageView){
		// A null or empty key skips the download and shows the default gravatar.
		if(!TextUtils.isEmpty(icon)){
			String url=ImageManager.getURLByIconKey(icon);
			mDownloader.downloadBitmap(url, imageView,R.drawable.gravatar,url,VelremexUtils.callback,true);
		}else{
			imageView.setImageResource(R.drawable.gravatar);
		}
	}
	@Override
	public void clear() {
		// mDateList is left as is until the next notifyDataSort; getMessageShowTime copes with the
		// longer list.
		mList.clear();
		notifyDataSetChanged(); 
	} 
}
