/*
 * Converts between yyyy-MM-dd strings and calendar days. daysFromToday parses a date and passes it
 * to daysBetween to count calendar days up to now, and getToday formats the current date in the
 * same pattern.
 */
package app.dialog;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 获取距离今天的天数
	 * 
	 * @param dateStr
	 *            日期字符串（yyyy-MM-dd）
	 * @return
	 */
	public static int daysFromToday(String dateStr) {
		if (!TextUtils.isEmpty(dateStr)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(sdf.parse(dateStr));
				Calendar now = Calendar.getInstance();
				now.setTime(new Date());
				// The parsed date is at midnight, so any time today still counts as not after now
				// and gives 0. Only dates from tomorrow on return -1, the same value as empty or
				// unparseable input.
				if (calendar.after(now)) {
					return -1;
				} else {
					return daysBetween(calendar, now);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * 获取今天日期
	 * 
	 * @return
	 */
	public static String getToday() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * 获取Calendar的天数差（支持闰年）
	 * 
	 * @param early
	 * @param late
	 * @return
	 */
	public static int daysBetween(Calendar early, Calendar late) {
		// After the swap, early holds the later date, so the result is never negative. For
		// example, day 2 of one year minus day 365 of the previous year gives -363.
		if (!early.after(late)) {
			Calendar temp = early;
			early = late;
			late = temp;
		}

		int days = early.get(Calendar.DAY_OF_YEAR) - late.get(Calendar.DAY_OF_YEAR);
		int y2 = early.get(Calendar.YEAR);
		if (late.get(Calendar.YEAR) != y2) {
			// Cloned so that adding years leaves the caller's Calendar unchanged. Each pass adds
			// that year's real length (366 in a leap year), so -363 + 365 = 2.
			late = (Calendar) late.clone();
			do {
				days += late.getActualMaximum(Calendar.DAY_OF_YEAR);
				late.add(Calendar.YEAR, 1);
			} while (late.get(Calendar.YEAR) != y2);
		}
		return days;
	}
}
