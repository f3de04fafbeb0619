/*
 * Works each tool as a user would, through JobTest's open and tap helpers. It checks the results
 * in shared preferences (pref) and in what a fresh start shows (nextStart, header). Date wheels
 * are turned through NumberPicker's internal setter so that change listeners run. Album picks are
 * answered through the activity's Robolectric shadow with a copied asset image.
 */
package com.belrinor.remind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinor.remind.utils.PersistenceHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tools of the system tab: PIN lock, theme, date calculator. */
public class ToolsTest extends JobTest {
    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before that test.
     * The date test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Switch on, type 2, 0, 4, 7 and save: the PIN is stored and the next start goes to the lock
     * screen. Switching off empties the PIN and the next start goes to main.
     */
    @Test
    public void pinSetLocksTheNextStartAndSwitchOffUnlocks() throws Exception {
        open(LockerActivity.class);
        tap(R.id.swPassword);
        for (int id : new int[]{R.id.txtNum2, R.id.txtNum0, R.id.txtNum4, R.id.txtNum7}) tap(id);
        tap(R.id.txtSave);
        assertEquals("2047", pref(Constant.SYS_PASSWORD));
        assertEquals(ProtectActivity.class.getName(), nextStart());

        open(LockerActivity.class);
        tap(R.id.swPassword);
        assertEquals("", pref(Constant.SYS_PASSWORD));
        assertEquals(MainActivity.class.getName(), nextStart());
    }

    /**
     * Themes are stored as type:value, "2:" plus the file path for an album image and "0:0" for
     * the default. The header of a newly opened main screen must show that image, compared by its
     * centre pixel.
     */
    @Test
    public void defaultAndAlbumThemesAreChosenAndTheDrawerHeaderFollows() throws Exception {
        open(SplashActivity.class);     // copies the images, seeds the categories
        AppStart.run(25);
        app.getSharedPreferences(Constant.FILE_NAME, 0).edit().remove(Constant.APP_STAT).commit();
        ThemeActivity theme = open(ThemeActivity.class);
        assertEquals(View.VISIBLE, theme.findViewById(R.id.themeDef).findViewById(R.id.checkedFlag).getVisibility());

        String path = addFromAlbum(theme);
        View card = custom(theme).getChildAt(0);
        card.performClick();
        settle();
        assertEquals("2:" + path, pref(Constant.SYS_THEME));
        assertEquals(View.VISIBLE, card.findViewById(R.id.checkedFlag).getVisibility());
        assertEquals(View.INVISIBLE, theme.findViewById(R.id.themeDef).findViewById(R.id.checkedFlag).getVisibility());
        assertEquals(middle(BitmapFactory.decodeStream(new FileInputStream(path))), header());
        theme.finish();
        // Reopened, the custom theme is still listed first and checked.
        theme = open(ThemeActivity.class);      // the custom theme is kept, and still the chosen one
        assertEquals(View.VISIBLE, custom(theme).getChildAt(0).findViewById(R.id.checkedFlag).getVisibility());

        tap(R.id.themeDef);
        assertEquals("0:0", pref(Constant.SYS_THEME));
        assertEquals(View.VISIBLE, theme.findViewById(R.id.themeDef).findViewById(R.id.checkedFlag).getVisibility());
        assertEquals(middle(BitmapFactory.decodeResource(app.getResources(), R.mipmap.uinfo_bg)), header());
    }

    /**
     * A long press shows the card's delete button, and tapping it leaves one of the two custom
     * themes.
     */
    @Test
    public void longPressThenDeleteRemovesACustomTheme() throws Exception {
        ThemeActivity theme = open(ThemeActivity.class);
        addFromAlbum(theme);
        addFromAlbum(theme);
        RecyclerView list = custom(theme);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).performLongClick();
        settle();
        View del = list.getChildAt(0).findViewById(R.id.imgDel);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void twoDatesOneLunarGiveTheDaysBetween() throws Exception {
        // A daylight-saving change between the dates makes one day 23 hours long. The expected
        // count is taken in UTC, where every day is 24 hours, and rounded.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));     // a summer hour lies between the dates
        TimeCalActivity cal = open(TimeCalActivity.class);
        tap(R.id.rowStartTime);
        // Indexes count from the range start: 90 is 2020, month 5 is June (0-based), day 0 the
        // 1st, giving 2020-06-01.
        turn(0, 2020 - 1930);   // the range starts in 1930
        turn(1, 5);
        turn(2, 0);
        tap(R.id.btnSure);
        assertEquals("2020-06-01", ((TextView) cal.findViewById(R.id.txtStartTime)).getText().toString());

        tap(R.id.rowEndTime);
        tap(R.id.dateTypeLunar);
        // In lunar mode, index 70 is 2000 (庚辰), month 0 is 正月 and day 0 is 初一.
        turn(0, 2000 - 1930);
        turn(1, 0);
        turn(2, 0);
        tap(R.id.btnSure);
        assertEquals("庚辰年 正月 初一", ((TextView) cal.findViewById(R.id.txtEndTime)).getText().toString());

        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC")), to = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        from.clear();
        // Calendar months are 0-based, so 1 is February and 5 is June.
        from.set(2000, 1, 5);   // 正月初一 of 庚辰
        to.clear();
        to.set(2020, 5, 1);
        // 2000-02-05 to 2020-06-01 is 7422 days. The end date lies before the start, yet the
        // screen must show this positive count.
        long days = Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
        assertEquals(String.valueOf(days), ((TextView) cal.findViewById(R.id.txtResult)).getText().toString());
    }

    /** Turns a shown wheel of the date picker (0 year, 1 month, 2 day) to an item, as a finger would. */
    private void turn(int wheel, int index) throws Exception {
        int[] ids = {com.bigkoo.pickerview.R.id.year, com.bigkoo.pickerview.R.id.month, com.bigkoo.pickerview.R.id.day};
        NumberPicker picker = find(ids[wheel]);
        // Passing true makes setValueInternal notify the value-change listener, which the public
        // setValue does not.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
        settle();
    }

    /** Adds a custom theme the way the user does: add row, album, a picked image file. */
    private String addFromAlbum(ThemeActivity theme) throws Exception {
        tap(R.id.rowAdd);
        tap(R.id.btnToAlbum);
        // The album button must start an ACTION_PICK. It is answered with RESULT_OK and a file Uri
        // of a copied asset, named by nanoTime so that two adds give two files.
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = new File(app.getCacheDir(), "album" + System.nanoTime() + ".png");
        try (InputStream in = app.getAssets().open("image/bg_01.png")) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(theme).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settle();
        return image.getPath();
    }

    private RecyclerView custom(Activity theme) {
        return theme.findViewById(R.id.custRecycler);
    }

    private String pref(String key) {
        return String.valueOf(PersistenceHelper.getValue(app, key, ""));
    }

    /** The screen the next start of the app (after the first run) goes to. */
    private String nextStart() throws Exception {
        // The flag skips the agreement. Draining the intents already started makes the one read
        // after the splash its own.
        PersistenceHelper.putValue(app, Constant.RUN_FLAG, Constant.RUN_FLAG_SECOND);
        while (nextStarted() != null) ;
        open(SplashActivity.class);
        AppStart.run(25);
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The colour in the middle of the main drawer's header image, as a new start of the main screen shows it. */
    private int header() throws Exception {
        // A new main screen is opened so the header reflects the theme stored now.
        MainActivity main = open(MainActivity.class);
        AppStart.run(10);
        ImageView head = main.findViewById(R.id.headBg);
        return middle(((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
