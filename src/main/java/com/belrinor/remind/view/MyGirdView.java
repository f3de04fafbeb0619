/*
 * Makes the grid measure tall enough for all its rows, so it can sit inside a scrolling parent
 * without clipping.
 */
package com.belrinor.remind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 解决gridView无法完全显示的问题。
 */
public class MyGirdView extends GridView {
    public MyGirdView(Context context) {
        super(context);
    }
    public MyGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 gives the largest size that fits beside the mode bits of a MeasureSpec.
        int expandSpec=View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,expandSpec);
    }
}
