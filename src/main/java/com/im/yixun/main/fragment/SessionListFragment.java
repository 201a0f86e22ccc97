/*
 * Inflates session_list and places the UI kit's recent-contacts fragment as a child fragment in
 * its messages_fragment container.
 */
package com.im.yixun.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.im.yixun.R;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;

/**
 * 会话页面: the kit's recent-contacts list.
 */
public class SessionListFragment extends MainTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.session_list, container, false);
    }

    @Override
    protected void onInit() {
        // The check stops a child that is already present, for example one restored from saved
        // state, from being added a second time when onInit runs again.
        if (getChildFragmentManager().findFragmentById(R.id.messages_fragment) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.messages_fragment, new RecentContactsFragment()).commit();
        }
    }
}
