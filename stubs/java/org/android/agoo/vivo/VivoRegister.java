package org.android.agoo.vivo;

import android.content.Context;

/**
 * Stand-in for the vivo push channel register of Umeng Push (org.android.agoo.vivo, not served by
 * any registry). No push channel is rebuilt: register does nothing.
 */
public class VivoRegister {

    public static void register(Context context) {
    }
}
