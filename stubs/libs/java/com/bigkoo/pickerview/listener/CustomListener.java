// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.listener.CustomListener): only the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Lets the caller wire up its own picker layout (its buttons) once it is inflated. */
public interface CustomListener {
    void customLayout(View v);
}
