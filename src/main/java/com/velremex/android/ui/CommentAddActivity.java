/*
 * Composes a forum reply made of text plus optional chosen images and hands it to ForumComponent
 * for saving. onCreate fills the reply's pid and rid from the launch data, shows the reply target
 * when rid is positive, and sets the author to either the logged-in user or a visitor stored in
 * preferences. The done button rebuilds the reply's content list and calls addReplay with
 * mHandler. The handler from getAppHandler then closes the page with RESULT_OK on success or shows
 * a toast on failure. A visitor can rename themselves through the input page, and the new name is
 * saved and applied to the author before sending.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.image.ImageSelectorActivity;
import com.velremex.android.view.ImageChoiceLayout;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Timestamp;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.Visitor;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.VelremexPreferences;
import com.velremex.db.UserDao;
import com.velremex.utils.VelremexUtils;

import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.util.StringUtils;

/**
 * @ClassName: CommentAddActivity
 * @Description: 留言添加
 * 
 */
@InjectLayout(layout = R.layout.ac_comment_layout)
public class CommentAddActivity extends ImageSelectorActivity {

	public static final String KEY_COMMENT_TYPE = "_key_comment_type";
	public static final String KEY_PID = "_key_pid";
	public static final String KEY_RID = "_key_rid";
	public static final String KEY_RNAME = "_key_rname";

	/**
	 * Caps the reply text both through the input filter and in the counter, which reads for
	 * example 12/1000.
	 */
	final int MAX_LENGTH = 1000;

	@InjectView(id = R.id.item_comment_nickname)
	private TextView nickname;
	@InjectView(id = R.id.item_comment_icon)
	private RecyclingImageView icon;
	@InjectView(id = R.id.item_comment_replay_txt)
	private TextView replayTxt;
	@InjectView(id = R.id.item_comment_content)
	private EditText editContent;
	@InjectView(id = R.id.image_choice_view)
	private ImageChoiceLayout imageChoice;
	@InjectView(id = R.id.comment_text_count)
	private TextView count;
	/**
	 * The reply being built. Its author and contents are filled in before addReplay is called.
	 */
	private ForumBean bean = new ForumBean();
	private Visitor visitor = new Visitor();
	private VelremexPreferences pf = VelremexPreferences.getPreferences();
	private Timestamp stamp = new Timestamp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("添加留言");
		enableRightButtonText("完成");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		bean.setPid(findInteger(KEY_PID));
		bean.setRid(findInteger(KEY_RID));
		// A positive rid marks a reply to someone. The name loses a leading "VS_" prefix, so
		// "VS_abc" shows as "abc", and a missing name falls back to the visitor label.
		if (bean.getRid() > 0) {
			String name = findString(KEY_RNAME);
			if (name == null || "".equals(name))
				name = "游客";
			else if (name.startsWith("VS_")) {
				name = name.substring(3);
			}
			// Html.fromHtml renders the @name part in the given color.
			replayTxt.setText(Html.fromHtml("回复<font color=\"#576b95\">@" + name
					+ ": </font>"));
		} else {
			replayTxt.setVisibility(View.GONE);
		}
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_LENGTH) };
		editContent.setFilters(filters);
		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				// The count is taken after the length filter has run, so the shown number stays
				// within MAX_LENGTH.
				int num = edt.toString().length();
				count.setText(String.valueOf(num) + "/" + MAX_LENGTH);
			}
		});
		// A non-positive account means nobody is logged in, so the post is authored by a visitor
		// whose id and name come from preferences.
		int account = IMProxyImpl.getAccount();
		if (account <= 0) {
			String id = pf.getString("_key_visitor_account");
			String name = pf.getString("_key_visitor_name");
			visitor.setId(id);
			visitor.setName(name);
			bean.setAuthor(visitor);
			nickname.setText("游客: " + name);
			nickname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("_key_input_title",
							"游客昵称");
					// The nickname input is limited to 6 characters. Its result comes back under
					// REQUEST_CODE_INPUT.
					intent.putExtra("_key_input_length", 6);
					intent.putExtra("_key_input_lines", 2);
					intent.putExtra("_key_input_hint",
							"请输入昵称");
					intent.putExtra("_key_input_value", "");
					intent.setClass(CommentAddActivity.this,
							AppInputItemActivity.class);
					startActivityWithAnim(intent, AppInputActivity.REQUEST_CODE_INPUT);
				}
			});

		} else {
			// A logged-in user missing from the local database gets a new user object whose
			// nickname is the account number, so account 1024 shows as "1024".
			VelremexUser user = UserDao.defaultDao().queryUser(account);
			if (user == null) {
				user = new VelremexUser();
				user.setNumberid(account);
				user.setNickname(String.valueOf(account));
			}
			bean.setAuthor(user);
			nickname.setText(user.getNickname());
			if (user.getIcon() != null) {
				// ic_friend_2 is passed as the default image for the download.
				mDownloader.downloadBitmap(user.getIcon(), icon,
						R.drawable.ic_friend_2);
			}
		}
		loadImageChoiceView(imageChoice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			String content = editContent.getEditableText().toString().trim();
			List<ForumContentBean> contents = bean.getContents();
			// Contents are cleared first because each tap rebuilds them. Without this, a second
			// tap after a failed save would send the text and images twice.
			contents.clear();
			// 设置需要发布的图片
			List<ImageBean> images = imageChoice.getChoiceImages();
			// A reply needs text or at least one image. With images only, an empty text entry is
			// still added first.
			if (StringUtils.isEmpty(content) && images.size() == 0) {
				showShortToast("请输入留言内容!");
				break;
			}
			VelremexUtils.hideVirtualKeyPad(this, editContent);
			ForumContentBean txt = new ForumContentBean();
			txt.setType(ForumContentType.TEXT.getType());
			txt.setContent(content);
			bean.addContent(txt);
			// Each chosen image becomes an IMAGE entry holding its local file path, placed after
			// the text entry.
			for (ImageBean img : images) {
				ForumContentBean c = new ForumContentBean();
				c.setType(ForumContentType.IMAGE.getType());
				c.setContent(img.getFilePath());
				bean.addContent(c);
			}

			// The save result comes back as a message on mHandler and is handled in getAppHandler.
			ForumComponent.defaultComponent().addReplay(bean, stamp, mHandler);
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		// On failure the page stays open with its content, so the user can tap done again.
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_REPLAY_SAVE_SUCCEED:
					finishWithAnim(RESULT_OK);
					break;
				case IMessageDefine.MSG_REPLAY_SAVE_FAILED:
					showShortToast("保存失败");
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_INPUT is the visitor nickname input. Saving the nickname to preferences lets
		// later visitor posts reuse it. The visitor is already the author, so the pending post
		// picks up the new name.
		if (requestCode == AppInputActivity.REQUEST_CODE_INPUT && resultCode == RESULT_OK) {
			String nick = data.getStringExtra("_key_input_value");
			nickname.setText("游客:" + nick);
			pf.putString("_key_visitor_name", nick);
			visitor.setName(nick);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the page starts, the keyboard opens on the reply box after 400 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				VelremexUtils.showVirtualKeyPad(CommentAddActivity.this, editContent);
			}

		}, 400);
	}
}
