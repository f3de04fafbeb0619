/*
 * Runs jobs that reach RemindServer and checks both sides: what the screens and local database
 * show, and what the server recorded in lastSent and lastScheme or returns when the test posts to
 * it directly. Profile state is read back from the stored UserInfo parcel through user(), and
 * every wait goes through until, which steps AppStart.run one unit at a time up to 300 times.
 * newDevice wipes the database, preferences, SQLiteHelper's static field and toasts while leaving
 * the server untouched, which models a second phone on the same account. forgetSignInProfile
 * clears the wechat.openid property after each test.
 */
package com.belrinor.remind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.RemindServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that talk to the server: sign-in sync, upload/remove, feedback, member and VIP routes, profile. */
public class ServerTest extends JobTest {

    @Test
    public void signInUploadsLocalEventsAndBringsServerEventsOnce() throws Exception {
        // The account name sign-in runs under; the later direct post and count checks use the same
        // name.
        System.setProperty("wechat.openid", "u-signIn");
        SQLiteHelper.getInstance(app).insertRow(event("签到甲", "生活", 0));
        signIn();
        // A fresh account comes back without VIP.
        assertEquals("您还不是VIP会员", String.valueOf(((TextView) find(R.id.txtVip)).getText()));

        newDevice();
        signIn();
        // Signing in again on a wiped phone must bring the event back exactly once, not duplicated
        // by a second upload.
        assertEquals(1, count(titles(), "签到甲"));
        // the first phone adds one more later; this phone's next start brings it
        post("saveOneItem", new JSONObject().put("uname", "u-signIn").put("data", event("签到乙", "生活", 0).toJSON()));
        // A restart must pull the new event while still showing the earlier one only once.
        String shown = AppStart.texts(startApp().getWindow().getDecorView());
        assertEquals(1, count(shown, "签到甲"));
        assertEquals(1, count(shown, "签到乙"));
    }

    @Test
    public void signedInAddUploadsAndDeleteRemovesOnServer() throws Exception {
        signedIn("u-upload");
        startApp();
        tap(R.id.rbAdd);
        openNext();
        ((EditText) find(R.id.txtTitle)).setText("上传乙");
        tap(R.id.rowDate);
        // Confirms the date picker with whatever date it opens on.
        tap(R.id.btnSure);
        tap(R.id.btnSave);
        until(() -> toasted("上传成功"));
        assertTrue(serverTitles("u-upload").contains("上传乙"));

        Activity main = startApp();
        GridView grid = main.findViewById(R.id.remindGridView);
        int pos = position(grid, "上传乙");
        // Long click puts the grid into delete mode, exposing btnDeleteCard; pos is the adapter
        // position and is used directly as the child index.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos), pos, pos);
        settle();
        grid.getChildAt(pos).findViewById(R.id.btnDeleteCard).performClick();
        until(() -> !serverTitles("u-upload").contains("上传乙"));
        // The removal reached the server over https.
        assertEquals("https", RemindServer.lastScheme.get("removeItem"));
        main = startApp();
        assertEquals(0, count(AppStart.texts(main.getWindow().getDecorView()), "上传乙"));
        // After a restart the event is gone from both the screen and the local database.
        assertEquals(0, count(titles(), "上传乙"));
    }

    @Test
    public void signedInFeedbackIsSavedListedAndShown() throws Exception {
        signedIn("u-feedback");
        open(FeedbackActivity.class);
        tap(R.id.btnAdd);
        Activity add = openNext();
        ((EditText) find(R.id.feedback)).setText("提醒不准时");
        tap(R.id.btnSave);
        until(add::isFinishing);
        assertTrue(toasted("保存成功"));
        assertEquals("https", RemindServer.lastScheme.get("saveFeedback"));

        open(FeedbackActivity.class);
        // Waits for the list footer counting one record, meaning the server's list has arrived.
        until(() -> screen().contains("以上是最近1条反馈记录"));
        assertEquals("https", RemindServer.lastScheme.get("feedbacks"));
        ListView list = find(R.id.feedbacks);
        // Opening the first record shows its full content on the next screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertEquals("提醒不准时", String.valueOf(((TextView) find(R.id.content)).getText()));
    }

