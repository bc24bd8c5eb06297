/*
 * Presents a bottom-anchored popup of share targets and, when one is tapped, builds
 * platform-specific text from the stored share object and hands it to ShareSDK. A caller passes
 * the object, link, image path, callback and share type through setShare, then calls show. onClick
 * reads those fields, so setShare must come before a tap. Each branch turns a Journey, ConvokeBean
 * or TravelNewBean into text in its own format, attaches an image, and shares through the chosen
 * Platform with this object as listener. The SDK then reports back through onComplete, onError or
 * onCancel, which notify the callback and show toasts through the shared Handler.
 */
package com.velremex.android.view;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velremex.android.AppShareUtil;
import com.velremex.android.ui.R;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.TravelNewBean;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.DateUtils;
import com.velremex.utils.FileUtils;
import com.velremex.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 非模式对话框式 第三方分享页
 */
public class WindowShareView extends WindowView implements View.OnClickListener,PlatformActionListener {
	
	/**
	 * Created on the thread that constructs the window. showHint posts its toasts through it, so
	 * they run on that thread whichever thread the SDK listener methods are called on.
	 */
	private Handler mHandler = new Handler();
	private RelativeLayout mSinaView,mQQWeiboView,mQQZoneView,mWechat,mWechat_moments;
	/**
	 * logoPath is filled on the first tap and reused as the fallback image for every later share
	 * from this instance.
	 */
	private String url,iconPath,logoPath;
	/**
	 * Selects whether the Journey, Convene or Forum text builder is used, and so what class
	 * mShareObj is cast to. Any other value makes a tap share nothing.
	 */
	private AppShareUtil.ShareType mShareType;
	private Object mShareObj;
	private OnShareCallback mCallback;
	/**
	 * View id of the last tapped target, kept so onComplete can tell which platform finished.
	 */
	private int shareId;
	
	public WindowShareView(FragmentActivity owner) {
		// Sized to the full configured screen so the window covers its owner.
		super(owner,VelremexConfig.SCREEN_WIDTH,VelremexConfig.SCREEN_HEIGHT);
		View view = mInfalter.inflate(R.layout.window_shared_layout, null) ;
		setContentView(view);
		mSinaView = (RelativeLayout)view.findViewById(R.id.share_id_sina_weibo_layout);
		mQQWeiboView = (RelativeLayout)view.findViewById(R.id.share_id_tencent_weibo_layout);
		mQQZoneView = (RelativeLayout)view.findViewById(R.id.share_id_qq_zone_layout);
		mWechat = (RelativeLayout)view.findViewById(R.id.share_id_wechat_layout);
		mWechat_moments = (RelativeLayout)view.findViewById(R.id.share_id_wechat_moments_layout);
		
		mSinaView.setOnClickListener(this);
		mQQWeiboView.setOnClickListener(this);
		mQQZoneView.setOnClickListener(this);
		mWechat.setOnClickListener(this);
		mWechat_moments.setOnClickListener(this);
		// Initializes ShareSDK with the owning activity before any tap can reach
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(mOwner);
	}
	
	/**
	 * 更新分享内容
	 * @param shareObject 分享的对象
	 * @param url  内容的链接
	 * @param iconPath 分享的内容配图
	 * @param callback 分享回调
	 * @param shareType 分享类型
	 */
	public void setShare(Object shareObject,String url,String iconPath,OnShareCallback callback,AppShareUtil.ShareType shareType) {
		// Only stores references. Nothing is built until a target is tapped, so changes made to
		// the object before the tap show up in the shared text.
		mShareObj = shareObject;
		this.iconPath = iconPath;
		this.url = url;
		this.mCallback = callback;
		this.mShareType = shareType;
	}
	
