/*
 * Draws a rounded color swatch: the layout's own rounded background can carry a thin border in the
 * swatch color, and a child view inset by a fixed margin on every side is filled with that color.
 * The color string goes through Color.parseColor, so it must be a form that method accepts, or
 * construction throws.
 */
package com.belrinor.remind.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MyColorView extends FrameLayout {

    private boolean showBorder;
    private GradientDrawable backgroundDrawable;
    private GradientDrawable colorDrawable;
    private View view;
    private String color;
    private static String TAG=MyColorView.class.getName();
    public MyColorView(Context context,int width,int height,String color){
        this(context,width,height,color,false);
    }

    public MyColorView(Context context,int width,int height,String color,boolean b) {
        super(context);
        this.color=color;
        this.showBorder = b;
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(40);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
        frameLayoutParams.gravity=Gravity.CENTER;
        this.setLayoutParams(frameLayoutParams);
        // The background must be set before toggleBorder runs, since that method reads it back
        // through getBackground and casts it; color is assigned earlier for the same reason.
        this.setBackground(backgroundDrawable);
        int pad = 15; //borderwidth
        FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(width - pad * 2, height - 2 * pad);
        frameLayoutParams1.gravity=Gravity.CENTER;
        // Padding equals the inset: for width 100 the child is 70 wide and p is (100 - 70) / 2 =
        // 15.
        int p = (width - frameLayoutParams1.width) / 2;
        this.setPadding(p, p, p, p);
        this.toggleBorder(showBorder);
        /* 加入子view */
        view=new View(context);
        colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(40);
        colorDrawable.setColor(Color.parseColor(this.color));
        view.setLayoutParams(frameLayoutParams1);
        view.setBackground(colorDrawable);
        this.addView(view);
    }
    /**
     * 显示/隐藏 背景边框
     */
    public void toggleBorder(boolean b) {
        GradientDrawable gradientDrawable=(GradientDrawable)this.getBackground();
        // A stroke color of 0 is fully transparent, so hiding keeps the 1-pixel stroke but makes
        // it invisible.
        gradientDrawable.setStroke(1, b?Color.parseColor(color):0);
        this.setBackground(gradientDrawable);
        Log.i(TAG,"color="+this.color);
    }


}
