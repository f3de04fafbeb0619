package com.belrinor.remind.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * CardView with rounded corners: 12dp unless the layout sets cardCornerRadius.
 */
public class RadiusCardView extends CardView {

    public RadiusCardView(Context context) {
        this(context, null);
    }

    public RadiusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getRadius() == 0)
            setRadius(12 * getResources().getDisplayMetrics().density);
    }
}