    @Test
    public void signedOutFeedbackAsksToSignIn() throws Exception {
        open(FeedbackActivity.class);
        // Opening feedback while signed out toasts at once rather than loading a list.
        assertTrue(toasted("请先登陆才能浏览反馈记录"));
        tap(R.id.btnAdd);
        openNext();
        ((EditText) find(R.id.feedback)).setText("无人登录");
        tap(R.id.btnSave);
        assertTrue(toasted("请您先登录"));
        AppStart.run(10);
        // After the toast the app moves on to the profile screen.
        assertStarted(UserActivity.class);
    }

    @Test
    public void payingIsRefusedAndSignedOutPayingOpensProfile() throws Exception {
        signedIn("u-member");
        open(MemberActivity.class);
        tap(R.id.btnPay);
        // The button is disabled while paying and re-enabled once the server has answered.
        until(() -> find(R.id.btnPay).isEnabled());
        assertTrue(toasted("返回错误暂不支持支付"));
        // A refused payment leaves the stored user without VIP.
        assertFalse(user().isVip());

        // An empty USER_INFO value is how this test signs the user out.
        PersistenceHelper.putValue(app, Constant.USER_INFO, "");
        open(MemberActivity.class);
        tap(R.id.btnPay);
        assertTrue(toasted("请先登录才能进行会员购买"));
        AppStart.run(10);
        assertStarted(UserActivity.class);
    }

    @Test
    public void vipChoicesSendSignedOutToProfileAndNonMemberToMember() throws Exception {
        open(SplashActivity.class);
        // Wait until the splash has stored a value other than the default debug under APP_STAT.
        until(() -> !"debug".equals(PersistenceHelper.getValue(app, Constant.APP_STAT, "debug")));
        // Signed out, every VIP entry leads to the profile screen.
        vipRoutes(UserActivity.class);
        open(UserActivity.class);
        tap(R.id.rowVip);
        assertTrue(toasted("请您先点击登录！"));
        signedIn("u-vip");
        // Signed in without VIP, the same entries lead to the member screen instead.
        vipRoutes(MemberActivity.class);
    }

    @Test
    public void nicknameIsSavedOnBackAndEmptyIsRefused() throws Exception {
        signedIn("u-nick");
        Activity user = open(UserActivity.class);
        ((EditText) find(R.id.txtNickName)).setText("");
        tap(R.id.btnBack);
        assertTrue(toasted("昵称不能为空"));
        // An empty nickname keeps the profile screen open.
        assertFalse(user.isFinishing());
        user.onBackPressed();       // the system's back key refuses it too
        // The system back key is refused as well as the on-screen back button.
        assertFalse(user.isFinishing());
        ((EditText) find(R.id.txtNickName)).setText("小明");
        tap(R.id.btnBack);
        assertTrue(user.isFinishing());
        assertEquals("小明", user().getNickName());
    }

