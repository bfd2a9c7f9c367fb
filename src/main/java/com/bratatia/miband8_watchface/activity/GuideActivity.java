/*
 * Shows two drawable images, guide_1 and guide_2, as the pages of a ViewPager, with the toolbar's
 * filter icon made invisible.
 */
package com.bratatia.miband8_watchface.activity;

import androidx.viewpager.widget.ViewPager;

import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.base.BaseActivity;
import com.bratatia.miband8_watchface.ultils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pages the guide images, opened from the item dialog's tvOpenGuide.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void addControl() {
        hideMenu(true);
        hideHistoryIcon();
        imgFilter.setVisibility(android.view.View.INVISIBLE);
        String base = "android.resource://" + getPackageName() + "/drawable/";
        ViewPager vpGuide = findViewById(R.id.vpGuide);
        vpGuide.setAdapter(new CommonUtils.PhotosAdapter(this,
                new ArrayList<>(Arrays.asList(base + "guide_1", base + "guide_2"))));
    }

    @Override
    protected void addEvent() {
    }
}
