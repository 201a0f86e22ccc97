/*
 * Opens the shop home screen, taps a category tile and builds the category list from the very
 * intent that tap started, so the list gets the extras the home screen really sends. The test then
 * checks the list's title and paging: nine items at first, eighteen after one load-more, and nine
 * again after a pull-to-refresh. Last, it checks that tapping the first cell opens the details
 * screen with that item as its serializable extra.
 */
package com.im.yixun.shop;

import static com.im.yixun.shop.ShopActivityTest.count;
import static com.im.yixun.shop.ShopActivityTest.runUntil;
import static com.im.yixun.shop.ShopActivityTest.tapCell;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.bean.ShopListInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A category's list, opened from a tile of the shop's home screen. */
public class ShopListActivityTest extends AppTestBase {

    @Test
    public void categoryShowsItsItemsRefreshesAndOpensAnItem() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        click(shop, R.id.zhubao_lin);
        // The tap only records the started intent; nothing runs until the next line builds the
        // list activity from it.
        Intent open = shadowOf(shop).getNextStartedActivity();
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, open).setup().get();

        assertEquals("腕表珠宝", ((TextView) list.findViewById(R.id.tv_title_center)).getText().toString());
        RecyclerView grid = list.findViewById(R.id.shop_list);
        SmartRefreshLayout refresh = list.findViewById(R.id.smart_refresh);
        // One page holds nine items, so a load-more should double the grid to eighteen and a
        // refresh should replace it with a single page again.
        assertEquals(9, count(grid));
        refresh.autoLoadMore();
        runUntil("load more", () -> count(grid) == 18);
        // SmartRefreshLayout's autoRefresh only begins from the idle state, so the load-more must
        // settle back to None first or the refresh below would not start.
        runUntil("load more to settle", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        runUntil("refresh", () -> count(grid) == 9);

        // tapCell is shared with ShopActivityTest and returns the intent the tapped cell started.
        Intent detail = tapCell(list, grid, 0);
        assertEquals(ShopDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("足金Charme可爱系列小牛转运珠", ((ShopListInfo) detail.getSerializableExtra("shopInfo")).getTitle());
    }
}
