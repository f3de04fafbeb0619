/*
 * Drives the app's detail, category-manager, reminder, countdown and about screens under
 * Robolectric and checks what each one shows, stores or sends. Tests seed data straight into
 * SQLiteHelper or the preferences, restart the main screen, reach a screen through taps inherited
 * from JobTest, then follow the effect onto another screen or the local RemindServer. The edit
 * flow depends on call order: edit records the intent it starts in editRequest, and saveBackTo
 * later delivers the edit screen's result to the detail screen under that same intent.
 * closeFinished and backTo replay the window removal and pause/resume a device performs when a
 * screen finishes.
 */
package com.belrinor.remind;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.belrinor.remind.utils.Tool;
import com.contrarywind.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.RemindServer;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five screens the first commit lacked: detail, category manager, reminder, countdown, about. */
@Config(qualifiers = "w400dp-h2400dp")
public class ScreensTest extends JobTest {
    /**
     * Intent that edit(DetailActivity) started; saveBackTo passes it to receiveResult so the
     * detail screen can match the result to its own request, and it stays null until edit runs.
     */
    private Intent editRequest;


    /** From the main screen: the settings tab, then its row; the screen the row opens. */
    private <T extends Activity> T settings(int row) throws Exception {
        tap(R.id.rbUser);
        tap(row);
        // T is inferred from the caller's assignment, as AboutActivity in
        // aboutShowsAppNameAndVersion; callers that ignore the result need no type.
        return openNext();
    }

