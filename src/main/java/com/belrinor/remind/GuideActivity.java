/*
 * Shows an intro pager of three images, each paired with a description, and binds a page indicator
 * starting at the first page. A click sends the user to ProtectActivity when a stored password
 * exists, otherwise to MainActivity.
 */
package com.belrinor.remind;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belrinor.remind.adapter.GuidePagerAdapter;
import com.belrinor.remind.entry.GuideItem;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = GuideActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_guide);
        ViewPager vp = findViewById(R.id.guideViewPager);
        List<GuideItem> guideItems = new ArrayList<>();
        int[] imgs = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};
        // The description resource is split on commas. It must yield at least three parts, one per
        // image, or guide_desc[i] throws.
        String[] guide_desc = getString(R.string.guide_desc).split("\\,");
        for (int i = 0; i < imgs.length; i++) {
            guideItems.add(new GuideItem(imgs[i], guide_desc[i]));
        }
        Log.i(TAG, guideItems.toString());
        vp.setAdapter(new GuidePagerAdapter(this, guideItems));
        PagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(vp, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The password counts as set when the stored value has at least 4 characters. The default ""
     * gives false; for example, "1234" gives true and "123" gives false.
     */
    private boolean hasPassWord() {
        String pwd = String.valueOf(PersistenceHelper.getValue(this, Constant.SYS_PASSWORD, ""));
        return pwd.length() >= 4;
    }

    /**
     * The guide is not finished here, so pressing back from the next screen returns to it.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (hasPassWord()) {
            intent = new Intent(GuideActivity.this, ProtectActivity.class);
        } else {
            intent = new Intent(GuideActivity.this, MainActivity.class);
        }
        startActivity(intent);
    }
}
