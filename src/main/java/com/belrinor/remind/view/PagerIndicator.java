/*
 * Shows a row of dots that follow a ViewPager, with the current page's dot enabled so the selector
 * drawable can style it apart. The constructor creates the dots; setViewPager registers a page
 * listener that moves the enabled state and records the lit dot in mNum.
 */
package com.belrinor.remind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.ViewPager;

import com.belrinor.remind.R;

public class PagerIndicator extends LinearLayoutCompat {
    private int mTabVisibleCount;
    private static final int COUNT_DEFAULT_TAB =3;
    private ViewPager mViewPager;
    /**
     * Index of the lit dot; starts at 0 to match the first dot enabled in the constructor.
     */
    private int mNum=0;
    private Context context;

    public PagerIndicator(Context context) {
        this(context,null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        /* 获取属性*/
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.PagerIndicator);
        mTabVisibleCount=typedArray.getInt(R.styleable.PagerIndicator_visibleCount,COUNT_DEFAULT_TAB);
        // Only negative counts fall back to the default; zero yields no dots.
        if (mTabVisibleCount<0)
            mTabVisibleCount=COUNT_DEFAULT_TAB;
        typedArray.recycle();
        /* 循环加入 View */
        for (int i=0;i<mTabVisibleCount;i++){
            View view=new View(context);
            view.setBackgroundResource(R.drawable.selector_indicator);
            view.setEnabled(i==0);
            // Each dot is 30 by 30 pixels with a 10-pixel gap on its left.
            LayoutParams layoutParams=new LayoutParams(30,30);
            layoutParams.leftMargin=10;
            this.addView(view,layoutParams);
        }
    }

    /* 关联 viewpager */
    public  void setViewPager(ViewPager viewPager,int position){
        this.mViewPager=viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                /* 定位 前一个 view 不选中 */
                PagerIndicator.this.getChildAt(mNum).setEnabled(false);
                PagerIndicator.this.getChildAt(position).setEnabled(true);
                PagerIndicator.this.mNum=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /*初始化 选中状态*/
        viewPager.setCurrentItem(position);
        // a pager already on that page calls no onPageSelected: the current page's dot is lit here
        getChildAt(mNum).setEnabled(false);
        mNum = viewPager.getCurrentItem();
        getChildAt(mNum).setEnabled(true);
    }
}
