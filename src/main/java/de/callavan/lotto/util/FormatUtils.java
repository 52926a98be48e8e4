/*
 * Converts between dates, number arrays and comma-separated strings for display and storage. The
 * int and long formatters put either ',' or ', ' between values, while parseInts and parseLongs
 * split on a bare comma without trimming, so they can only read back the no-space form. Date
 * formatting can replace the current and the previous day with German words.
 */
package de.callavan.lotto.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Some utilities for formatting and parsing.
 */
public class FormatUtils {

	/**
	 * Relative form: the current and the previous day come back as words, any other date as
	 * dd.MM.yy.
	 */
	public static String formatDate(Calendar date) {
		return formatDateRelative(date, true);
	}

    /**
     * Changes the given calendar in place and returns that same instance; the date fields are left
     * as they were.
     */
    public static Calendar resetToMidnight(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

	public static String formatDateRelative(Calendar date, boolean relative) {
		if (date == null) return "";
		Calendar calNow = new GregorianCalendar();
		// The words are only tried within the current calendar year, so on the first day of a year
		// the previous day falls through to the numeric format.
		if (relative  &&  calNow.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            int dayDate = date.get(Calendar.DAY_OF_YEAR);
            int dayNow = calNow.get(Calendar.DAY_OF_YEAR);
            if (dayDate == dayNow)
                return "Heute";
            else if (dayDate == dayNow - 1)
                return "Gestern";
		} 
		// SimpleDateFormat formats in the device's default time zone, not in the zone of the given
		// calendar.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
		return dateFormat.format(date.getTime());
	}

	/**
	 * Always separates with comma and space, so {3, 7} gives "3, 7"; an empty array gives an empty
	 * string.
	 */
	public static String joinInts(int[] integers) {
		StringBuffer buf = new StringBuffer();
		int size = integers.length;
		for (int i = 0; i < size; i++) {
			buf.append(integers[i]);
			if (i < size - 1)
                buf.append(", ");
		}
		return buf.toString();
	}

	public static String intsToString(int[] integers) {
		return intsToStringWith(integers, false);
	}

	public static String intsToStringWith(int[] integers, boolean spaces) {
		StringBuffer buf = new StringBuffer();
		int size = integers.length;
		for (int i = 0; i < size ; i++) {
			buf.append(integers[i]);
			if (i != size - 1)
                buf.append(spaces ? ", " : ',');
		}
		return buf.toString();
	}

    /**
     * Throws NumberFormatException on an empty string, because split then yields one empty part,
     * and on spaced input such as "1, 2", because " 2" is not trimmed.
     */
    public static long[] parseLongs(String data) {
        String[] parts = data.split(",");
        long[] result = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Long.parseLong(parts[i]);
        }
        return result;
    }

	public static String longsToString(long[] longs) {
        return longsToStringWith(longs, false);
    }

    public static String longsToStringWith(long[] longs, boolean spaces) {
        StringBuffer buf = new StringBuffer();
        int size = longs.length;
        for (int i = 0; i < size ; i++) {
            buf.append(longs[i]);
            if (i != size - 1)
                buf.append(spaces ? ", " : ',');
        }
        return buf.toString();
    }

    /**
     * Like intsToString for a list: [1, 2, 3] gives "1,2,3", an empty list gives "".
     */
    public static String listToString(List<?> list) {
        StringBuffer buf = new StringBuffer();
        int size = list.size();
        for (int i = 0; i < size ; i++) {
            buf.append(list.get(i));
            if (i != size - 1)
                buf.append(',');
        }
        return buf.toString();
    }

    public static int[] parseInts(String data) {
        String[] parts = data.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }


}
