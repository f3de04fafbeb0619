/*
 * Tests the main screen as it is reached on a later start. main runs the splash, which seeds the
 * festival rows, then builds MainActivity from the intent the splash started and registers it in
 * AppStart.launched so find and settle see its windows. Own events are inserted straight through
 * SQLiteHelper before main runs, so the grid, gallery, drawer and settings tab read them on
 * creation. Assertions compare the joined texts from AppStart.texts and the titles stored in the
 * database, and expected day counts come from the real calendar, so they hold on any date.
 */
package com.belrinor.remind;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen (grid, gallery, drawer) and the settings tab. A tall screen shows every card. */
@Config(qualifiers = "w400dp-h2400dp")
public class MainTest extends JobTest {

    /**
     * Kept so that a test can drive the main screen's lifecycle after setup.
     */
    private ActivityController<MainActivity> mainScreen;

    /** As the app reaches it on a later start: the splash seeds the festivals, then opens main. */
    private MainActivity main() throws Exception {
        PersistenceHelper.putValue(app, Constant.RUN_FLAG, Constant.RUN_FLAG_SECOND);
        open(SplashActivity.class);
        AppStart.run(25);
        // The activity is built through a Robolectric controller rather than open, so the test
        // keeps the controller; adding it to launched makes its windows searchable.
        mainScreen = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        AppStart.launched.add(mainScreen.get());
        settle();
        return mainScreen.get();
    }

    /** An own event, stored, on the solar date that is `days` from today. */
    private void add(String title, String catagory, int days) {
        SQLiteHelper.getInstance(app).insertRow(event(title, catagory, days));
    }

    private List<String> stored() {
        List<String> titles = new ArrayList<>();
        List<EventItem> list = SQLiteHelper.getInstance(app).query();
        // A null result from query is treated as an empty list.
        if (list != null) for (EventItem e : list) titles.add(e.getTitle());
        return titles;
    }

