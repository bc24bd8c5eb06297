/*
 * Maps emotion names to drawable resource ids. The table is filled once in a static initializer
 * when the class loads, and after that it is only read through getExpression.
 */
package com.velremex.android.ui.chat;

import com.velremex.android.ui.R;

import java.util.HashMap;

/**
 * 表情id map
 */
public class Expression {

	/**
	 * Keyed by emotion name, with R.drawable ids as values. Only the static block fills it, so
	 * after class initialization the shown code makes no more changes, and every reader sees the
	 * complete table.
	 */
	private static HashMap<String, Integer> map;

	static {
		map = new HashMap<String, Integer>();
		map.put("哈欠", R.drawable.emo48);
		map.put("憨笑", R.drawable.emo29);
		map.put("疑问", R.drawable.emo33);
		map.put("NO", R.drawable.emo89);
		// Keys include Chinese names and the Latin "NO" and "OK". Lookups match the exact string
		// and are case-sensitive, so "ok" finds nothing.
		map.put("OK", R.drawable.emo90);
		map.put("乒乓", R.drawable.emo60);
		map.put("乱舞", R.drawable.emo96);
		map.put("亲亲", R.drawable.emo53);
		map.put("便便", R.drawable.emo75);
		map.put("偷笑", R.drawable.emo21);
		map.put("傲慢", R.drawable.emo24);
		map.put("再见", R.drawable.emo40);
		map.put("凋谢", R.drawable.emo65);
		map.put("刀", R.drawable.emo72);
		map.put("勾引", R.drawable.emo85);
		map.put("发抖", R.drawable.emo94);
		map.put("可怜", R.drawable.emo55);
		map.put("右哼哼", R.drawable.emo47);
		map.put("右太极", R.drawable.emo104);
		map.put("吐", R.drawable.emo20);
		map.put("吓", R.drawable.emo54);
		map.put("咒骂", R.drawable.emo32);
		map.put("咖啡", R.drawable.emo61);
		map.put("啤酒", R.drawable.emo58);
		map.put("嘘", R.drawable.emo34);
		map.put("嘴唇", R.drawable.emo66);
		map.put("回头", R.drawable.emo98);
		map.put("困", R.drawable.emo26);
		map.put("坏笑", R.drawable.emo45);
		map.put("太阳", R.drawable.emo77);
		map.put("奋斗", R.drawable.emo31);
		map.put("委屈", R.drawable.emo50);
		map.put("左哼哼", R.drawable.emo46);
		map.put("左太极", R.drawable.emo105);
		map.put("差劲", R.drawable.emo87);
		map.put("弱", R.drawable.emo81);
		map.put("强", R.drawable.emo80);
		map.put("微笑", R.drawable.emo1);
		map.put("心碎", R.drawable.emo68);
		map.put("快哭了", R.drawable.emo10);
		map.put("怄火", R.drawable.emo95);
		map.put("悠闲", R.drawable.emo23);
		map.put("惊恐", R.drawable.emo27);
		map.put("投降", R.drawable.emo100);
		map.put("抠鼻", R.drawable.emo42);
		map.put("抱拳", R.drawable.emo84);
		map.put("拥抱", R.drawable.emo79);
		map.put("拳头", R.drawable.emo86);
		map.put("握手", R.drawable.emo82);
		map.put("擦汗", R.drawable.emo41);
		map.put("敲打", R.drawable.emo39);
		map.put("晕", R.drawable.emo35);
		map.put("月亮", R.drawable.emo76);
		map.put("流汗", R.drawable.emo28);
		map.put("激动", R.drawable.emo101);
		map.put("炸弹", R.drawable.emo71);
		map.put("爱你", R.drawable.emo88);
		map.put("爱心", R.drawable.emo67);
		map.put("爱情", R.drawable.emo91);
		map.put("猪头", R.drawable.emo63);
		map.put("献吻", R.drawable.emo92);
		map.put("玫瑰", R.drawable.emo64);
		map.put("瓢虫", R.drawable.emo74);
		map.put("疯了", R.drawable.emo36);
		map.put("睡", R.drawable.emo9);
		map.put("礼物", R.drawable.emo78);
		map.put("磕头", R.drawable.emo97);
		map.put("篮球", R.drawable.emo59);
		map.put("糗大了", R.drawable.emo44);
		map.put("胜利", R.drawable.emo83);
		map.put("色", R.drawable.emo3);
		map.put("菜刀", R.drawable.emo56);
		map.put("蛋糕", R.drawable.emo69);
		map.put("衰", R.drawable.emo37);
		map.put("西瓜", R.drawable.emo57);
		map.put("调皮", R.drawable.emo13);
		map.put("足球", R.drawable.emo73);
		map.put("跳绳", R.drawable.emo102);
		map.put("跳跳", R.drawable.emo93);
		map.put("转圈", R.drawable.emo99);
		map.put("鄙视", R.drawable.emo49);
		map.put("闪电", R.drawable.emo70);
		map.put("阴险", R.drawable.emo52);
		map.put("飞吻", R.drawable.emo103);
		map.put("饥饿", R.drawable.emo25);
		map.put("饭", R.drawable.emo62);
		map.put("骷髅", R.drawable.emo38);
		map.put("鼓掌", R.drawable.emo43);
		map.put("难过", R.drawable.emo51);
		map.put("撇嘴", R.drawable.emo2);
		map.put("瞪", R.drawable.emo4);
		map.put("得意", R.drawable.emo5);
		map.put("大哭", R.drawable.emo6);
		map.put("害羞", R.drawable.emo7);
		map.put("闭嘴", R.drawable.emo8);
		map.put("尴尬", R.drawable.emo11);
		map.put("愤怒", R.drawable.emo12);
		map.put("大笑", R.drawable.emo14);
		map.put("惊讶", R.drawable.emo15);
		map.put("难过", R.drawable.emo16);
		map.put("酷", R.drawable.emo17);
		map.put("冷汗", R.drawable.emo18);
		map.put("可爱", R.drawable.emo22);
		map.put("大兵", R.drawable.emo30);
		map.put("抓狂", R.drawable.emo19);
		
	}

	/**
	 * Returns the drawable id for an exact name, for example getExpression("微笑") gives
	 * R.drawable.emo1. An absent name, including null, which HashMap accepts as a key, returns
	 * null. The result is a boxed Integer, so callers must check for null before unboxing it to
	 * int, or an unknown name throws NullPointerException.
	 */
	public static Integer getExpression(String string) {
		return map.get(string);
	}
}
