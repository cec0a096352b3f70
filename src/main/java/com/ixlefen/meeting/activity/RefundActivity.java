/*
 * Hosts reward and refund tabs in a ViewPager and shows the user's cash balance in the toolbar
 * menu. onCreate reads the server_lang string to decide whether the three-tab Korean layout
 * applies. initViews then sets up the toolbar, the pager adapter and the linked TabLayout. The
 * adapter maps each tab position to a fragment and a title from that flag. updatePointTitle is
 * public and re-reads app.myInfo.cash on each call.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.fragment.RefundFragment;
import com.ixlefen.meeting.fragment.RefundGiftFragment;
import com.ixlefen.meeting.fragment.RefundPaypalFragment;
import com.ixlefen.v02.R;

import java.text.NumberFormat;

public class RefundActivity extends SecureActivity {

    private MyApplication app;

    /**
     * Set in onCreate before initViews, because the adapter reads it for count, fragments and
     * titles.
     */
    private boolean isKorean;
    private RewardPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Null until onCreateOptionsMenu runs, so updatePointTitle checks it first.
     */
    MenuItem pointItem;

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new RewardPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shows cash with locale grouping plus " c", e.g. 5000 becomes "5,000 c" in an English locale.
     */
    public void updatePointTitle() {
        if (pointItem != null)
            pointItem.setTitle(NumberFormat.getNumberInstance().format(app.myInfo.cash) + " c");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        app = (MyApplication) getApplicationContext();
        // Compares case-insensitively, so "Korean" in the resource also selects the three-tab
        // layout.
        isKorean = "korean".equalsIgnoreCase(getString(R.string.server_lang));

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refund, menu);
        pointItem = menu.findItem(R.id.action_point);
        // Called here because the menu item does not exist before inflation.
        updatePointTitle();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class RewardPagerAdapter extends FragmentPagerAdapter {
        public RewardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Korean servers get an extra first tab, which moves the PayPal tab to position 2
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (isKorean)
                        fragment = RefundFragment.newInstance();
                    else
                        fragment = RefundPaypalFragment.newInstance();
                    break;
                case 1:
                    fragment = RefundGiftFragment.newInstance();
                    break;
                case 2:
                    if (isKorean)
                        fragment = RefundPaypalFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Three tabs when Korean, else two; getItem and getPageTitle must cover every position
            // below this count.
            if (isKorean)
                return 3;
            else
                return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence text = null;
            switch (position) {
                case 0:
                    // When not Korean, position 0 takes the tab_3 title to match the PayPal
                    // fragment that getItem places there.
                    text = getString(isKorean ? R.string.reward_tab_1 : R.string.reward_tab_3);
                    break;
                case 1:
                    text = getString(R.string.reward_tab_2);
                    break;
                case 2:
                    text = getString(R.string.reward_tab_3);
                    break;
                case 3:
                    text = getString(R.string.reward_tab_4);
                    break;
            }
            return text;
        }
    }
}
