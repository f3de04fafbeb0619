package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Meizu push channel receiver of Umeng Push (org.android.agoo.mezu, not served
 * by any registry). No push channel is rebuilt: received broadcasts are ignored.
 */
public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
