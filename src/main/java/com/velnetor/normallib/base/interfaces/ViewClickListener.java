package com.velnetor.normallib.base.interfaces;

import android.view.View;

/**
 * A page built from its own layout that handles the clicks of its views.
 */
public interface ViewClickListener extends View.OnClickListener {

    /** The page's layout. */
    int getLayoutId();
}
