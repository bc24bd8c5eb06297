/*
 * Popup of fixed size holding a reply button and a share button for one ForumBean. show() stores
 * the bean and toggles the popup. Each button reports through the callback given to the
 * constructor, then closes the popup.
 */
package com.velremex.android.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.ForumBean;
import com.velremex.utils.PixelUtil;

public class ForumCommentReplyView extends WindowView {

	public interface ForumCommentReplayCallback {
		public void shareForum(ForumBean bean);

		public void replyComment(ForumBean bean);
	}

	private TextView bntReplay, bntShare;

	public ForumCommentReplyView(FragmentActivity owner, final ForumCommentReplayCallback callback) {
		// The 104 x 43 dp size is converted to pixels for the current screen density.
		super(owner, PixelUtil.dp2px(104.0F), PixelUtil.dp2px(43.0F));
		View root = mInfalter.inflate(R.layout.forum_share_reply_layout, null);
		setContentView(root);
		bntReplay = (TextView) root.findViewById(R.id.reply_btn);
		bntShare = (TextView) root.findViewById(R.id.share_btn);

		bntReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reply does nothing, and leaves the popup open, while no bean is set. Share below
				// runs, and dismisses, even with a null bean.
				if (bean != null) {
					if (callback != null) {
						callback.replyComment(bean);
					}
					dismiss();
				}
			}
		});

		bntShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.shareForum(bean);
				}
				dismiss();
			}
		});
	}

	private ForumBean bean;

	/**
	 * The bean is replaced even when the popup is already open, but that call only closes it, so a
	 * second tap on the anchor works as a toggle.
	 */
	public void show(View view, ForumBean bean, int x, int y) {
		this.bean = bean;
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(view, x, y);
		}
	}
}
