package com.melsadex.join.minibay.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month lists, month labels and "tradetime" ranges for the monthly record screens.
 */
public class DateUitl {

	/** Number of months listed: this month and the 5 before it. */
	private static final int MONTHS = 6;

	/**
	 * This month and the 5 before it: entry i is the current month minus i.
	 */
	public static List<Calendar> generateList() {
		List<Calendar> list = new ArrayList<Calendar>();
		for (int i = 0; i < MONTHS; i++) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -i);
			list.add(cal);
		}
		return list;
	}

	/**
	 * The month's label, e.g. "2026年11月" or "2026年3月".
	 */
	public static String getMonth(Calendar cal) {
		return cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
	}

	/**
	 * "start,end" from the 1st of the calendar's month at 00:00:00 to the calendar's own time
	 * (callers pass Calendar.getInstance(), i.e. now).
	 */
	public static String getCurrentMonthTimeRegion(Calendar cal) {
		return format(firstMoment(cal)) + "," + format(cal);
	}

	/**
	 * "start,end" from the 1st of the calendar's month at 00:00:00 to its last day at 23:59:59.
	 */
	public static String getHistoryMonthTimeRegion(Calendar cal) {
		Calendar start = firstMoment(cal);
		Calendar end = (Calendar) start.clone();
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		return format(start) + "," + format(end);
	}

	private static Calendar firstMoment(Calendar cal) {
		Calendar start = (Calendar) cal.clone();
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	private static String format(Calendar cal) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(cal.getTimeZone());
		return format.format(cal.getTime());
	}
}