	/**
	 * Acts as a toggle: a call while the popup is open dismisses it instead of showing it again.
	 */
	public void show() {
		if(!isShowing()) {
			showAtLocation(mOwner.getWindow().getDecorView(), 
					Gravity.BOTTOM, 0, 0);
		} else {
			dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		// The popup closes before any work is done. The tapped id is recorded before sharing so
		// that the later onComplete can read it.
		dismiss();
		shareId = view.getId();
		StringBuffer sb = new StringBuffer();
		// Writes the app logo to a file once; createShareLogo is not called again while logoPath
		// is non-null.
		if(logoPath == null) {
			logoPath = FileUtils.createShareLogo(mOwner, R.drawable.logo);
		}
		// Shown before the share type is checked, so it appears even when an unknown type leaves
		// the switch without sharing.
		showHint("开始分享...");
		String tmpPath = null;
		switch (view.getId()) {
		case R.id.share_id_sina_weibo_layout:
			// Journey text has the form "@途图乐 subject [themes] date|N天 url". The loop joins
			// classify names with commas and renames every classify whose id is 0 to "其他" on the
			// Journey's own objects. For example, ids 3 and 0 with the first named 登山 give
			// "[登山,其他]".
			if(mShareType == AppShareUtil.ShareType.Journey) {
				Journey mJourney = (Journey) mShareObj;
				StringBuilder theme = new StringBuilder();
				for (int i=0; i<mJourney.getClassifys().size(); i++) {
					JourneyParam.Classify classify = mJourney.getClassifys().get(i);
					if(i>0) {
						theme.append(",");
					}
					if(classify.getId()==0) {
						classify.setName("其他");
					}
					theme.append(classify.getName());
				}

				sb.append("@途图乐 ");
				sb.append(mJourney.getSubject());
				sb.append(" [");
				sb.append(theme.toString());
				sb.append("] ");
				sb.append(DateUtils.toDateString(mJourney.getGooff()));
				sb.append("|");
				sb.append(mJourney.getDay());
				sb.append("天 ");
				sb.append(url);
			} else if(mShareType == AppShareUtil.ShareType.Convene) {
				ConvokeBean mInvest = (ConvokeBean) mShareObj;
				sb.append("@途图乐 ");
				sb.append("[召集帖] ");
				sb.append(mInvest.getDepDetailAddress());
				sb.append(" -> ");
				sb.append(mInvest.getDesDetailAddress());
				sb.append(" ");
				sb.append(DateUtils.toDateString(mInvest.getGoOff()));
				sb.append(" ");
				sb.append(url);
				sb.append(" ");
				// Room left for the post body under 140 characters. For example, a 100-character
				// header leaves len 40, and a 50-character text item is cut to its first 39
				// characters. Each item is compared with the same len, so the joined text can go
				// past it; the 140 cap below still applies afterwards.
				int len = 140-sb.toString().length();
				List<ForumContentBean> list = mInvest.getPublishContents();
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						String text = fcb.getContent();
						if(text.length()>len) {
							// Math.max keeps the end index at zero when the header alone already
							// exceeds 140 characters.
							sb.append(text.substring(0,Math.max(0,len-1)));
						} else {
							sb.append(text);
						}
					}
				}
			} else if(mShareType == AppShareUtil.ShareType.Forum) {
				// Forum text is "@途图乐 [途闻分享] url " followed by every non-null text item in order,
				// with no per-item limit.
				TravelNewBean mTravel = (TravelNewBean) mShareObj;
				List<ForumContentBean> list = mTravel.getContents();
				sb.append("@途图乐 ");
				sb.append("[途闻分享] ");
				sb.append(url);
				sb.append(" ");
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT) {
						if(fcb.getContent()!=null) {
							sb.append(fcb.getContent());
						}
					}
				}
			} else {
				// An unknown share type exits the switch, and nothing is sent to Sina Weibo.
				break;
			}
			String content = sb.toString();
			Platform.ShareParams sp = new Platform.ShareParams();
			// Final cap for Sina Weibo: longer text keeps its first 137 characters plus "...",
			// exactly 140. For example, 150 characters become 137 + 3.
			if(content.length() > 140) {
				content = content.substring(0, 137) + "...";
			}
			sp.setText(content);
			sp.setUrl(url);
			// Image choice, repeated in every branch: the path from createShareImage when it
			// returns one, otherwise the cached app logo.
			if(iconPath!=null) {
				tmpPath = FileUtils.createShareImage(mOwner, iconPath);
				if(tmpPath!=null) {
					sp.setImagePath(tmpPath);
				} else {
					sp.setImagePath(logoPath);
				}
			} else {//默认LOGO
				sp.setImagePath(logoPath);
			}
			
			// When getPlatform yields null nothing is shared, and no listener is attached for this
			// tap.
			Platform weibo = ShareSDK.getPlatform(mOwner,SinaWeibo.NAME);
			if(weibo != null) {
				weibo.setPlatformActionListener(this);
				weibo.share(sp);
			}
			break;
		// Uses the same three layouts as Sina Weibo but tags them "[途图乐] " instead of "@途图乐 ". The
		// Convene and Forum text is kept in full, and the result has no length cap.
		case R.id.share_id_tencent_weibo_layout://腾讯微博
			if(mShareType == AppShareUtil.ShareType.Journey) {
				Journey mJourney = (Journey) mShareObj;
				StringBuilder theme = new StringBuilder();
				for (int i=0; i<mJourney.getClassifys().size(); i++) {
					JourneyParam.Classify classify = mJourney.getClassifys().get(i);
					if(i>0) {
						theme.append(",");
					}
					if(classify.getId()==0) {
						classify.setName("其他");
					}
					theme.append(classify.getName());
				}
				sb.append("[途图乐] ");
				sb.append(mJourney.getSubject());
				sb.append(" [");
				sb.append(theme.toString());
				sb.append("] ");
				sb.append(DateUtils.toDateString(mJourney.getGooff()));
				sb.append("|");
				sb.append(mJourney.getDay());
				sb.append("天 ");
				sb.append(url);
			} else if(mShareType == AppShareUtil.ShareType.Convene) {
				ConvokeBean mInvest = (ConvokeBean) mShareObj;
				sb.append("[途图乐] ");
				sb.append("[召集帖] ");
				sb.append(mInvest.getDepDetailAddress());
				sb.append(" -> ");
				sb.append(mInvest.getDesDetailAddress());
				sb.append(" ");
				sb.append(DateUtils.toDateString(mInvest.getGoOff()));
				sb.append(" ");
				sb.append(url);
				sb.append(" ");
				List<ForumContentBean> list = mInvest.getPublishContents();
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						sb.append(fcb.getContent());
					}
				}
			} else if(mShareType == AppShareUtil.ShareType.Forum) {
				TravelNewBean mTravel = (TravelNewBean) mShareObj;
				List<ForumContentBean> list = mTravel.getContents();
				sb.append("[途图乐] ");
				sb.append("[途闻分享] ");
				sb.append(url);
				sb.append(" ");
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						sb.append(fcb.getContent());
					}
				}
			} else {
				break;
			}
			// Reassigns the sp declared in the Sina case. Java switch cases share one scope, so
			// each later case reuses that variable with a fresh ShareParams.
			sp = new Platform.ShareParams();
			sp.setText(sb.toString());
			sp.setUrl(url);
			if(iconPath!=null) {
				tmpPath = FileUtils.createShareImage(mOwner, iconPath);
				if(tmpPath!=null) {
					sp.setImagePath(tmpPath);
				} else {
					sp.setImagePath(logoPath);
				}
			} else {//默认LOGO
				sp.setImagePath(logoPath);
			}
			Platform tencent = ShareSDK.getPlatform(mOwner,TencentWeibo.NAME);
			if(tencent != null) {
				tencent.setPlatformActionListener(this);
				tencent.share(sp);
			}
			break;
		// QQ Zone gets the fixed title "途图乐" linking to url. Its body text leaves out both the url
		// and the "@途图乐"/"[途图乐]" tag.
		case R.id.share_id_qq_zone_layout://qq 空间
			sp = new Platform.ShareParams();
			sp.setTitle("途图乐");
			sp.setTitleUrl(url); 
			if(mShareType == AppShareUtil.ShareType.Journey) {
				Journey mJourney = (Journey) mShareObj;
				StringBuilder theme = new StringBuilder();
				for (int i=0; i<mJourney.getClassifys().size(); i++) {
					JourneyParam.Classify classify = mJourney.getClassifys().get(i);
					if(i>0) {
						theme.append(",");
					}
					if(classify.getId()==0) {
						classify.setName("其他");
					}
					theme.append(classify.getName());
				}
				sb.append(mJourney.getSubject());
				sb.append(" [");
				sb.append(theme.toString());
				sb.append("] ");
				sb.append(DateUtils.toDateString(mJourney.getGooff()));
				sb.append("|");
				sb.append(mJourney.getDay());
				sb.append("天 ");
			} else if(mShareType == AppShareUtil.ShareType.Convene) {
				ConvokeBean mInvest = (ConvokeBean) mShareObj;
				sb.append("[召集帖] ");
				sb.append(mInvest.getDepDetailAddress());
				sb.append(" -> ");
				sb.append(mInvest.getDesDetailAddress());
				sb.append(" ");
				sb.append(DateUtils.toDateString(mInvest.getGoOff()));
				sb.append(" ");
				List<ForumContentBean> list = mInvest.getPublishContents();
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						sb.append(fcb.getContent());
					}
				}

			} else if(mShareType == AppShareUtil.ShareType.Forum) {
				// The Forum body is only the last non-null text item, since each match overwrites
				// textContent. With no text item the body is "[途闻分享]".
				TravelNewBean mTravel = (TravelNewBean) mShareObj;
				List<ForumContentBean> list = mTravel.getContents();
				String textContent = null;
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						textContent = fcb.getContent();
					}
				}
				if(textContent == null) {
					sb.append("[途闻分享]");
				} else {
					sb.append(textContent);
				}
			} else {
				break;
			}
			sp.setText(sb.toString());
			if(iconPath!=null) {
				tmpPath = FileUtils.createShareImage(mOwner, iconPath);
				if(tmpPath!=null) {
					sp.setImagePath(tmpPath);
				} else {
					sp.setImagePath(logoPath);
				}
			} else {//默认LOGO
				sp.setImagePath(logoPath);
			}
			
			Platform QZONE = ShareSDK.getPlatform(mOwner,QZone.NAME);
			if(QZONE != null) {
				QZONE.setPlatformActionListener(this);
				QZONE.share(sp);
				// The callback fires right after the share is handed to the SDK rather than on
				// completion. onComplete also calls it when the SDK reports success.
				if(mCallback!=null){
					mCallback.callback(1);
				}
			}
			break;
		// WeChat shares a web page. The title is the Journey subject, "召集帖" or "途闻", and the text
		// holds the details without the url, which goes through setUrl instead.
		case R.id.share_id_wechat_layout://微信
			
			// Assigned in each of the three known branches. The else branch breaks before any use,
			// which satisfies Java's definite-assignment rule.
			String Wechattitle;
			if(mShareType == AppShareUtil.ShareType.Journey) {
				Journey mJourney = (Journey) mShareObj;
				StringBuilder theme = new StringBuilder();
				for (int i=0; i<mJourney.getClassifys().size(); i++) {
					JourneyParam.Classify classify = mJourney.getClassifys().get(i);
					if(i>0) {
						theme.append(",");
					}
					if(classify.getId()==0) {
						classify.setName("其他");
					}
					theme.append(classify.getName());
				}
				Wechattitle = mJourney.getSubject();
				sb.append("[");
				sb.append(theme.toString());
				sb.append("],");
				sb.append(DateUtils.toDateString(mJourney.getGooff()));
				sb.append(",");
				sb.append(mJourney.getDay());
				sb.append("天 ");
			} else if(mShareType == AppShareUtil.ShareType.Convene) {
				ConvokeBean mInvest = (ConvokeBean) mShareObj;
				Wechattitle = "召集帖";
				sb.append(mInvest.getDepDetailAddress());
				sb.append(" -> ");
				sb.append(mInvest.getDesDetailAddress());
				sb.append(",");
				sb.append(DateUtils.toDateString(mInvest.getGoOff()));
				sb.append(",");
				List<ForumContentBean> list = mInvest.getPublishContents();
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						sb.append(fcb.getContent());
					}
				}
			} else if(mShareType == AppShareUtil.ShareType.Forum) {
				TravelNewBean mTravel = (TravelNewBean) mShareObj;
				List<ForumContentBean> list = mTravel.getContents();
				Wechattitle = "途闻";
				String textContent = null;
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						textContent = fcb.getContent();
					}
				}
				// Falls back to "途闻分享" when StringUtils.isEmpty reports the last text item empty.
				if(StringUtils.isEmpty(textContent)) {
					sb.append("途闻分享");
				}  else {
					sb.append(textContent);
				}
			} else {
				break;
			}
			sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(Wechattitle);
			sp.setUrl(url);
			sp.setText(sb.toString());
			if(iconPath!=null) {
				tmpPath = FileUtils.createShareImage(mOwner, iconPath);
				if(tmpPath!=null) {
					sp.setImagePath(tmpPath);
				} else {
					sp.setImagePath(logoPath);
				}
			} else {//默认LOGO
				sp.setImagePath(logoPath);
			}
			
			// Looked up by name alone, without the activity that the Weibo and QZone lookups pass.
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			if(wechat != null) {
				wechat.setPlatformActionListener(this);
				wechat.share(sp);
			}
			break;
		// WeChat Moments uses the same string for title and text. A Journey gives
		// "subject,[themes],date,N天 ".
		case R.id.share_id_wechat_moments_layout://微信朋友圈
			
			if(mShareType == AppShareUtil.ShareType.Journey) {
				Journey mJourney = (Journey) mShareObj;
				StringBuilder theme = new StringBuilder();
				for (int i=0; i<mJourney.getClassifys().size(); i++) {
					JourneyParam.Classify classify = mJourney.getClassifys().get(i);
					if(i>0) {
						theme.append(",");
					}
					if(classify.getId()==0) {
						classify.setName("其他");
					}
					theme.append(classify.getName());
				}
				sb.append(mJourney.getSubject());
				sb.append(",[");
				sb.append(theme.toString());
				sb.append("],");
				sb.append(DateUtils.toDateString(mJourney.getGooff()));
				sb.append(",");
				sb.append(mJourney.getDay());
				sb.append("天 ");
			} else if(mShareType == AppShareUtil.ShareType.Convene) {
				ConvokeBean mInvest = (ConvokeBean) mShareObj;
				sb.append("[召集帖] ");
				sb.append(mInvest.getDepDetailAddress());
				sb.append(" -> ");
				sb.append(mInvest.getDesDetailAddress());
				sb.append(",");
				sb.append(DateUtils.toDateString(mInvest.getGoOff()));
				sb.append(",");
				List<ForumContentBean> list = mInvest.getPublishContents();
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						sb.append(fcb.getContent());
					}
				}
			} else if(mShareType == AppShareUtil.ShareType.Forum) {
				TravelNewBean mTravel = (TravelNewBean) mShareObj;
				List<ForumContentBean> list = mTravel.getContents();
				String textContent = null;
				for(ForumContentBean fcb : list) {
					if(fcb.getContentType() == ForumContentType.TEXT && fcb.getContent() != null) {
						textContent = fcb.getContent();
					}
				}
				if(StringUtils.isEmpty(textContent)) {
					sb.append("途闻分享");
				}  else {
					// Forum text longer than 80 characters keeps only its first 80; for example, a
					// 120-character item is cut to 80.
					if(textContent.length()>80) {
						sb.append(textContent.substring(0, 80));
					} else {
						sb.append(textContent);
					}
				}
			} else {
				break;
			}
			sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(sb.toString());
			sp.setUrl(url);
			sp.setText(sb.toString());
			if(iconPath!=null) {
				tmpPath = FileUtils.createShareImage(mOwner, iconPath);
				if(tmpPath!=null) {
					sp.setImagePath(tmpPath);
				} else {
					sp.setImagePath(logoPath);
				}
			} else {//默认LOGO
				sp.setImagePath(logoPath);
			}
			Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
			if(plat != null) {
				plat.setPlatformActionListener(this);
				plat.share(sp);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		System.out.println("devlog >> 分享 : onComplete");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		System.out.println("devlog >> 分享 : onComplete");
		if(mCallback!=null) {
			mCallback.callback(1);
		}
		if(shareId == R.id.share_id_tencent_weibo_layout) {
			showHint("分享成功");
		}
	}

	private void showHint(final String txt) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(mOwner, txt, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		System.out.println("devlog >> 分享 : onError");
		showHint("分享失败");
	}

	/**
	 * Implemented by callers of setShare. In the code shown it is only called with type 1.
	 */
	public interface OnShareCallback {
		public void callback(int type);
	}
}
