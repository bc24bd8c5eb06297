/*
 * Image view that draws an unread badge bitmap over its normal content whenever notifyHint has set
 * a count above zero.
 */
package com.velremex.android.ui.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.velremex.android.ui.R;

public final class TabMessageView extends ImageView
{
	private Paint       mPaint = new Paint();
	private Rect        outRect = new Rect();
	private Bitmap      icon;
	private int         mCount;
	
	public TabMessageView(Context context)
	{
		super(context);
		
		mPaint.setAntiAlias(true);
		
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_message_unread);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		getDrawingRect(outRect);
		
		if(mCount > 0)
		{
			// Places the badge so it ends at three quarters of the width: a 100-pixel-wide view
			// with a 20-pixel icon gives left = 75 - 20 = 55, and the top is pushed down by one
			// icon height.
			int left = outRect.left + outRect.width() * 3/4 - icon.getWidth();
			
			canvas.drawBitmap(icon, left, outRect.top + icon.getHeight(), mPaint);
		}
	}

	public void notifyHint(int count)
	{
		mCount = count;
		
		invalidate();
	}
}
