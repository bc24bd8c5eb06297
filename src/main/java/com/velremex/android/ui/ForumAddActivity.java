/*
 * Lets the user compose and publish a new travel post made of text, chosen images, an optional
 * expiry time, an optional visibility distance and an anonymity flag. onCreate injects the views,
 * sets up the title bar, the character counter and the image picker, then resolves the author from
 * the current account. Tapping the right title-bar button runs saveForum, which builds a
 * TravelNewBean from the current field state and passes it to ForumComponent together with
 * mHandler. The AppHandler returned by getAppHandler reacts to the success or failure message,
 * broadcasting refresh actions and closing the screen on success.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.AppService;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.image.ImageSelectorActivity;
import com.velremex.android.view.ImageChoiceLayout;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.SingleSelectDialog;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Timestamp;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.UserDao;
import com.velremex.utils.DateUtils;
import com.velremex.utils.VelremexUtils;

import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.util.StringUtils;

/**
 * 新增途闻
 */
@InjectLayout(layout = R.layout.ac_forum_add_layout)
public final class ForumAddActivity extends ImageSelectorActivity {

	/**
	 * Labels for the expiry dialog. onClick maps the chosen index to minutes by position, so this
	 * order must match those branches; for example index 3 "5小时" becomes 300.
	 */
	static String[] TIME_ARRAY = { "30分钟", "1小时", "2小时", "5小时", "12小时", "24小时" };
	/**
	 * Labels for the distance dialog. The chosen index maps to meters by position; for example
	 * index 2 "10公里" becomes 10000.
	 */
	static String[] DISTANCE_ARRAY = { "3公里", "5公里", "10公里", "20公里", "50公里" };

	@InjectView(id = R.id.image_choice_view)
	private ImageChoiceLayout imageChoice;
	@InjectView(id = R.id.item_forum_content)
	private EditText forumContenText;
	@InjectView(id = R.id.item_forum_icon)
	private RecyclingImageView gravator;
	@InjectView(id = R.id.item_forum_nickname)
	private TextView nickName;
	@InjectView(id = R.id.item_forum_replay_txt)
	private TextView replayTxt;

	@InjectView(id = R.id.forum_valid_distance_layout, onClick = "this")
	private RelativeLayout validDistanceLayout;
	@InjectView(id = R.id.forum_burn_time_layout, onClick = "this")
	private RelativeLayout burnTimeLayout;
	@InjectView(id = R.id.is_anonymity_publish_layout, onClick = "this")
	private RelativeLayout isAnonymityPublishLayout;
	@InjectView(id = R.id.valid_distance_text)
	private TextView validDistanceText;
	@InjectView(id = R.id.burn_time_text)
	private TextView burnTimeText;

	@InjectView(id = R.id.is_anonymity_publish)
	private ImageView isAnonymityPublish;
	@InjectView(id = R.id.forum_text_count)
	private TextView forumTextCount;

	/**
	 * Character cap for the post text. The LengthFilter enforces it, and the counter uses it as
	 * the denominator.
	 */
	final int MAX_LENGTH = 1000;

