/*
 * Turns chat text into display form by finding slash-prefixed expression names that appear in the
 * exname list. parse places an ImageSpan with the expression's drawable over each recognised name,
 * sized from two dimension resources cached in static fields. parseString instead returns a plain
 * string in which each recognised name is replaced by a fixed bracketed label. Both scan the same
 * way: from each slash, characters are added one at a time until the text plus a closing slash
 * matches a listed name, the text stops being part of any listed name, or another slash starts.
 */
package com.velremex.android.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.velremex.android.ui.R;

public class ExpressionParser {
	private static final String START_CHAR = "/";
	/**
	 * Names are slash-separated, so a candidate such as "/OK" counts as a complete name only when
	 * "/OK/" occurs here, while any substring counts as a possible prefix.
	 */
	private static final String exname = "/\u54c8\u6b20/\u61a8\u7b11/\u7591\u95ee/NO/OK/\u4e52\u4e53/\u4e71\u821e/\u4eb2\u4eb2/\u4fbf\u4fbf/\u5077\u7b11/\u50b2\u6162/\u518d\u89c1/\u51cb\u8c22/\u5200/\u52fe\u5f15/\u53d1\u6296/\u53ef\u601c/\u53f3\u54fc\u54fc/\u53f3\u592a\u6781/\u5410/\u5413/\u5492\u9a82/\u5496\u5561/\u5564\u9152/\u5618/\u5634\u5507/\u56de\u5934/\u56f0/\u574f\u7b11/\u592a\u9633/\u594b\u6597/\u59d4\u5c48/\u5de6\u54fc\u54fc/\u5de6\u592a\u6781/\u5dee\u52b2/\u5f31/\u5f3a/\u5fae\u7b11/\u5fc3\u788e/\u5feb\u54ed\u4e86/\u6004\u706b/\u60a0\u95f2/\u60ca\u6050/\u6295\u964d/\u62a0\u9f3b/\u62b1\u62f3/\u62e5\u62b1/\u62f3\u5934/\u63e1\u624b/\u64e6\u6c57/\u6572\u6253/\u6655/\u6708\u4eae/\u6d41\u6c57/\u6fc0\u52a8/\u70b8\u5f39/\u7231\u4f60/\u7231\u5fc3/\u7231\u60c5/\u732a\u5934/\u732e\u543b/\u73ab\u7470/\u74e2\u866b/\u75af\u4e86/\u7761/\u78d5\u5934/\u793c\u7269/\u7bee\u7403/\u7cd7\u5927\u4e86/\u80dc\u5229/\u8272/\u83dc\u5200/\u86cb\u7cd5/\u8870/\u897f\u74dc/\u8c03\u76ae/\u8db3\u7403/\u8df3\u7ef3/\u8df3\u8df3/\u8f6c\u5708/\u9119\u89c6/\u95ea\u7535/\u9634\u9669/\u98de\u543b/\u9965\u997f/\u996d/\u9ab7\u9ac5/\u9f13\u638c/\u96be\u8fc7/\u6487\u5634/\u77aa/\u5f97\u610f/\u5927\u54ed/\u5bb3\u7f9e/\u95ed\u5634/\u5c34\u5c2c/\u6124\u6012/\u5927\u7b11/\u60ca\u8bb6/\u96be\u8fc7/\u9177/\u51b7\u6c57/\u53ef\u7231/\u5927\u5175/\u6293\u72c2/";
    /**
     * Pixel sizes are read once from resources on the first parse call that needs them; zero means
     * not yet loaded.
     */
    static int smallWidth = 0;
    static int bigWidth = 0;
	
    public static SpannableString parse(String d,Context activity,boolean isSmallEmo){
    	if(TextUtils.isEmpty(d)) {
			return null;
		}
    	if(!d.contains(START_CHAR)) {//不含有/
			return new SpannableString(d);
		}
    	if (smallWidth == 0) {
			smallWidth = activity.getResources().getDimensionPixelSize(R.dimen.emo_small_width);
		}
    	if (bigWidth == 0) {
			bigWidth = activity.getResources().getDimensionPixelSize(R.dimen.emo_big_width);
		}
    	// The extra trailing space is never covered by a span, since span indices come from d, so
    	// every index stays within bounds.
    	SpannableString spannableString = new SpannableString(d+" ");
    	int startIndex = d.indexOf(START_CHAR);
    	for (int i = startIndex; i < d.length(); i++) {
    		String s = String.valueOf(d.charAt(i));
    		if (START_CHAR.equals(s)) {
    			int temp = i;
    			for (int j = temp+1; j < d.length(); j++) {
    				if(START_CHAR.equals(String.valueOf(d.charAt(j)))) {
    					// Stepping back one lets the outer loop's increment land on this slash, so
    					// the new slash starts its own scan.
    					i = j-1;
    					break;
    				}
    				s = s+d.charAt(j);
					// The shortest matching name wins. Trace for "hi/OK/x": from index 2, "/O" is
					// no full name but is a prefix, "/OK" matches, so the span covers indices 2 to
					// 5; the slash after it starts a scan where "/x" matches nothing and is
					// skipped.
					if (exname.contains(s+START_CHAR)) {
						// The name without its leading slash is mapped to a drawable resource id.
						int index = Expression.getExpression(s.substring(1, s.length()));
						Drawable drawable = activity.getResources().getDrawable(index);
						if (isSmallEmo) {
							// Square box of the chosen width, with the top pushed down by 2
							// pixels.
							drawable.setBounds(0, 2, smallWidth, smallWidth);
						}else {
							drawable.setBounds(0, 2, bigWidth, bigWidth);
						}
						ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
						spannableString.setSpan(span, j-s.length()+1, j+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						i = j;
						break;
					}else if (!exname.contains(s)) {
						i = j;
						break;
					}
				}
			}
    	}
		return spannableString;
    }
    
    /**
     * d must not be null. Characters outside recognised names are copied as they are.
     */
    public static String parseString(String d) {
    	if(d.contains(START_CHAR)) {//含有/
    		StringBuffer sb = new StringBuffer();
	    	int i = d.indexOf(START_CHAR);
	    	String temp = d.substring(0, i);
	    	sb.append(temp);
	    	for (; i < d.length(); i++) {
	    		temp = String.valueOf(d.charAt(i));
	    		if (START_CHAR.equals(temp)) {
	    			int j = i+1;
	    			for (; j < d.length(); j++) {
						// A new slash ends the candidate: its partial text is kept as is and the
						// scan restarts at the new slash.
						if(START_CHAR.equals(String.valueOf(d.charAt(j)))) {
							sb.append(temp);
							i = j-1;
							break;
						}
						temp = temp+d.charAt(j);
						// Trace for "a/OK/": "a" is copied, "/OK" becomes the label, and the final
						// slash reaches the end with j equal to the length, so the check below
						// appends it.
						if (exname.contains(temp+START_CHAR)) {
							sb.append("[\u8868\u60c5]");
							i = j;
							break;
						}else if (!exname.contains(temp)) {
							sb.append(temp);
							i = j;
							break;
						}
					}
	    			// The inner loop ran out of text without deciding, so the unfinished candidate
	    			// is kept as plain text.
	    			if(j == d.length()) {
	    				sb.append(temp);
	    			}
				}else {
					sb.append(temp);
				}
			}
	    	return sb.toString();
    	}else {//不含有/
    		return new String(d);
    	}
    }
}
