/*
 * Binds saved chat items of four kinds to rows of a multi-type list. Each item's type picks its
 * layout, and its content field holds a JSON string for that kind. The constructor registers one
 * layout per type, and convert parses the JSON with Gson into the matching bean, then fills in the
 * sender nick and the collect date. Audio and video rows also show a duration formatted by
 * timeParse, and image and video rows load a local file into the content view through Glide, using
 * the stored context.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.http.bean.AudioBean;
import com.netease.nim.uikit.http.bean.CollectBean;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nim.uikit.http.bean.VideoBean;

import java.io.File;
import java.util.List;

public class CollectAdapter extends BaseMultiItemQuickAdapter<CollectBean.ResultsDTO, BaseViewHolder> {
    /**
     * Kept only for the Glide calls made when binding image and video rows.
     */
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
        Gson gson = new Gson();
        if(item.getItemType() == 1) {
            TextBean textBean = gson.fromJson(content, TextBean.class);
            helper.setText(R.id.content, textBean.getContent());
            helper.setText(R.id.fromNick, textBean.getFromNick());
            helper.setText(R.id.collectTime, textBean.getCollectDate());
        }
        if(item.getItemType() == 2) {
            AudioBean audioBean = gson.fromJson(content, AudioBean.class);
            long duration = audioBean.getDuration();
            // timeParse reads the value as milliseconds and rounds it to whole seconds.
            String time = timeParse(duration);
            helper.setText(R.id.duration, time);
            helper.setText(R.id.fromNick, audioBean.getFromNick());
            helper.setText(R.id.collectTime, audioBean.getCollectDate());
        }
        if(item.getItemType() == 3) {
            ImageBean imageBean = gson.fromJson(content, ImageBean.class);
            ImageView imageView = helper.getView(R.id.content);
            // The bean holds a path on the device, so the picture is decoded from local storage
            // rather than downloaded.
            File file = new File(imageBean.getPath());
            Glide.with(context).load(file).into(imageView);
            helper.setText(R.id.fromNick, imageBean.getFromNick());
            helper.setText(R.id.collectTime, imageBean.getCollectDate());
        }
        if(item.getItemType() == 4) {
            VideoBean videoBean = gson.fromJson(content, VideoBean.class);
            ImageView imageView = helper.getView(R.id.content);
            long duration = videoBean.getDuration();
            String time = timeParse(duration);
            helper.setText(R.id.duration, time);
            File file = new File(videoBean.getPath());
            // Given a local video file, Glide decodes a still frame from it, which fills the
            // content view as a preview.
            Glide.with(context).load(file).into(imageView);
            helper.setText(R.id.fromNick, videoBean.getFromNick());
            helper.setText(R.id.collectTime, videoBean.getCollectDate());
        }
    }

    /**
     * Formats a millisecond duration as minutes and seconds, each padded to two digits. For
     * example, 125400 rounds to 125 seconds, "02:05", and 59600 to 60 seconds, "01:00". Minutes are
     * not capped, so 3600000 gives "60:00".
     */
    public static String timeParse(long duration) {
        String time = "";
        // The whole duration is rounded to seconds first, so a rounded-up 60 carries into the
        // minutes. For example, 5600 ms becomes 6.
        long seconds = Math.round((double) duration / 1000);
        // Minutes and seconds both come from the one rounded total, so 125 seconds splits into 2
        // and 5.
        long minute = seconds / 60;
        long second = seconds % 60;
        // Padding is added only below ten, so a value of ten or more prints as it is; 100 minutes
        // prints as "100".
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
