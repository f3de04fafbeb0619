/*
 * Runs the profile screen: it shows the stored user's avatar, nickname, Wechat and VIP rows, lets
 * the user replace the avatar from the camera or the gallery, and signs in through ShareSDK's
 * Wechat platform. A sign-in result goes through the handler into checkUser, which posts the user
 * and locally stored events to the server. The reply comes back to the same handler, which updates
 * the VIP state, saves the user and, once per screen instance, inserts the server's events into
 * SQLite. The user, the popup, the camera file and its Uri are fields shared by the click handlers
 * and onActivityResult. Leaving through goBack saves the user and returns it to the caller as the
 * activity result.
 */
package com.belrinor.remind;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.AlbumHelper;
import com.belrinor.remind.utils.HttpAsyncTask;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.belrinor.remind.utils.Tool;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人中心页面
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static String TAG = UserActivity.class.getName();
    /**
     * Holds only the most recent popup from popUpWindow; closePopupWindow and onBackPressed
     * dismiss this one.
     */
    private PopupWindow popupWindow;
    //拍照后照片的存储路径
    private File cameraSavePath;
    private UserInfo userInfo;
    private AppCompatImageView imgHead;
    private EditText txtNickName;
    /**
     * Set false in onCreate and true after the first server reply is synced, so later replies on
     * the same screen update the VIP state but never insert events again.
     */
    private boolean initFlag;
    private TextView txtWeixin, txtVip;
    //拍照后照片对应的Uri
    private Uri uri;
    //定义权限数组
    private String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Read in onCreate with "debug" as the default; in that state the VIP row is hidden and
     * goMember only shows a toast.
     */
    private String appStat;


    /**
     * Built with no Looper argument, so messages are handled on the thread that created the
     * activity; the ShareSDK callback and the HttpAsyncTask started in checkUser reach the views
     * only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.HTTP_LOGIN) {
                //微信登录成功后，通知界面刷新（微信昵称、头像）
                HashMap map = (HashMap) msg.obj;
                // String.valueOf turns a missing key into the text "null", which is then shown and
                // stored like any other value.
                String nickName = String.valueOf(map.get("nickname"));
                String headimg = String.valueOf(map.get("headimgurl"));
                String unionid = String.valueOf(map.get("unionid"));
                String weixinid = String.valueOf(map.get("openid"));

                txtNickName.setText(nickName);
                txtWeixin.setText(nickName);
                //头像
                Glide.with(UserActivity.this).load(headimg).into(imgHead);
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                userInfo.setHeadimg(headimg);
                userInfo.setNickName(nickName);
                // The openid becomes the userid, which checkUser sends as uname and which hides
                // the login button the next time onCreate runs.
                userInfo.setUserid(weixinid);
                userInfo.setWeixin(nickName);
                checkUser(userInfo);
            } else if (msg.what == Constant.HTTP_INITDATA) {
                // msg.obj is taken as the response text; a reply that is not valid JSON lands in
                // the catch and leaves the screen unchanged.
                String result = String.valueOf(msg.obj);
                Log.i(TAG, "result====" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // optInt falls back to 0 when isvip is absent or cannot be read as a number.
                    int isvip = obj.optInt("isvip",0);
                    userInfo.setIsVip(isvip);
                    String text= userInfo.isVip()? "您是VIP会员":"您还不是VIP会员";
                    txtVip.setText(text);
                    // Persisting here stores the login data and VIP flag right away, before goBack
                    // saves them again.
                    PersistenceHelper.putParcelable(UserActivity.this, Constant.USER_INFO, userInfo);
                    if (!userInfo.isVip()) {
                        Toast.makeText(UserActivity.this,"您还不是VIP会员,赶快升级吧",Toast.LENGTH_LONG).show();
                    }
                    if (initFlag == false) {
                        syncData(obj);
                        initFlag = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Serves both the screen's views and the popup's buttons, which showImagePopupWindow wires
        // to this same listener.
        switch (v.getId()) {
            case R.id.btnBack://返回上一个界面
                goBack();
                break;
            case R.id.rowHeadimg://弹出相册
                showImagePopupWindow();
                break;
            case R.id.btnLogin://弹出微信登录
            case R.id.txtWeixin:
                showWeiXinLogin();
                break;
            case R.id.btnToPhoto://拍照
                goCamera();
                break;
            case R.id.btnToAlbum://相册
                goPhotoAlbum();
                break;
            case R.id.btnCancel://取消
                closePopupWindow();
                break;
            case R.id.rowVip:
                goMember();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_user);

        CardView backBtn = findViewById(R.id.btnBack);
        backBtn.setOnClickListener(this);

        //头像更新
        LinearLayoutCompat rowHeadimg = findViewById(R.id.rowHeadimg);
        rowHeadimg.setOnClickListener(this);
        ConstraintLayout btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        // The avatar view is looked up inside rowHeadimg, so its id only needs to be found within
        // that row.
        imgHead = rowHeadimg.findViewById(R.id.headimg);
        //昵称
        txtNickName = findViewById(R.id.txtNickName);
        //手机号
        LinearLayoutCompat rowPhone = findViewById(R.id.rowPhone);
        // The phone row stays hidden, and goBack always clears the phone to an empty string.
        rowPhone.setVisibility(View.GONE);
        //微信
        LinearLayoutCompat rowVip = findViewById(R.id.rowVip);
        txtWeixin = findViewById(R.id.txtWeixin);
        txtVip = findViewById(R.id.txtVip);
        initFlag = false;
        appStat=String.valueOf(PersistenceHelper.getValue(this, Constant.APP_STAT,"debug"));
        Parcel parcel = PersistenceHelper.getParcel(this, Constant.USER_INFO);
        // The saved user is rebuilt from the stored Parcel; a null result is replaced by an empty
        // UserInfo so the checks below can call its getters.
        userInfo = UserInfo.CREATOR.createFromParcel(parcel);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        boolean needRegist = true;
        // Any non-empty userid counts as already signed in: the login button then becomes
        // INVISIBLE, which keeps its space in the layout, rather than GONE.
        if (userInfo.getUserid() != null && userInfo.getUserid().length() >= 1) {
            needRegist = false;
        }
        // Each row is filled only when its stored value is non-empty; otherwise the layout's own
        // text or image remains.
        if (userInfo!=null && userInfo.getHeadimg() != null && userInfo.getHeadimg().length() > 0) {
            Glide.with(this).load(userInfo.getHeadimg()).into(imgHead);
        }
        if (userInfo!=null && userInfo.getNickName() != null && userInfo.getNickName().length() > 0) {
            txtNickName.setText(userInfo==null ? "未登录" : userInfo.getNickName());
        }
        if (userInfo!=null && userInfo.getPhone() != null && userInfo.getPhone().length() > 0) {
        }
        if (userInfo!=null && userInfo.getWeixin() != null  && userInfo.getWeixin().length() > 0) {
            txtWeixin.setText(userInfo.getWeixin());
        }

        String text= userInfo.isVip()? "您是VIP会员":"您还不是VIP会员";
        txtVip.setText(text);

        txtWeixin.setOnClickListener(this);
        rowVip.setOnClickListener(this);
        btnLogin.setVisibility(needRegist ? View.VISIBLE : View.INVISIBLE);
        rowVip.setVisibility(appStat.equalsIgnoreCase("debug")?View.GONE:View.VISIBLE);
    }

    /**
     * 取消
     */
    private void closePopupWindow() {
        // Does nothing when no popup was created or it is already hidden, which lets
        // onActivityResult call it whatever happened.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 弹出窗口
     *
     * @param layoutId
     * @return
     */
    private View popUpWindow(int layoutId) {
        // Inflating with a null parent means the root's layout_* attributes are not applied; the
        // PopupWindow's MATCH_PARENT size is used instead.
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置动画
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        //自动调整布局
        popupWindow.setClippingEnabled(true);
        // Whatever dismisses the popup, this listener undoes the dimming that maskView(0.5f)
        // applied when it opened.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popupWindow消失时恢复透明度
                WindowManager.LayoutParams params = UserActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                UserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                UserActivity.this.getWindow().setAttributes(params);
            }
        });
        //失去焦点
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the popup take key events and the soft keyboard, with the window resizing
        // for the keyboard.
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the bottom of the decor view; at MATCH_PARENT size the popup covers the whole
        // window.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        //使屏幕变暗

        maskView(0.5f);
        // A tap on the popup root outside its buttons dismisses it; the buttons keep their own
        // listeners.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                maskView(1);
            }
        });

        return view;
    }

    /**
     * 窗口透明度
     *
     * @param f
     */
    private void maskView(float f) {
        // A value such as 0.5 fades the window to half; exactly 1 counts as a restore and clears
        // FLAG_DIM_BEHIND, while any other value sets it.
        WindowManager.LayoutParams params = UserActivity.this.getWindow().getAttributes();
        params.alpha = f;
        if (f == 1) {
            UserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            UserActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        UserActivity.this.getWindow().setAttributes(params);
    }

    private void goBack() {
        // An empty nickname blocks leaving: the toast shows and neither saving nor finish happens,
        // so avatar and nickname edits stay unsaved until a name is entered.
        if (txtNickName.getText().toString().length() < 1) {
            Toast.makeText(UserActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfo.setNickName(txtNickName.getText().toString());
        userInfo.setPhone("");
        // The edited user, including any new local avatar path from onActivityResult, is stored
        // and also handed back to the caller as a RESULT_OK extra under the same key.
        PersistenceHelper.putParcelable(this, Constant.USER_INFO, userInfo);

        Intent intent = new Intent();
        Bundle params = new Bundle();
        params.putParcelable(Constant.USER_INFO, userInfo);
        intent.putExtras(params);
        UserActivity.this.setResult(RESULT_OK, intent);
        finish();
    }

    private void showImagePopupWindow() {
        View view = popUpWindow(R.layout.popup_selectphoto);
        TextView btnToPhoto = view.findViewById(R.id.btnToPhoto);
        btnToPhoto.setOnClickListener(this);
        TextView btnToAlbum = view.findViewById(R.id.btnToAlbum);
        btnToAlbum.setOnClickListener(this);
        TextView btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    private void goCamera() {
        // The permission request is asynchronous: without the permissions the camera waits for
        // the next tap, once they are granted.
        requestPermission();
        if (!EasyPermissions.hasPermissions(this, permissions)) return;
        // The file name is the current time in milliseconds, so each shot gets its own file at the
        // root of external storage unless two start in the same millisecond.
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        //调用系统相机
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 the camera app gets a content Uri from the FileProvider with this authority,
        // plus read permission; older versions pass a plain file Uri. onActivityResult later reads
        // the path back from whichever one was used.
        if (Build.VERSION.SDK_INT >= 24) {
            //将拍摄的照片保存到指定URI
            uri = FileProvider.getUriForFile(UserActivity.this, "com.belrinor.remind.fileprovider", cameraSavePath);
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        UserActivity.this.startActivityForResult(intentCamera, Constant.RESULT_FROM_CAMERA);
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the first back press. Only the next press saves and leaves, and an
        // empty nickname keeps the screen as the back button does.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            goBack();
            // goBack calls finish only after saving, so isFinishing tells whether the default back
            // handling should run.
            if (isFinishing()) super.onBackPressed();
            Log.i(TAG, "back pressed");
        }
    }

    /**
     * 从相册中获取照片
     */
    private void goPhotoAlbum() {
        // The permission request runs, but the picker opens straight away whether or not it is
        // granted.
        requestPermission();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        UserActivity.this.startActivityForResult(intent, Constant.RESULT_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //回调获取照片后，在ImageView上显示
        String photoPath = "";
        // Both branches yield a file path for Glide: on API 24+ the File's toString, otherwise the
        // encoded path of the file Uri made in goCamera.
        if (requestCode == Constant.RESULT_FROM_CAMERA && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= 24) {
                photoPath = String.valueOf(cameraSavePath);
            } else {
                photoPath = uri.getEncodedPath();
            }
            Log.d("拍照返回图片路径:", photoPath);
            Glide.with(this).load(photoPath).into(imgHead);
        } else if (requestCode == Constant.RESULT_FROM_ALBUM && resultCode == RESULT_OK) {
            // The gallery's content Uri is turned into a file path by AlbumHelper before it is
            // shown and stored.
            Uri dataUri = data.getData();  //这个uri就是选中图片的路径
            photoPath = AlbumHelper.getRealPathFromUri(this, dataUri);
            Glide.with(this).load(photoPath).into(imgHead);
        }
        Log.d(TAG, "result=" + requestCode + ",photoPath=" + photoPath);
        // A successful result replaces the stored avatar with a local path rather than a URL; it
        // is persisted only when goBack runs.
        if (resultCode == RESULT_OK)
            userInfo.setHeadimg(photoPath);
        closePopupWindow();
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 用户登录
     */
    private void showWeiXinLogin() {
        // With a stored userid the tap changes nothing; only a user without one starts the
        // sign-in.
        if (userInfo != null && userInfo.getUserid() != null && userInfo.getUserid().length() >= 1) {
            if(userInfo.isVip()){
            }
        } else {
            Platform wxPlat = ShareSDK.getPlatform(Wechat.NAME); //微信好友
            // ShareSDK gets this activity before showUser so that the sign-in starts from it.
            ShareSDK.setActivity(this);
            wxPlat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // The callback's map is forwarded through the handler so the views are updated
                    // in handleMessage rather than in the callback.
                    Message msg = handler.obtainMessage();
                    msg.what = Constant.HTTP_LOGIN;
                    msg.obj = hashMap;
                    msg.sendToTarget();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    // Errors are only logged and cancels are ignored, so the screen shows no
                    // message in either case.
                    Log.i(TAG, "weixin===" + throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            // Starts the request whose profile map arrives in onComplete above.
            wxPlat.showUser(null);
        }
    }

    /**
     * 校验用户是否合法
     *
     * @param userInfo
     */
    private void checkUser(UserInfo userInfo) {
        String url = "https://" + getString(R.string.website);
        url += "/index/meitu/getData";
        // EVERYDAY_REMIND is sent as isfixed, with "0" when nothing is stored.
        String isFixed = String.valueOf(PersistenceHelper.getValue(this, Constant.EVERYDAY_REMIND, "0"));
        // Without a userid or a network connection nothing is sent and only the toast shows.
        if (userInfo != null && userInfo.getUserid() != null && Tool.isNetWoring(this)) {
            //以下是校验用户
            try {
                List<EventItem> list = SQLiteHelper.getInstance(this).query();
                JSONObject postData = new JSONObject();
                postData.put("uname", userInfo.getUserid());
                postData.put("nickname", userInfo.getNickName());
                postData.put("isfixed", isFixed);
                postData.put("model", Tool.DeviceInfo);
                JSONArray arrays = new JSONArray();
                if (list != null && list.size() > 0) {
                    for (EventItem event : list) {
                        //如果标题包含 节，则不需要备份数据
                        if (event.getTitle().indexOf("节") != -1 || event.getTitle().indexOf("元旦") != -1) {

                        } else {
                            JSONObject objTmp = event.toJSON();
                            arrays.put(objTmp);
                        }
                    }
                }
                postData.put("data", arrays);
                String token = String.valueOf(PersistenceHelper.getValue(this, Constant.TOKEN, ""));
                // The token is added only when it is longer than one character; a token that was
                // never stored falls back to an empty string and is skipped.
                if (token != null && token.length() > 1) {
                    postData.put("token", token);
                }
                // The reply comes back to the handler under HTTP_INITDATA, where the VIP state and
                // syncData take over.
                HttpAsyncTask task = new HttpAsyncTask(handler, Constant.HTTP_INITDATA);
                task.execute(url, postData.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(UserActivity.this, "没有网络，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从网络上同步数据
     *
     * @param result
     */
    private void syncData(JSONObject result) {
        SQLiteHelper sqliteHelper = SQLiteHelper.getInstance(this);
        try {
            // getJSONArray throws when data is missing or not an array, and the catch absorbs it;
            // a failure partway through the loop keeps the rows already inserted.
            JSONArray arrays = result.getJSONArray("data");
            if (arrays != null && arrays.length() > 0) {
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject obj = arrays.getJSONObject(i);
                    EventItem item = EventItem.jsonToEvent(obj);
                    sqliteHelper.insertRow(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestPermission() {
        // The check and the request both use the same CAMERA and WRITE_EXTERNAL_STORAGE array;
        // request code 1 is the only one this screen uses.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            //已经打开权限
            Toast.makeText(this, "已经申请相关权限", Toast.LENGTH_SHORT).show();
        } else {
            //没有打开相关权限、申请权限
            EasyPermissions.requestPermissions(this, "需要获取您的相册、相机使用权限", 1, permissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(this, "相关权限获取成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what makes onPermissionsGranted or
        // onPermissionsDenied run.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }
    private void goMember() {
        // The checks run in order: the debug app state first, then VIP, then the nickname.
        if(appStat.equalsIgnoreCase("debug")){
            Toast.makeText(this, "VIP会员暂未开放！" , Toast.LENGTH_LONG).show();
        }else if(userInfo.isVip()){
            Toast.makeText(this, "您已经是VIP会员了！" , Toast.LENGTH_LONG).show();
        }else{
            // A missing or empty nickname counts as not logged in, so the member page opens only
            // after a name exists.
            if(userInfo.getNickName() == null || userInfo.getNickName().length()<1){
                Toast.makeText(this, "请您先点击登录！" , Toast.LENGTH_LONG).show();
            }else {
                Intent intent = new Intent(this, MemberActivity.class);
                startActivity(intent);
            }
        }
    }
}
