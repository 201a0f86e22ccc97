/*
 * Binds one row per claim: the amount, the update time, the claimant's avatar and name, and a
 * best-luck marker. Each row's claimant account is read from axCodeArray at the row's position, so
 * that list must line up with the claim list. The best claim is recomputed over the whole list on
 * every bind.
 */
package com.im.yixun.redpacket;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.yixun.R;
import com.im.yixun.bean.RedPacketDetailBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class RedPacketListAdapter extends BaseQuickAdapter<RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO, BaseViewHolder> {
    private List<RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO> data;
    /**
     * Holds the most recently computed best claim; every convert call overwrites it.
     */
    private RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO max;
    private List<String> axCodeArray;
    private Context context;

    public RedPacketListAdapter(RecyclerView recyclerView, List<RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO> data, List<String> axCodeArray, Context context) {
        super(recyclerView, R.layout.red_packet_list_item, data);
        this.data = data;
        this.axCodeArray = axCodeArray;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketDetailBean.ResultsDTO.RedpackTransRespsDTO item, int position, boolean isScrolling) {
        //设置值
        DecimalFormat myformat = new DecimalFormat("#,##0.00");
        helper.setText(R.id.money, myformat.format(item.getMoney()));
        helper.setText(R.id.time, item.getUpdateTime());
        final HeadImageView headImg = helper.getView(R.id.head_image);
        final TextView name = helper.getView(R.id.name);
        // Requires axCodeArray to have an entry at every position that data has.
        Log.d("适配器axCode", axCodeArray.get(position));


        // Picks the largest amount. On a tie the time comparison is negated, so the earlier update
        // time ranks higher: for two 5.00 claims at 10:00:00 and 10:00:05, Long.compare gives -1,
        // which negates to 1, so the 10:00:00 claim is max. An unparsable time counts as 0 and
        // therefore as the earliest.
        max = Collections.max(data, (p, q) -> {
            int compare = Double.compare(p.getMoney(), q.getMoney());
            if (compare == 0) { // 如果钱一样时候按手气最佳时间更新取早的
                return -Long.compare(f_str_2_long(p.getUpdateTime()), f_str_2_long(q.getUpdateTime()));
            }
            return compare;
        });
        // Only the row whose id matches the best claim shows best_layout; every other row hides it
        // explicitly, because rows are reused.
        if (item.getId() == max.getId()) helper.setVisible(R.id.best_layout, true);
        else helper.setVisible(R.id.best_layout, false);


        // The claimant's profile comes from the cache or from an async fetch. updateUI writes to
        // this row's headImg and name, taken just above in convert, unless the row has since been
        // bound to another claim (its tag).
        helper.itemView.setTag(item);
        // The cache lookup and the async fallback both use the same account code for this
        // position.
        NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(axCodeArray.get(position));
        if (userInfo == null) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(axCodeArray.get(position), new SimpleCallback<NimUserInfo>() {

                @Override
                public void onResult(boolean success, NimUserInfo param, int code) {
                    handleUserInfo(success, param, code);
                }

                public void handleUserInfo(boolean success, NimUserInfo param, int code) {
                    if (success) {
                        if (helper.itemView.getTag() == item) {
                            updateUI(param, headImg, name);
                        }
                    } else {
                        ToastHelper.showToast(context, "getUserInfoFromRemote failed:" + code);
                    }
                }
            });
        } else {
            updateUI(userInfo, headImg, name);
        }
    }

    private void updateUI(NimUserInfo userInfo, HeadImageView headImg, TextView name) {
        headImg.loadAvatar(userInfo.getAvatar());
        name.setText(userInfo.getName());
    }

    /**
     * Same parsing as in RedPacketDetailActivity: the default time zone, and 0 when the string
     * cannot be parsed.
     */
    public static long f_str_2_long(String str) {//String转long
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            return sdf.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
