/*
 * Each constant ties a tab index to the MainTabFragment subclass to create and to the string
 * resource of the tab title.
 */
package com.im.yixun.main.model;

import com.im.yixun.R;
import com.im.yixun.main.fragment.FriendFragment;
import com.im.yixun.main.fragment.MainTabFragment;
import com.im.yixun.main.fragment.SessionListFragment;

/**
 * The tabs of the main screen, each a fragment class at its tab index.
 */
public enum MainTab {
    RECENT_CONTACTS(0, SessionListFragment.class, R.string.main_tab_session),
    CONTACT(1, FriendFragment.class, R.string.main_tab_contact);

    public final int tabIndex;

    public final Class<? extends MainTabFragment> clazz;

    public final int resId;

    MainTab(int index, Class<? extends MainTabFragment> clazz, int resId) {
        this.tabIndex = index;
        this.clazz = clazz;
        this.resId = resId;
    }

    /**
     * Searches the constants one by one; an index with no tab, such as 2, returns null, so callers
     * must check the result.
     */
    public static final MainTab fromTabIndex(int tabIndex) {
        for (MainTab value : MainTab.values()) {
            if (value.tabIndex == tabIndex) {
                return value;
            }
        }
        return null;
    }
}
