/*
 * Launch screen that gates the app on storage permission, runs one-time setup, then decides where
 * to go. Each resume checks the permission. Once it is granted, nextStep copies asset images,
 * seeds the category string and festival rows, starts a background sync, and fades in the welcome
 * text. When the fade ends, a first run shows the agreement popup. Otherwise the user is routed to
 * ProtectActivity when a password of four or more characters is stored, or to MainActivity. Sync
 * replies arrive through the handler, which stores the app state and inserts server events into
 * the same database helper.
 */
package com.belrinor.remind;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.AssetHelper;
import com.belrinor.remind.utils.HttpAsyncTask;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.belrinor.remind.utils.Tool;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener{

    private TextView txtWel;
    /**
     * Needed before nextStep copies the "image" assets to storage.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Holds the agreement popup so onBackPressed can dismiss it before leaving the screen.
     */
    private PopupWindow popWindow;
    private SQLiteHelper sqLiteHelper;
    private boolean stepped;    // nextStep runs once: the resume after a granted permission finds it done
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        txtWel = findViewById(R.id.txtWel);
        // The handler uses this instance to insert events returned by the sync request.
        sqLiteHelper = SQLiteHelper.getInstance(this);
    }

    /**
     * Asset copying and seeding run synchronously before the animation starts. initData only
     * launches the request, so its reply may reach the handler after this activity has already
     * navigated away.
     */
    private void nextStep(){
        if(stepped) return;
        stepped = true;
        AssetHelper.getInstance(this).copyAssetsToSD("image", "image");
        initEventCatagory();
        initFestival();
        initData();
        nextActivity();
    }
    /**
     * Fades txtWel from 0.1 to 1.0 alpha over 2000 ms. The next screen is chosen only when the
     * fade ends, so the splash shows for at least that long.
     */
    private void nextActivity(){
        //设置动画，设置动画持续时长
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);//第一个参数为开始时透明度，第二个参数为结束时的透明度
        alphaAnimation.setDuration(2000);//设置动画持续时长
        //动画开始
        txtWel.startAnimation(alphaAnimation);

        //设置动画的监听
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //当动画开始的时候回调这个方法
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //当动画结束的时候回调这个方法
                if(isFirstRun()) {
                    showPopupWindow();
                }
                else{
                    //跳转到密码保护页面或主页面
                    Intent intent;
                    // hasPassWord requires at least four characters. A shorter stored value skips
                    // the lock screen entirely.
                    if(hasPassWord())
                        intent = new Intent(SplashActivity.this, ProtectActivity.class);
                    else
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing the splash keeps the back button on the next screen from returning
                    // here.
                    finish();

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //当动画重复的时候回调这个方法
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission is checked on every resume, including the resume after the system dialog
        // closes. Both this path and onPermissionsGranted can call nextStep, and its guard keeps
        // setup to one run. After a denial, each later resume asks again.
        requestPermission();
    }
    private void initEventCatagory(){

        // Entries are separated by '|', and each entry is a name followed by two comma-separated
        // numbers, for example "生日,1,0". The default is written only when the key is missing or
        // empty, so a saved list is never overwritten.
        String catagory = String.valueOf(PersistenceHelper.getValue(this, Constant.EVENT_CATAGORY, ""));
        if(catagory == null || catagory.length() < 1)
            PersistenceHelper.putValue(this, Constant.EVENT_CATAGORY,
                    "全部,0,1|今天,0,1|最近7天,0,1|传统节日,0,1|生日,1,0|纪念日,1,0|生活,1,0|工作,1,0|已过期,0,0");
    }
    /**
     * The default "" yields length 0, so no stored password means false and the user goes straight
     * to MainActivity.
     */
    private boolean hasPassWord(){
        String val = String.valueOf(PersistenceHelper.getValue(this, Constant.SYS_PASSWORD, ""));
        return val.length()>=4;
    }
    /**
     * A missing key defaults to RUN_FLAG_FIRST, so a fresh install counts as a first run until
     * onClick stores RUN_FLAG_SECOND.
     */
    private boolean isFirstRun(){
        String val = String.valueOf(PersistenceHelper.getValue(this, Constant.RUN_FLAG, Constant.RUN_FLAG_FIRST));
        return (val == null || val.equalsIgnoreCase(Constant.RUN_FLAG_FIRST));
    }

    /**
     * Each festival is inserted only when find returns null for its title, so repeat launches add
     * no duplicates, while a title not found is inserted again on the next launch. Colours come
     * from R.string.colors split on commas, and indices 0 to 10 are read, so that string needs at
     * least eleven entries. Index 2 is shared by 元旦 and 清明节. Month values count from zero: 元旦 is
     * month 0, day 1, and 教师节 is month 8, day 10.
     */
    private void initFestival(){

        SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(this);
        String colors = getString(R.string.colors);
        String[] value = colors.split("\\,");
        if(null == sqLiteHelper.find("春节")) {
            EventItem item = new EventItem();
            item.setDateType(1);
            item.setTitle("春节");
            item.setMemo("欢天喜地过大年");
            item.setYear(2020);
            item.setMonth(0);
            item.setDay(25);
            // Stores the drawable resource id number as text, not a file path.
            item.setBgImg(String.valueOf(R.mipmap.festival_chunjie));
            item.setCatagory("传统节日");
            item.setColor(value[0]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("元宵节")) {
            EventItem item = new EventItem();
            item.setDateType(1);
            item.setTitle("元宵节");
            item.setMemo("团团圆圆又是一年");
            item.setYear(2020);
            item.setMonth(1);
            item.setDay(8);
            item.setBgImg(String.valueOf(R.mipmap.festival_0115));
            item.setCatagory("传统节日");
            item.setColor(value[1]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("元旦")) {
            EventItem item = new EventItem();
            item.setDateType(0);
            item.setTitle("元旦");
            item.setMemo("跨年啦，新年新气象");
            item.setYear(2020);
            item.setMonth(0);
            item.setDay(1);
            item.setBgImg(String.valueOf(R.mipmap.festival_0101));
            item.setCatagory("传统节日");
            item.setColor(value[2]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("清明节")) {
            EventItem item = new EventItem();
            item.setDateType(0);
            item.setTitle("清明节");
            item.setMemo("清明时节雨纷纷");
            item.setYear(2020);
            item.setMonth(3);
            item.setDay(4);
            item.setBgImg(String.valueOf(R.mipmap.festival_0405));
            item.setCatagory("传统节日");
            item.setColor(value[2]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("劳动节")) {
            EventItem item = new EventItem();
            item.setDateType(0);
            item.setTitle("劳动节");
            item.setMemo("给你的屋子焕然一新吧");
            item.setYear(2020);
            item.setMonth(4);
            item.setDay(1);
            item.setBgImg(String.valueOf(R.mipmap.festival_0501));
            item.setCatagory("传统节日");
            item.setColor(value[3]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("儿童节")) {
            EventItem item = new EventItem();
            item.setDateType(0);
            item.setTitle("儿童节");
            item.setMemo("大小孩子都要快快乐乐呀");
            item.setYear(2020);
            item.setMonth(5);
            item.setDay(1);
            item.setBgImg(String.valueOf(R.mipmap.festival_0601));
            item.setCatagory("传统节日");
            item.setColor(value[4]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("端午节")) {
            EventItem item = new EventItem();
            item.setDateType(1);
            item.setTitle("端午节");
            item.setMemo("不要忘了吃粽子哦");
            item.setYear(2020);
            item.setMonth(5);
            item.setDay(25);
            item.setBgImg(String.valueOf(R.mipmap.festival_0505));
            item.setCatagory("传统节日");
            item.setColor(value[5]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("七夕节")) {
            EventItem item = new EventItem();
            item.setDateType(1);
            item.setTitle("七夕节");
            item.setMemo("咳咳，抓紧脱单啦~");
            item.setYear(2020);
            item.setMonth(7);
            item.setDay(25);
            item.setBgImg(String.valueOf(R.mipmap.festival_0707));
            item.setCatagory("传统节日");
            item.setColor(value[6]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("中秋节")) {
            EventItem item = new EventItem();
            item.setDateType(1);
            item.setTitle("中秋节");
            item.setMemo("月儿圆圆，人团圆");
            item.setYear(2020);
            item.setMonth(9);
            item.setDay(1);
            item.setBgImg(String.valueOf(R.mipmap.festival_0815));
            item.setCatagory("传统节日");
            item.setColor(value[7]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("教师节")) {
            EventItem item = new EventItem();
            item.setDateType(0);
            item.setTitle("教师节");
            item.setMemo("园丁与祖国的花朵");
            item.setYear(2020);
            item.setMonth(8);
            item.setDay(10);
            item.setBgImg(String.valueOf(R.mipmap.festival_0910));
            item.setCatagory("传统节日");
            item.setColor(value[8]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("重阳节")) {
            EventItem item = new EventItem();
            item.setDateType(1);
            item.setTitle("重阳节");
            item.setMemo("秋高气爽，一起踏秋");
            item.setYear(2020);
            item.setMonth(9);
            item.setDay(25);
            item.setBgImg(String.valueOf(R.mipmap.festival_0909));
            item.setCatagory("传统节日");
            item.setColor(value[9]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }

        if(null == sqLiteHelper.find("国庆节")) {
            EventItem item = new EventItem();
            item.setDateType(0);
            item.setTitle("国庆节");
            item.setMemo("祖国，生日快乐");
            item.setYear(2020);
            item.setMonth(9);
            item.setDay(1);
            item.setBgImg(String.valueOf(R.mipmap.festival_1001));
            item.setCatagory("传统节日");
            item.setColor(value[10]);
            item.setModeDistance(1);
            sqLiteHelper.insertRow(item);
        }
    }

    private void requestPermission(){
        // With the permission already held, setup runs immediately. Otherwise the request uses
        // code 1 and the rationale text, and the outcome arrives through
        // onRequestPermissionsResult.
        if(EasyPermissions.hasPermissions(this, permissions))
            nextStep();
        else
            EasyPermissions.requestPermissions(this, "需要访问本地存储使用权限", 1, permissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // The stepped guard makes this safe to call even when onResume also reaches nextStep.
        nextStep();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // A denial leaves the user on the splash with no navigation. Only a later resume that
        // finds the permission granted moves on.
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions map the raw result onto onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Receives the reply from HttpAsyncTask, with msg.what set to the event type passed by
     * initData and msg.obj holding the body. A null body becomes the text "null", which fails JSON
     * parsing and is caught and only printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = String.valueOf(msg.obj);
            // Stores "appstat", then inserts each element of "data" as a new row. If one element
            // fails to parse, the loop stops, and rows inserted before it remain.
            if(msg.what == Constant.HTTP_INITDATA){
                try{
                    JSONObject data = new JSONObject(json);
                    if(data.has("appstat"))
                        PersistenceHelper.putValue(SplashActivity.this, Constant.APP_STAT, data.opt("appstat"));

                    if(data.has("data")){
                        JSONArray dataArray = data.optJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject eventObj = dataArray.getJSONObject(i);
                            EventItem eventItem = EventItem.jsonToEvent(eventObj);
                            sqLiteHelper.insertRow(eventItem);
                        }
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            else if(msg.what == Constant.HTTP_APPSTAT){
                try{
                    JSONObject data = new JSONObject(json);
                    if(data.has("appstat"))
                        PersistenceHelper.putValue(SplashActivity.this, Constant.APP_STAT, data.opt("appstat"));

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }
    };
    /**
     * Runs only when Tool.isNetWoring reports a connection. A user with a non-empty id gets an
     * HTTP_INITDATA request carrying uname, nickname, uploaded events, isfixed, model and, when
     * present, the push token. Anyone else gets HTTP_APPSTAT with an empty JSON object as the
     * body.
     */
    private void initData(){
        String requestAddress = "https://" + getString(R.string.website) + "/index/meitu/getData";
        String token = String.valueOf(PersistenceHelper.getValue(this, Constant.TOKEN, ""));
        UserInfo loginUser= UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(this, Constant.USER_INFO));
        // The daily-reminder setting is sent as text, defaulting to "0" when never set.
        String isfixed = String.valueOf(PersistenceHelper.getValue(this, Constant.EVERYDAY_REMIND, "0"));
        if(Tool.isNetWoring(this)){
            JSONObject jsonObj = new JSONObject();
            int eventType;
            if(loginUser != null && loginUser.getUserid() != null && loginUser.getUserid().length()>0){
                eventType = 0;
                try{
                    // The type is set before anything in the try can throw. If building the body
                    // fails, the partly filled object is still sent, because the request is issued
                    // after the catch.
                    eventType = Constant.HTTP_INITDATA;
                    List<EventItem> list = SQLiteHelper.getInstance(this).query();
                    jsonObj.put("uname", loginUser.getUserid());
                    jsonObj.put("nickname", loginUser.getNickName());
                    JSONArray array = new JSONArray();
                    if(list != null && list.size()>0){
                        for(EventItem item : list){
                            // 节日类事件不上传
                            if(item.getTitle().indexOf("节")==-1&&item.getTitle().indexOf("元旦") == -1)
                                array.put(item.toJSON());
                        }
                    }
                    jsonObj.put("data", array);
                    jsonObj.put("isfixed", isfixed);
                    jsonObj.put("model", Tool.DeviceInfo);
                    // The token written by MyApplication's register callback. The empty default
                    // has length 0 and is left out.
                    if(token != null && token.length()>1)
                        jsonObj.put("token", token);

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            else {
                eventType = Constant.HTTP_APPSTAT;
            }

            // The request runs in the background, and its reply comes back to handler tagged with
            // eventType.
            new HttpAsyncTask(handler, eventType).execute(requestAddress, jsonObj.toString());
        }
    }

    //键盘显示时，将布局上移
    private View popUpWindow(int layout) {

        View contentView = LayoutInflater.from(this).inflate(layout, null);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setAnimationStyle(R.style.Popupwindow);
        popWindow.setClippingEnabled(true);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        popWindow.setOutsideTouchable(true);
        //键盘弹出时调整弹窗大小
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setFocusable(true);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        maskView(0.5f);
        return contentView;
    }


    /**
     * An alpha of exactly 1.0 removes the dim flag, and any other value adds it. popUpWindow
     * passes 0.5, which dims the window behind the popup to half.
     */
    private void maskView(float a){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = a; //0.0-1.0
        if(a==1.0f)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open agreement popup first. Only a second press leaves the activity.
        if(popWindow != null && popWindow.isShowing())
            popWindow.dismiss();
        else
            super.onBackPressed();

    }
    private void closePopupWindow(){
        if (popWindow != null && popWindow.isShowing())
            popWindow.dismiss();
    }

    /**
     * Loads the "agreement" asset, replaces every "###" with the app name, and renders it as HTML.
     * Both buttons route to onClick.
     */
    private void showPopupWindow(){
        View agreementView = popUpWindow(R.layout.popup_agreement);

        TextView txtAgreeMent = agreementView.findViewById(R.id.txtAgreement);
        String agreeMent = AssetHelper.getInstance(this).getStrFromAssetsFile("agreement")
                .replace("###", getString(R.string.app_name));
        txtAgreeMent.setText(HtmlCompat.fromHtml(agreeMent, HtmlCompat.FROM_HTML_MODE_LEGACY));
        TextView noagree = agreementView.findViewById(R.id.noagree);
        noagree.setOnClickListener(this);
        TextView agree = agreementView.findViewById(R.id.agree);
        agree.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Accepting stores the first-run time and flips RUN_FLAG, so later launches skip the popup
        // and go to GuideActivity. Any other click just finishes without writing the flag, so the
        // agreement appears again on the next launch.
        if(v.getId() == R.id.agree){
            //同意协议后，跳转到引导页面
            PersistenceHelper.putValue(this, Constant.RUN_FIRST_TIME, System.currentTimeMillis());
            PersistenceHelper.putValue(this, Constant.RUN_FLAG, Constant.RUN_FLAG_SECOND);
            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
            startActivity(intent);
            finish();
        }
        else
            finish();
    }
}