    @Test
    public void avatarFromAlbumIsShownAndSaved() throws Exception {
        signedIn("u-avatar");
        Activity user = open(UserActivity.class);
        // the camera waits for its permissions: the first tap asks for them, the next one opens it
        tap(R.id.rowHeadimg);
        tap(R.id.btnToPhoto);
        assertNull(nextStarted());
        tap(R.id.btnToPhoto);
        Intent camera = assertStarted(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Cancelling the camera must leave the screen usable for the album pick.
        shadowOf(user).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
        // A 40 by 40 solid red PNG in the app's files directory serves as the picture chosen from
        // the album.
        File png = new File(app.getFilesDir(), "head.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(R.id.rowHeadimg);
        tap(R.id.btnToAlbum);
        Intent pick = assertStarted(null);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Waits until the shown drawable is a bitmap whose sampled pixel is red, meaning the
        // picked file was decoded and displayed.
        until(() -> {
            Drawable shown = ((ImageView) find(R.id.headimg)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(5, 5) == Color.RED;
        });
        // backing out of the album keeps the picture chosen
        tap(R.id.rowHeadimg);
        tap(R.id.btnToAlbum);
        shadowOf(user).receiveResult(assertStarted(null), Activity.RESULT_CANCELED, null);
        settle();
        tap(R.id.btnBack);
        // The saved profile keeps the path of the first pick despite the cancelled second one.
        assertEquals(png.getPath(), user().getHeadimg());
    }

    // -- helpers --

    @After
    public void forgetSignInProfile() {
        // Without this, later tests would sign in under this test's account.
        System.clearProperty("wechat.openid");
    }

    /**
     * Four VIP entries are tried in turn: the first system theme, the first VIP image, and the
     * event screen's photo and album buttons; each must start the expected screen, and each check
     * consumes one started intent.
     */
    private void vipRoutes(Class<? extends Activity> expected) throws Exception {
        open(ThemeActivity.class);
        RecyclerView themes = find(R.id.sysRecycler);
        themes.getChildAt(0).findViewById(R.id.recyclerItem).performClick();
        AppStart.run(12);
        assertStarted(expected);

        open(ImagesActivity.class);
        GridView vip = find(R.id.vipGridView);
        vip.performItemClick(vip.getChildAt(0), 0, 0);
        AppStart.run(12);
        assertStarted(expected);

        open(EventActivity.class);
        tap(R.id.rowImage);
        tap(R.id.btnToPhoto);
        AppStart.run(12);
        assertStarted(expected);
        tap(R.id.btnToAlbum);
        AppStart.run(12);
        assertStarted(expected);
    }

    /** The profile screen, sign-in tapped, until the server's answer is stored. */
    private void signIn() throws Exception {
        open(UserActivity.class);
        tap(R.id.btnLogin);
        // Sign-in is done only when a user id is stored and the non-VIP toast has appeared.
        until(() -> user().getUserid() != null && toasted("您还不是VIP会员,赶快升级吧"));
    }

    /** The app started from its launcher: splash, then the main screen. */
    private Activity startApp() throws Exception {
        MainActivity main = restart();
        AppStart.run(5);
        return main;
    }

    /** Another phone: no database, no preferences (the server keeps its state). */
    private void newDevice() {
        // Database file, preferences and toasts are cleared; the preference commit is synchronous,
        // so nothing old survives the next start.
        app.deleteDatabase("myevents.db");
        app.getSharedPreferences(Constant.FILE_NAME, 0).edit().clear().commit();
        // Clears SQLiteHelper's static helper field so state held on the class from the deleted
        // database is not carried over.
        ReflectionHelpers.setStaticField(SQLiteHelper.class, "helper", null);
        ShadowToast.reset();
    }

    /** The next activity the app started, which must be of that class (any when cls is null). */
    private Intent assertStarted(Class<?> cls) {
        Intent intent = nextStarted();
        assertNotNull(intent);
        // A null cls accepts any started activity; otherwise the component's class name must
        // match.
        if (cls != null) assertEquals(cls.getName(), String.valueOf(intent.getComponent().getClassName()));
        return intent;
    }

    private void until(Callable<Boolean> done) throws Exception {
        // Polls up to 300 steps and then asserts, so a condition that never holds fails instead of
        // hanging; one that is true at the start takes no steps.
        for (int i = 0; i < 300 && !done.call(); i++) AppStart.run(1);
        assertTrue(done.call());
    }

    private UserInfo user() {
        return UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(app, Constant.USER_INFO));
    }

    private boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    private String titles() {
        String all = "";
        List<EventItem> events = SQLiteHelper.getInstance(app).query();
        // Titles joined with a leading bar, as |甲|乙; empty when the query gives null or no rows.
        if (events != null) for (EventItem e : events) all += "|" + e.getTitle();
        return all;
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so occurrences equal pieces minus one: |a|a split
        // on a gives three pieces, so 2. The part is a regex, and the titles used contain no
        // special characters.
        return text.split(part, -1).length - 1;
    }

    private static int position(GridView grid, String title) {
        // Searches the adapter rather than visible children and fails the test when the title is
        // absent.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((EventItem) grid.getAdapter().getItem(i)).getTitle())) return i;
        }
        throw new AssertionError(title + " not on the main screen");
    }

    /** The titles the server holds for uname (getData with an empty list, as a new phone asks). */
    private static String serverTitles(String uname) throws Exception {
        // An empty data list asks as a phone with nothing to upload; the reply's data array holds
        // the account's events.
        JSONArray data = new JSONObject(post("getData", new JSONObject().put("uname", uname).put("data", new JSONArray())))
                .getJSONArray("data");
        String titles = "";
        for (int i = 0; i < data.length(); i++) titles += "|" + data.getJSONObject(i).optString("title");
        return titles;
    }

    private static String post(String endpoint, JSONObject body) throws Exception {
        // The test reaches the local server over plain http, while the app's own calls are checked
        // for https through lastScheme.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost/index/meitu/" + endpoint).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The whole reply is read and decoded as UTF-8.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
