/*
 * Base fragment that inflates its layout once and returns the same root view on every later
 * onCreateView call. On that first creation it caches the host activity and then runs the hooks
 * initView, initListener and initData, in that order. Subclasses supply getLayoutId and override
 * whichever hooks they need.
 */
package com.velnetor.normallib.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velnetor.normallib.base.interfaces.ViewClickListener;

public abstract class BaseFragment extends Fragment implements ViewClickListener {
    protected View rootView;
    public FragmentActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment returns from the back stack, the cached view is reused and the init
        // hooks do not run again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // The activity is captured only on the first creation, before the hooks that may use
            // it.
            activity = getActivity();
            initView();
            initListener();
            // Arguments may be null if none were set.
            initData(getArguments());
        }
        return rootView;
    }

    public void initView() {
    }

    public void initListener() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void initData(Bundle bundle) {
    }

}
