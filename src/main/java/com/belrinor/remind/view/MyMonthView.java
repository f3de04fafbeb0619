/*
 * Reads grid and text styling for a month view from XML attributes into fields, with defaults for
 * any attribute left unset; initData builds the day labels and an empty list of marked days.
 */
package com.belrinor.remind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.belrinor.remind.R;

import java.util.ArrayList;
import java.util.List;

public class MyMonthView extends View {
    private float cellWidth;
    private float cellHeight;
    private int numColmuns;//列数
    private int numRows;//行数
    private int txtColor;
    private float txtSize;
    private float corner;//圆角
    private List<String> listDays;//指定月份的天数
    private List<String> selectedDays;//标记的日期
    public MyMonthView(Context context) {
        this(context,null);
    }

    public MyMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.MyMonthView);
        txtColor=typedArray.getColor(R.styleable.MyMonthView_txtColor,Color.TRANSPARENT);
        // Dimension defaults are raw pixel values, not scaled by screen density.
        txtSize=typedArray.getDimension(R.styleable.MyMonthView_txtSize,28);
        numColmuns=typedArray.getInteger(R.styleable.MyMonthView_numColumns,7);
        numRows=typedArray.getInteger(R.styleable.MyMonthView_numRows,5);
        cellWidth=typedArray.getDimension(R.styleable.MyMonthView_cellWidth,30);
        cellHeight=typedArray.getDimension(R.styleable.MyMonthView_cellHeight,30);
        // Half the smaller cell side: a 30 by 30 cell gets 15, and a 40 by 30 cell also gets 15.
        corner=(Math.min(cellHeight,cellWidth))/2;
        typedArray.recycle();
    }

    private void initData() {
        listDays=new ArrayList<>();
        selectedDays=new ArrayList<>();
        // Fills 31 labels, "1" through "31", as strings.
        for (int i=1;i<32;i++){
            listDays.add(i+"");
        }
    }
}
