package org.android.agoo.xiaomi;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push channel register of Umeng Push (org.android.agoo.xiaomi, not served by
 * any registry). No push channel is rebuilt: register does nothing.
 */
public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
