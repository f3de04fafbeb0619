/*
 * Checks utils.Lunar's conversions and day counts, and the EventItem texts built on them, against
 * the nlf calendar library and java.time. The helpers derive expected values from the real current
 * date, so the assertions hold on whatever day the suite runs: today, days and nextLunar give the
 * dates and counts compared with distance, exist and futureLunarDay. EventItem and utils.Lunar
 * take zero-based months as Calendar does, while LocalDate and the library use 1 to 12, so every
 * crossing shifts the month by one.
 */
package com.belrinor.remind;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.utils.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The date rules the reminders rest on, through utils.Lunar as EventItem uses it. */
@RunWith(RobolectricTestRunner.class)
public class LunarTest {

    /** The real today, as the app's Calendar sees it. */
    static LocalDate today() {
        Calendar c = Calendar.getInstance();
        // Calendar's MONTH is zero-based, so 1 is added for LocalDate.
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static int days(LocalDate date) {
        // The result is negative for past dates and positive for future ones.
        return (int) ChronoUnit.DAYS.between(today(), date);
    }

    static LocalDate local(Date date) {
        // Uses the system zone, the same one Calendar.getInstance uses.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The first solar date, today or later, on lunar month/day (ordinary month). */
    static LocalDate nextLunar(int lunarMonth, int lunarDay) {
        // The search starts one lunar year back because a date late in last lunar year can still
        // fall today or later in this solar year, such as a twelfth-month day in January.
        for (int y = today().getYear() - 1; ; y++) {
            Solar s = com.nlf.calendar.Lunar.fromYmd(y, lunarMonth, lunarDay).getSolar();
            LocalDate d = LocalDate.of(s.getYear(), s.getMonth(), s.getDay());
            if (!d.isBefore(today())) return d;
        }
    }

    /** The next 清明 day (the solar term in April), today or later. */
    static LocalDate nextQingming() {
        for (int y = today().getYear(); ; y++) {
            for (int d = 1; d <= 10; d++) {
                if ("清明".equals(Solar.fromYmd(y, 4, d).getLunar().getJieQi()) && !LocalDate.of(y, 4, d).isBefore(today()))
                    return LocalDate.of(y, 4, d);
            }
        }
    }

    private static EventItem event(int dateType, LocalDate date) {
        EventItem item = new EventItem();
        item.setTitle("生日");
        item.setDateType(dateType);
        item.setYear(date.getYear());
        // EventItem stores zero-based months.
        item.setMonth(date.getMonthValue() - 1);
        item.setDay(date.getDayOfMonth());
        item.setModeDistance(1);
        return item;
    }

    @Test
    public void solarDatesConvertToLunarText() {
        Lunar lunar = new Lunar();
        // The month argument is zero-based, so (2020, 0, 25) means 25 January 2020.
        HashMap<String, Object> newYear = lunar.solar2lunar(2020, 0, 25);
        assertEquals("庚子年", newYear.get("cYear"));
        assertEquals("正月", newYear.get("cMonth"));
        assertEquals("初一", newYear.get("cDay"));
        HashMap<String, Object> leap = lunar.solar2lunar(2020, 4, 23);
        assertEquals("闰四月", leap.get("cMonth"));
        assertEquals("初一", leap.get("cDay"));
        Calendar c = Calendar.getInstance();
        c.set(2020, 0, 25, 23, 59);
        // The Date overload ignores the time of day, so 23:59 on the same day gives an equal map.
        assertEquals(newYear, lunar.solar2lunar(c.getTime()));
        // a lunar event shows its lunar month and day
        assertEquals("正月初一", event(1, LocalDate.of(2020, 1, 25)).fmtDate());
    }

    @Test
    public void qingmingTermDay() {
        Lunar lunar = new Lunar();
        // The term's day shifts from year to year: the 5th in 2022 and 2023, then the 4th in 2024.
        assertEquals(5, lunar.getTerm(2022, 7));
        assertEquals(5, lunar.getTerm(2023, 7));
        assertEquals(4, lunar.getTerm(2024, 7));
    }

    @Test
    public void distancesAndDaysPassedCountFromToday() {
        Lunar lunar = new Lunar();
        LocalDate today = today(), tomorrow = today.plusDays(1), yesterday = today.minusDays(1);
        assertEquals("今天", event(0, today).distance());
        assertEquals("还有1天", event(0, tomorrow).distance());
        // Yesterday comes round again one year later, less a day, which is 364 or 365 days
        // depending on whether a 29 February falls in between.
        int yearOn = days(yesterday.plusYears(1));
        assertTrue(yearOn == 364 || yearOn == 365);
        assertEquals("还有" + yearOn + "天", event(0, yesterday).distance());
        assertEquals(0, lunar.distanceSolar(today.getMonthValue() - 1, today.getDayOfMonth()));
        // a lunar event on today's date is today too
        assertEquals("今天", event(1, today).distance());

        // exist returns the days passed as text: 0 for today and 1 for yesterday.
        assertEquals("0", event(0, today).exist());
        assertEquals("1", event(0, yesterday).exist());
        // A future date gives -1.
        assertEquals(-1, lunar.existDays(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth()));
        LocalDate start = LocalDate.of(2020, 1, 1);
        // For 1 January 2020 the expected text is the days passed, which is the negated distance
        // to that date.
        assertEquals(String.valueOf(-days(start)), event(0, start).exist());
    }

    @Test
    public void lunarEventsRecurOnTheirLunarMonthAndDay() {
        Lunar lunar = new Lunar();
        // Yesterday, tomorrow, and two fixed 2020 days, one of them the leap-month first day
        // checked above.
        LocalDate[] dates = {today().minusDays(1), today().plusDays(1), LocalDate.of(2020, 5, 23), LocalDate.of(2020, 1, 24)};
        for (LocalDate date : dates) {
            HashMap<String, Object> born = lunar.solar2lunar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            Date next = lunar.futureLunarDay(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            HashMap<String, Object> again = lunar.solar2lunar(next);
            String at = date + " -> " + local(next) + " " + born + again;
            // a leap month recurs in the ordinary month of a year without it; 三十 on 廿九 in a short month
            assertEquals(at, String.valueOf(born.get("cMonth")).replace("闰", ""), String.valueOf(again.get("cMonth")).replace("闰", ""));
            assertTrue(at, born.get("cDay").equals(again.get("cDay")) || "三十".equals(born.get("cDay")) && "廿九".equals(again.get("cDay")));
            int left = days(local(next));
            // 385 days is enough to span a lunar year that contains a leap month.
            assertTrue(at, left >= 0 && left <= 385);
            // distanceLunar, given the same date at local midnight, must return the same count as
            // futureLunarDay.
            assertEquals(at, left, lunar.distanceLunar(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant())));
            // Tomorrow's lunar day is one day away; yesterday's has passed for this year, so it is
            // counted ahead in a later lunar year.
            if (date.isAfter(today())) assertEquals(at, 1, left);
            else if (date.equals(today().minusDays(1))) assertTrue(at, left > 0);
        }
        // the first such day: 闰四月初一 of 2020 recurs on the next 四月初一
        assertEquals(nextLunar(4, 1), local(lunar.futureLunarDay(2020, 4, 23)));
        // calcuDist for a lunar event born on the 2020 new year counts the days to the next 正月初一.
        assertEquals(days(nextLunar(1, 1)), event(1, LocalDate.of(2020, 1, 25)).calcuDist());
    }
}