    /** Days from today to the next month0/day, 0 when it is today. */
    private static int daysTo(int month0, int day) {
        Calendar c = Calendar.getInstance();
        int n = 0;
        // Walks forward one day at a time from today: with month0 9 and day 1 it counts the days
        // to 1 October, returning 0 when today is that day.
        while (c.get(Calendar.MONTH) != month0 || c.get(Calendar.DAY_OF_MONTH) != day) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            n++;
        }
        return n;
    }

    private static String left(int days) {
        return days == 0 ? "今天" : "还有" + days + "天";
    }

    private String grid() {
        // The assertions below match pairs such as "title | days-left text" within the grid's
        // joined texts.
        return AppStart.texts(find(R.id.remindGridView));
    }

    private String drawer() {
        return AppStart.texts(find(R.id.drawerListMenu));
    }

    /** Taps the drawer row of that category. */
    private void pickCategory(String name) throws Exception {
        ListView list = find(R.id.drawerListMenu);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.catagoryName)).getText().toString())) {
                // The adapter position is taken from the row view, so the tap stays correct when
                // the list is scrolled.
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + name + ":" + drawer());
    }

    /** Holds a finger on the view's middle for a second, as a long press. */
    private void longPress(View parent, View child) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Child coordinates are relative to the parent, and the parent is the one that dispatches
        // the events.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held for ten steps between down and up, long enough to pass the long-press
        // timeout.
        AppStart.run(10);
        t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void mainListsFestivalsAndEventsWithDaysLeft() throws Exception {
        add("看演出", "生活", 3);
        main();
        String grid = grid();
        assertTrue(grid, grid.contains("看演出 | " + left(3)));
        assertTrue(grid, grid.contains("元旦 | " + left(daysTo(0, 1))));
        assertTrue(grid, grid.contains("国庆节 | " + left(daysTo(9, 1))));
        for (String fes : Constant.FESTIVAL.split(",")) assertTrue(fes, grid.contains(fes));
        // 13 cards in all: the twelve seeded festivals plus the one own event.
        assertEquals(13, ((GridView) find(R.id.remindGridView)).getChildCount());
    }

    @Test
    public void showModeSwitchesBetweenGridAndGallery() throws Exception {
        add("看演出", "生活", 3);
        main();
        tap(R.id.showMode);
        assertFalse(find(R.id.remindGridView).isShown());
        ViewPager pager = find(R.id.remindGalleryView);
        assertTrue(pager.isShown());
        assertEquals(13, pager.getAdapter().getCount());
        assertTrue(screen(), AppStart.texts(pager).contains(left(3)));
        tap(R.id.showMode);
        assertTrue(find(R.id.remindGridView).isShown());
        assertFalse(pager.isShown());
    }

    @Test
    public void drawerListsVisibleCategoriesWithCountsAndFilters() throws Exception {
        // The entry for 工作 is written so that the drawer leaves it out, as asserted below, while
        // its event still exists.
        PersistenceHelper.putValue(app, Constant.EVENT_CATAGORY,
                "全部,0,1|今天,0,1|最近7天,0,1|传统节日,0,1|生日,1,1|工作,1,0");
        add("小明生日", "生日", 0);
        add("项目评审", "工作", 5);
        MainActivity main = main();
        tap(R.id.openDrawer);
        String rows = drawer();
        // 全部 counts 14, the twelve festivals plus both own events.
        assertTrue(rows, rows.contains(" | 全部 | 14 | 今天 | "));
        assertTrue(rows, rows.contains(" | 传统节日 | 12 | 生日 | 1"));
        assertFalse(rows, rows.contains("工作"));

        pickCategory("今天");
        TextView title = main.findViewById(R.id.txtAppTitle);
        assertEquals("今天", title.getText().toString());
        // 今天 keeps only the event at 0 days; 最近7天 also takes in the one 5 days ahead.
        assertTrue(grid(), grid().contains("小明生日") && !grid().contains("项目评审"));
        pickCategory("最近7天");
        assertTrue(grid(), grid().contains("小明生日") && grid().contains("项目评审"));
        pickCategory("传统节日");
        // 传统节日 shows the twelve festivals and neither own event.
        assertEquals(12, ((GridView) find(R.id.remindGridView)).getChildCount());
        assertFalse(grid(), grid().contains("小明生日") || grid().contains("项目评审"));
        pickCategory("生日");
        assertEquals("生日", title.getText().toString());
        assertEquals(1, ((GridView) find(R.id.remindGridView)).getChildCount());
        assertTrue(grid(), grid().contains("小明生日"));
        // the card that showed a festival now shows the event's time again
        assertTrue(((GridView) find(R.id.remindGridView)).getChildAt(0).findViewById(R.id.txtTime).isShown());
        pickCategory("全部");
        assertEquals(14, ((GridView) find(R.id.remindGridView)).getChildCount());
    }

    @Test
    public void newCategoryTypedInDrawerIsListedAndSaved() throws Exception {
        MainActivity main = main();
        tap(R.id.openDrawer);
        tap(R.id.btnNewCatagory);
        EditText input = find(R.id.txtNewCategory);
        assertTrue(input.isShown());
        input.requestFocus();
        input.setText("旅行");
        // The key events go through the activity to the focused field, as a hardware keyboard's
        // Enter would.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        // Submitting hides the input; the new name is listed with a count of 0 and stored with the
        // trailing fields ",1,1,0".
        assertFalse(input.isShown());
        assertTrue(drawer(), drawer().contains(" | 旅行 | 0"));
        String saved = String.valueOf(PersistenceHelper.getValue(app, Constant.EVENT_CATAGORY, ""));
        assertTrue(saved, saved.contains("|旅行,1,1,0"));
        // an existing name is not added twice
        tap(R.id.btnNewCatagory);
        input.setText("旅行");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        // The first and last index are equal only when 旅行 appears exactly once.
        assertEquals(drawer(), drawer().indexOf("旅行"), drawer().lastIndexOf("旅行"));
        // a phone's keyboard: its action key where the field offers one, else it types a newline
        tap(R.id.btnNewCatagory);
        input.requestFocus();
        input.setText("学习");
        EditorInfo info = new EditorInfo();
        InputConnection keyboard = input.onCreateInputConnection(info);
        // IME_MASK_ACTION isolates the field's action id from its option flags.
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) keyboard.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        else keyboard.commitText("\n", 1);
        settle();
        // an empty Enter adds nothing
        tap(R.id.btnNewCatagory);
        input.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        saved = String.valueOf(PersistenceHelper.getValue(app, Constant.EVENT_CATAGORY, ""));
        // endsWith checks both the order and that only the two names were added, so the empty
        // Enter left the list alone.
        assertTrue(saved, saved.endsWith("|旅行,1,1,0|学习,1,1,0"));
    }

    @Test
    public void longPressOnGridCardDeletesAFestival() throws Exception {
        main();
        GridView gridView = find(R.id.remindGridView);
        View card = gridView.getChildAt(0);
        String title = ((TextView) card.findViewById(R.id.txtTitle)).getText().toString();
        assertTrue(stored().contains(title));
        longPress(gridView, card);
        assertTrue(card.findViewById(R.id.btnDeleteCard).isShown());
        // A long press on one card shows the delete button on every card, so a later card is
        // checked as well.
        assertTrue(gridView.getChildAt(5).findViewById(R.id.btnDeleteCard).isShown());

        card.findViewById(R.id.btnDeleteCard).performClick();
        settle();
        assertFalse(grid(), grid().contains(title));
        // Eleven cards remain from the twelve seeded ones, and the delete buttons are hidden again
        // afterwards.
        assertEquals(11, gridView.getChildCount());
        assertFalse(gridView.getChildAt(0).findViewById(R.id.btnDeleteCard).isShown());
        assertEquals(11, stored().size());
        assertFalse(stored().contains(title));
    }

    @Test
    public void deletingEveryCardEmptiesTheList() throws Exception {
        main();
        GridView gridView = find(R.id.remindGridView);
        // n caps the loop at twelve rounds, the seeded count, so it ends even if a card is never
        // removed.
        for (int n = 12; n > 0 && gridView.getChildCount() > 0; n--) {
            longPress(gridView, gridView.getChildAt(0));
            gridView.getChildAt(0).findViewById(R.id.btnDeleteCard).performClick();
            settle();
        }
        assertTrue(stored().isEmpty());
        assertEquals(grid(), 0, gridView.getChildCount());
        // the user opens another screen and comes back to the empty list
        mainScreen.pause().stop().restart().start().resume();
        settle();
        assertEquals(0, gridView.getChildCount());
    }

    @Test
    public void longPressOnGalleryPageDeletesIt() throws Exception {
        add("看演出", "生活", 3);
        main();
        tap(R.id.showMode);
        ViewPager pager = find(R.id.remindGalleryView);
        View page = null;
        // Only the pages the pager has laid out are its children, so the event's page is found by
        // its text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AppStart.texts(pager.getChildAt(i)).contains("看演出")) page = pager.getChildAt(i);
        }
        View delete = page.findViewById(R.id.btnDeleteCard);
        assertFalse(delete.isShown());
        page.performLongClick();
        settle();
        assertTrue(delete.isShown());
        delete.performClick();
        settle();
        // Twelve pages remain from the thirteen.
        assertEquals(12, pager.getAdapter().getCount());
        assertFalse(AppStart.texts(pager).contains("看演出"));
        assertFalse(stored().contains("看演出"));
        assertEquals(12, stored().size());
    }

    @Test
    public void settingsTabShowsDaysOfUseAndOwnEvents() throws Exception {
        long day = 24L * 3600 * 1000;
        // The first run is set three days and an hour ago, and the tab shows 3, counting whole
        // days only.
        PersistenceHelper.putValue(app, Constant.RUN_FIRST_TIME, System.currentTimeMillis() - 3 * day - 3600 * 1000);
        add("看演出", "生活", 3);
        add("项目评审", "工作", 20);
        main();
        ((RadioButton) find(R.id.rbUser)).performClick();
        settle();
        assertTrue(find(R.id.txtUseDays).isShown());
        assertFalse(find(R.id.remindGridView).isShown());
        assertEquals("3", ((TextView) find(R.id.txtUseDays)).getText().toString());
        // Only the two own events are counted, not the seeded festivals.
        assertEquals("2", ((TextView) find(R.id.txtEvents)).getText().toString());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        main();
        ((RadioButton) find(R.id.rbUser)).performClick();
        settle();
        // rows and screens are paired by index; the head image, the name and the arrow all lead to
        // UserActivity.
        int[] rows = {R.id.layoutCalcul, R.id.layoutDownCount, R.id.layoutLock, R.id.rowStyle, R.id.rowCatagory,
                R.id.rowNotify, R.id.rowFeedback, R.id.rowAbout, R.id.imgHead, R.id.txtUserName, R.id.arrowRight};
        Class<?>[] screens = {TimeCalActivity.class, CountDownActivity.class, LockerActivity.class, ThemeActivity.class,
                CatagotyActivity.class, NotifyActivity.class, FeedbackActivity.class, AboutActivity.class,
                UserActivity.class, UserActivity.class, UserActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            // A tap only starts an intent, so the started queue is read without opening the
            // screen.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsTheProfile() throws Exception {
        // signedIn stores a profile with this user id as both id and nickname before the main
        // screen reads it.
        signedIn("u-logoutClearsTheProfile");
        main();
        ((RadioButton) find(R.id.rbUser)).performClick();
        settle();
        TextView name = find(R.id.txtUserName);
        assertEquals("u-logoutClearsTheProfile", name.getText().toString());
        tap(R.id.rowExit);
        // Logging out empties the shown name, clears the stored user id and starts no other
        // screen.
        assertEquals("", name.getText().toString());
        UserInfo user = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(app, Constant.USER_INFO));
        assertNull(user.getUserid());
        assertNull(nextStarted());
    }
}
