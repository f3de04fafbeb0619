package com.belrinor.remind.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class ShakeHelper {

    public ShakeHelper(Context context) {
    }

    /* 左右抖动 */
    public void shake(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 20, 0, 0);
        animation.setDuration(400);
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }
}
