/*
 * Lets the user write a reply to the post given by the "forum_id" extra, optionally addressed to a
 * floor given by "floor_id" and "floor". The author is either the logged-in user or, when the
 * account is not positive, a Visitor whose id and name come from preferences. The visitor can
 * rename themselves through AppInputItemActivity, and onActivityResult applies the new name.
 * saveComment rebuilds the contents of one shared ForumBean on every tap and sends it through
 * ForumComponent.addReplay. The AppHandler from getAppHandler closes the screen with RESULT_OK on
 * success.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velremex.utils.DateUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 回复评论
 */
@InjectLayout(layout = R.layout.ac_forum_comment_layout)
public final class ForumCommentActivity extends ImageSelectorActivity {

	@InjectView(id = R.id.image_choice_view)
	private ImageChoiceLayout imageChoice;
	@InjectView(id = R.id.item_forum_content)
	private EditText forumContenText;
	@InjectView(id = R.id.item_forum_icon)
	private RecyclingImageView gravator;
	@InjectView(id = R.id.item_forum_nickname)
	private TextView nickName;

	@InjectView(id = R.id.is_anonymity_publish_layout, onClick = "this")
	private LinearLayout isAnonymityPublishLayout;
	@InjectView(id = R.id.item_forum_replay_txt)
	private TextView replyTxt;
	@InjectView(id = R.id.is_anonymity_publish)
	private ImageView isAnonymityPublish;
	@InjectView(id = R.id.forum_text_count)
	private TextView forumTextCount;

	final int MAX_LENGTH = 1000;

	/**
	 * Extra key for the name of the floor's author that is being replied to.
	 */
	public static final String KEY_RNAME = "_key_reply_name";

	/**
	 * One bean is reused for every save attempt. saveComment clears its contents first, so a retry
	 * after a failure does not duplicate entries.
	 */
	private ForumBean bean = new ForumBean();
	private boolean anonymitySwitch = false;
	private int forumId;
	private int floorId;
	private int floor;
	/**
	 * When not logged in, this object is also the bean's author, so a later rename in
	 * onActivityResult reaches the pending comment.
	 */
	private Visitor visitor = new Visitor();
	private VelremexPreferences pf = VelremexPreferences.getPreferences();

	private Timestamp stamp = new Timestamp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		forumId = this.findInteger("forum_id");
		floorId = this.findInteger("floor_id");
		floor = this.findInteger("floor");
		// A floorId of -1 hides the reply header and leaves the bean's rid unset.
		if (floorId != -1) {
			String name = this.findString(KEY_RNAME);
			String str = "";
			boolean b = this.findBoolean("ranonymous");
			// When the replied entry was anonymous, the header omits the name. For example, floor
			// 3 gives "回复3楼:".
			if (b) {
				str = "回复<font color=\"#576b95\">" + floor + "楼:</font>";
			} else {
				// The name is passed through StringUtils.replaceHtml before being placed inside
				// the markup that Html.fromHtml parses.
				str = "回复<font color=\"#576b95\">" + floor + "楼@" + StringUtils.replaceHtml(name) + "  : </font>";
			}
			replyTxt.setText(Html.fromHtml(str));
		} else {
			replyTxt.setVisibility(View.GONE);
		}
		this.enableLeftButton();
		this.setTitleText("写留言");
		this.enableRightButtonText("完成");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		monitorEdittext();

		loadImageChoiceView(imageChoice);

