package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework, not served by any registry).
 * No sign-in service is rebuilt: showUser() completes at once, on the calling thread, with a
 * local profile read from the system properties wechat.openid, wechat.unionid, wechat.nickname
 * and wechat.headimgurl (plain defaults when unset).
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        HashMap<String, Object> res = new HashMap<>();
        res.put("openid", System.getProperty("wechat.openid", "local-openid"));
        res.put("unionid", System.getProperty("wechat.unionid", "local-unionid"));
        res.put("nickname", System.getProperty("wechat.nickname", "微信用户"));
        res.put("headimgurl", System.getProperty("wechat.headimgurl", ""));
        if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, res);
    }
}
