/*
 * Opens the shop from the main screen's popup menu and checks its home page: title, banner, the
 * first grid page, paging through the refresh layout, a category tile and opening an item. Two
 * helpers are shared with other tests: tapCell opens grid entries for the cart and item tests, and
 * runUntil advances the main looper's clock for animated states.
 */
package com.im.yixun.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.bean.ShopListInfo;
import com.im.yixun.main.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The shop's home screen, opened from the main screen's menu. */
public class ShopActivityTest extends AppTestBase {

    /** Lets the main looper's clock run (the refresh layout animates) until the condition holds. */
    static void runUntil(String what, BooleanSupplier condition) {
        // At most 100 steps of 100 ms, so a condition gets ten seconds of looper time; it is
        // checked once more after the loop so a timeout fails with its name.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Taps the grid cell at the position and returns the intent it started. */
    static Intent tapCell(android.app.Activity activity, RecyclerView list, int position) {
        // Posted binding runs first; then a fixed 20000 px tall layout gives every cell of an
        // 18-item page a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
        // Returns the intent the tap recorded without launching it; the caller builds the next
        // activity from it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsBannerTilesAndAGridThatRefreshesAndOpensAnItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not really shown, so the test calls its click listener with menu item id
        // 40.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(40));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, open).setup().get();

        assertEquals("商城中心", ((TextView) shop.findViewById(R.id.tv_title_center)).getText().toString());
        assertEquals(2, ((Banner) shop.findViewById(R.id.banner)).getRealCount());

        RecyclerView grid = shop.findViewById(R.id.shop_list);
        SmartRefreshLayout refresh = shop.findViewById(R.id.smart_refresh);
        assertEquals(18, count(grid));
        refresh.autoLoadMore();
        // Load more appends a second page of 18, giving 36.
        runUntil("load more", () -> count(grid) == 36);
        // Waits for the layout to go idle before refreshing, so the refresh does not start while
        // loading is still settling.
        runUntil("load more to settle", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        // Refresh replaces the list with the first page, back to 18.
        runUntil("refresh", () -> count(grid) == 18);

        click(shop, R.id.zhubao_lin);
        Intent category = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("腕表珠宝", category.getStringExtra("title"));
        // The tile passes its category as string extras, not numbers.
        assertEquals("7", category.getStringExtra("type"));

        Intent detail = tapCell(shop, grid, 1);
        assertEquals(ShopDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The item travels as a Serializable ShopListInfo under "shopInfo".
        assertEquals("iPhone12", ((ShopListInfo) detail.getSerializableExtra("shopInfo")).getTitle());
    }
}
