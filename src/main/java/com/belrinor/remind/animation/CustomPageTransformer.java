/*
 * Shrinks ViewPager pages as they slide away from the centre, down to 90 percent of full size.
 */
package com.belrinor.remind.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage( View page, float position ) {
        if (position < -1){
            position = -1;
        } else if (position > 1){
            position = 1;
        }
        // Position 0 gives 1.0, ±0.5 gives 0.95, and ±1 or anything beyond it (clamped above)
        // gives 0.9.
        float scaleFactor = MIN_SCALE + (1 - Math.abs( position )) * (1-MIN_SCALE);
        page.setScaleX( scaleFactor );
        page.setScaleY( scaleFactor );
    }
}
