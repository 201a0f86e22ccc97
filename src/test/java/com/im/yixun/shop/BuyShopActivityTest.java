/*
 * Exercises the cart from filling it to a paid order. Items reach the cart through the shop's
 * detail pages, the cart's rows live in preferences under "buyList", the address travels through
 * preferences under "mAddress", and payment goes to the server set up by WalletTestBase, whose
 * balance and orders the tests read back through api. Selection toggles per row and the bottom
 * total follows it, so each test taps rows in a set order and checks the total, toasts, the
 * remaining cart and the server state after each step.
 */
package com.im.yixun.shop;

import static com.im.yixun.shop.ShopActivityTest.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.im.yixun.R;
import com.im.yixun.bean.AddressBean;
import com.im.yixun.bean.ShopListInfo;
import com.im.yixun.main.activity.MainMenu;
import com.im.yixun.mine.WalletTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The cart: choosing rows, the address, paying with the pay password; the orders screen. */
public class BuyShopActivityTest extends WalletTestBase {

    /**
     * The title of grid item 0, which the cart lists at row 1 after the iPhone.
     */
    private static final String COAT = "毛衣套装两件套秋冬2020年短款毛呢外套搭配高腰牛仔裤洋气三件套";

    /** The cart's preferences outlive a test (SharePreferenceUtils keeps them in a static field). */
    @Before
    public void emptyCart() {
        SharePreferenceUtils.clear(RuntimeEnvironment.getApplication());
    }

    /** A signed-in user with a pay password and a balance. */
    private void payer(long fen) throws Exception {
        signIn();
        api("POST", "/api/app/account/initPayPassword", Collections.singletonMap("password", "135790"));
        // The stub sets the balance in fen, so 1_000_000 is 10,000.00 and 100_000 is 1,000.00.
        http("GET", "/stub/balance?mobile=" + phone + "&fen=" + fen, null);
    }

    /** Opens the item at that position of the shop's grid. */
    private static ShopDetailsActivity item(int position) {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // A new ShopActivity each call gives a fresh grid, so position 0 is always the coat and 1
        // the iPhone.
        return Robolectric.buildActivity(ShopDetailsActivity.class, tapCell(shop, shop.findViewById(R.id.shop_list), position)).setup().get();
    }

