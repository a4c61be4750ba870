/*
 * Shows the help pages in a swipeable pager whose action bar title gives the current page number
 * over the page count. It also records that the help has been shown for the current login.
 */
package com.fensalia.appointuit.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.adapter.HelpPager;

public class WalkthroughHelp extends BaseActionBarActivity {

    private ViewPager mPager;
    private HelpPager mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_walkthrough_help);
        mPager = (ViewPager)findViewById(R.id.vpHelpPager);
        loadPager();
        // Marks the help as shown for the stored login each time this screen is created.
        App.getInstance().helpScreenMakeShowed(App.getInstance().getLogin());
    }

    private void loadPager(){
        mAdapter = new HelpPager(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pager positions start at 0, so the title shows position plus one. The first
                // page's title is set directly in loadPager, because no selection event fires for
                // the initial page.
                updateTitle(i + 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        updateTitle(1);
    }

    private void updateTitle(int pos){
        getActionBar().setTitle(getString(R.string.walkthrough_help_title, pos, mAdapter.getCount()));
    }
}
