/*
 * Formats and parses dates with SimpleDateFormat in the China locale, building a fresh formatter
 * for every call, and turns a "yyyy-MM-dd" text into a Chinese weekday name by parsing it through
 * parseDate and reading the day from a Calendar.
 */
package io.dcloud.dzyx.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * A new formatter per call means threads never share formatter state.
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * "yyyy-MM-dd"
	 */
	public static String formatDateOnly(Date date) {
		return formatDate(date, DATE_PATTERN);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDateTime(Date date) {
		return formatDate(date, DATE_TIME_PATTERN);
	}

	/**
	 * 返回null if the text does not match the pattern
	 */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据日期("yyyy-MM-dd")返回星期几, e.g. "2017-06-05" -> "星期一"; "" if it cannot be parsed.
	 */
	public static String getWeekdayName(String dateText) {
		Date date = parseDate(dateText, DATE_PATTERN);
		if (date == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
		// indexes WEEKDAYS, which starts with Sunday.
		return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

}
