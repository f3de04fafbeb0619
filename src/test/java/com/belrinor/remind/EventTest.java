/*
 * Drives EventActivity along the path a user takes. The splash seeds the app, the main screen's
 * add button opens the event screen, and every step taps, types or turns a wheel and then settles
 * so the app can answer. Choices are checked first on the screen's rows and then in the row read
 * back through SQLiteHelper. For dated events they are checked once more as the days-left text on
 * a newly opened main screen. Pickers and dialogs opened from a row are reached by id through
 * find, which searches the topmost window first.
 */
package com.belrinor.remind;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing an event on EventActivity, opened as the main screen opens it. */
public class EventTest extends JobTest {
    /**
     * Ids of the date picker's year, month and day wheels, in the order pickDate hands its three
     * texts to them.
     */
    private static final int[] YMD = {com.bigkoo.pickerview.R.id.year, com.bigkoo.pickerview.R.id.month, com.bigkoo.pickerview.R.id.day};

    @Test
    public void addEventWithItsChoicesShowsOnMainScreen() throws Exception {
        EventActivity ev = addFromMain();
        type(R.id.txtTitle, "结婚纪念");
        type(R.id.txtMemo, "订花");

        tap(R.id.rowImage);
        tapItem(R.id.imgsGridView, 8);
        assertTrue(text(ev, R.id.txtImgFile).endsWith("bg_09.png"));     // the grid's direct cells are base images
        tap(R.id.rowImage);
        tapItem(R.id.imgsGridView, 2);
        assertTrue(text(ev, R.id.txtImgFile).endsWith("bg_03.png"));
        // Each tap on the image row reopens the grid: positions 8 and 2 pick a cell directly,
        // while position 9 starts ImagesActivity instead.
        tap(R.id.rowImage);
        tapItem(R.id.imgsGridView, 9);
        Intent more = nextStarted();
        Activity images = open(more);
        assertEquals(ImagesActivity.class, images.getClass());
        tapItem(R.id.baseGridView, 5);
        assertTrue(images.isFinishing());
        // The finished ImagesActivity's result code and intent are handed back to the event screen
        // by hand, and settle then lets the row update to the sixth base image.
        shadowOf(ev).receiveResult(more, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        settle();
        assertTrue(text(ev, R.id.txtImgFile).endsWith("bg_06.png"));
        // backing out of the image list keeps the image chosen
        tap(R.id.rowImage);
        tapItem(R.id.imgsGridView, 9);
        // A cancelled result with no intent must leave the earlier choice, bg_06, in place.
        shadowOf(ev).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(text(ev, R.id.txtImgFile).endsWith("bg_06.png"));

        tap(R.id.rowCatagory);
        tap(R.id.layoutNewCatagory);
        // The trailing newline submits the name as Enter would, and the add layout has to be
        // tapped again before each new name.
        type(R.id.txtNewCategory, "旅行\n");
        tap(R.id.layoutNewCatagory);
        type(R.id.txtNewCategory, "学习\n");
        ViewGroup flex = find(R.id.flexLayout);
        // A long press brings up the item's delete button, so 学习 is removed before 旅行 is selected
        // and the dialog is confirmed.
        categoryItem(flex, "学习").performLongClick();
        categoryItem(flex, "学习").findViewById(R.id.btnDeleteCatagory).performClick();
        categoryItem(flex, "旅行").performClick();
        tap(R.id.btnSure);
        // The category list is already in preferences under EVENT_CATAGORY once the dialog is
        // confirmed, before the event itself is saved.
        String categories = String.valueOf(PersistenceHelper.getValue(app, Constant.EVENT_CATAGORY, ""));
        assertTrue(categories, categories.contains("旅行,1") && !categories.contains("学习"));
        assertEquals("旅行", text(ev, R.id.txtCatagory));

        // The fourth entry of the comma-separated colors resource is expected to belong to the
        // fourth child of the color dialog's layout.
        String color = app.getString(R.string.colors).split(",")[3];
        tap(R.id.rowEventColor);
        ((ViewGroup) find(R.id.flexLayout)).getChildAt(3).performClick();
        tap(R.id.btnSure);

        // A solar date 20 years back, a few days after today's month and day (never 29 February).
        Calendar date = Calendar.getInstance();
        // Four days from 25 February would be 29 February in a leap year, so from the 24th onward
        // six days are added, which always lands in March: 24 + 6 = 30 is past any February day.
        int ahead = date.get(Calendar.MONTH) == 1 && date.get(Calendar.DATE) >= 24 ? 6 : 4;
        date.add(Calendar.DATE, ahead);
        // Going back whole years keeps the month and day, so the event's next yearly occurrence
        // stays exactly ahead days from today.
        date.add(Calendar.YEAR, -20);
        tap(R.id.rowDate);
        // Each text carries its wheel's suffix, so the prefix match in turn stops at exactly that
        // value: "1月" cannot match "10月".
        pickDate(date.get(Calendar.YEAR) + "年", (date.get(Calendar.MONTH) + 1) + "月", date.get(Calendar.DATE) + "日");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()), text(ev, R.id.txtDate));