    /** Adds the iPhone to the cart, then buys the coat at once: the cart opens. */
    private static BuyShopActivity cartWithIphoneAndCoat() {
        click(item(1), R.id.add_buy);
        ShopDetailsActivity coat = item(0);
        // Buy opens the cart straight away; the iPhone added before stays as row 0 and the coat
        // becomes row 1.
        click(coat, R.id.buy);
        Intent cart = shadowOf(coat).getNextStartedActivity();
        assertEquals(BuyShopActivity.class.getName(), cart.getComponent().getClassName());
        return Robolectric.buildActivity(BuyShopActivity.class, cart).setup().get();
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Binding waits on posted work, and view holders exist only after measure and layout; the
        // 5000 px height keeps every row of these short lists laid out so
        // findViewHolderForAdapterPosition does not return null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The bottom bar's total (each row has a pay_money of its own). */
    private static String total(BuyShopActivity cart) {
        // Searching from pay_now's parent finds the bar's pay_money; searching the whole activity
        // could hit a row's first.
        return text(((View) cart.findViewById(R.id.pay_now).getParent()).findViewById(R.id.pay_money));
    }

    private static void tapRow(BuyShopActivity cart, int position) {
        // performClick is true only when a click listener handled the tap, so a row without one
        // fails here.
        assertTrue(rows(cart, R.id.buy_list).findViewHolderForAdapterPosition(position).itemView.performClick());
    }

    /** Saves an address and returns to the cart the way the address form does. */
    private static void chooseAddress(BuyShopActivity cart) {
        click(cart, R.id.address_lin);
        Intent form = shadowOf(cart).getNextStartedActivity();
        assertEquals(SelectorAddressActivity.class.getName(), form.getComponent().getClassName());
        // Writes the address to preferences as the form does, then replays result code 10101, the
        // code SelectorAddressActivityTest shows the form returning.
        SharePreferenceUtils.putObject(cart, "mAddress", new AddressBean("广东省", "深圳市", "南山区", "张三", "13900000000", "科技园1号"));
        shadowOf(cart).receiveResult(form, 10101, null);
    }

    /** Taps pay and types the password into the dialog; returns the dialog. */
    private static Dialog pay(BuyShopActivity cart, String password) {
        // Clears earlier toasts so the caller waits for one raised by this payment.
        ShadowToast.reset();
        click(cart, R.id.pay_now);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        typeCode(dialog.findViewById(R.id.passwordInputView), password);
        return dialog;
    }

    @Test
    public void aNewUserAddsTwoItemsBuysOneAndSeesItInTheOrders() throws Exception {
        payer(1_000_000);
        BuyShopActivity cart = cartWithIphoneAndCoat();
        assertEquals("购物车", text(cart.findViewById(R.id.tv_title_center)));
        assertEquals(View.GONE, cart.findViewById(R.id.no_shop).getVisibility());
        assertEquals(2, rows(cart, R.id.buy_list).getAdapter().getItemCount());

        // With nothing selected the cart refuses before asking for an address or a password.
        click(cart, R.id.pay_now);
        waitForToast("请先选择您要购买的商品");
        // Selects the coat at row 1, so the total is its 278.00 alone while the iPhone at row 0
        // stays unselected.
        tapRow(cart, 1);
        assertEquals("278.0", total(cart));
        click(cart, R.id.pay_now);
        waitForToast("请填写收货地址");
        chooseAddress(cart);
        assertEquals("收货人：张三-详细地址：广东省深圳市南山区科技园1号", text(cart.findViewById(R.id.address)));

        pay(cart, "135790");
        // The success toast follows the server's reply, hence the UI wait.
        waitForUiToast("购买成功");
        assertTrue(cart.isFinishing());
        // Only the paid row leaves "buyList"; the unselected iPhone remains.
        List<ShopListInfo> left = SharePreferenceUtils.getList(cart, "buyList");
        assertEquals(1, left.size());
        assertEquals("iPhone12", left.get(0).getTitle());
        // 278.00 is 27,800 fen, taken once from the starting 1,000,000.
        assertEquals(1_000_000 - 27_800, api("GET", "/api/app/account/accountIndex", null)
                .getAsJsonObject("results").get("balanceAmount").getAsLong());

        OrderActivity orders = MainMenu.open(41, OrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.order_list);
        // The order list fills from the server after the screen opens, so it is polled.
        waitForUi("the order", () -> list.getAdapter().getItemCount() == 1);
        View row = rows(orders, R.id.order_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(COAT, text(row.findViewById(R.id.title)));
        assertTrue(text(row.findViewById(R.id.order_num)).startsWith("订单号：SP"));
        assertEquals("数量：1", text(row.findViewById(R.id.count)));
        assertEquals("实付金额：278.00", text(row.findViewById(R.id.money)));
        assertEquals("收货人：张三", text(row.findViewById(R.id.shouhuoren)));
        assertEquals("详细地址：广东省深圳市南山区科技园1号", text(row.findViewById(R.id.address)));
        assertEquals("订单状态：已支付，待发货", text(row.findViewById(R.id.tuikuan)));
    }

    @Test
    public void aShortBalanceOrAWrongPasswordShowsTheServersTextAndTheNextTryPaysForItsOwnItems() throws Exception {
        payer(100_000);
        BuyShopActivity cart = cartWithIphoneAndCoat();
        chooseAddress(cart);

        tapRow(cart, 0);
        Dialog first = pay(cart, "135790");
        // The dialog shows the selected amount with grouping: the iPhone's 6,799.00 exceeds the
        // 1,000.00 balance.
        assertEquals("6,799.00", text(first.findViewById(R.id.tvMoney)));
        waitForUiToast("余额不足");

        // Tapping a selected row deselects it, so these two taps leave only the coat chosen.
        tapRow(cart, 0);
        tapRow(cart, 1);
        pay(cart, "000000");
        waitForUiToast("支付密码错误");
        pay(cart, "135790");
        waitForUiToast("购买成功");

        // One order and one 27,800 charge show the short-balance and wrong-password tries bought
        // and charged nothing.
        JsonArray bought = api("GET", "/api/app/tmpOrder/orderList", null).getAsJsonArray("results");
        assertEquals(1, bought.size());
        assertEquals(COAT, bought.get(0).getAsJsonObject().get("title").getAsString());
        JsonObject account = api("GET", "/api/app/account/accountIndex", null).getAsJsonObject("results");
        assertEquals(100_000 - 27_800, account.get("balanceAmount").getAsLong());
    }

    @Test
    public void decimalPricesAddUpWithoutDrift() {
        // Rows are put into preferences directly, so the cart opens without the shop screens.
        SharePreferenceUtils.putList(RuntimeEnvironment.getApplication(), "buyList", new ArrayList<>(List.of(
                new ShopListInfo("补水面膜", "44.50", "4564", "mask.jpg", "补水面膜"),
                new ShopListInfo("小迷糊眼膜贴", "9.90", "2321", "eye.jpg", "小迷糊眼膜贴"))));
        BuyShopActivity cart = Robolectric.buildActivity(BuyShopActivity.class).setup().get();
        tapRow(cart, 0);
        tapRow(cart, 1);
        tapRow(cart, 0);
        // Select 44.50, add 9.90 to get 54.40, drop 44.50: the total must read 9.9 exactly, where
        // plain double arithmetic could leave a trailing fraction.
        assertEquals("9.9", total(cart));
    }

    @Test
    public void deletingTheChosenRowsKeepsTheOthersAndAnEmptiedCartShowsTheHint() {
        BuyShopActivity cart = cartWithIphoneAndCoat();
        tapRow(cart, 0);
        click(cart, R.id.delete);
        // Deleting the selected iPhone leaves the coat unselected, so the total returns to 0.0.
        assertEquals("0.0", total(cart));
        assertEquals(1, rows(cart, R.id.buy_list).getAdapter().getItemCount());
        tapRow(cart, 0);
        click(cart, R.id.delete);

        // A new cart reads "buyList" again, so the hint and empty list show the deletions were
        // saved, not only shown.
        BuyShopActivity again = Robolectric.buildActivity(BuyShopActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.no_shop).getVisibility());
        assertEquals(0, rows(again, R.id.buy_list).getAdapter().getItemCount());
    }
}
