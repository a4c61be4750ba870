/*
 * Serves the five walkthrough help screens to a pager, one HelpImageFragment per page. init fills
 * a fixed array of HelpInfo entries when the pager is built. getItem puts the entry for the
 * requested index into a new fragment's arguments bundle under the key "object".
 */
package com.fensalia.appointuit.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.fragment.HelpImageFragment;
import com.fensalia.appointuit.model.HelpInfo;

public class HelpPager extends FragmentPagerAdapter {
    /**
     * fragment and mBundle are overwritten on every getItem call and only hold the last page
     * built.
     */
    private HelpImageFragment fragment = null;
    private Bundle mBundle;
    private HelpInfo[] mScreens;

    public HelpPager(FragmentManager fm) {
        super(fm);
        init();
    }

    private void init() {
        // The array length is what getCount returns, so adding a screen means growing this size
        // and filling the new slot.
        mScreens = new HelpInfo[5];

        mScreens[0] = new HelpInfo(
                R.string.walkthrough_help_step1_title,
                R.string.walkthrough_help_step1_body,
                R.drawable.help_step1,
                R.drawable.help_step1_active
        );

        mScreens[1] = new HelpInfo(
                R.string.walkthrough_help_step2_title,
                R.string.walkthrough_help_step2_body,
                R.drawable.help_step2,
                R.drawable.help_step2_active
        );

        mScreens[2] = new HelpInfo(
                R.string.walkthrough_help_step3_title,
                R.string.walkthrough_help_step3_body,
                R.drawable.help_step3,
                R.drawable.help_step3_active
        );

        mScreens[3] = new HelpInfo(
                R.string.walkthrough_help_step4_title,
                R.string.walkthrough_help_step4_body,
                R.drawable.help_step4,
                R.drawable.help_step4_active
        );

        mScreens[4] = new HelpInfo(
                R.string.walkthrough_help_step5_title,
                R.string.walkthrough_help_step5_body,
                R.drawable.help_step5,
                R.drawable.help_step5_active
        );
    }

    /**
     * This method will be invoked when a page is requested to create
     */
    @Override
    public Fragment getItem(int pos) {
        mBundle = new Bundle();
        // pos must be between 0 and 4 or the array access throws; the entry is stored as a
        // Parcelable.
        mBundle.putParcelable("object", mScreens[pos]);
        fragment = new HelpImageFragment();
        fragment.setArguments(mBundle);

        return fragment;
    }

    /**
     * Returns the number of pages
     */
    @Override
    public int getCount() {
        // Fixed at 5 by init, and this count bounds the positions the pager asks getItem for.
        return mScreens.length;
    }
}
