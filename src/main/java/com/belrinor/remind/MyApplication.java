/*
 * Initialises the push SDK when the process starts, registers the device for push messages and
 * keeps the returned device token in preferences under Constant.TOKEN, where
 * SplashActivity.initData later reads it for its sync request. It also registers the
 * vendor-specific push channels after the main registration call.
 */
package com.belrinor.remind;

import android.app.Application;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.belrinor.remind.utils.PersistenceHelper;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class MyApplication extends Application {

    private static String TAG = "MyAPP";
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, 1, "YOUR_UMENG_APPKEY");
        UMConfigure.setLogEnabled(true);

        //友盟消息推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // 注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                PersistenceHelper.putValue(MyApplication.this, Constant.TOKEN, deviceToken);
                Log.i(TAG,"注册成功：deviceToken：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Failure is only logged. Any token saved by an earlier successful registration
                // stays in preferences.
                Log.e(TAG,"注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });

        //小米推送通道
        MiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
//        华为推送通道
        HuaWeiRegister.register(this);
//        魅族推送通道
        MeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
//        OPPO通道
        OppoRegister.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
//        VIVO
        VivoRegister.register(this);

    }
}
