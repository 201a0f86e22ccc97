/*
 * Opens a screen by the same route a user takes. It builds MainActivity, clicks its menu button,
 * and fires the popup's listener with the item of the given id. It then asserts the started intent
 * targets the expected class and builds that activity from it.
 */
package com.im.yixun.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import com.im.yixun.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

/** Opens a screen the way a user does: the main screen's menu, then the entry with that id. */
public final class MainMenu {

    private MainMenu() {
    }

    public static <T extends Activity> T open(int itemId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.main_menu).performClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The id must belong to the main screen's popup menu, or there is no item to pass.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling the main looper runs work the new screen posted during setup, before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