        tap(R.id.rowTime);
        turn(com.bigkoo.pickerview.R.id.hour, "08");
        turn(com.bigkoo.pickerview.R.id.min, "30");
        tap(R.id.btnSure);
        assertEquals("08:30", text(ev, R.id.txtTime));

        // After these two taps the saved row must hold delay 0 and exist mode 1.
        tap(R.id.swDelay);
        tap(R.id.swExistMode);
        tap(R.id.btnSave);
        // Saving finishes the screen, and the row is then read back by its title.
        assertTrue(ev.isFinishing());

        EventItem saved = stored("结婚纪念");
        assertEquals("订花", saved.getMemo());
        assertTrue(saved.getBgImg().endsWith("bg_06.png"));
        assertEquals("旅行", saved.getCatagory());
        assertEquals(color, saved.getColor());
        assertEquals(0, saved.getDateType());
        // Both sides pack year, zero-based month and day into one number, so one assertion
        // compares all three: 2004, March (2), 5 gives 20040205.
        assertEquals(date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DATE),
                saved.getYear() * 10000 + saved.getMonth() * 100 + saved.getDay());
        assertEquals(8 * 60 + 30, saved.getHour() * 60 + saved.getMinute());
        assertEquals(0, saved.getDelay());
        assertEquals(1, saved.getModeDistance());
        assertEquals(1, saved.getModeExist());

        // The yearly date is ahead days away, so the main screen's card must show exactly that
        // count.
        assertEquals("还有" + ahead + "天", daysLeftOnMain("结婚纪念"));
    }

    @Test
    public void repeatUnitsShowInTheRowAndTheWeekdayComesBackOnEdit() throws Exception {
        EventActivity ev = addFromMain();
        type(R.id.txtTitle, "健身");
        tap(R.id.rowDate);
        // The date dialog is confirmed as it opens, and the month grid below then starts with
        // today's day checked.
        tap(R.id.btnSure);

        tap(R.id.rowRepeat);
        tap(R.id.everyDay);
        // The cycle wheels show two-digit values, so "03" selects a cycle of 3 days.
        turn(R.id.dayCycleWheel, "03");
        tap(R.id.btnSure);
        assertEquals("每3天提醒一次", text(ev, R.id.txtRepeat));

        // The month grid starts with the date's day checked; the user checks one more.
        int today = Calendar.getInstance().get(Calendar.DATE), more = today == 15 ? 16 : 15;
        tap(R.id.rowRepeat);
        tap(R.id.everyMonth);
        turn(R.id.monthCycleWheel, "02");
        // The grid is zero-based, so day more sits at position more - 1; more is 15, or 16 when
        // today is the 15th, so it never repeats the day already checked.
        tapItem(R.id.monthGrid, more - 1);
        tap(R.id.btnSure);
        // The row lists the checked days in ascending order, and the argument indexes swap them
        // when today comes after more: today 20 gives "15,20", today 3 gives "03,15".
        String days = String.format(today < more ? "%02d,%02d" : "%2$02d,%1$02d", today, more);
        assertEquals("每2个月" + days + "日提醒", text(ev, R.id.txtRepeat));

        tap(R.id.rowRepeat);
        tap(R.id.everyYear);
        turn(R.id.yearMonthWheel, "05");
        turn(R.id.yearDayWheel, "20");
        tap(R.id.btnSure);
        assertEquals("每年05月20日提醒", text(ev, R.id.txtRepeat));

        tap(R.id.rowRepeat);
        tap(R.id.noRepeat);
        tap(R.id.btnSure);
        // Choosing no repeat shows the every_no string resource as it stands.
        assertEquals(app.getString(R.string.every_no), text(ev, R.id.txtRepeat));

        tap(R.id.rowRepeat);
        tap(R.id.everyWeek);
        turn(R.id.weekCycleWheel, "01");
        tap(R.id.radioWed);
        tap(R.id.btnSure);
        assertEquals("每周的周三提醒", text(ev, R.id.txtRepeat));
        tap(R.id.btnSave);

        EventItem saved = stored("健身");
        // A weekly repeat is stored with the unit "w".
        assertEquals("w", saved.getUnit());
        EventActivity edit = open(new Intent(app, EventActivity.class).putExtra(Constant.ITEM_KEY, saved));
        // On reopening, the row is rebuilt from the stored values and may show a cycle of 1 with
        // or without its number, so the pattern accepts both forms as long as Wednesday is kept.
        assertTrue(text(edit, R.id.txtRepeat), text(edit, R.id.txtRepeat).matches("每1?周的周三提醒"));
    }

    @Test
    public void lunarDateCountsToItsNextLunarOccurrence() throws Exception {
        // A lunar month and day a few days ahead, picked in a lunar year three years back.
        int k = 3;
        // A negative month is the library's leap month, and a 30th day does not occur in every
        // lunar month, so either case moves the search one day further until neither applies.
        Lunar ahead = lunarIn(k);
        while (ahead.getMonth() < 0 || ahead.getDay() > 29) ahead = lunarIn(++k);
        // The picked year lies three lunar years back, which is why leap months and 30th days are
        // avoided.
        int year = ahead.getYear() - 3;

        EventActivity ev = addFromMain();
        type(R.id.txtTitle, "奶奶生日");
        tap(R.id.rowDate);
        tap(R.id.dateTypeLunar);
        // The lunar wheels show the year as digits and the month and day as Chinese names, so the
        // texts come from the library's Chinese forms.
        pickDate(String.valueOf(year), ahead.getMonthInChinese() + "月", ahead.getDayInChinese());
        assertTrue(text(ev, R.id.txtDate), text(ev, R.id.txtDate).endsWith(ahead.getMonthInChinese() + "月 " + ahead.getDayInChinese()));
        tap(R.id.btnSave);

        EventItem saved = stored("奶奶生日");
        assertEquals(1, saved.getDateType());
        // The stored row holds the picked date's solar equivalent with a zero-based month, hence
        // the + 1 on the saved side.
        Solar solar = Lunar.fromYmd(year, ahead.getMonth(), ahead.getDay()).getSolar();
        assertEquals(solar.getYear() * 10000 + solar.getMonth() * 100 + solar.getDay(),
                saved.getYear() * 10000 + (saved.getMonth() + 1) * 100 + saved.getDay());
        int days = 0;
        while (lunarIn(days).getMonth() != ahead.getMonth() || lunarIn(days).getDay() != ahead.getDay()) days++;
        assertEquals(days == 0 ? "今天" : "还有" + days + "天", daysLeftOnMain("奶奶生日"));
    }

    @Test
    public void emptyTitleIsRefused() throws Exception {
        EventActivity ev = addFromMain();
        // The row count is taken before saving, so the final check proves that nothing was
        // inserted.
        int rows = SQLiteHelper.getInstance(app).query().size();
        type(R.id.txtMemo, "没有标题");
        tap(R.id.rowDate);
        tap(R.id.btnSure);
        tap(R.id.btnSave);
        // Without a title, saving shows the toast and the screen stays open.
        assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(ev.isFinishing());
        assertEquals(rows, SQLiteHelper.getInstance(app).query().size());
    }

    @Test
    public void editingChangesTheSameRow() throws Exception {
        // Seeding runs first, so the splash's own inserts are done before this row goes in; the
        // row is then read back to get its database id.
        seeded();
        EventItem given = new EventItem();
        given.setTitle("体检");
        given.setIdentifier("1600000000000");
        given.setYear(2021);
        given.setMonth(5);
        given.setDay(18);
        given.setUnit("y");
        given.setCycle(1);
        given.setColor("#F44336");
        given.setModeDistance(1);
        given.setBgImg("bg_02.png");
        SQLiteHelper.getInstance(app).insertRow(given);
        EventItem before = stored("体检");
        int rows = SQLiteHelper.getInstance(app).query().size();

        // Opened with the stored item, the screen must update that same row on save: the count is
        // unchanged and the id and identifier are kept.
        EventActivity edit = open(new Intent(app, EventActivity.class).putExtra(Constant.ITEM_KEY, before));
        assertEquals("体检", text(edit, R.id.txtTitle));
        type(R.id.txtTitle, "年度体检");
        tap(R.id.btnSave);

        assertEquals(rows, SQLiteHelper.getInstance(app).query().size());
        EventItem after = stored("年度体检");
        assertEquals(before.getId(), after.getId());
        assertEquals("1600000000000", after.getIdentifier());
    }

    /** The splash seeds images, categories and festivals; the main screen's add button opens the event screen. */
    private EventActivity addFromMain() throws Exception {
        seeded();
        tap(R.id.rbAdd);
        // The add tap only starts an intent, and openNext takes it from the started queue and
        // opens it.
        return openNext();
    }

    private MainActivity seeded() throws Exception {
        // restart returns whatever screen the splash went on to, so the assertion proves the
        // seeded app lands on the main screen.
        MainActivity main = restart();
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private void type(int id, String text) throws Exception {
        EditText edit = find(id);
        edit.setText(text);
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tapItem(int id, int position) throws Exception {
        AdapterView<?> grid = find(id);
        // getChildAt takes an index among the laid-out children, so the adapter position is
        // shifted by the first visible position.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
        settle();
    }

    private void pickDate(String... texts) throws Exception {
        // Exactly three texts are expected, for year, month and day, and the dialog is confirmed
        // once all three wheels are set.
        for (int i = 0; i < 3; i++) turn(YMD[i], texts[i]);
        tap(R.id.btnSure);
    }

    private static View categoryItem(ViewGroup flex, String name) {
        for (int i = 0; i < flex.getChildCount(); i++) {
            TextView title = flex.getChildAt(i).findViewById(R.id.txtCatagoryItem);
            if (name.contentEquals(title.getText())) return flex.getChildAt(i);
        }
        // A name with no item fails the test here rather than returning null.
        throw new AssertionError("no category " + name);
    }

    private EventItem stored(String title) {
        List<EventItem> found = new ArrayList<>();
        for (EventItem item : SQLiteHelper.getInstance(app).query()) {
            if (title.equals(item.getTitle())) found.add(item);
        }
        // A missing title or a duplicate one fails the test, with the title as its message.
        assertEquals(title, 1, found.size());
        return found.get(0);
    }

    /** Opens the main screen anew and reads the days-left text of the event's card. */
    private String daysLeftOnMain(String title) throws Exception {
        // A new main screen rebuilds its list from the database, so it includes the row that was
        // just saved.
        MainActivity main = open(MainActivity.class);
        View card = findText(main.getWindow().getDecorView(), title);
        assertNotNull(AppStart.texts(main.getWindow().getDecorView()), card);
        while (card.findViewById(R.id.txtDate) == null) card = (View) card.getParent();
        return ((TextView) card.findViewById(R.id.txtDate)).getText().toString();
    }

    private static View findText(View view, String text) {
        // Only shown views count, and the depth-first walk returns the first match in child order.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Lunar lunarIn(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Calendar months are zero-based while Solar takes 1 to 12, hence the + 1.
        return Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)).getLunar();
    }

}
