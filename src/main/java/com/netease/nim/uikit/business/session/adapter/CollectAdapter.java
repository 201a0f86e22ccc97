package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.a.e;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.http.bean.AudioBean;
import com.netease.nim.uikit.http.bean.CollectBean;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nim.uikit.http.bean.VideoBean;

import java.io.File;
import java.util.List;

/**
 * Binds saved items of four layouts; each item's content string is parsed into the bean class that
 * matches its item type.
 */
public class CollectAdapter extends BaseMultiItemQuickAdapter<CollectBean.ResultsDTO, BaseViewHolder> {
    private Context context;

    public CollectAdapter(List<CollectBean.ResultsDTO> data, Context context) {
        super(data);
        // item types: 1 text, 2 audio, 3 image, 4 video
        addItemType(1, R.layout.collect_text);
        addItemType(2, R.layout.collect_audio);
        addItemType(3, R.layout.collect_img);
        addItemType(4, R.layout.collect_video);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectBean.ResultsDTO item) {
        String content = item.getContent();
        e gson = new e();
        // The type checks are independent ifs, so an item type outside 1 to 4 leaves the row with
        // nothing bound.
        if(item.getItemType() == 1) {
            TextBean textBean = gson.a(content, TextBean.class);
            helper.a(R.id.content, textBean.getContent());
            helper.a(R.id.fromNick, textBean.getFromNick());
            helper.a(R.id.collectTime, textBean.getCollectDate());
        }
        if(item.getItemType() == 2) {
            AudioBean audioBean = gson.a(content, AudioBean.class);
            long duration = audioBean.getDuration();
            String time = timeParse(duration);
            helper.a(R.id.duration, time);
            helper.a(R.id.fromNick, audioBean.getFromNick());
            helper.a(R.id.collectTime, audioBean.getCollectDate());
        }
        if(item.getItemType() == 3) {
            ImageBean imageBean = gson.a(content, ImageBean.class);
            ImageView imageView = helper.b(R.id.content);
            File file = new File(imageBean.getPath());
            c_2.b(context).a(file).a(imageView);
            helper.a(R.id.fromNick, imageBean.getFromNick());
            helper.a(R.id.collectTime, imageBean.getCollectDate());
        }
        if(item.getItemType() == 4) {
            VideoBean videoBean = gson.a(content, VideoBean.class);
            ImageView imageView = helper.b(R.id.content);
            long duration = videoBean.getDuration();
            String time = timeParse(duration);
            helper.a(R.id.duration, time);
            File file = new File(videoBean.getPath());
            c_2.b(context).a(file).a(imageView);
            helper.a(R.id.fromNick, videoBean.getFromNick());
            helper.a(R.id.collectTime, videoBean.getCollectDate());
        }
    }

    /**
     * Formats a millisecond duration as minutes and seconds, each padded to two digits. For
     * example, 125400 gives 2 minutes and a 5400 remainder, which becomes "02:05". Minutes are not
     * capped, so 3600000 gives "60:00".
     */
    public static String timeParse(long duration) {
        String time = "";
        long minute = duration / 60000;
        long seconds = duration % 60000;
        // The float division keeps the fraction, so seconds round to the nearest value rather than
        // truncate. For example, 5600 ms becomes 6.
        long second = Math.round((float)seconds/1000);
        if (minute < 10) {
            time += "0";
        }
        time += minute+":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }
}