    /** Finished screens go away and the one below comes back, as Android does. */
    private void closeFinished() throws Exception {
        // Every launched activity is checked, but only finishing ones whose window is still
        // attached are removed, so a second pass finds nothing left to do.
        for (Activity a : AppStart.launched) {
            View decor = a.getWindow().getDecorView();
            // Synchronous removal, so the screen below is already on top when settle runs.
            if (a.isFinishing() && decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
        }
        settle();
    }

    /**
     * Pause then resume the screen below after closing the finished ones, so any refresh it does
     * on resume runs before the drawer or category picker is read.
     */
    private void backTo(Activity below) throws Exception {
        closeFinished();
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(below);
        ins.callActivityOnResume(below);
        settle();
    }

    /** An event of the user's own, on today's date four years ago. */
    private void mine(String title) {
        Calendar today = Calendar.getInstance();
        EventItem e = new EventItem();
        e.setTitle(title);
        e.setMemo("");
        // Same month and day, four years back: on 15 March the event falls on 15 March four years
        // earlier; the days-since test derives its expected count from this same offset.
        e.setYear(today.get(Calendar.YEAR) - 4);
        // Calendar's zero-based month is stored unchanged.
        e.setMonth(today.get(Calendar.MONTH));
        e.setDay(today.get(Calendar.DAY_OF_MONTH));
        e.setBgImg("bg_01.png");
        e.setColor("#3F51B5");
        e.setCatagory("生日");
        e.setModeDistance(1);
        e.setUnit("y");
        e.setCycle(1);
        // Identifier equals the title, so each test's distinct title gives it a separate row.
        e.setIdentifier(title);
        SQLiteHelper.getInstance(app).insertRow(e);
    }

    /** Taps the card with that title on the main screen; the detail screen it opens. */
    private DetailActivity detailOf(String title) throws Exception {
        mine(title);
        // Restart after the insert so the grid is built from a database that already holds the new
        // row.
        restart();
        GridView grid = find(R.id.remindGridView);
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(((EventItem) grid.getItemAtPosition(i)).getTitle())) {
                // getChildAt counts only visible children, so the adapter position is offset by
                // the first visible one: item 7 with first visible 4 is child 3. The loop has no
                // break and clicks every card with a matching title.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
            }
        }
        settle();
        return openNext();
    }

    /** The pager's current page. */
    private View page(DetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side, so the current page's left edge equals the scroll
            // offset: with 400 px pages and scrollX 400, the second page matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // No page lines up, for example mid-scroll; callers then fail on a null view.
        return null;
    }

    private String title(DetailActivity detail) {
        return ((TextView) page(detail).findViewById(R.id.txtTitle)).getText().toString();
    }

    private EventActivity edit(DetailActivity detail) throws Exception {
        // The edit button belongs to the current page, not the activity root.
        page(detail).findViewById(R.id.btnEdit).performClick();
        // Capture the started intent before opening it, so saveBackTo can hand the result back
        // under the same request.
        editRequest = nextStarted();
        return open(editRequest);
    }

    private void saveBackTo(DetailActivity detail, EventActivity event) throws Exception {
        tap(R.id.btnSave);
        // Saving must finish the edit screen before its result intent is delivered.
        assertTrue(event.isFinishing());
        shadowOf(detail).receiveResult(editRequest, Activity.RESULT_OK, shadowOf(event).getResultIntent());
        closeFinished();
    }

    @Test
    public void cardOpensDetailThatEditsAndShares() throws Exception {
        DetailActivity detail = detailOf("t4-card");
        assertEquals("t4-card", title(detail));

        // This view is held across the edit, so the later assertions pass only if the page updates
        // this very view.
        TextView ymd = page(detail).findViewById(R.id.txtYMD);
        String dateBefore = ymd.getText().toString();
        EventActivity event = edit(detail);
        ((EditText) find(R.id.txtTitle)).setText("t4-renamed");
        tap(R.id.rowDate);
        WheelView day = find(com.bigkoo.pickerview.R.id.day);
        // Chooses the previous displayed day, or the second entry when the wheel is at its first,
        // so the new date always differs: value 14 picks index 13, value 0 picks index 1.
        turn(com.bigkoo.pickerview.R.id.day, day.getDisplayedValues()[day.getValue() == 0 ? 1 : day.getValue() - 1]);
        tap(R.id.btnSure);
        saveBackTo(detail, event);
        assertEquals("t4-renamed", title(detail));
        assertFalse(dateBefore.equals(ymd.getText().toString()));
        // Every stored row titled t4-renamed must format to exactly the date the page shows.
        for (EventItem e : SQLiteHelper.getInstance(app).query())
            if ("t4-renamed".equals(e.getTitle())) assertEquals(e.fmtYMD(), ymd.getText().toString());

        page(detail).findViewById(R.id.btnShare).performClick();
        Intent share = nextStarted();
        // A share may arrive wrapped in a chooser; the inner SEND intent is what gets checked.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("t4-renamed"));
    }

    @Test
    public void turningDaysSinceOnInEditShowsItOnTheDetailPage() throws Exception {
        DetailActivity detail = detailOf("t4-since");
        View label = page(detail).findViewById(R.id.lblExist);
        // Before the edit the days-since label must be hidden, so its later visibility comes from
        // the switch.
        assertFalse(label.isShown());

        EventActivity event = edit(detail);
        tap(R.id.swExistMode);
        saveBackTo(detail, event);

        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.add(Calendar.YEAR, -4);
        // Milliseconds between the two dates over 86,400,000 per day, rounded so a daylight-saving
        // day of 23 or 25 hours does not lose a day; a span holding one leap day gives 1461.
        long days = Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
        assertEquals(View.VISIBLE, label.getVisibility());
        TextView number = label.findViewById(R.id.txtExist);
        assertTrue(number.isShown());
        assertEquals(String.valueOf(days), number.getText().toString());
    }

    /** The drawer's category names, with the drawer opened. */
    private String drawer() throws Exception {
        tap(R.id.openDrawer);
        return AppStart.texts(find(R.id.drawerListMenu));
    }

    /** The category manager's row of that name. */
    private View row(String name) {
        ListView list = find(R.id.listCatagory);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtCatagory)).getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void hidingBirthdayInCategoryManagerTakesItOffTheDrawer() throws Exception {
        // Four categories seeded as name plus two comma-separated numbers, separated by bars, so
        // the birthday entry starts in a known state before its switch is flipped.
        PersistenceHelper.putValue(app, Constant.EVENT_CATAGORY, "全部,0,1|今天,0,1|生日,1,1|纪念日,1,0");
        MainActivity main = restart();
        settings(R.id.rowCatagory);
        row("生日").findViewById(R.id.swState).performClick();
        settle();
        tap(R.id.btnBack);
        // Returning to the main screen before opening the drawer, so the drawer reflects the
        // switch change.
        backTo(main);

        String shown = drawer();
        assertTrue(shown, shown.contains("今天"));
        assertFalse(shown, shown.contains("生日"));
    }

    @Test
    public void deletedCategoryIsNoLongerOfferedForANewEvent() throws Exception {
        MainActivity main = restart();
        settings(R.id.rowCatagory);
        row("纪念日").findViewById(R.id.tv_delete).performClick();
        settle();
        // A deleted row disappears from the manager's list at once.
        assertNull(row("纪念日"));
        tap(R.id.btnBack);
        backTo(main);

        tap(R.id.rbAdd);
        openNext();
        tap(R.id.rowCatagory);
        // Text of every category chip the new-event screen offers.
        String offered = AppStart.texts(find(R.id.flexLayout));
        assertTrue(offered, offered.contains("生日"));
        assertFalse(offered, offered.contains("纪念日"));
    }

    @Test
    public void reminderSwitchIsSentAsIsfixedByTheNextSync() throws Exception {
        signedIn("u-notify");
        restart();
        settings(R.id.rowNotify);
        tap(R.id.swRemind);

        // Drop the previous getData body so the assertions read only what this sync sent.
        RemindServer.lastSent.remove("getData");
        open(SplashActivity.class);
        AppStart.run(10);
        assertEquals("https", RemindServer.lastScheme.get("getData"));
        JSONObject sync = new JSONObject(RemindServer.lastSent.get("getData"));
        assertEquals("u-notify", sync.getString("uname"));
        // The reminder switch turned on reaches the server as the string 1 under isfixed.
        assertEquals("1", sync.getString("isfixed"));
    }

    @Test
    public void countdownOfOneMinuteReachesZeroAndSaysSo() throws Exception {
        restart();
        settings(R.id.layoutDownCount);
        ((EditText) find(R.id.txtMinutes)).setText("1");
        tap(R.id.btnStart);
        TextView left = find(R.id.txtLeft);
        assertEquals("01:00", left.getText().toString());
        // No toast before the count runs, so the toast checked afterwards comes from reaching
        // zero.
        assertNull(ShadowToast.getTextOfLatestToast());

        AppStart.run(605);
        assertEquals("00:00", left.getText().toString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsAppNameAndVersion() throws Exception {
        restart();
        AboutActivity about = settings(R.id.rowAbout);
        String version = Tool.getVesion(app);
        // A build without versionName fails here with that message instead of on the text check.
        assertNotNull("the manifest gives no versionName", version);
        // All text in the about window, searched for the app name and version.
        String shown = AppStart.texts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains(app.getString(R.string.app_name)));
        assertTrue(shown, shown.contains(version));
    }
}
