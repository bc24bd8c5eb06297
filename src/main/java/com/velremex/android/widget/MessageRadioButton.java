package com.velremex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.db.SQLiteConnectionRepositoryHelper;
import com.velremex.android.api.v2.im.IMAuthorizationData;

/**
 * The message tab's button: shows the number of the account's unread messages (chats, journey
 * notices and system messages) in a red badge at its top right corner.
 */
public class MessageRadioButton extends RadioButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mUnread;

	public MessageRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Counts the unread messages again and redraws the badge.
	 */
	public void nofityChange() {
		SQLiteConnectionRepositoryHelper db = DatabaseServiceFactory.defaultConnect();
		int count = db == null ? 0 : db.selectCount("select count(*) from Message where owner = ? and state = '0'",
				new String[] { IMAuthorizationData.getUsername() });
		mUnread = Math.max(count, 0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mUnread > 0) {
			float r = getResources().getDisplayMetrics().density * 9;
			float cx = getWidth() - r;
			float cy = r;
			mPaint.setColor(Color.RED);
			canvas.drawCircle(cx, cy, r, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(r * 1.2f);
			String text = mUnread > 99 ? "99+" : String.valueOf(mUnread);
			canvas.drawText(text, cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}
}
