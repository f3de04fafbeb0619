/*
 * Lets the user choose a background theme from three sources: a default card, built-in images
 * listed from the assets "image" folder, and photos the user adds. The choice is stored as a
 * "kind:fileName" string under Constant.SYS_THEME. onCreate fills the two horizontal lists, and
 * onResume redraws the check marks from the stored string. Clicks go through the single onClick
 * switch, which either changes the selection via setTheme or drives the add-photo popup. Built-in
 * picks and adding photos by camera or album pass through checkVip first, which may send the user
 * to a login or membership screen instead. Custom photo paths live in ctmList and are written to
 * storage as a string list after every add or delete.
 */
package com.belrinor.remind;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinor.remind.adapter.RecyclerAdapter;
import com.belrinor.remind.entry.ThemeItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.AlbumHelper;
import com.belrinor.remind.utils.AssetHelper;
import com.belrinor.remind.utils.PersistenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ThemeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, EasyPermissions.PermissionCallbacks {

    private static String TAG = ThemeActivity.class.getName();
    /**
     * Both permissions are requested together when the add-photo popup opens; see
     * requestPermission.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private CardView themeDef;
    private PopupWindow popWindow;
    /**
     * File URI of the pending camera capture; it is set in goCamera and read back in
     * onActivityResult on devices below Android 7.0.
     */
    private Uri uri;
    /**
     * Target file for the camera shot, named from the current millisecond time so each capture
     * gets a new file; on Android 7.0 and later its path is what gets stored.
     */
    private File cameraSavePath;
    private boolean isMask;
    private RecyclerAdapter sysAdapter;//系统主题适配器
    private RecyclerAdapter ctmAdapter;//自定义主题适配器
    private List<ThemeItem> sysList = new ArrayList<>();//系统主题列表
    private List<ThemeItem> ctmList = new ArrayList<>();//自定义主题列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_theme);

        CardView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        RecyclerView sysRecycler=findViewById(R.id.sysRecycler);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sysRecycler.setLayoutManager(linearLayoutManager);
        // Every file name returned for the assets "image" folder becomes one built-in theme item,
        // in the order the helper returns them.
        List<String> images = AssetHelper.getInstance(this).getImages("image");
        for (String url : images){
            sysList.add(new ThemeItem(url,true,false));
        }
        sysAdapter = new RecyclerAdapter(ThemeActivity.this, sysList);
        sysRecycler.setAdapter(sysAdapter);

        LinearLayoutCompat rowAdd =findViewById(R.id.rowAdd);
        rowAdd.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager1=new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView custRecycler=findViewById(R.id.custRecycler);
        custRecycler.setLayoutManager(linearLayoutManager1);
        // The stored value is the ArrayList<String> written by saveCtmThemes; null means nothing
        // has been saved yet, and the custom list starts empty.
        Object ctmThemes = PersistenceHelper.getObject(this, Constant.CTM_THEME);
        if (ctmThemes != null) {
            for (String url : (ArrayList<String>) ctmThemes){
                ctmList.add(new ThemeItem(url,false,false));
            }
        }
        // The adapter shares ctmList, so later adds and removals on the list only show after
        // notifyDataSetChanged.
        ctmAdapter = new RecyclerAdapter(ThemeActivity.this, ctmList);
        custRecycler.setAdapter(ctmAdapter);

        // Kept as a field because initTheme and setTheme toggle its checkedFlag child to mark the
        // default theme.
        themeDef =findViewById(R.id.themeDef);
        themeDef.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Besides the activity's own buttons and the popup's buttons, item views and delete icons
        // reach this switch through the ids recyclerItem and imgDel, with their ThemeItem stored
        // as the view tag.
        int id=v.getId();
        switch (id){
            case R.id.btnBack:
                finish();
                break;
            case R.id.themeDef:
                setTheme(v);
                break;
            case R.id.recyclerItem:
                setTheme(v);
                break;
            case R.id.rowAdd://弹出对话框
                showPopupWindow();
                break;
            case R.id.btnCancel:
                closePopupWindow();
                break;
            case R.id.btnToPhoto:
                goCamera();
                break;
            case R.id.btnToAlbum:
                goPhotoAlbum();
                break;
            case R.id.imgDel:
                // List.remove(Object) drops the first element equal to the tag, so the tag must be
                // the ThemeItem itself; the adapter is refreshed and the shortened list is saved
                // at once so storage stays in step.
                ctmList.remove(v.getTag());
                ctmAdapter.notifyDataSetChanged();
                saveCtmThemes();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. A built-in pick refused by checkVip in setTheme
        // skips saving, so its mark is replaced by the stored choice when the user comes back.
        initTheme();
    }

    private void initTheme() {
        // The stored string is "kind:fileName", where kind 0 means the default card, 1 a built-in
        // image and 2 a custom photo. With nothing saved, the default "0:0" selects the default
        // card. For example, "1:a.jpg" splits into ["1", "a.jpg"] and checks the built-in item
        // named a.jpg.
        String defTheme = String.valueOf(PersistenceHelper.getValue(this, Constant.SYS_THEME, "0:0"));
        String[] theme = defTheme.split("\\:");
        // The first part decides which list may hold the check; the other list and the default
        // card are cleared.
        if (theme[0].equalsIgnoreCase("0")){//系统默认主题
            themeDef.findViewById(R.id.checkedFlag).setVisibility(View.VISIBLE);
            for (ThemeItem item : sysList){
                item.setChecked(false);
            }
            sysAdapter.notifyDataSetChanged();
            for (ThemeItem item:ctmList){
                item.setChecked(false);
            }
            ctmAdapter.notifyDataSetChanged();
        }else if (theme[0].equalsIgnoreCase("1")){
            themeDef.findViewById(R.id.checkedFlag).setVisibility(View.INVISIBLE);
            for (ThemeItem item : sysList){
                // Names are compared ignoring case against the second part, so every item whose
                // name matches is checked.
                item.setChecked(item.getFileName().equalsIgnoreCase(theme[1]));
            }
            sysAdapter.notifyDataSetChanged();
            for (ThemeItem item:ctmList){
                item.setChecked(false);
            }
            ctmAdapter.notifyDataSetChanged();
        }else{
            themeDef.findViewById(R.id.checkedFlag).setVisibility(View.INVISIBLE);
            for (ThemeItem item : sysList){
                item.setChecked(false);
            }
            sysAdapter.notifyDataSetChanged();
            for (ThemeItem item:ctmList){
                item.setChecked(item.getFileName().equalsIgnoreCase(theme[1]));
            }
            ctmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the tapped theme in the UI, builds the matching "kind:fileName" string and saves it,
     * unless a built-in theme is chosen and checkVip returns 1 or 2. Item views carry their
     * ThemeItem as the tag; the default card has no tag and saves "0:0".
     */
    private void setTheme(View v) {
        int id=v.getId();
        String defTheme="0:0";
        boolean isVip=false;
        if (id==R.id.themeDef){
            v.findViewById(R.id.checkedFlag).setVisibility(View.VISIBLE);
            for (ThemeItem item : sysList){
                item.setChecked(false);
            }
            sysAdapter.notifyDataSetChanged();
            for (ThemeItem item:ctmList){
                item.setChecked(false);
            }
            ctmAdapter.notifyDataSetChanged();
        }else{
            // The item's isVip() picks the branch: true gives kind 1 and the built-in list, false
            // gives kind 2 and the custom list.
            ThemeItem item=(ThemeItem)v.getTag();
            if (item.isVip()){
                for (ThemeItem inItem:ctmList){
                    inItem.setChecked(false);
                }
                ctmAdapter.notifyDataSetChanged();
                for (ThemeItem item1:sysList){
                    // Items are matched by reference, so only the tapped object is checked even if
                    // two share a file name.
                    item1.setChecked(item1==item);
                }
                ctmAdapter.notifyDataSetChanged();
                sysAdapter.notifyDataSetChanged();
                defTheme="1:"+item.getFileName();
                isVip=true;
            }else{
                for (ThemeItem item1:ctmList){
                    item1.setChecked(item1==item);
                }
                ctmAdapter.notifyDataSetChanged();
                for (ThemeItem item1:sysList){
                    item1.setChecked(false);
                }
                ctmAdapter.notifyDataSetChanged();
                sysAdapter.notifyDataSetChanged();
                defTheme="2:"+item.getFileName();
            }
            themeDef.findViewById(R.id.checkedFlag).setVisibility(View.INVISIBLE);
        }
        // The check marks were already changed above. On the two refusal paths the method returns
        // before putValue, so the old theme stays stored and initTheme restores its mark on the
        // next onResume.
        if (isVip){
            int vipCode = checkVip();
            if (vipCode==1){//非用户
                Toast.makeText(this, "请您先登录", Toast.LENGTH_LONG).show();
                // The one-second delay lets the toast be read before the login screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent(ThemeActivity.this, UserActivity.class);
                        startActivity(intent);
                    }
                },1000);
                return;
            }else if (vipCode==2){//非VIP会员不能使用,提示开通
                Toast.makeText(this, "您还不是VIP会员，现在去购买吧", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent(ThemeActivity.this, MemberActivity.class);
                        startActivity(intent);
                    }
                },1000);
                return;
            }
        }
        // Reached for the default card, for custom photos, and for built-in themes when checkVip
        // returns 0.
        PersistenceHelper.putValue(this, Constant.SYS_THEME, defTheme);
    }
    /**
     *@describe 生成自定义弹窗
     *@param layoutResID inflate加载的布局
     *@return 布局View
     */
    private View popupWindow(int layoutResID) {
        // 获取LayoutInflater服务
        LayoutInflater inflater = LayoutInflater.from(this);
        // 把布局文件解析为View
        View popView = inflater.inflate(layoutResID, null);
        // 构造PopupWindow
        popWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的动画效果
        popWindow.setAnimationStyle(R.style.Popupwindow);
        // 设置可以被裁剪
        popWindow.setClippingEnabled(true);
        // 设置popupWindow关闭监听器
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//popupWindow关闭时恢复背景为正常
                // Restores full opacity and removes the dim flag that maskView(0.5f) added. This
                // returns the window to normal however the popup closes: back key, outside touch
                // or the cancel button.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);

            }
        });
        // 设置PopupWindow外部区域是否可触摸
        popWindow.setOutsideTouchable(true);
        // 输入法弹出时调整布局大小
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable lets the popup take key events first; together with outside touchability, a
        // touch outside it closes it.
        popWindow.setFocusable(true);
        // 设置PopupWindow显示的位置
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0, 0);
        // 当popupWindow窗激活，背景色变暗
        maskView(0.5f);
        // 设置触摸弹窗外部消失
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup fills the screen, so a tap on any part of its root view that no child
                // handles closes it.
                popWindow.dismiss();
                maskView(1f);
            }
        });

        return popView;
    }

    /**
     * Sets the activity window's alpha. A value of 1f counts as fully shown and clears the dim
     * flag; any other value, such as 0.5f while the popup is open, adds it.
     */
    private void maskView(float alpha) {
        //当popupWindow窗激活，背景色变暗
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        if (alpha==1f){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // 判断弹窗，如果弹窗存在则对应关闭
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();//关闭
        }else{
            super.onBackPressed();
            Log.i(TAG,"back pressed");
        }
    }

    private void closePopupWindow() {
        // Called from the cancel button and after every camera or album result; a null or already
        // hidden popup is left alone.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();//关闭
        }
    }

    /**
     *@describe 弹出底部弹窗
     */
    private void showPopupWindow() {
        // 弹出自定义PopupWindow
        View popView=popupWindow(R.layout.popup_theme);
        TextView btnCancel=popView.findViewById(R.id.btnCancel);
        TextView btnToPhoto=popView.findViewById(R.id.btnToPhoto);
        TextView btnToAlbum=popView.findViewById(R.id.btnToAlbum);
        btnCancel.setOnClickListener(this);
        btnToPhoto.setOnClickListener(this);
        btnToAlbum.setOnClickListener(this);
        //权限问题
        requestPermission();
    }
    /**
     * 调用照相机
     */
    private void goCamera() {
        // The same gate as for built-in themes: 1 sends the user to login, 2 to the membership
        // screen, and only 0 continues to the camera.
        int vipCode = checkVip();
        if (vipCode==1){//非用户
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(ThemeActivity.this, UserActivity.class);
                    startActivity(intent);
                }
            },1000);
            return;
        }else if (vipCode==2){//非VIP会员不能使用,提示开通
            Toast.makeText(this, "您还不是VIP会员，请马上购买吧", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(ThemeActivity.this, MemberActivity.class);
                    startActivity(intent);
                }
            },1000);
            return ;
        }
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动系统相机
        // 将保存图片的路径转换成Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            uri = FileProvider.getUriForFile(this, "com.belrinor.remind.fileprovider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {//7.0以下
            uri = Uri.fromFile(cameraSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The result comes back in onActivityResult under RESULT_FROM_CAMERA.
        startActivityForResult(intent, Constant.RESULT_FROM_CAMERA);//Camera处理完毕照片完毕会立即执行onActivityResult函数
    }
    /**
     * 相册获取
     */
    private void goPhotoAlbum() {
        // Gated the same way as goCamera.
        int vipCode = checkVip();
        if (vipCode==1){//非用户
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(ThemeActivity.this, UserActivity.class);
                    startActivity(intent);
                }
            },1000);
            return;
        }else if (vipCode==2){//非VIP会员不能使用,提示开通
            Toast.makeText(this, "您还不是VIP会员，请马上购买吧", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(ThemeActivity.this, MemberActivity.class);
                    startActivity(intent);
                }
            },1000);
            return ;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");//图片
        // ACTION_PICK with an image type asks the system gallery for one image; its URI returns
        // under RESULT_FROM_ALBUM.
        startActivityForResult(intent, Constant.RESULT_FROM_ALBUM);//调用相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays empty when the request code is unknown or the user cancelled; the length test
        // below then skips adding, and only the popup is closed.
        String imgUrl="";
        if (requestCode == Constant.RESULT_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On 7.0 and later the content URI doesn't give the file path, so the path
                    // comes from the saved File; below 7.0 the file URI's path is used.
                    imgUrl = cameraSavePath + "";
                } else {
                    imgUrl = uri.getEncodedPath();
                }
            }
        }else if (requestCode == Constant.RESULT_FROM_ALBUM) {
            if (resultCode == RESULT_OK) {
                Uri dataUri = data.getData();
                // The gallery URI is turned into a file path by AlbumHelper, so camera and album
                // photos are both stored as file paths.
                imgUrl = AlbumHelper.getRealPathFromUri(this, dataUri);
            }
        }
        // A path must be longer than two characters to be added. The new photo goes at the end of
        // the custom list, and the whole list is saved.
        if(imgUrl.length()>2){
            ctmList.add(new ThemeItem(imgUrl,false,false));
            ctmAdapter.notifyDataSetChanged();
            saveCtmThemes();
        }
        closePopupWindow();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores only the file names, in list order. onCreate rebuilds ThemeItems from them, and
     * initTheme later sets the check mark.
     */
    private void saveCtmThemes() {
        ArrayList<String> urls = new ArrayList<>();
        for (ThemeItem item : ctmList){
            urls.add(item.getFileName());
        }
        PersistenceHelper.putObject(this, Constant.CTM_THEME, urls);
    }

    @Override
    public boolean onLongClick(View v) {
        // Switches the custom adapter into delete mode; returning true consumes the long press so
        // no click follows.
        ctmAdapter.setShowDel(true);
        return true;
    }
    /**
     * @Describe 动态权限申请
     */
    private void requestPermission() {
        // Check that we have permission
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            // Uses request code 1. The result comes back through onRequestPermissionsResult, which
            // hands it to EasyPermissions to call onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this,"需要获取您的相册、相机使用权限",
                    1, permissions);
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(ThemeActivity.this,"相关权限获取成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(ThemeActivity.this,"请同意相关权限，否则功能无法使用",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /** 当前登录用户状态检查
     * @return int 1 为未登录，2未开通VIP或VIP过期，0没错误
     */
    private int checkVip() {
        // The user record is read back from a stored Parcel through UserInfo's CREATOR.
        Parcel parcel = PersistenceHelper.getParcel(this, Constant.USER_INFO);
        UserInfo userInfo = UserInfo.CREATOR.createFromParcel(parcel);
        String appStat = String.valueOf(PersistenceHelper.getValue(this, Constant.APP_STAT, "debug"));
        // The app-state check comes first, so while APP_STAT is unset or "debug", every caller
        // gets 0 and no login or VIP is needed.
        if (appStat.equalsIgnoreCase("debug")) return 0;//测试版本没有登录要求
        // A null user, a null id or an empty id all count as not logged in.
        if (userInfo==null || userInfo.getUserid()==null || userInfo.getUserid().length()<1){
            //请用户登录
            return 1;
        }
        if (!userInfo.isVip()){
            //用户未开通VIP或VIP已过期
            return 2;
        }
        return 0;
    }
}
