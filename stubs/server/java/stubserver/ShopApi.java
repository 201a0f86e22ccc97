// Stand-in for the app's backend (stubs/server), in memory only.
// This part: the shop's orders. Paying checks the pay password, takes the total from the balance,
// records the order's items and a money movement of type 8 (shop purchase) under one bizNo.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** /api/app/tmpOrder/{submitOrder, orderList, buyShopDetail}. */
final class ShopApi {
    private final StubServer server;
    private final State st;

    private ShopApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        ShopApi a = new ShopApi(s);
        s.route("/api/app/tmpOrder/submitOrder", a::submitOrder);
        s.route("/api/app/tmpOrder/orderList", a::orderList);
        s.route("/api/app/tmpOrder/buyShopDetail", a::buyShopDetail);
    }

    /** Yuan text ("6799.0") to fen; null if it is not an amount. */
    private static Long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String yuan(long fen) { return BigDecimal.valueOf(fen, 2).toPlainString(); }

    private static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    /** Params payPassword, address, totalMoney (yuan), items (JSON array of {title, money, imgPath, count}). */
    private Object submitOrder(StubServer.Req r) {
        State.User u = server.needUser(r);
        JsonArray items;
        try {
            JsonElement e = JsonParser.parseString(String.valueOf(r.param("items")));
            items = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            items = new JsonArray();
        }
        String totalText = r.param("totalMoney");
        Long total = totalText == null ? null : fen(totalText);
        if (items.isEmpty() || total == null || total <= 0) throw fail(1, "请先选择您要购买的商品");
        WalletApi.checkPayPassword(u, r.param("payPassword"));
        if (total > u.balanceFen) throw fail(1, "余额不足");

        u.balanceFen -= total;
        long now = System.currentTimeMillis();
        String bizNo = "SP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + st.digits(6);
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            State.ShopOrder o = new State.ShopOrder();
            o.user = u;
            o.bizNo = bizNo;
            o.title = text(item, "title");
            o.imgPath = text(item, "imgPath");
            Long money = fen(text(item, "money"));
            o.money = money == null ? text(item, "money") : yuan(money);
            o.count = item.has("count") ? item.get("count").getAsInt() : 1;
            o.address = String.valueOf(r.param("address"));
            o.status = 1;
            st.shopOrders.add(o);
        }
        State.Order m = new State.Order();
        m.user = u;
        m.bizNo = bizNo;
        m.type = 8;
        m.amountFen = total;
        m.time = now;
        m.status = "SUCCESS";
        st.orders.add(m);
        return ok(null);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The user's bought items, newest order first. */
    private Object orderList(StubServer.Req r) {
        State.User u = server.needUser(r);
        List<Object> out = new ArrayList<>();
        for (int i = st.shopOrders.size() - 1; i >= 0; i--) {
            State.ShopOrder o = st.shopOrders.get(i);
            if (o.user != u) continue;
            out.add(map("imgPath", o.imgPath, "title", o.title, "bizNo", o.bizNo, "count", o.count,
                    "money", o.money, "address", o.address, "status", o.status));
        }
        return ok(out);
    }

    /** The purchase (money movement of type 8) with this bizNo. */
    private Object buyShopDetail(StubServer.Req r) {
        State.User u = server.needUser(r);
        String bizNo = r.param("bizNo");
        for (State.Order m : st.orders) {
            if (m.user == u && m.type == 8 && m.bizNo.equals(bizNo)) {
                return ok(map("money", BigDecimal.valueOf(m.amountFen, 2).doubleValue(), "statusDesc", "支付成功",
                        "getTime", time(m.time), "bizNo", m.bizNo));
            }
        }
        throw fail(1, "订单不存在");
    }
}
