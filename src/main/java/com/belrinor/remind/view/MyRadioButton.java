/*
 * Builds a horizontal two-option switch from a RadioGroup: two radio buttons with rounded colored
 * backgrounds sit side by side, the left one checked at start. The left drawable rounds only its
 * outer left corners and the right one only its outer right corners, so together they look like
 * one pill.
 */
package com.belrinor.remind.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MyRadioButton extends RadioGroup {

    private RadioButton btnL,btnR;
    private int onColor, ofColor;
    private GradientDrawable drawableL,drawableR;
    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        /* 初始化 RadioButton */
        btnL = new RadioButton(context);
        drawableL = new GradientDrawable();
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two left corners get 20.
        drawableL.setCornerRadii(new float[]{20,20,0,0,0,0,20,20});
        drawableL.setColor(Color.YELLOW);
        btnL.setText("公历");
        btnL.setTextSize(12);
        btnL.setTextColor(Color.WHITE);
        // Checked before it is added, so the group starts with the left option selected.
        btnL.setChecked(true);
        btnL.setBackground(drawableL);
        // Each button takes half of the group's width: equal weights, as the group has no layout
        // params of its own yet.
        LayoutParams layoutParams2 = new LayoutParams(0,LayoutParams.MATCH_PARENT,1);
        layoutParams2.gravity= Gravity.LEFT;
        btnL.setLayoutParams(layoutParams2);
        btnR =new RadioButton(context);
        btnR.setText("农历");
        drawableR=new GradientDrawable();
        drawableR.setCornerRadii(new float[]{0,0,20,20,20,20,0,0});
        drawableR.setColor(Color.GRAY);
        btnR.setTextSize(12);
        btnR.setChecked(false);
        btnR.setBackground(drawableR);
        LayoutParams layoutParams1 = new LayoutParams(0,LayoutParams.MATCH_PARENT,1);
        layoutParams1.gravity= Gravity.RIGHT;
        btnR.setLayoutParams(layoutParams1);
        /* 完成布局：加入容器 */
        this.addView(btnL);
        this.addView(btnR);
    }

}
