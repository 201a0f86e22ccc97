/*
 * Checks how the item page fills the cart list in preferences: the same item added again becomes
 * one row with a higher count and line total, while a different item gets its own row in adding
 * order. Line totals are kept as strings, so the second test checks the text is exact and that
 * merging looks only at what is still in the list.
 */
package com.im.yixun.shop;

import static com.im.yixun.shop.ShopActivityTest.tapCell;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.bean.ShopListInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An item's page, opened from the shop's grid; adding it to the cart kept in preferences. */
public class ShopDetailsActivityTest extends AppTestBase {

    private static ShopDetailsActivity openItem(int position) {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        RecyclerView grid = shop.findViewById(R.id.shop_list);
        Intent detail = tapCell(shop, grid, position);
        // The detail page is built from the intent the grid tap recorded, as navigation would.
        return Robolectric.buildActivity(ShopDetailsActivity.class, detail).setup().get();
    }

    private static String text(ShopDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cart's preferences outlive a test (SharePreferenceUtils keeps them in a static field). */
    @Before
    public void emptyCart() {
        SharePreferenceUtils.clear(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addingToTheCartMergesTheSameItemAndKeepsOthersApart() {
        ShopDetailsActivity iphone = openItem(1);
        assertEquals("iPhone12", text(iphone, R.id.shop_title));
        assertEquals("6799.00", text(iphone, R.id.money));
        assertEquals("4728", text(iphone, R.id.xiaoliang_num));

        click(iphone, R.id.add_buy);
        waitForToast("添加成功");
        // The second add merges into the iPhone row: count 2 and money 6799.00 × 2 = 13598.
        click(iphone, R.id.add_buy);
        ShopDetailsActivity coat = openItem(0);
        click(coat, R.id.add_buy);

        List<ShopListInfo> cart = SharePreferenceUtils.getList(coat, "buyList");
        assertEquals(2, cart.size());
        assertEquals("iPhone12", cart.get(0).getTitle());
        assertEquals(2, cart.get(0).getCount());
        // Parsed and compared with a tolerance, so only the value of this row's total is checked,
        // not its formatting.
        assertEquals(13598.0, Double.parseDouble(cart.get(0).getMoney()), 0.001);
        assertEquals(1, cart.get(1).getCount());
        assertEquals("278.00", cart.get(1).getMoney());
    }

    @Test
    public void aDecimalLineTotalIsExactAndAnItemAddedAgainAfterItsRemovalIsOneUnit() {
        // Built straight from an intent carrying its own ShopListInfo, so no grid is needed.
        ShopDetailsActivity eye = Robolectric.buildActivity(ShopDetailsActivity.class, new Intent().putExtra("shopInfo",
                new ShopListInfo("小迷糊眼膜贴", "9.90", "2321", "eye.jpg", "小迷糊眼膜贴"))).setup().get();
        for (int i = 0; i < 3; i++) {
            click(eye, R.id.add_buy);
        }
        // Three adds of 9.90 must read 29.70, with no floating-point tail.
        assertEquals("29.70", SharePreferenceUtils.<ShopListInfo>getList(eye, "buyList").get(0).getMoney());
        SharePreferenceUtils.putList(eye, "buyList", new ArrayList<ShopListInfo>()); // removed at checkout
        click(eye, R.id.add_buy);
        ShopListInfo row = SharePreferenceUtils.<ShopListInfo>getList(eye, "buyList").get(0);
        // The page was never reopened, so count 1 and 9.90 show the add merges against the stored
        // list alone, not against state kept by the page.
        assertEquals(1, row.getCount());
        assertEquals("9.90", row.getMoney());
    }
}
