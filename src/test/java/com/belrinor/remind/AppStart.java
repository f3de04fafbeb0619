package com.belrinor.remind;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import server.RemindServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the Android host (README: start command). It does only the
 * host's part: starts the server stand-in, launches the manifest's MAIN/LAUNCHER activity, grants
 * what the app asks for, advances the clock and draws frames, follows each started activity, and
 * prints and saves (target/screens/) every screen it reaches. The tests drive the app with it too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static int shots;
    static final List<Activity> launched = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity current = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = "";
        for (int idle = 0; idle < 100; idle++) {
            run(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = launch(next);
                idle = 0;
            }
            String now = current.getClass().getSimpleName() + windows(current).size();
            if (!now.equals(shown)) {
                shown = now;
                idle = 0;
                print(current);
            }
        }
    }

    /** Starts the server stand-in, then the activity the intent names, as Android would. */
    public static Activity launch(Intent intent) throws Exception {
        RemindServer.start();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        launched.add(activity);
        return activity;
    }

    /** Advances the clock by steps of 100 ms, drawing every window and granting every permission asked. */
    public static void run(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (View root : windows()) {
                draw(root);
            }
            for (Activity a : launched) {
                ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
                if (ask != null && a.checkSelfPermission(ask.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // the system's dialog covers the activity: it pauses, gets the answer, then resumes
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
                    shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
                    a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
                    InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
                }
            }
        }
    }

    /** The windows an activity shows: its own and those of its popups and dialogs. */
    public static List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        List<View> roots = new ArrayList<>();
        for (View root : windows()) {
            Object token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (root == decor || token == decor.getWindowToken() || token == activity.getWindow().getAttributes().token) roots.add(root);
        }
        return roots;
    }

    /** The windows shown now, of every activity still on screen. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.isShown()) roots.add(root);
        }
        return roots;
    }

    /** Draws a window as a frame at the current time, as its ViewRootImpl would. */
    private static Bitmap draw(View root) throws Exception {
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Prints the activity's name and each window's visible texts, and saves a PNG of each window. */
    public static void print(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (View root : windows(activity)) {
            System.out.println("  [window]" + texts(root));
            File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                draw(root).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The visible texts of a view tree, each behind " | ". */
    public static String texts(View view) {
        if (!view.isShown()) return "";
        String out = "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out = " | " + String.valueOf(((TextView) view).getText()).replace("\n", " ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return out;
    }
}
