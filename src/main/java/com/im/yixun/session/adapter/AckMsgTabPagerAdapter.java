/*
 * Builds one tab fragment for each AckMsgTab value and stores it at that tab's index, so page
 * count, cache count and titles all come from the enum. Before creating a fragment it looks for
 * one of the same class already held by the fragment manager, so a pager rebuilt after a restore
 * reuses those fragments instead of adding copies. Every fragment, reused or new, is bound to this
 * adapter and given its tab data.
 */
package com.im.yixun.session.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.im.yixun.common.ui.viewpager.SlidingTabPagerAdapter;
import com.im.yixun.session.fragment.tab.AckMsgTabFragment;
import com.im.yixun.session.model.AckMsgTab;

import java.util.Iterator;
import java.util.List;

public class AckMsgTabPagerAdapter extends SlidingTabPagerAdapter {

    @Override
    public int getCacheCount() {
        return AckMsgTab.values().length;
    }

    public AckMsgTabPagerAdapter(FragmentManager fm, Context context, ViewPager pager) {
        // The superclass gets the application context and a fragment array sized to the tab count,
        // so each tabIndex must be below that count.
        super(fm, AckMsgTab.values().length, context.getApplicationContext(), pager);

        // create fragments
        for (AckMsgTab type : AckMsgTab.values()) {
            try {
                AckMsgTabFragment fragment = null;

                List<Fragment> fragmentList = fm.getFragments();
                if (fragmentList != null) {
                    for (Fragment oldFragment : fragmentList) {
                        // Matching is by exact class, so a subclass instance is not reused, and
                        // two tabs sharing one class would both get the same fragment.
                        if (oldFragment.getClass() == type.clazz) {
                            fragment = (AckMsgTabFragment) oldFragment;
                            break;
                        }
                    }
                }

                if (fragment == null) {
                    // newInstance needs an accessible no-argument constructor; if it fails, the
                    // exception is printed and that tab's slot is left unset.
                    fragment = type.clazz.newInstance();
                }

                // Binding runs on reused fragments too, so a restored fragment points at this new
                // adapter and its tab data.
                fragment.setState(this);
                fragment.attachTabData(type);

                fragments[type.tabIndex] = fragment;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return AckMsgTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        AckMsgTab type = AckMsgTab.fromTabIndex(index);
        int resId = 0;
        // An unknown index or a tab whose resId is 0 gives an empty title rather than a resource
        // lookup.
        if (type != null) {
            resId = type.resId;
        }
        return resId != 0 ? context.getText(resId) : "";
    }
}
