package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's ShareSDK entry class (cn.sharesdk.framework, not served by any
 * registry): hands out the local WeChat platform stand-in.
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return Wechat.NAME.equals(name) ? new Wechat() : null;
    }

    public static void setActivity(Activity activity) {
    }
}
