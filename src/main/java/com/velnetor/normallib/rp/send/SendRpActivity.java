/*
 * Shows the signed-in user's sent red packets. onCreate wires up the list and calls load, which
 * shows the loading dialog and requests one page with the saved access token; the reply goes to a
 * SendRpCallback. HistoryAdapter draws historyList, where one footer object sits among the rows
 * and is told apart by identity. Tapping the footer loads more while page has not passed maxPage.
 */
package com.velnetor.normallib.rp.send;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.DemoCache;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.velnetor.normallib.R;
import com.velnetor.normallib.base.fragment.DialogDisplay;
import com.velnetor.normallib.base.utils.StringUtil;
import com.velnetor.normallib.base.viewholder.ViewHolder;
import com.velnetor.normallib.rp.bean.RpSendHistory;

import java.util.HashMap;
import java.util.List;

/**
 * The red packets the user sent: the total, "发出红包N个", then the packets page by page (SendRpCallback
 * fills it); the last row loads the next page while there is one.
 */
public class SendRpActivity extends Activity {
    /**
     * Package-private like the fields below, so the callback classes in this package can reach
     * this page; UserInfoCallback fills nickNameView and avatarView this way.
     */
    Activity activity;
    String userId;
    int page = 1;
    int maxPage = 1;
    TextView titleView, sendMoneyView, nickNameView;
    ImageView avatarView;
    RpSendHistory historyFooter;
    List<RpSendHistory> historyList;
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_rp);
        activity = this;
        userId = DemoCache.getAccount();
        titleView = findViewById(R.id.title);
        sendMoneyView = findViewById(R.id.send_money);
        nickNameView = findViewById(R.id.nick_name);
        avatarView = findViewById(R.id.avatar);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        adapter = new HistoryAdapter();
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Only the footer reacts, and only while it still offers more.
            if (historyList.get(position) != historyFooter || !historyFooter.hasMore) {
                return;
            }
            // For example, page 2 with maxPage 3 loads again, while page 4 with maxPage 3 switches
            // the footer to its no-more text instead.
            if (page <= maxPage) {
                load();
            } else {
                historyFooter.hasMore = false;
                adapter.notifyDataSetChanged();
            }
        });
        load();
    }

    /** Asks for page `page`, ten packets a page. */
    private void load() {
        // Shown before each request, one dialog per activity through DialogDisplay.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        // Passes the stored access_token alongside the page and size parameters.
        HttpClient.getInstance(this).getWithHeader(APIModel.SEND_RP_HISTORY, params,
                SharedPreferencesUtil.getInstance(this).getSP("access_token"), new SendRpCallback(this));
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows while historyList is null.
            return historyList == null ? 0 : historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(SendRpActivity.this, convertView, parent, R.layout.send_rp_item, position);
            RpSendHistory item = historyList.get(position);
            // The footer is recognised by identity with historyFooter, not by its position or
            // fields.
            boolean footer = item == historyFooter;
            // Every row uses one layout and shows either the packet part or the footer text, so a
            // recycled view has both parts set each time.
            holder.findView(R.id.row).setVisibility(footer ? View.GONE : View.VISIBLE);
            TextView more = holder.findView(R.id.more);
            more.setVisibility(footer ? View.VISIBLE : View.GONE);
            // For ordinary rows, types 1 and 3 have their own labels and any other type gets the
            // third. Money goes through formatMoney, and the count shows received out of total,
            // for example 3/5.
            if (footer) {
                more.setText(item.hasMore ? "加载更多" : "没有更多了");
            } else {
                ((TextView) holder.findView(R.id.kind)).setText(item.type == 1 ? "普通红包" : item.type == 3 ? "专属红包" : "拼手气红包");
                ((TextView) holder.findView(R.id.date)).setText(item.createTime);
                ((TextView) holder.findView(R.id.money)).setText(StringUtil.formatMoney(item.money) + "元");
                ((TextView) holder.findView(R.id.count)).setText(item.receiveCount + "/" + item.count + "个");
            }
            return holder.getConvertView();
        }
    }
}
