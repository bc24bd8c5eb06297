/*
 * Static helpers that turn strings into numbers or booleans, format money, and round or compare
 * numbers. Each toX method returns zero or false when StringUtils.isEmpty reports the source
 * empty. Otherwise it parses the source, so text that is not a valid number throws
 * NumberFormatException. The pattern checks delegate to StringUtils.matches.
 */
package com.velremex.android.lib.db.common;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字工具类
 * 
 */
public final class NumberUtils {
	private NumberUtils() {
	}
	
	public static final String DEFAULT_MONEY_FORMAT = "###,##0.00";

	/** 判断是否是数字(整数或小数) */
	public static final String NUMBER_PATTERN = "\\-?\\d+(\\.\\d+)?";
	/** 判断是否是正整数 */
	public static final String POSITIVE_INTEGER_PATTERN = "\\d+";

	/** 判断是否是数字(整数或小数) */
	public static boolean isNumber(String source) {
		return StringUtils.matches(source, NUMBER_PATTERN);
	}

	/** 判断是否是正整数 */
	public static boolean isPositiveInteger(String source) {
		return StringUtils.matches(source, POSITIVE_INTEGER_PATTERN);
	}

	public static long toLong(String source) {
		return StringUtils.isEmpty(source) ? 0 : Long.parseLong(source);
	}

	public static int toInt(String source) {
		return StringUtils.isEmpty(source) ? 0 : Integer.parseInt(source);
	}

	public static byte toByte(String source) {
		return StringUtils.isEmpty(source) ? 0 : Byte.parseByte(source);
	}

	public static double toDouble(String source) {
		return StringUtils.isEmpty(source) ? 0D : Double.parseDouble(source);
	}

	public static short toShort(String source) {
		return StringUtils.isEmpty(source) ? 0 : Short.parseShort(source);
	}
	public static boolean toBoolean(String source){
		return StringUtils.isEmpty(source) ? false : Boolean.parseBoolean(source);
	}
	
	/**
	 * An empty format yields an empty string, and a null amount is formatted as zero. With
	 * DEFAULT_MONEY_FORMAT and comma grouping in the locale, 1234567.891 gives 1,234,567.89.
	 */
	public static String moneyFormater(Double money,String format){
		if(StringUtils.isEmpty(format))
			return "";
		if(money==null)
			money=0D;
		return new DecimalFormat(format).format(money);
	}
	public static double retain(double decimal,int scale){
		// valueOf works from the double's decimal text, so 2.675 is rounded half-up at scale 2 to
		// 2.68.
		BigDecimal bd = BigDecimal.valueOf(decimal);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public static boolean larger(Number source, double num) {
		// A null source counts as neither larger nor smaller, and the comparison is made in double
		// precision.
		return source == null ? false : source.doubleValue() > num;
	}

	public static boolean smaller(Number source, double num) {
		return source == null ? false : source.doubleValue() < num;
	}
}
