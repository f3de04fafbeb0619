package org.android.agoo.mezu;

import android.content.Context;

/**
 * Stand-in for the Meizu push channel register of Umeng Push (org.android.agoo.mezu, not served by
 * any registry). No push channel is rebuilt: register does nothing.
 */
public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
