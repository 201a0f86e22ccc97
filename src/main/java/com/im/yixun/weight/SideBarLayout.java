package com.im.yixun.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A letter bar (as SideBar) whose listener hears the touched letter, and which marks the letter of
 * the list's first visible row through OnItemScrollUpdateText.
 */
public class SideBarLayout extends SideBar {

    private String current;

    public SideBarLayout(Context context) {
        super(context);
    }

    public SideBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSideBarLayout(final OnSideBarLayoutListener listener) {
        setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                listener.onSideBarScrollUpdateItem(s);
            }
        });
    }

    /** Marks the letter of the row now at the top of the list. */
    public void OnItemScrollUpdateText(String letter) {
        current = letter;
        setContentDescription(letter);
    }

    public interface OnSideBarLayoutListener {
        void onSideBarScrollUpdateItem(String word);
    }
}
