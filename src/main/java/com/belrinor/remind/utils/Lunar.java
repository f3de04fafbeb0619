package com.belrinor.remind.utils;

import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Solar/lunar helpers over cn.6tail:lunar. Months are zero-based (Calendar.MONTH), days are
 * calendar days in the default time zone, time of day ignored.
 * Recurrence rules:
 * - lunar day 30 in a year whose month has 29 days falls on that month's last day (29);
 * - a leap-month date recurs in the leap month of a year that has the same leap month, otherwise
 *   in the ordinary month of the same number;
 * - a solar Feb 29 falls on Feb 28 in a common year.
 */
public class Lunar {
    public HashMap<String, Object> solar2lunar(int year, int month, int day) {
        com.nlf.calendar.Lunar lunar = Solar.fromYmd(year, month + 1, day).getLunar();
        HashMap<String, Object> map = new HashMap<>();
        map.put("cYear", lunar.getYearInGanZhi() + "年");
        map.put("cMonth", lunar.getMonthInChinese() + "月");
        map.put("cDay", lunar.getDayInChinese());
        return map;
    }

    public HashMap<String, Object> solar2lunar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return solar2lunar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /* 第 n 个节气（1 = 小寒 … 24 = 冬至）在 year 年的日期（几号）：每月两个节气，n 为奇数取先一个 */
    public int getTerm(int year, int n) {
        int month = (n - 1) / 2 + 1;
        int first = 0, second = 0;
        for (Solar s : Solar.fromYmd(year, month, 15).getLunar().getJieQiTable().values()) {
            if (s.getYear() == year && s.getMonth() == month) {
                if (first == 0 || s.getDay() < first) {
                    second = first;
                    first = s.getDay();
                } else if (s.getDay() != first) {
                    second = s.getDay();
                }
            }
        }
        return n % 2 == 1 ? first : second;
    }

    /* 今天或以后，农历月日与该公历日期相同的第一个公历日期 */
    public Date futureLunarDay(int year, int month, int day) {
        com.nlf.calendar.Lunar birth = Solar.fromYmd(year, month + 1, day).getLunar();
        int lMonth = Math.abs(birth.getMonth());
        boolean leap = birth.getMonth() < 0;
        Calendar today = today();
        int ly = Solar.fromYmd(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)).getLunar().getYear();
        while (true) {
            int m = leap && LunarYear.fromYear(ly).getLeapMonth() == lMonth ? -lMonth : lMonth;
            int d = Math.min(birth.getDay(), LunarMonth.fromYm(ly, m).getDayCount());
            Solar s = com.nlf.calendar.Lunar.fromYmd(ly, m, d).getSolar();
            Calendar cal = date(s.getYear(), s.getMonth() - 1, s.getDay());
            if (!cal.before(today))
                return cal.getTime();
            ly++;
        }
    }

    /* 今天或以后的第一个 month/day 公历日期 */
    public Date futureSolorDay(int month, int day) {
        Calendar today = today();
        int year = today.get(Calendar.YEAR);
        while (true) {
            Calendar cal = date(year, month, 1);
            cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (!cal.before(today))
                return cal.getTime();
            year++;
        }
    }

    public int distanceLunar(Date solar) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(solar);
        Date next = futureLunarDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return (int) (dayNumber(next) - dayNumber(new Date()));
    }

    public int distanceSolar(int month, int day) {
        return (int) (dayNumber(futureSolorDay(month, day)) - dayNumber(new Date()));
    }

    /* 从该日期到今天的天数（日期在将来时为负） */
    public int existDays(int year, int month, int day) {
        return (int) (dayNumber(new Date()) - dayNumber(date(year, month, day).getTime()));
    }

    private static Calendar date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        return cal;
    }

    private static Calendar today() {
        Calendar now = Calendar.getInstance();
        return date(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    // days since 1970-01-01 of the local calendar date, free of DST offsets
    private static long dayNumber(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }
}
