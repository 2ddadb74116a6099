/*
 * Pager adapter that serves the guide pages from a fixed fragment list, by position, and reports
 * the list size as the page count.
 */
package com.fenberia.coffice.module.gudie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public GuidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is stored as given, not copied, so the caller must not change it while the
        // pager is showing it.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