		setNickname();

	}

	private void setNickname() {
		int account = IMProxyImpl.getAccount();
		// An account of zero or less is treated as not logged in. The anonymity option is hidden,
		// and the comment is authored by the visitor stored in preferences.
		if (account <= 0) {
			// not logged in: comment as a visitor
			isAnonymityPublishLayout.setVisibility(View.GONE);
			String id = pf.getString("_key_visitor_account");
			String name = pf.getString("_key_visitor_name");
			visitor.setId(id);
			visitor.setName(name);
			bean.setAuthor(visitor);
			nickName.setText("游客: " + name);
			nickName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("_key_input_title", "游客昵称");
					// Visitor nicknames are limited to 6 characters. The result returns through
					// onActivityResult with REQUEST_CODE_INPUT.
					intent.putExtra("_key_input_length", 6);
					intent.putExtra("_key_input_lines", 2);
					intent.putExtra("_key_input_hint", "请输入昵称");
					intent.putExtra("_key_input_value", "");
					intent.setClass(ForumCommentActivity.this, AppInputItemActivity.class);
					startActivityWithAnim(intent, AppInputActivity.REQUEST_CODE_INPUT);
				}
			});
		} else {
			// The logged-in path uses the same fallback as the add screen: the account number
			// stands in when the user is not in the local table.
			VelremexUser user = UserDao.defaultDao().queryUser(account);
			isAnonymityPublishLayout.setVisibility(View.VISIBLE);
			if (user == null) {
				user = new VelremexUser();
				user.setNumberid(account);
				user.setNickname(String.valueOf(account));
			}
			bean.setAuthor(user);
			nickName.setText(user.getNickname());
			if (user.getIcon() != null) {
				mDownloader.downloadBitmap(user.getIcon(), gravator, R.drawable.ic_friend_2);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume is forwarded so the image choice layout can refresh itself.
		imageChoice.onResume();
	}

	private void monitorEdittext() {
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_LENGTH) };
		forumContenText.setFilters(filters);
		forumContenText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the add screen, this counter shows characters typed rather than
				// remaining. For example, 250 typed gives "250/1000".
				int num = s.toString().length();
				forumTextCount.setText(num + "/" + MAX_LENGTH);
			}
		});
	}

	private void saveComment() {
		String content = forumContenText.getEditableText().toString().trim();
		// Clearing first keeps only the current text and images, even after earlier failed
		// attempts.
		bean.getContents().clear();
		List<ImageBean> images = imageChoice.getChoiceImages();
		// The comment is sent if the trimmed text is non-empty or any image is chosen. The TEXT
		// entry is still added first when the text is empty.
		if (!StringUtils.isEmpty(content) || images.size() != 0) {
			ForumContentBean txt = new ForumContentBean();
			txt.setType(ForumContentType.TEXT.getType());
			txt.setContent(content);
			bean.addContent(txt);

			for (ImageBean img : images) {
				ForumContentBean c = new ForumContentBean();
				c.setType(ForumContentType.IMAGE.getType());
				c.setContent(img.getFilePath());
				bean.addContent(c);
			}
			bean.setPubTime(DateUtils.toDate(System.currentTimeMillis()));
			// Both id and pid take the post id, and rid is set only when replying to a floor.
			bean.setId(forumId);
			bean.setPid(forumId);
			if (floorId != -1)
				bean.setRid(floorId);

			// For a visitor the layout is hidden, so the flag stays false and "N" is sent.
			String s = anonymitySwitch ? "Y" : "N";
			bean.setAnonymous(s);
			ForumComponent.defaultComponent().addReplay(bean, stamp, mHandler);
		} else {
			this.showShortToast("留言内容不能为空!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.is_anonymity_publish_layout:
			int resId = R.drawable.ic_yes_image;
			if (anonymitySwitch) {
				resId = R.drawable.ic_no_image;
			}
			isAnonymityPublish.setImageResource(resId);
			anonymitySwitch = !anonymitySwitch;
			break;
		case R.id.head_top_bar_left:
			this.finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			this.saveComment();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_INPUT is the request code used for the visitor nickname input. The new name
		// is saved for later visits and updates the visitor already set as author.
		if (requestCode == AppInputActivity.REQUEST_CODE_INPUT && resultCode == Activity.RESULT_OK) {
			String nick = data.getStringExtra("_key_input_value");
			nickName.setText("游客:" + nick);
			pf.putString("_key_visitor_name", nick);
			visitor.setName(nick);
		}
	};

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// reply saved
				case IMessageDefine.MSG_REPLAY_SAVE_SUCCEED:
					// On success the caller receives RESULT_OK and the screen closes. On failure
					// it stays open with the input kept for a retry.
					setResult(Activity.RESULT_OK);
					finishWithAnim();
					break;
				// reply save failed
				case IMessageDefine.MSG_REPLAY_SAVE_FAILED:
					showShortToast("保存失败");
					break;
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The keyboard is shown 400 ms after every start, posted through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				VelremexUtils.showVirtualKeyPad(ForumCommentActivity.this, forumContenText);
			}
		}, 400);
	}
}
