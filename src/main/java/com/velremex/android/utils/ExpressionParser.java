/*
 * Turns text holding slash-prefixed names into either a SpannableString with image spans over each
 * recognised name, or a plain string where each recognised name becomes the fixed placeholder
 * "[表情]". Both methods scan from the first "/" and grow a candidate one character at a time,
 * checking it against the slash-delimited name list: a candidate found followed by "/" is a
 * complete name, a candidate found nowhere ends the attempt, and a new "/" restarts matching
 * there. Matching is by substring containment, so the shortest complete name wins.
 */
package com.velremex.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.velremex.android.ui.chat.Expression;

public class ExpressionParser {
	/**起始字符*/
	private static final String START_CHAR="/";
	/**表情控制*/
	private static final String exname = "/哈欠/憨笑/疑问/NO/OK/乒乓/乱舞/亲亲/便便/偷笑/傲慢/再见/凋谢/刀/勾引/发抖/可怜/右哼哼/右太极/吐/吓/咒骂/咖啡/啤酒/嘘/嘴唇/回头/困/坏笑/太阳/奋斗/委屈/左哼哼/左太极/差劲/弱/强/微笑/心碎/快哭了/怄火/悠闲/惊恐/投降/抠鼻/抱拳/拥抱/拳头/握手/擦汗/敲打/晕/月亮/流汗/激动/炸弹/爱你/爱心/爱情/猪头/献吻/玫瑰/瓢虫/疯了/睡/磕头/礼物/篮球/糗大了/胜利/色/菜刀/蛋糕/衰/西瓜/调皮/足球/跳绳/跳跳/转圈/鄙视/闪电/阴险/飞吻/饥饿/饭/骷髅/鼓掌/难过/撇嘴/瞪/得意/大哭/害羞/闭嘴/尴尬/愤怒/大笑/惊讶/难过/酷/冷汗/可爱/大兵/抓狂/";
	/**
	 * 转换文本中的表情标识为表情图片，
	 * 常量START_CHAR为表情文本的起始标识，
	 * 如果需要更改为其他现有的或自定义的标识，可以通过修改该常量进行替换
	 * @param str 含表情文本
	 * @return SpannableString 表情图
	 */
	public static SpannableString parse(final String str,Context activity){
		SpannableString spannableString = null;
		// Null or empty input returns null.
		if(TextUtils.isEmpty(str)){
			return spannableString;
		}
		if(!str.contains(START_CHAR)){
			spannableString = new SpannableString(str);
		}else{
			// Spans end at most at str.length(), so the appended space always lies outside any
			// span.
			spannableString = new SpannableString(str + " ");
			int index = str.indexOf(START_CHAR);
			for (int i = index; i < str.length(); i++) {
				String s = String.valueOf(str.charAt(i));
				if(START_CHAR.equals(s)){
					for (int j =i+1 ; j < str.length();j++) {
						if(START_CHAR.equals(String.valueOf(str.charAt(j)))){
							// Setting i to j-1 makes the outer i++ land on the new "/", so
							// matching restarts there.
							i = j-1;
							break;
						}
						s+=str.charAt(j);
						if(exname.contains(s+"/")){
							int resId = Expression.getExpression(s.substring(1, s.length()));
							Drawable d = activity.getResources().getDrawable(resId);
							d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
							ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
							// For "a/OK" the "/" is at 1 and j reaches 3 with s "/OK" (length 3),
							// so the span covers 1 to 4.
							spannableString.setSpan(span, j-s.length()+1, j+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							i = j;
							break;
						}
						// Text that matches nothing stays as plain characters, since the spannable
						// already holds the whole input.
						if(!exname.contains(s)){
							i = j;
							break;
						}
					}
				}
			}	 
		}
		return spannableString;
	}
	
	/**
	 * 转换文本中的表情标识为固定字符"[表情]",
	 * 常量START_CHAR为表情文本的起始标识，
	 * 如果需要更改为其他现有的或自定义的标识，可以通过修改该常量进行替换
	 * @param str 含表情文本
	 * @return String
	 */
	public static String parseString(final String str){
		String result = "";
		// str must be non-null here.
		if(str.contains(START_CHAR)){
			StringBuffer spannableString = new StringBuffer();
			int index = str.indexOf(START_CHAR);
			String content = str.substring(0, index);
			spannableString.append(content);
			for (int i = index; i < str.length(); i++) {
				String s = String.valueOf(str.charAt(i));
				if(START_CHAR.equals(s)){
					int j;
					for (j =i+1 ; j < str.length();j++) {
						if(START_CHAR.equals(String.valueOf(str.charAt(j)))){
							// The unfinished candidate is kept verbatim before matching restarts
							// at the new "/".
							spannableString.append(s);
							i = j-1;
							break;
						}
						s+=str.charAt(j);
						if(exname.contains(s+"/")){
							spannableString.append("[表情]");
							i = j;
							break;
						}
						if(!exname.contains(s)){
							spannableString.append(s);
							i = j;
							break;
						}
					}
					// Only a scan that reaches the end without a break leaves j equal to the
					// length; "ab/O" then flushes "/O" to give "ab/O".
					if(j == str.length()){
						spannableString.append(s);
					}
				}else{
					spannableString.append(s);
				}
			}
			result = spannableString.toString();
		}else{
			result = new String(str);
		}
		return result;
	}
}
