package org.android.agoo.huawei;

import android.app.Application;

/**
 * Stand-in for the Huawei push channel register of Umeng Push (org.android.agoo.huawei, not
 * served by any registry). No push channel is rebuilt: register does nothing.
 */
public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
