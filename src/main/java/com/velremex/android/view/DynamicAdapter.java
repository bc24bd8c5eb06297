/*
 * Renders a paged list of activity items, each a DynamicBean whose type picks how its row is
 * filled. getView reuses one row layout, clears it, and then dispatches on the type.
 * loadForumBeanInfo fills the sender, text and up to three images, while loadJourney or
 * loadTravelNewBean append a sub-view built from the attached object into dynamicContent. Rows for
 * the like and publish types fill the name, time, icon and text from the sender or author instead.
 * Images go through mDownloader: numeric image contents become sized URLs, and any other content
 * is used as the address directly.
 */
package com.velremex.android.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.im.DynamicBean;
import com.velremex.android.ui.R;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.Journey;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.Visitor;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public final class DynamicAdapter extends PageAdapter<DynamicBean>{
	
	/**
	 * The constructor replaces this with ImageUtils.getSmallWidth(); it sets both sides of each
	 * thumbnail and the size requested in its URL.
	 */
	private int IconWidth = 64;
	private int padding = 5;
	
	public DynamicAdapter(Context context) {
		super(context);
		IconWidth = ImageUtils.getSmallWidth();
	}
	
	/**
	 * Index 0 puts the new item at the top of the list, shifting existing rows down.
	 */
	public void insertDynamicBean(DynamicBean dynamic){
		mList.add(0, dynamic);
		notifyDataSetChanged();
	}
	
	/**
	 * 加载途闻内容视图
	 */
	@SuppressWarnings("deprecation")
	private void loadTravelNewBean(HolderView holder, TravelNewBean tn){
		DynamicTravelNewHolder th = new DynamicTravelNewHolder();
		View dv = InjectCore.injectOriginalObject(th);
		th.subject.setText("途闻");
		String uname;
		// An anonymous flag of "Y" shows a fixed label instead of the author's nickname.
		if((tn.getAnonymous()!=null) && (tn.getAnonymous().equals("Y"))){
			uname = "匿名";
		}else{
			uname = tn.getAuthor().getNickname();
		}
		
		int size = 0;
		// Each text part overwrites the previous one, so the last text part is what shows; size
		// stops image loading after the first image part.
		for(ForumContentBean content : tn.getContents()){
			if(content.getContentType() == ForumContentType.TEXT){
				// Name and content both pass through StringUtils.replaceHtml before being wrapped
				// in the font markup that Html.fromHtml renders.
				th.content.setText(Html.fromHtml("<font color=\"#ff9c00\">"+StringUtils.replaceHtml(uname)+"</font>: "+StringUtils.replaceHtml(content.getContent())));
			}else if(content.getContentType() == ForumContentType.IMAGE){
				if(size < 1){
					String id = content.getContent();
					// A numeric content is an image key turned into a URL sized IconWidth by
					// IconWidth; anything else is handed to the downloader as it is.
					if(NumberUtils.isNumber(id)){
						String url = ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(id), IconWidth, IconWidth);
						mDownloader.downloadBitmap(url, th.icon, R.drawable.ic_def_image_bg);
					}else{
						mDownloader.downloadBitmap(id, th.icon, R.drawable.ic_def_image_bg);
					}
					size++;
				}
			}
		}
		holder.dynamicContent.addView(dv);
	}
	
	private void loadJourney(HolderView holder, Journey jny){
		DynamicJourneyHolder di = new DynamicJourneyHolder();
		View dv = InjectCore.injectOriginalObject(di);
		di.subject.setText("途图乐");
		// For example, subject "Trip", departure city "X" and theme "Y" display as "Trip,X [Y]".
		di.content.setText(jny.getSubject()+","+jny.getDepCityName()+" ["+jny.getTheme()+"]");
		di.contentStr2.setText(DateUtils.toDateString(jny.getGooff(), "yyyy-MM-dd"));
		di.contentStr3.setText(jny.getDay()+"天");
		String url = ImageUtils.getURLBy72IconKey(jny.getIcon());
		mDownloader.downloadBitmap(url, di.icon, R.drawable.ic_def_image_bg);
		holder.dynamicContent.addView(dv);
	}
	
	private void loadForumBeanInfo(HolderView holder, DynamicBean dbean){
		// Does nothing unless the bean's other object is a ForumBean, so the cleared row fields
		// stay empty.
		if(dbean.getOtherobj() instanceof ForumBean){
			ForumBean forum = dbean.getOtherobj();
			String sender = "";
			String uicon = null;
			// A Visitor author gives only a name, and a VelremexUser also gives an icon; any other
			// author type leaves the sender empty with no icon.
			if(forum.getAuthor() instanceof Visitor){
				sender = ((Visitor)forum.getAuthor()).getName();
			}else if(forum.getAuthor() instanceof VelremexUser){
				sender = ((VelremexUser)forum.getAuthor()).getNickname();
				uicon = ((VelremexUser)forum.getAuthor()).getIcon();
			}
			// Anonymous posts blank both the name and the icon, so the default avatar is shown.
			if((forum.getAnonymous()!=null) && (forum.getAnonymous().equals("Y"))){
				sender = "匿名";
			}
			if((forum.getAnonymous()!=null) && (forum.getAnonymous().equals("Y"))){
				uicon = null;
			}
			holder.name.setText(sender);
			holder.time.setText(dbean.getSendTime());
			if(!StringUtils.isEmpty(uicon)){
				mDownloader.downloadBitmap(uicon, holder.icon, R.drawable.ic_friend_2);
			}else{
				holder.icon.setImageResource(R.drawable.ic_friend_2);
			}
			//加载评论内容
			int imgSize = 0;
			for(ForumContentBean replay : forum.getContents()){
				if(replay.getContentType() == ForumContentType.TEXT){
					holder.txtContent.setText(replay.getContent());
				}else if(replay.getContentType() == ForumContentType.IMAGE){
					// At most three images are added; each is a new RecyclingImageView appended to
					// imageContent at IconWidth square with a left margin of padding.
					if(imgSize < 3){
						RecyclingImageView icon = new RecyclingImageView(mContext);
				    	icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IconWidth, IconWidth);
				    	lp.leftMargin = padding;
				    	holder.imageContent.addView(icon, lp);
				    	String id = replay.getContent();
				    	if(NumberUtils.isNumber(id)){
				    		String url = ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(id), IconWidth, IconWidth);
				    		mDownloader.downloadBitmap(url, icon, R.drawable.ic_def_image_bg);	
				    	}else{
				    		mDownloader.downloadBitmap(id, icon, R.drawable.ic_def_image_bg);	
				    	}
				    	imgSize++;
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// A new row builds its holder and view through InjectCore; a recycled row expects its
		// HolderView to be stored in the view's tag.
		if(convertView == null){
			holder = new HolderView();
			convertView = InjectCore.injectOriginalObject(holder);
		}else{
			holder = (HolderView)convertView.getTag();
		}
		DynamicBean bean = getItem(position);
		// A recycled row still holds the previous item's text, images and sub-views, so they are
		// reset before filling; removeAllViews keeps image and sub-view children from piling up
		// across reuse.
		holder.name.setText("");
		holder.time.setText("");
		holder.txtContent.setText("");
		holder.imageContent.removeAllViews();
		holder.dynamicContent.removeAllViews();
		holder.icon.setImageResource(R.drawable.ic_friend_2);
		int uid = bean.getSenderId();
		String uname;
		// Sender ids 0 and 100000 get a fixed name and no icon instead of the bean's sender name
		// and icon.
		if( uid == 0 || uid == 100000 ){
			uname = "游客";
		}else{
			uname = bean.getSendername();	
		}
		
		String uicon;
		if( uid == 0 || uid == 100000 ){
			uicon = null;
		}else{
			uicon = bean.getSendericon();	
		}
		//根据不同的消息加载不同的显示
		//发布行程
		if(bean.getType() == 1100){
			loadForumBeanInfo(holder, bean);
			loadJourney(holder, (Journey)bean.getObj());
		}
		//发布召集帖
		else if(bean.getType() == 1101){
			//发布召集帖
			loadForumBeanInfo(holder, bean);
			ConvokeBean convoke = (ConvokeBean)bean.getObj();
			DynamicForumHolder di = new DynamicForumHolder();
			View dv = InjectCore.injectOriginalObject(di);
			di.sendName.setText(convoke.getAuthor().getNickname());
			di.suject.setText(DateUtils.toDateString(convoke.getGoOff())+" "+convoke.getDepDetailAddress()+"->"+convoke.getDesDetailAddress());
			di.content.setText(convoke.getSubject());
			holder.dynamicContent.addView(dv);
		}
		//发布途闻
		else if(bean.getType() == 1102){
			loadForumBeanInfo(holder, bean);
			loadTravelNewBean(holder, (TravelNewBean)bean.getObj());
		}
		//赞了留言
		else if(bean.getType() == 1103){
			// The forum info is loaded first, then overwritten by the sender's name, time, icon
			// and a fixed liked-message text.
			loadForumBeanInfo(holder, bean);
			holder.name.setText(uname);
			holder.time.setText(bean.getSendTime());
			if(!StringUtils.isEmpty(uicon)){
	    		mDownloader.downloadBitmap(uicon, holder.icon, R.drawable.ic_friend_2);
	    	}else{
	    		holder.icon.setImageResource(R.drawable.ic_friend_2);
	    	}
			holder.txtContent.setText("["+uname+"] 赞了你的留言");
		}
		//发布行程
		else if (bean.getType() == 1104){
			Journey jny = (Journey)bean.getObj();
			loadJourney(holder, jny);
			VelremexUser user = jny.getAuthorInfo();
			String nickname = "";
			String icon = "";
			// A journey without author info shows an empty nickname and the default avatar.
			if(user != null)
				nickname = user.getNickname();
			if(user != null) 
				icon = user.getIcon();
			holder.txtContent.setText("["+nickname+"] 发布了行程");
			holder.name.setText(nickname);
			holder.time.setText(bean.getSendTime());
			if(!StringUtils.isEmpty(icon)){
	    		mDownloader.downloadBitmap(icon, holder.icon, R.drawable.ic_friend_2);
	    	}else{
	    		holder.icon.setImageResource(R.drawable.ic_friend_2);
	    	}
		}
		//发布途闻
		else if(bean.getType() == 1105){
			TravelNewBean tn = (TravelNewBean)bean.getObj();
			loadTravelNewBean(holder, tn);
			// Here the travel-news author, not the bean's sender, supplies the name and icon, and
			// both are hidden when the post is anonymous.
			if((tn.getAnonymous()!=null) && (tn.getAnonymous().equals("Y"))){
				uname = "匿名";
			}else{
				uname = tn.getAuthor().getNickname();
			}
			if((tn.getAnonymous()!=null) && (tn.getAnonymous().equals("Y"))){
				uicon = null;
			}else{
				uicon = tn.getAuthor().getIcon();
			}
			holder.txtContent.setText("["+uname+"] 发布了途闻");
			holder.name.setText(uname);
			holder.time.setText(bean.getSendTime());
			if(!StringUtils.isEmpty(uicon)){
	    		mDownloader.downloadBitmap(uicon, holder.icon, R.drawable.ic_friend_2);
	    	}else{
	    		holder.icon.setImageResource(R.drawable.ic_friend_2);
	    	}
		}
		//赞了你的途闻
		else if(bean.getType() == 1106){
			// Only the attached travel news is shown as a sub-view; name, time and icon come from
			// the sender resolved above.
			loadTravelNewBean(holder, (TravelNewBean)bean.getObj());
			holder.name.setText(uname);
			holder.time.setText(bean.getSendTime());
			if(!StringUtils.isEmpty(uicon)){
	    		mDownloader.downloadBitmap(uicon, holder.icon, R.drawable.ic_friend_2);
	    	}else{
	    		holder.icon.setImageResource(R.drawable.ic_friend_2);
	    	}
			holder.txtContent.setText("["+uname+"] 赞了你的途闻");
		}
		return convertView;
	}
	
	
	/**
	 * InjectCore.injectOriginalObject inflates the annotated layout and fills these fields from
	 * the view ids in the annotations.
	 */
	@InjectLayout(layout=R.layout.item_dynamic_layout)
	private class HolderView{
		@InjectView(id= R.id.item_comment_icon)
		private CirclePhotos icon;
		
		@InjectView(id= R.id.item_comment_name_item)
		private TextView name;
		
		@InjectView(id= R.id.item_comment_name_time)
		private TextView time;
		
		@InjectView(id= R.id.item_comment_text_content)
		private TextView txtContent;
		
		@InjectView(id= R.id.item_image_container)
		private LinearLayout imageContent;
		
		@InjectView(id= R.id.item_dynamic_status)
		private TextView status;
		
		@InjectView(id= R.id.item_dynamic_container)
		private LinearLayout dynamicContent;
	}
	
	@InjectLayout(layout=R.layout.item_dynamic_travel_layout)
	private class DynamicTravelNewHolder{
		@InjectView(id=R.id.content_icon)
		private RecyclingImageView icon;
		@InjectView(id=R.id.content_subject)
		private TextView subject;
		@InjectView(id=R.id.content_str)
		private TextView content;
	}
	
	@InjectLayout(layout=R.layout.item_dynamic_journey_layout)
	private class DynamicJourneyHolder{
		@InjectView(id=R.id.content_icon)
		private RecyclingImageView icon;
		@InjectView(id=R.id.content_str)
		private TextView content;
		@InjectView(id=R.id.content_str_2)
		private TextView contentStr2;
		@InjectView(id=R.id.content_str_3)
		private TextView contentStr3;
		@InjectView(id=R.id.content_subject)
		private TextView subject;
	}
	
	@InjectLayout(layout=R.layout.item_dynamic_forum_layout)
	private class DynamicForumHolder{
		@InjectView(id=R.id.content_str)
		private TextView sendName;
		@InjectView(id=R.id.content_str_2)
		private TextView suject;
		@InjectView(id=R.id.content_str_3)
		private TextView content;
	}
}
