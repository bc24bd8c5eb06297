/*
 * Shows one convoke post with its reply list and lets the user reply to it, sort the replies or
 * share the post. The bean comes from one of three places: a ForumComponent query by id when
 * KEY_CONVEN_FROM is 1, an object read from MemoryUtil under KEY_CONVEN_OBJECT for any other
 * value, or a push payload parsed in onResume when neither gave a bean. Each path ends in
 * loadView, which fills the header and points mReplayView at the post's id. Scrolling to the
 * bottom pages in further replies, and a returned comment raises the count and reloads the list.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.AppBaseActivity;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.AppShareUtil;
import com.velremex.android.im.MessageDao;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.android.ui.receiver.PushReceiver;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.ContainerScrollView;
import com.velremex.android.view.ReplayLinearlayout;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.VelremexUser;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_convene_detail_layout)
public class ConveneDetailActivity extends AppFlowActivity {
	/**
	 * Intent key read as an int; 1 selects loading by id, and any other value loads the object
	 * stored in MemoryUtil.
	 */
	public static final String KEY_CONVEN_FROM = "_key_conven_from";
	public static final String KEY_CONVEN_ID = "_key_conven_id";
	public static final String KEY_CONVEN_OBJECT = "_key_conven_obj";

	@InjectView(id = R.id.item_convene_icon)
	CirclePhotos userIcon;

	@InjectView(id = R.id.item_convene_username)
	TextView username;

	@InjectView(id = R.id.item_convene_time)
	TextView departDate;

	@InjectView(id = R.id.item_dep_name)
	TextView depName;

	@InjectView(id = R.id.item_convene_describe)
	TextView describe;

	@InjectView(id = R.id.item_convene_comment_count)
	TextView count;

	@InjectView(id = R.id.bnt_add_commment, onClick = "this")
	LinearLayout bottomLayout;

	private ConvokeBean bean;

	@InjectView(id = R.id.reply_list_view)
	private ReplayLinearlayout mReplayView;

	@InjectView(id = R.id.scroll_view)
	private ContainerScrollView scrollView;

	/**
	 * Post id, shared by the query, the push path and the dynamic-message marking; it stays 0 when
	 * no bean or id was found.
	 */
	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		List<AppBaseActivity.MoreMenuAction> menus = new ArrayList<AppBaseActivity.MoreMenuAction>();
		menus.add(new AppBaseActivity.MoreMenuAction(R.id.action_menu_desc, "倒序", 0));
		menus.add(new AppBaseActivity.MoreMenuAction(R.id.action_menu_asc, "正序", 0));
		menus.add(new AppBaseActivity.MoreMenuAction(R.id.action_menu_master, "只看楼主", 0));
		// Menu entries only reconfigure the reply list: the two sort items pass false with an
		// order string, and the owner-only item passes true with no order.
		enableRightButton(menus, new AppBaseActivity.MoreMenuClick() {

			@Override
			public void menuClick(int id) {
				if (id == R.id.action_menu_asc) {
					mReplayView.setSortOrOnlyMaster(false, "asc");
				} else if (id == R.id.action_menu_desc) {
					mReplayView.setSortOrOnlyMaster(false, "desc");
				} else if (id == R.id.action_menu_master) {
					mReplayView.setSortOrOnlyMaster(true, null);
				}
			}
		});
		setRightButtonMargin(10);
		enableRightSearchButton(R.drawable.share_travel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppShareUtil.shareConvoke(ConveneDetailActivity.this, bean,
						mHandler);
			}
		});
		// In the query path, bean stays null until message MSG_CONVOKE_QUERY_SUCCEED arrives in the handler.
		int key = findInteger(KEY_CONVEN_FROM);
		if (key == 1) {
			cid = findInteger(KEY_CONVEN_ID);
			ForumComponent.defaultComponent().queryConvoke(cid, mHandler);
		} else {
			bean = (ConvokeBean) MemoryUtil.findObject(KEY_CONVEN_OBJECT);
			if (bean != null) {
				cid = bean.getId();
				loadView(bean);
			}
		}
		scrollView.setIOnTouchEvent(new ContainerScrollView.IOnTouchEvent() {

			@Override
			public void onTouchEvent(MotionEvent ev) {

			}

			@Override
			public void onScrollBottom() {
				mReplayView.loadNextPage();
			}

		});
		// Marks the post's dynamic messages only when an id is known; with cid still 0, nothing is
		// marked.
		if (cid > 0) {
			MessageDao.defaultDao().markDynamicMessage(cid);
		}
	}

	private void loadView(ConvokeBean bean) {
		VelremexUser author = bean.getAuthor();
		if (author != null) {
			username.setText(author.getNickname());
			mDownloader.downloadBitmap(author.getIcon(), userIcon,
					R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
			userIcon.setTag(author);
			userIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VelremexUser userInfo = (VelremexUser) v.getTag();
					// Tapping the author's icon opens a profile only for other users; the author
					// object travels on the view's tag, and the extra 4 is passed as the from
					// value.
					if (userInfo.getNumberid() != mAccount) {
						Intent intent = new Intent();
						intent.putExtra("_key_friendly_account",
								userInfo.getNumberid());
						intent.putExtra("_key_friendly_from", 4);
						intent.setClass(ConveneDetailActivity.this,
								FriendlyInfoActivity.class);
						startActivityWithAnim(intent);
					}
				}
			});
		} else {
			username.setText("游客");
		}
		departDate.setText(DateUtils.autoTimeString(bean.getPubTime()));
		// Each end prefers the detail address and falls back to the city name. For departure A and
		// destination B the line reads date, two spaces, A, "  ->  ", B; when both ends are equal,
		// only the date and A appear; if either end is null, the line stays empty.
		String dep = StringUtils.isEmpty(bean.getDepDetailAddress()) ? bean
				.getDepCityName() : bean.getDepDetailAddress();
		String des = StringUtils.isEmpty(bean.getDesDetailAddress()) ? bean
				.getDesCityName() : bean.getDesDetailAddress();
		String startTime = DateUtils.toDateString(bean.getGoOff(), "yyyy-MM-dd");
		String address = "";
		if (dep != null && des != null) {
			if (!dep.equals(des)) {
				address = startTime + "  " + dep + "  ->  " + des;
			} else {
				address = startTime + "  " + dep;
			}
		}
		depName.setText(address);
		// Only the first publish content is shown, and LinkMovementMethod makes any links in it
		// clickable; with no contents the view is hidden.
		if (bean.getPublishContents() != null
				&& !bean.getPublishContents().isEmpty()) {
			describe.setVisibility(View.VISIBLE);
			describe.setText(bean.getPublishContents().get(0).getContent());
			describe.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			describe.setText("");
			describe.setVisibility(View.GONE);
		}
		count.setText(String.valueOf(bean.getReplys()));
		// The id is set before onReload so the reload fetches this post's replies.
		mReplayView.setReplyId(bean.getId(), false, null, 4);
		mReplayView.hideLine();
		mReplayView.onReload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so a push payload is used only when onCreate produced no
		// bean. The parsed bean is not drawn directly; it supplies the id for a fresh query, and
		// loadView then draws the query's result.
		if (bean == null && mXGPushResult != null) {
			bean = PushReceiver.parserPushConvokeBean(mXGPushResult);
			if (bean != null) {
				cid = bean.getId();
				ForumComponent.defaultComponent()
						.queryConvoke(cid, mHandler);
				MessageDao.defaultDao().markDynamicMessage(cid);
			}
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.bnt_add_commment:
			// Replying waits for the bean, which in the query path is null until the handler
			// receives it.
			if (bean == null) {
				break;
			}
			intent = new Intent();
			intent.setClass(ConveneDetailActivity.this, CommentAddActivity.class);
			intent.putExtra("_key_pid", bean.getId());
			startActivityWithAnim(intent, 101);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 matches the request code used when opening CommentAddActivity. The count is raised
		// locally instead of querying the post again, the list reloads, and the scroll returns to
		// the top, where the reloaded list starts.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			bean.setReplys(bean.getReplys() + 1);
			count.setText(String.valueOf(bean.getReplys()));
			mReplayView.onReload();
			scrollView.scrollTo(0, 0);
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED:
					// The queried bean replaces any earlier one, including a bean parsed from a
					// push payload, and is flagged as loaded before drawing.
					bean = (ConvokeBean) msg.obj;
					bean.setDataLoaded(true);
					loadView(bean);
					break;
				default:
					break;
				}

			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open share view and returns false so the activity stays;
			// otherwise it falls through to the default handling.
			if (mSharView != null && mSharView.isShowing()) {
				mSharView.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
