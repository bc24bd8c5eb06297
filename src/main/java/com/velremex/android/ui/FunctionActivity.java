/*
 * Shows a fixed web page describing the app's features inside a WebView. A progress indicator is
 * started through mHandler before loading and ended from onPageFinished. Returning true from
 * shouldOverrideUrlLoading keeps followed links inside the same WebView. The left title-bar button
 * closes the screen.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velremex.android.AppFlowActivity;
import com.velremex.asynctask.BaseHandler;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 功能界面
 */
@InjectLayout(layout = R.layout.function_layout)
public final class FunctionActivity extends AppFlowActivity {

	@InjectView(id = R.id.web_view)
	WebView webView;
	String url = "http://www.travel-app.example/mobile2/gongneng.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		this.enableLeftButton();
		this.disableRightButton();
		this.setTitleText("途图乐功能介绍");
		mHandler.setMessageText("打开网页...");
		// show progress
		mHandler.sendMessage(BaseHandler.START_TASK);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// hide progress
				mHandler.sendMessage(BaseHandler.END_TASK);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			this.finishWithAnim();
			break;
		}
	}
}
