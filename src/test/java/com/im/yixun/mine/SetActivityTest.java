/*
 * Opens the settings screen through item 10 of the main screen's menu and checks that the first
 * view of its layout is a TextView reading 设置.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.im.yixun.AppTestBase;
import com.im.yixun.main.activity.MainMenu;

import org.junit.Test;

/** The settings screen, opened from the main screen's menu, shows its title. */
public class SetActivityTest extends AppTestBase {

    @Test
    public void opensFromTheMenuWithItsTitle() {
        SetActivity set = MainMenu.open(10, SetActivity.class);
        ViewGroup content = set.findViewById(android.R.id.content);
        // The activity's own layout is child 0 of the content frame, so its title is child 0 of
        // that layout.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertEquals("设置", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
