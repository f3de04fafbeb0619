/*
 * Keeps the picked date in cur, and refresh() rebuilds every wheel's list from it, each item held
 * as a number in values and a label in texts. A wheel change reads all wheels back through
 * fromWheels(), which caps the day at the month's length and clamps into the range. refresh() then
 * runs again, so the month and day lists follow the chosen year and month. sel holds each wheel's
 * last value, including wheels missing from the layout, which keep what refresh() set. Leap lunar
 * months are negative, and fromWheels() turns one into the plain month when the year has no such
 * leap month.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served by any
 * registry). The custom layout is inflated at build time (customLayout runs once) inside a dimmed
 * full-size frame that show() adds to the decor view and dismiss() removes; a tap on the dimmed
 * part dismisses. The wheels year, month, day, hour, min, second (those that setType shows) offer
 * the dates within the range; in lunar mode year, month (leap months marked 闰) and day are lunar.
 * returnData() hands the chosen (solar) date to onTimeSelect.
 */
public class TimePickerView {

    private static final int[] IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
    private static final String GAN = "甲乙丙丁戊己庚辛壬癸", ZHI = "子丑寅卯辰巳午未申酉戌亥";
    private static final String NUM = "一二三四五六七八九十";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private final OnTimeSelectListener listener;
    private final ViewGroup decorView;
    private final FrameLayout root;
    private final View content;
    private final Calendar start, end;
    private Calendar cur;
    private boolean lunar;
    private final WheelView[] wheels = new WheelView[6];
    private final int[][] values = new int[6][];
    private final String[][] texts = new String[6][];
    private final int[] sel = new int[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, int layoutRes, CustomListener customListener,
                          boolean[] type, ViewGroup decorView, Calendar startDate, Calendar endDate, Calendar date, boolean lunar) {
        this.listener = listener;
        this.lunar = lunar;
        start = (Calendar) (startDate != null ? startDate : ymd(1900, 0, 1)).clone();
        end = (Calendar) (endDate != null ? endDate : ymd(2100, 11, 31)).clone();
        cur = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        clamp(cur);
        this.decorView = decorView != null ? decorView
                : (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

        root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content = LayoutInflater.from(context).inflate(layoutRes, root, false);
        content.setClickable(true);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (lp.gravity == -1) lp.gravity = Gravity.BOTTOM;
        root.addView(content);

        for (int i = 0; i < 6; i++) {
            wheels[i] = content.findViewById(IDS[i]);
            if (wheels[i] == null) continue;
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    cur = fromWheels();
                    refresh();
                }
            });
        }
        refresh();
        if (customListener != null) customListener.customLayout(content);
    }

    public void show() {
        if (!isShowing()) decorView.addView(root, new ViewGroup.LayoutParams(-1, -1));
    }

    public void dismiss() {
        if (isShowing()) ((ViewGroup) root.getParent()).removeView(root);
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    public void returnData() {
        if (listener != null) listener.onTimeSelect(fromWheels().getTime(), null);
    }

    public void setLunarCalendar(boolean lunar) {
        cur = fromWheels();
        this.lunar = lunar;
        refresh();
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    /** The date the wheels show, in the current mode, within the range. */
    private Calendar fromWheels() {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null && values[i].length > 0)
                sel[i] = values[i][Math.min(wheels[i].getCurrentItem(), values[i].length - 1)];
        }
        int y = sel[0], m = sel[1], d = sel[2];
        Calendar c = Calendar.getInstance();
        c.clear();
        if (lunar) {
            LunarYear ly = LunarYear.fromYear(y);
            if (m < 0 && ly.getLeapMonth() != -m) m = -m;
            d = Math.min(d, ly.getMonth(m).getDayCount());
            Solar s = Lunar.fromYmd(y, m, d).getSolar();
            c.set(s.getYear(), s.getMonth() - 1, s.getDay(), sel[3], sel[4], sel[5]);
        } else {
            c.set(y, m, 1);
            d = Math.min(d, c.getActualMaximum(Calendar.DATE));
            c.set(y, m, d, sel[3], sel[4], sel[5]);
        }
        clamp(c);
        return c;
    }

    /** Fills every wheel for the current mode around cur. */
    private void refresh() {
        int y = cur.get(Calendar.YEAR), m = cur.get(Calendar.MONTH), d = cur.get(Calendar.DATE);
        List<Integer> v = new ArrayList<>();
        List<String> t = new ArrayList<>();
        if (lunar) {
            Lunar l = Solar.fromYmd(y, m + 1, d).getLunar();
            y = l.getYear();
            m = l.getMonth();
            d = l.getDay();
            int last = Solar.fromYmd(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DATE)).getLunar().getYear();
            for (int yy = Solar.fromYmd(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DATE)).getLunar().getYear(); yy <= last; yy++) {
                v.add(yy);
                t.add(yy + GAN.substring((yy + 6) % 10, (yy + 6) % 10 + 1) + ZHI.substring((yy + 8) % 12, (yy + 8) % 12 + 1) + "年");
            }
            setList(0, v, t, y);
            for (LunarMonth lm : LunarYear.fromYear(y).getMonthsInYear()) {
                Solar first = Lunar.fromYmd(y, lm.getMonth(), 1).getSolar();
                if (key(first) <= key(end) && key(first.next(lm.getDayCount() - 1)) >= key(start)) {
                    v.add(lm.getMonth());
                    t.add((lm.getMonth() < 0 ? "闰" : "") + MONTHS[Math.abs(lm.getMonth()) - 1] + "月");
                }
            }
            setList(1, v, t, m);
            Solar first = Lunar.fromYmd(y, m, 1).getSolar();
            for (int dd = 1; dd <= LunarYear.fromYear(y).getMonth(m).getDayCount(); dd++) {
                int k = key(first.next(dd - 1));
                if (k < key(start) || k > key(end)) continue;
                v.add(dd);
                t.add(dd == 20 ? "二十" : dd == 30 ? "三十" : "初十廿".charAt((dd - 1) / 10) + NUM.substring((dd - 1) % 10, (dd - 1) % 10 + 1));
            }
            setList(2, v, t, d);
        } else {
            for (int yy = start.get(Calendar.YEAR); yy <= end.get(Calendar.YEAR); yy++) {
                v.add(yy);
                t.add(yy + "年");
            }
            setList(0, v, t, y);
            for (int mm = 0; mm < 12; mm++) {
                int k = y * 10000 + mm * 100;
                if (k + 99 < key(start) || k > key(end)) continue;
                v.add(mm);
                t.add((mm + 1) + "月");
            }
            setList(1, v, t, m);
            for (int dd = 1; dd <= cur.getActualMaximum(Calendar.DATE); dd++) {
                int k = y * 10000 + m * 100 + dd;
                if (k < key(start) || k > key(end)) continue;
                v.add(dd);
                t.add(dd + "日");
            }
            setList(2, v, t, d);
        }
        String[] units = {"时", "分", "秒"};
        int[] fields = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int i = 0; i < 3; i++) {
            for (int n = 0; n < (i == 0 ? 24 : 60); n++) {
                v.add(n);
                t.add((n < 10 ? "0" : "") + n + units[i]);
            }
            setList(3 + i, v, t, cur.get(fields[i]));
        }
    }

    /** Shows the texts on wheel i (when they changed), selects the value, and empties both lists. */
    private void setList(int i, List<Integer> v, List<String> t, int selected) {
        values[i] = new int[v.size()];
        for (int n = 0; n < v.size(); n++) values[i][n] = v.get(n);
        sel[i] = selected;
        String[] shown = t.toArray(new String[0]);
        int index = Math.max(0, v.indexOf(selected));
        v.clear();
        t.clear();
        WheelView w = wheels[i];
        if (w == null) return;
        if (!Arrays.equals(shown, texts[i])) {
            texts[i] = shown;
            w.setAdapter(new ArrayWheelAdapter<>(Arrays.asList(shown)));
        }
        if (w.getCurrentItem() != index) w.setCurrentItem(index);
    }

    private void clamp(Calendar c) {
        Calendar bound = key(c) < key(start) ? start : key(c) > key(end) ? end : null;
        if (bound != null) c.set(bound.get(Calendar.YEAR), bound.get(Calendar.MONTH), bound.get(Calendar.DATE));
    }

    private static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DATE);
    }

    private static int key(Solar s) {
        return s.getYear() * 10000 + (s.getMonth() - 1) * 100 + s.getDay();
    }

    private static Calendar ymd(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d);
        return c;
    }
}
