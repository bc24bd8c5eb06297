/*
 * Static helpers that gather a link, a cached local image path and a ShareType for each kind of
 * content and pass them to the owner's showSharView. Only the travel-news share attaches a
 * callback: once the user shares, it reports a share count. The success message then updates the
 * bean and is forwarded to the caller's handler. That flow keeps its handler and bean in static
 * fields, so a new travel-news share replaces one still in flight.
 */
package com.velremex.android;

import android.os.Message;

import com.velremex.android.view.WindowShareView;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.Journey;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.Visitor;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class AppShareUtil {
	public enum ShareType {
		Journey, Forum, Convene, Comment
	}
	
	final static int MAX_SIZE = 140;
	
	private static AppHandler mHandler;
	/**
	 * Set while a travel-news share is pending and cleared once its count is stored; a null value
	 * makes the share callback skip the count.
	 */
	private static TravelNewBean mTravelBean;
	
	public static void shareTravelNewBean(final AppBaseActivity owner, final TravelNewBean bean, final AppHandler hanlder) {
		if (owner == null || bean == null ) {
			return;
		}
		mHandler = new AppHandler(owner) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_SHARE_COUNT_SUCCEED:
					if (mTravelBean != null) {
						// msg.obj must hold the new count as text; for example, 12 sets share
						// times to 12, while non-numeric text makes Integer.valueOf throw.
						mTravelBean.setShareTimes(Integer.valueOf(msg.obj.toString()));
					}
					mTravelBean = null;
					// A fresh Message carries what and obj because the message being handled
					// cannot be sent again.
					Message m = new Message();
					m.what = msg.what;
					m.obj = msg.obj;
					hanlder.sendMessage(m);
					break;
				}
			}
		};
		mTravelBean = bean;
		List<ForumContentBean> list = bean.getContents();
		String iconUrl = null;
		int width = ImageUtils.getSmallWidth();
		// The first image whose content is a numeric key becomes a small square icon URL; if there
		// is none, iconUrl stays null.
		for (ForumContentBean item : list) {
			if ((item.getContentType() == ForumContentType.IMAGE) &&
					NumberUtils.isNumber(item.getContent())) {
				iconUrl = ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(item.getContent()), width, width);
				break;
			}
		}
		String path = owner.mDownloader.getCacheLocalPath(iconUrl);
		String url = "http://www.travelshare.example/mobile/seenheard.html?id=" + bean.getId();
		owner.showSharView(bean, url, path, new WindowShareView.OnShareCallback() {
			@Override
			public void callback(int code) {
				// Runs only while the bean is still pending, so the count is reported at most once
				// per share.
				if (mTravelBean != null) {
					mHandler.showProgressDialog(false);
					// 添加分享数
					JourneyComponent.defaultComponent().shareCount(2, mTravelBean.getId(), mHandler);
				}
			}
		}, ShareType.Forum);
	}
	
	public static void shareForumBean(AppBaseActivity owner, String subject, ForumBean bean, AppHandler hanlder) {
		// A null subject also returns early, as do a null owner and a null bean.
		if (owner == null || bean == null || subject == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append(subject);
		builder.append(")");
		builder.append("\n");
		String iconUrl = null;
		Serializable master = bean.getAuthor();
		// An author that is not a VelremexUser is cast to Visitor, so any other type throws
		// ClassCastException.
		if (master instanceof VelremexUser) {
			builder.append("(" + ((VelremexUser) master).getNickname() + ")");
		} else {
			builder.append("("+((Visitor)master).getName() + ")");
		}
		if (bean.getRid() != 0) {
			master = bean.getMaster();
			String name;
			if (master instanceof VelremexUser) {
				name = ((VelremexUser) master).getNickname();
			} else {
				name = ((Visitor) master).getName();
			}
			if ("Y".equals(bean.getRanonymous())) {
				builder.append(" 回复 (" + bean.getRfloor() + "楼):");
			} else {
				builder.append(" 回复 (" + name + "):");
			}
		}
		// 获取所有信息
		List<ForumContentBean> contentList = bean.getContents();
		// Each image replaces the one before it, so the last image wins. Numeric content is a key
		// turned into a small icon URL; any other content is used as the URL itself.
		for (ForumContentBean item : contentList) {
			if (item.getContentType() == ForumContentType.TEXT) {
				builder.append(item.getContent());
			} else if (item.getContentType() == ForumContentType.IMAGE) {
				iconUrl = NumberUtils.isNumber(item.getContent())
						? ImageUtils.getURLBySizeIconKey(NumberUtils.toInt(item.getContent()),
								ImageUtils.getSmallWidth(), ImageUtils.getSmallWidth())
						: item.getContent();
			}
		}
		String path = owner.mDownloader.getCacheLocalPath(iconUrl);
		owner.showSharView(bean, "http://www.travelshare.example", path, null, ShareType.Comment);
	}
	
	public static void shareJourney(AppBaseActivity owner, Journey bean, AppHandler hanlder) {
		if (owner == null || bean == null) {
			return;
		}
		String path = null;
		// Takes the first photo whose medium-size cache file already exists on disk; if none is
		// cached, path stays null and null is passed on.
		int size = bean.getPhotos().size();
		for (int index = 0; index < size; index++) {
			File file = new File(owner.mDownloader.getCacheLocalPath(bean.getPhotos().get(index).getFileMediumPath()));
			if (file.exists()) {
				path = file.getAbsolutePath();
				break;
			}
		}
		String url = "http://www.travelshare.example/mobile/journey.html?id=" + bean.getId();
		owner.showSharView(bean, url, path, null, ShareType.Journey);
	}
	
	public static void shareConvoke(AppBaseActivity owner, ConvokeBean bean, AppHandler hanlder) {
		// Share tapped before the post has loaded: nothing to share yet.
		if (bean == null) {
			return;
		}
		String url = "http://www.travelshare.example/mobile/convoke.html?id=" + bean.getId();
		// No image path and no callback are passed, so no share count is reported for this kind.
		owner.showSharView(bean, url, null, null, ShareType.Convene);
	}
}
