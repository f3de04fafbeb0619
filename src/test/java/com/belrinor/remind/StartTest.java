/*
 * Drives the app's start in Robolectric through JobTest's helpers, checking what each screen shows
 * and which activity it starts next. splash() opens the launcher activity and returns the intent
 * it started. The later-start tests first put the run flag, and for the lock test a PIN, into
 * preferences, so the splash skips the agreement. touch() and swipeLeft() send raw MotionEvents to
 * the root view, so the guide pager turns its pages with its own touch handling.
 */
package com.belrinor.remind;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.AssetHelper;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.belrinor.remind.view.InputEditViewLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends JobTest {

    /**
     * Returns the intent the splash started after AppStart.run(25), or null, which the first run
     * expects while the agreement is on screen.
     */
    private Intent splash() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppStart.run(25);
        return nextStarted();
    }

    /** A finger down and up on the view's middle. */
    private void touch(View v) throws Exception {
        // Window coordinates are what the root view's dispatch takes, so the event lands on the
        // view's centre wherever it sits. The up comes 60 ms after the down, well short of a long
        // press.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A finger swiping from right to left across the view. */
    private void swipeLeft(View v) throws Exception {
        // The finger goes from 90% to 10% of the width in ten steps of 8% at 10 ms each (0.9 -
        // 0.08 × 10 = 0.1) and lifts at 110 ms. The tests expect this fast, long drag to move the
        // pager one page.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * (0.9f - 0.08f * i), y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, at[0] + v.getWidth() * 0.1f, y, 0));
        settle();
    }

    /** Whether the last page's "立即体验" is on the screen (within the pager). */
    private static boolean goShown(ViewPager pager) {
        // The pager keeps neighbouring pages as children, each with its own txtTest. isShown()
        // ignores position, so only the x check tells the page inside the pager's width from those
        // beside it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View t = pager.getChildAt(i).findViewById(R.id.txtTest);
            int[] at = new int[2];
            t.getLocationInWindow(at);
            if (t.isShown() && at[0] >= 0 && at[0] < pager.getWidth()) return true;
        }
        return false;
    }

    /**
     * Exactly three dots, with only the current one enabled.
     */
    private static void assertDot(ViewGroup indicator, int current) {
        assertEquals(3, indicator.getChildCount());
        for (int i = 0; i < 3; i++) assertEquals("dot " + i, i == current, indicator.getChildAt(i).isEnabled());
    }

    /**
     * First run: the agreement, then three guide pages whose only way on is the last page's
     * button, then main.
     */
    @Test
    public void firstRunAgreesThenGuideThenMain() throws Exception {
        assertNull(splash());
        assertTrue(screen(), screen().contains(app.getString(R.string.app_name)));
        assertTrue(screen(), screen().contains("同意"));
        // the splash has copied the images and seeded the festivals and categories
        assertFalse(AssetHelper.getInstance(app).getImages("image").isEmpty());
        List<String> titles = new ArrayList<>();
        for (EventItem e : SQLiteHelper.getInstance(app).query()) titles.add(e.getTitle());
        // Twelve festivals: the five solar and six lunar ones listed in the next test, plus 清明节.
        assertEquals(12, titles.size());
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(Constant.FESTIVAL.split(","))));
        // The categories are one joined string, and each name is checked with its trailing comma.
        String cats = String.valueOf(PersistenceHelper.getValue(app, Constant.EVENT_CATAGORY, ""));
        for (String cat : "全部,今天,最近7天,传统节日,生日,纪念日,生活,工作,已过期".split(","))
            assertTrue(cats, cats.contains(cat + ","));

        tap(R.id.agree);
        // Agreeing stores the second-run flag, so later starts skip the agreement.
        assertEquals(Constant.RUN_FLAG_SECOND, PersistenceHelper.getValue(app, Constant.RUN_FLAG, ""));
        assertTrue("back from what follows leaves the app", AppStart.launched.get(0).isFinishing());
        GuideActivity guide = openNext();
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = find(R.id.guideViewPager);
        ViewGroup indicator = find(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertDot(indicator, 0);
        assertFalse(goShown(pager));
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertDot(indicator, 1);
        assertFalse(goShown(pager));
        touch(pager);
        assertNull(nextStarted());
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertDot(indicator, 2);
        assertTrue(goShown(pager));
        View go = find(R.id.txtTest);
        // Each kept page has its own txtTest, and the one shown is taken as the button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View t = pager.getChildAt(i).findViewById(R.id.txtTest);
            if (t.isShown()) go = t;
        }
        assertEquals("立即体验", ((TextView) go).getText().toString());
        int[] button = new int[2], dots = new int[2];
        go.getLocationInWindow(button);
        indicator.getLocationInWindow(dots);
        assertTrue("the dots leave the button free", dots[1] >= button[1] + go.getHeight() || dots[1] + indicator.getHeight() <= button[1]);
        touch(go);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The 2400 dp tall screen lets the GridView lay out all twelve cards as children. It only
     * creates views for the rows it shows, so getChildCount() would otherwise be smaller.
     */
    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void nextStartGoesToMainWithFestivalsByDaysLeft() throws Exception {
        PersistenceHelper.putValue(app, Constant.RUN_FLAG, Constant.RUN_FLAG_SECOND);
        Intent next = splash();
        assertFalse(screen(), screen().contains("同意"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("back from the main screen leaves the app", AppStart.launched.get(0).isFinishing());
        open(next);

        // Each entry is name:month:day. Lunar entries add the lunar date text that the card's
        // txtYMD must end with.
        String[] solar = {"元旦:1:1", "劳动节:5:1", "儿童节:6:1", "教师节:9:10", "国庆节:10:1"};
        String[] lunar = {"春节:1:1:正月初一", "元宵节:1:15:正月十五", "端午节:5:5:五月初五",
                "七夕节:7:7:七月初七", "中秋节:8:15:八月十五", "重阳节:9:9:九月初九"};
        GridView grid = find(R.id.remindGridView);
        assertEquals(12, grid.getChildCount());
        int last = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            String title = ((TextView) card.findViewById(R.id.txtTitle)).getText().toString();
            String shown = ((TextView) card.findViewById(R.id.txtDate)).getText().toString();
            String ymd = ((TextView) card.findViewById(R.id.txtYMD)).getText().toString();
            LocalDate on = null;
            // 清明节 follows a solar term, so its date comes from LunarTest.nextQingming().
            if (title.equals("清明节")) on = LunarTest.nextQingming();
            for (String s : solar) {
                String[] f = s.split(":");
                if (f[0].equals(title)) {
                    // Takes this year's date, or next year's once it has passed. isBefore is
                    // strict, so a festival falling today gives 0 days, shown as 今天.
                    on = LocalDate.of(LunarTest.today().getYear(), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                    if (on.isBefore(LunarTest.today())) on = on.plusYears(1);
                }
            }
            for (String s : lunar) {
                String[] f = s.split(":");
                if (f[0].equals(title)) {
                    on = LunarTest.nextLunar(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                    assertTrue(title + " " + ymd, ymd.endsWith(f[3]));
                }
            }
            int days = LunarTest.days(on);
            // Cards must be ordered by days left, and equal counts may come in any order. last
            // starts at -1, so the first card always passes.
            assertEquals(title, days == 0 ? "今天" : "还有" + days + "天", shown);
            assertTrue(title + " after " + last, days >= last);
            last = days;
        }
    }

    /**
     * With a PIN stored, the splash opens the lock screen. A wrong entry starts nothing and
     * clears, and the right one opens main.
     */
    @Test
    public void pinSetStartAsksForItAndOnlyTheRightOneOpensMain() throws Exception {
        PersistenceHelper.putValue(app, Constant.RUN_FLAG, Constant.RUN_FLAG_SECOND);
        PersistenceHelper.putValue(app, Constant.SYS_PASSWORD, "1234");
        Intent next = splash();
        assertEquals(ProtectActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        InputEditViewLayout pin = find(R.id.inputEditView);
        // The layout's second child is the EditText the PIN is typed into.
        EditText entry = (EditText) pin.getChildAt(1);

        // Four wrong digits set a TranslateAnimation on the layout. After AppStart.run(8) nothing
        // has been started, the entry is empty and no ● is on screen.
        entry.setText("9999");
        assertTrue(pin.getAnimation() instanceof TranslateAnimation);
        AppStart.run(8);
        assertNull(nextStarted());
        assertEquals("", entry.getText().toString());
        assertFalse(screen(), screen().contains("●"));

        // The right PIN needs only settle() before main is started.
        entry.setText("1234");
        settle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * A UserInfo stored as a parcel in preferences must read back field for field.
     */
    @Test
    public void userSurvivesStoreAndRead() {
        // none stored yet: an empty user, as the start reads it
        assertNull(UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(app, Constant.USER_INFO)).getUserid());
        PersistenceHelper.putParcelable(app, Constant.USER_INFO,
                new UserInfo("http://localhost/h.png", "小明", "13800000000", "wx-xm", 1, "u-userSurvives"));
        UserInfo back = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(app, Constant.USER_INFO));
        // toString() joins the six constructor arguments with | in their order.
        assertEquals("http://localhost/h.png|小明|13800000000|wx-xm|1|u-userSurvives", back.toString());
        // The 1 passed as the fifth argument reads back as VIP.
        assertTrue(back.isVip());
    }
}
