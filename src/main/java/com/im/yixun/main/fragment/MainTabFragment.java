/*
 * Base of the MainTab fragments: it holds the MainTab and the SlidingTabPagerAdapter passed in
 * through the setters. It calls the subclass's onInit from onViewCreated, once the view exists.
 */
package com.im.yixun.main.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.im.yixun.common.ui.viewpager.SlidingTabPagerAdapter;
import com.im.yixun.main.model.MainTab;

/**
 * A tab of the main screen; onInit runs once its view exists.
 */
public abstract class MainTabFragment extends Fragment {

    protected MainTab tabData;

    protected SlidingTabPagerAdapter state;

    public void setState(SlidingTabPagerAdapter state) {
        this.state = state;
    }

    public void attachTabData(MainTab tabData) {
        this.tabData = tabData;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so onInit runs again when the view is recreated; subclasses
        // have to tolerate repeats, as SessionListFragment does.
        onInit();
    }

    protected abstract void onInit();
}
