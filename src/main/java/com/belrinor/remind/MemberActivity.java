/*
 * Offers a VIP purchase through the WeChat open SDK for the stored user. onCreate reads the stored
 * user and registers the app with APP_ID. onResume rereads storage and closes the screen after one
 * second if the user is already VIP. Paying needs a stored user id: without one, a toast is shown
 * and UserActivity opens after a delay. For a non-VIP user, the button is disabled and an order is
 * requested from the server. The handler re-enables the button, then either sends a PayReq built
 * from the reply or shows the reply's retmsg.
 */
package com.belrinor.remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.HttpAsyncTask;
import com.belrinor.remind.utils.PersistenceHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MemberActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = MemberActivity.class.getName();

    private LinearLayoutCompat btnPay;
    private IWXAPI api;
    /**
     * Read once in onCreate and used by buy; check() rereads storage each time instead.
     */
    private UserInfo uinfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnPay:
                buy();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide(); //隐藏掉整个ActionBar
        setContentView(R.layout.activity_member);
        //Back
        CardView btnBack = (CardView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnPay = (LinearLayoutCompat) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);

        Parcel parcel = PersistenceHelper.getParcel(this, Constant.USER_INFO);
        uinfo = UserInfo.CREATOR.createFromParcel(parcel);

        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        // Registering here, before any payment request, lets api.sendReq in the handler reach the
        // app under APP_ID.
        api.registerApp(Constant.APP_ID);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //检查会员的时候，直接退出
        boolean isVip = check();
        if (isVip) {
            Toast.makeText(MemberActivity.this, "您已经是VIP会员了", Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            // The one-second delay lets the toast appear before the activity finishes.
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goBack() {
        finish();
    }

    private void buy() {
        // A user counts as logged in only with a non-null, non-empty user id.
        if(uinfo == null || uinfo.getUserid() == null || uinfo.getUserid().length()<1){
            Toast.makeText(MemberActivity.this, "请先登录才能进行会员购买", Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            // Opens the login screen one second after the toast rather than at once.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent userActivity = new Intent(MemberActivity.this, UserActivity.class);
                    startActivity(userActivity);
                }
            }, 1000);
        }else{
            if (!uinfo.isVip()) {
                wxPay(uinfo);
            } else {
                Toast.makeText(MemberActivity.this, "您已经是VIP会员了，无需再次购买", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * handleMessage runs there. It reacts only to messages whose what is HTTP_REQUEST.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) // 消息处理
        {
            if (msg.what == Constant.HTTP_REQUEST) {
                // The button is re-enabled first, so it becomes usable again whatever the reply
                // holds, even if parsing fails.
                btnPay.setEnabled(true);
                try {
                    // A null msg.obj becomes the text "null", which JSONObject rejects; the
                    // exception is caught and no request is sent.
                    String result = String.valueOf(msg.obj);
                    JSONObject json = new JSONObject(result);
                    Log.i(TAG, "json==" + result);
                    // A "retcode" key marks an error reply. Without it, all seven fields must be
                    // present, since getString throws on any missing key and the catch then skips
                    // sendReq.
                    if (!json.has("retcode")) {
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");
                        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                        api.sendReq(req);
                    } else {
                        Log.d("PAY_GET", "json返回错误" + json.getString("retmsg"));
                        Toast.makeText(MemberActivity.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void wxPay(UserInfo info) {
        // Sends a form-style body "uname=<encoded id>" to the unifiedOrder endpoint, with the
        // reply delivered to handler as HTTP_REQUEST.
        String posturl = "http://" + getString(R.string.website) + "/index/meitu/unifiedOrder";
        btnPay.setEnabled(false);
        Toast.makeText(MemberActivity.this, "获取订单中...", Toast.LENGTH_SHORT).show();
        try {
            String uname = info.getUserid();
            // URL-encoding as UTF-8 keeps special characters intact: "a b&c" is sent as "a+b%26c".
            String data = "uname=" + URLEncoder.encode(uname, "UTF-8");
            HttpAsyncTask task = new HttpAsyncTask(handler, Constant.HTTP_REQUEST);
            task.execute(posturl, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查用户是否是VIP用户
    private boolean check() {
        Parcel parcel = PersistenceHelper.getParcel(this, Constant.USER_INFO);
        UserInfo user = UserInfo.CREATOR.createFromParcel(parcel);
        if (user != null) {
            boolean isvip = user.isVip();
            return isvip;
        } else {
            return false;
        }
    }
}
