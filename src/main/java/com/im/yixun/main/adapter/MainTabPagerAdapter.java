/*
 * Builds one tab fragment for each MainTab value and places it in the slot given by that tab's
 * tabIndex. When the FragmentManager already holds a fragment of exactly the tab's class, that
 * fragment is reused. Otherwise a new one is made through its no-argument constructor. Each
 * fragment gets this adapter and its tab data. Page count and titles both come from the MainTab
 * values.
 */
package com.im.yixun.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.im.yixun.common.ui.viewpager.SlidingTabPagerAdapter;
import com.im.yixun.main.fragment.MainTabFragment;
import com.im.yixun.main.model.MainTab;

import java.util.List;

/**
 * ViewPager adapter
 */
public class MainTabPagerAdapter extends SlidingTabPagerAdapter {

    public MainTabPagerAdapter(final FragmentManager fragmentManager, final Context context, ViewPager viewPager) {
        // Passes the application context, so the context later used for titles is not tied to an
        // activity.
        super(fragmentManager, MainTab.values().length, context.getApplicationContext(), viewPager);

        // 初始化所有Fragment
        for (MainTab mainTab : MainTab.values()) {
            MainTabFragment fragment = null;
            try {
                List<Fragment> fragmentList = fragmentManager.getFragments();
                if (fragmentList != null) {
                    for (Fragment existing : fragmentList) {
                        // Compares exact classes, so an instance of a subclass of the tab's class
                        // is not reused.
                        if (existing.getClass() == mainTab.clazz) {
                            fragment = (MainTabFragment) existing;
                            break;
                        }
                    }
                }
                if (fragment == null) {
                    // If reflection fails, the exception is only printed and the slot for that tab
                    // stays empty.
                    fragment = mainTab.clazz.newInstance();
                }
                fragment.setState(this);
                fragment.attachTabData(mainTab);
                fragments[mainTab.tabIndex] = fragment;

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return MainTab.values().length;
    }

    @Override
    public int getCacheCount() {
        return MainTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MainTab tab = MainTab.fromTabIndex(position);
        int resid = tab != null ? tab.resId : 0;
        // Returns an empty title when the index matches no tab or the tab has no string resource.
        return resid != 0 ? context.getText(resid) : "";
    }
}
