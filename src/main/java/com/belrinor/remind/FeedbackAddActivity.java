/*
 * Lets a logged-in user type a feedback message and post it, with their user id, as JSON to the
 * saveFeedback endpoint. On save, the code asks for permissions, then checks the persisted login,
 * then checks network availability. Without a login it shows a toast and opens UserActivity one
 * second later; without a network it only shows a toast. When HttpAsyncTask reports back with
 * HTTP_UPDATE, the handler shows a success toast and finishes the screen, and FeedbackActivity
 * reloads its list on resume.
 */
package com.belrinor.remind;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.HttpAsyncTask;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.Tool;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class FeedbackAddActivity extends BaseActivity implements  View.OnClickListener,EasyPermissions.PermissionCallbacks {
    private static String TAG = FeedbackAddActivity.class.getName();
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE};
    private EditText feedback;


    /**
     * msg.obj is not read. Any HTTP_UPDATE message alone triggers the success toast and finish,
     * whatever the server replied.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Constant.HTTP_UPDATE) {
                Toast.makeText(FeedbackAddActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_feedbackadd);
        CardView cdv = findViewById(R.id.btnBack);
        cdv.setOnClickListener(this);
        cdv = findViewById(R.id.btnSave);
        cdv.setOnClickListener(this);
        feedback = findViewById(R.id.feedback);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSave:
                saveFeedback();
            default:
                break;
        }
    }


    private void saveFeedback() {
        JSONObject jsonObject;
        // The permission prompt is not awaited; the save goes on in the same call.
        requestPermission();
        // The text is read as typed before the login check; no length check is made here.
        String content = feedback.getText().toString();
        UserInfo userinfo = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(this, Constant.USER_INFO));
        // Same login rule as the feedback list: a null user, a null id or an empty id counts as
        // not logged in.
        if(userinfo==null||userinfo.getUserid()==null||userinfo.getUserid().length()<1){
            Toast.makeText(this,"请您先登录",Toast.LENGTH_LONG).show();
            // The one-second delay lets the toast be seen before UserActivity covers it; the
            // return means no request is sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(FeedbackAddActivity.this, UserActivity.class);
                    startActivity(intent);
                }
            }, 1000);
            return;
        }
        // Without a network, the message is kept in the field and only a toast is shown.
        boolean isNetWoring = Tool.isNetWoring(this);
        if (isNetWoring) {
            String url="https://"+getString(R.string.website)+"/index/meitu/saveFeedback";
            try{
                jsonObject=new JSONObject();
                jsonObject.put("uname",userinfo.getUserid());
                jsonObject.put("content",content);
                // Uses HTTP_UPDATE, the only what code the handler acts on.
                HttpAsyncTask httpAsyncTask=new HttpAsyncTask(handler,Constant.HTTP_UPDATE);
                httpAsyncTask.execute(url, jsonObject.toString());
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }else{
            Toast.makeText(this,"网络不可用，请检查网络设置",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prompts only when a permission is missing. The result comes back through
     * onRequestPermissionsResult to the granted and denied callbacks.
     */
    private void requestPermission() {
        if (
                !EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "需要获取您的网络使用权限", 1, permissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "相关权限获取成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
