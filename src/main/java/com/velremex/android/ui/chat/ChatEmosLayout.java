/*
 * Builds the whole emoticon grid once, in the constructor, from NAMES, with PER_ROW icons to a
 * row. Each icon is 40 dp square, and the grid sits in a scroll view 160 dp high. Each icon's
 * click listener captures its own name and passes it to whatever EmoClick is set at the time of
 * the tap, so setEmoClick may be called after construction.
 */
package com.velremex.android.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Emoticon panel of the chat input: a scrolling grid of the emoticons that Expression knows.
 * A tap hands "/name" to the EmoClick, which ExpressionParser turns back into the image.
 */
public class ChatEmosLayout extends LinearLayout {

	/**
	 * Receives the "/name" text of the tapped emoticon.
	 */
	public interface EmoClick {
		void onClick(String text);
	}

	/** Emoticon names, in the order of ExpressionParser's list. */
	static final String[] NAMES = {
			"哈欠", "憨笑", "疑问", "NO", "OK", "乒乓", "乱舞", "亲亲", "便便",
			"偷笑", "傲慢", "再见", "凋谢", "刀", "勾引", "发抖", "可怜", "右哼哼",
			"右太极", "吐", "吓", "咒骂", "咖啡", "啤酒", "嘘", "嘴唇", "回头",
			"困", "坏笑", "太阳", "奋斗", "委屈", "左哼哼", "左太极", "差劲", "弱",
			"强", "微笑", "心碎", "快哭了", "怄火", "悠闲", "惊恐", "投降", "抠鼻",
			"抱拳", "拥抱", "拳头", "握手", "擦汗", "敲打", "晕", "月亮", "流汗",
			"激动", "炸弹", "爱你", "爱心", "爱情", "猪头", "献吻", "玫瑰", "瓢虫",
			"疯了", "睡", "礼物", "磕头", "篮球", "糗大了", "胜利", "色", "菜刀",
			"蛋糕", "衰", "西瓜", "调皮", "足球", "跳绳", "跳跳", "转圈", "鄙视",
			"闪电", "阴险", "飞吻", "饥饿", "饭", "骷髅", "鼓掌", "难过", "撇嘴",
			"瞪", "得意", "大哭", "害羞", "闭嘴", "尴尬", "愤怒", "大笑", "惊讶",
			"酷", "冷汗", "可爱", "大兵", "抓狂"
	};

	/**
	 * The 104 names fill 14 full rows of 7 and a fifteenth row of 6.
	 */
	static final int PER_ROW = 7;

	private EmoClick mEmoClick;

	public ChatEmosLayout(Context context) {
		this(context, null);
	}

	public ChatEmosLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// 40 dp converted to pixels, e.g. 80 px at density 2; each icon is then padded by an
		// eighth of that on every side.
		int size = (int) (40 * density);
		ScrollView scroll = new ScrollView(context);
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < NAMES.length; i++) {
			// A new row starts at index 0, 7, 14 and so on. Because i starts at 0, a row exists
			// before any icon is added to it.
			if (i % PER_ROW == 0) {
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				grid.addView(row);
			}
			// Copied into a final local so each anonymous listener keeps its own name.
			final String name = NAMES[i];
			ImageView icon = new ImageView(context);
			icon.setImageResource(Expression.getExpression(name));
			icon.setPadding(size / 8, size / 8, size / 8, size / 8);
			icon.setContentDescription(name);
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked at tap time, so taps made before an EmoClick is set are ignored.
					if (mEmoClick != null) {
						mEmoClick.onClick("/" + name);
					}
				}
			});
			row.addView(icon, new LinearLayout.LayoutParams(size, size));
		}
		scroll.addView(grid);
		// The grid scrolls inside a fixed height of 160 dp, which shows four 40 dp rows at a time.
		addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * density)));
	}

	public void setEmoClick(EmoClick click) {
		mEmoClick = click;
	}
}
