/*
 * Collects a feedback text of up to 400 characters and submits it through SystemComponent, closing
 * the screen once the handler reports success. onCreate injects the layout and both view fields
 * before setView sets up the title bar, the length filter and a live character counter. A submit
 * tap first checks for empty text and for a network connection. It then marks the sender as a
 * visitor when no account is logged in. Through the shared handler, the keyboard is raised 400 ms
 * after onStart.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.bean.Idea;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.util.NetworkUtil;

/**
 * 意见反馈
 */
@InjectLayout(layout = R.layout.ac_idea_put_layout)
public class IdeaPutActivity extends AppFlowActivity {
	@InjectView(id = R.id.idea_edit)
	private EditText ideaEditText;
	@InjectView(id = R.id.idea_count)
	private TextView ideaCounTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);

		setView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:// 建议
			// Empty input stops here with a toast, so no request is sent and the screen stays
			// open.
			if (StringUtils.isEmpty(ideaEditText.getText().toString())) {
				showShortToast("回复内容不能为空");
			} else if (!NetworkUtil.isNetworkConnected()) {
				showShortToast("暂时没有信号或网络数据");
			} else {
				Idea idea = new Idea();
				idea.setContent(ideaEditText.getText().toString());
				boolean isVisitor;
				// An account value above zero counts as logged in; zero or a negative value sends
				// the idea as a visitor.
				if (IMProxyImpl.getAccount() > 0) {
					isVisitor = false;
				} else {
					isVisitor = true;
				}
				// The result arrives later on mHandler and is handled in the disposeMessage of
				// getAppHandler.
				SystemComponent.defaultComponent().ideaPut(idea, isVisitor,
						mHandler);
			}
			break;
		default:
			break;
		}
	}

	private void setView() {
		enableLeftButton();
		enableRightButtonText("提交");
		setTitleText("意见反馈");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		// Caps input at 400 characters, which matches the "/400" denominator shown by the counter
		// below.
		InputFilter[] filter = { new InputFilter.LengthFilter(400) };
		ideaEditText.setFilters(filter);
		ideaEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the whole current text on every change, so typing "abc" shows "3/400".
				String str = ideaEditText.getText().toString();
				ideaCounTextView.setText(new StringBuilder(
						String.valueOf(str.length())).append("/400")
						.toString());
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
		// Delayed so that the keyboard is requested after the window has had time to come up.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				VelremexUtils.showVirtualKeyPad(IdeaPutActivity.this,
						ideaEditText);
			}
		}, 400L);

	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_PUT_IDEA_SUCCEED:
					showToastText("发送成功");
					// Only success closes the screen; on failure the typed text stays for another
					// attempt.
					finishWithAnim();
					break;
				case IMessageDefine.MSG_PUT_IDEA_FAILED:
					showToastText("发送失败");
					break;
				default:
					break;
				}
			}
		};
	}
}