	private VelremexUser author;
	private boolean anonymitySwitch = false;
	/**
	 * A value of -1 means no expiry was chosen. saveForum only calls setExpire when the value is
	 * above zero, and distance below follows the same rule.
	 */
	private int time = -1;
	private int distance = -1;
	/**
	 * The same Timestamp instance is passed to every publish call this screen makes.
	 */
	private final Timestamp stamp = new Timestamp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		this.enableLeftButton();
		this.setTitleText("写途闻");
		this.enableRightButtonText("发表");
		this.setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);

		monitorEdittext();
		loadImageChoiceView(imageChoice);

		setNickname();
	}

	private void setNickname() {
		replayTxt.setVisibility(View.GONE);
		int account = IMProxyImpl.getAccount();
		VelremexUser user = UserDao.defaultDao().queryUser(account);
		if (user == null) {
			user = new VelremexUser();
			user.setNumberid(account);
			user.setNickname(String.valueOf(account));
		}
		author = user;
		nickName.setText("(" + user.getNickname() + ")" + account);
		if (user.getIcon() != null) {
			mDownloader.downloadBitmap(user.getIcon(), gravator, R.drawable.ic_friend_2);
		}
	}

	/**
	 * The counter shows the characters remaining. For example, 250 typed gives "750/1000". It
	 * counts the untrimmed text, while saveForum trims it.
	 */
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
				int num = MAX_LENGTH - s.toString().length();
				forumTextCount.setText(num + "/" + MAX_LENGTH);
			}
		});
	}

	private void saveForum() {
		String content = forumContenText.getEditableText().toString().trim();
		// The post goes out if the trimmed text is non-empty or at least one image is chosen.
		// Whitespace-only text with no images only shows the empty-content toast.
		if (!StringUtils.isEmpty(content) || !imageChoice.getChoiceImages().isEmpty()) {
			VelremexUtils.hideVirtualKeyPad(ForumAddActivity.this, forumContenText);
			TravelNewBean bean = new TravelNewBean();
			bean.setAuthor(author);
			// A TEXT entry is always added first, even when it is empty and only images were
			// chosen. One IMAGE entry per selected file path follows, in selection order.
			ForumContentBean txt = new ForumContentBean();
			txt.setType(ForumContentType.TEXT.getType());
			txt.setContent(content);
			bean.addContent(txt);

			List<ImageBean> images = imageChoice.getChoiceImages();
			for (ImageBean img : images) {
				ForumContentBean c = new ForumContentBean();
				c.setType(ForumContentType.IMAGE.getType());
				c.setContent(img.getFilePath());
				bean.addContent(c);
			}

			// The publish time comes from the device clock at the moment of saving.
			bean.setPubTime(DateUtils.toDate(System.currentTimeMillis()));
			if (time > 0) {
				bean.setExpire(time);
			}
			if (distance > 0) {
				bean.setRange(distance);
			}
			// Coordinates are read from AppService when the post is saved, not when the screen
			// opens.
			bean.setLat(AppService.getLatitude());
			bean.setLot(AppService.getLongitude());
			// Anonymity is sent as the string "Y" or "N".
			String s = anonymitySwitch ? "Y" : "N";
			bean.setAnonymous(s);
			ForumComponent.defaultComponent().addTravelNew(bean, stamp, mHandler);
		} else {
			this.showShortToast("途闻内容不能为空");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The icon is set for the state being switched to, and then the flag flips. When the flag
		// is off, the yes image is shown and the flag becomes true.
		case R.id.is_anonymity_publish_layout:
			int resId = R.drawable.ic_yes_image;
			if (anonymitySwitch) {
				resId = R.drawable.ic_no_image;
			}
			isAnonymityPublish.setImageResource(resId);
			anonymitySwitch = !anonymitySwitch;
			break;
		case R.id.forum_valid_distance_layout:
			// On selection the listener stores the distance in meters and shows the matching label
			// from DISTANCE_ARRAY.
			SingleSelectDialog dialog = new SingleSelectDialog(this, "有效距离", DISTANCE_ARRAY,
					new OnMyItemClickListener() {
						@Override
						public void onMyItemClick(int id) {
							// distance in meters
							if (id == 0) {
								distance = 3000;
							} else if (id == 1) {
								distance = 5000;
							} else if (id == 2) {
								distance = 10000;
							} else if (id == 3) {
								distance = 20000;
							} else if (id == 4) {
								distance = 50000;
							}
							validDistanceText.setText(DISTANCE_ARRAY[id]);
						}
					});
			dialog.show();
			break;
		case R.id.forum_burn_time_layout:
			// On selection the listener stores the expiry in minutes and shows the matching label
			// from TIME_ARRAY.
			dialog = new SingleSelectDialog(this, "有效时间", TIME_ARRAY, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int id) {
					// time in minutes
					if (id == 0) {
						time = 30;
					} else if (id == 1) {
						time = 60;
					} else if (id == 2) {
						time = 120;
					} else if (id == 3) {
						time = 300;
					} else if (id == 4) {
						time = 720;
					} else if (id == 5) {
						time = 1440;
					}
					burnTimeText.setText(TIME_ARRAY[id]);
				}
			});
			dialog.show();
			break;
		// The left title-bar button closes the screen without saving. The right one publishes.
		case R.id.head_top_bar_left:
			this.finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			saveForum();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// travel news published
				case IMessageDefine.MSG_TRAVEL_NEW_SAVE_SUCCEED:
					// On success the caller gets RESULT_OK, two broadcasts ask other screens to
					// refresh the journey information and the forum list, and then this screen
					// closes.
					showShortToast("途闻发表成功");
					setResult(Activity.RESULT_OK);
					Intent intent = new Intent();
					intent.setAction("action_refresh_journey_infomation");
					sendBroadcast(intent);
					sendBroadcast(new Intent("action_refresh_forum_list"));
					finishWithAnim();
					break;
				// travel news publish failed
				case IMessageDefine.MSG_TRAVEL_NEW_SAVE_FAILED:
					// On failure only a toast is shown. The screen stays open with its input so
					// the user can tap publish again.
					showShortToast("保存失败");
					break;
				}
			}
		};
	}
}
