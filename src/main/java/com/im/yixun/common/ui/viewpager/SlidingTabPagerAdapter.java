/*
 * Base for tab pagers over a fixed number of fragment slots: subclasses store one fragment per
 * slot and define getCacheCount, and the pager asks getItem for each position.
 */
package com.im.yixun.common.ui.viewpager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager adapter over a fixed array of tab fragments.
 */
public abstract class SlidingTabPagerAdapter extends FragmentPagerAdapter {

    protected final Fragment[] fragments;

    protected final Context context;

    public SlidingTabPagerAdapter(FragmentManager fm, int count, Context context, ViewPager pager) {
        // With this behaviour only the visible fragment reaches RESUMED, while the others stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = new Fragment[count];
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the slot as stored, which is null until a subclass fills it; a position outside
        // 0 to count-1 throws ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    public abstract int getCacheCount();
}
