package org.android.agoo.oppo;

import android.content.Context;

/**
 * Stand-in for the OPPO push channel register of Umeng Push (org.android.agoo.oppo, not served by
 * any registry). No push channel is rebuilt: register does nothing.
 */
public class OppoRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
