package com.belrinor.remind;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.contrarywind.view.WheelView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: drives the app as a user would, through AppStart's host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)     // images drawn for real; and as AppStart, one sandbox (one server stand-in) for the run
public abstract class JobTest {
    protected Application app;

    @Before
    public void freshDevice() {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test in Robolectric's reused sandbox; a new device has none.
        ReflectionHelpers.setStaticField(SQLiteHelper.class, "helper", null);
        AppStart.launched.clear();
    }

    /** Opens an activity as the app would start it, and lets it settle. */
    protected <T extends Activity> T open(Class<T> cls) throws Exception {
        return open(new Intent(app, cls));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Activity activity = AppStart.launch(intent);
        settle();
        return (T) activity;
    }

    /** Lets the clock run half a second, with the server's answers. */
    protected void settle() throws Exception {
        AppStart.run(5);
    }

    /** A returning user's start: the splash seeds and syncs, then opens the screen it goes to. */
    protected <T extends Activity> T restart() throws Exception {
        PersistenceHelper.putValue(app, Constant.RUN_FLAG, Constant.RUN_FLAG_SECOND);
        open(SplashActivity.class);
        AppStart.run(25);
        return openNext();
    }

    /** The next activity the app started (the host's permission dialog aside), or null. */
    protected Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Opens the next activity the app started. */
    protected <T extends Activity> T openNext() throws Exception {
        return open(nextStarted());
    }

    /** The view with that id in the shown windows, the topmost popup first. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(int id) {
        List<View> windows = AppStart.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) return (V) view;
        }
        return null;
    }

    /** Taps the shown view with that id and lets the app answer. */
    protected void tap(int id) throws Exception {
        find(id).performClick();
        settle();
    }

    /** Turns a wheel, as a user would, to the first item starting with the text. */
    protected void turn(int id, String text) throws Exception {
        WheelView wheel = find(id);
        String[] shown = wheel.getDisplayedValues();
        int index = 0;
        while (!shown[index].startsWith(text)) index++;
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheel, "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
        settle();
    }

    /** Every text shown now, in all windows. */
    protected String screen() {
        String texts = "";
        for (View root : AppStart.windows()) texts += AppStart.texts(root);
        return texts;
    }

    /** An own event on the solar date that is `days` from today (not stored). */
    protected static EventItem event(String title, String catagory, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        EventItem item = new EventItem();
        item.setTitle(title);
        item.setIdentifier("id-" + title);
        item.setYear(c.get(Calendar.YEAR));
        item.setMonth(c.get(Calendar.MONTH));
        item.setDay(c.get(Calendar.DAY_OF_MONTH));
        item.setModeDistance(1);
        item.setMemo("");
        item.setBgImg("bg_01.png");
        item.setColor("#FF8800");
        item.setCatagory(catagory);
        return item;
    }

    /** A user signed in earlier (stored as UserActivity stores it). */
    protected UserInfo signedIn(String uname) {
        UserInfo user = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(app, Constant.USER_INFO));
        user.setUserid(uname);
        user.setNickName(uname);
        PersistenceHelper.putParcelable(app, Constant.USER_INFO, user);
        return user;
    }
}
