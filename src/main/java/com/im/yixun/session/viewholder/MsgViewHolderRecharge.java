/*
 * Renders a message whose attachment is a RechargeAttachment as a card: a title, an amount
 * formatted as money, a subtitle and up to nine key/value rows. inflateContentView looks up every
 * view once in R.layout.recharge_msg_item. bindContentView needs those lookups done first; it
 * reads the attachment of the current message and fills the views. Each of the nine rows is driven
 * by its own getLineN() result, so a null Meta hides exactly that row and leaves the others as
 * bound.
 */
package com.im.yixun.session.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.session.extension.RechargeAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.text.DecimalFormat;

public class MsgViewHolderRecharge extends MsgViewHolderBase {


    /**
     * 充值的内容视图
     */
    private TextView title;
    /**
     * Amount label; bindContentView writes the formatted content string here, never the raw text.
     */
    private TextView money;
    private TextView subTitle;
    /**
     * Rows 1 to 9 each consist of a container lineN and two labels, keyN and valueN;
     * bindContentView toggles the container and fills the labels from the attachment's getLineN().
     */
    private RelativeLayout line1;
    private TextView key1;
    private TextView value1;
    private RelativeLayout line2;
    private TextView key2;
    private TextView value2;
    private RelativeLayout line3;
    private TextView key3;
    private TextView value3;
    private RelativeLayout line4;
    private TextView key4;
    private TextView value4;
    private RelativeLayout line5;
    private TextView key5;
    private TextView value5;
    private RelativeLayout line6;
    private TextView key6;
    private TextView value6;
    private RelativeLayout line7;
    private TextView key7;
    private TextView value7;
    private RelativeLayout line8;
    private TextView key8;
    private TextView value8;
    private RelativeLayout line9;
    private TextView key9;
    private TextView value9;


    public MsgViewHolderRecharge(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {

        // Runs before bindContentView. Every lookup targets the layout from getContentResId, so an
        // ID absent from that layout leaves its field null, and the later setText or setVisibility
        // on it throws.
        title = findViewById(R.id.title);
        money = findViewById(R.id.money);
        subTitle = findViewById(R.id.subTitle);
        line1 = findViewById(R.id.line1);
        key1 = findViewById(R.id.key1);
        value1 = findViewById(R.id.value1);
        line2 = findViewById(R.id.line2);
        key2 = findViewById(R.id.key2);
        value2 = findViewById(R.id.value2);
        line3 = findViewById(R.id.line3);
        key3 = findViewById(R.id.key3);
        value3 = findViewById(R.id.value3);
        line4 = findViewById(R.id.line4);
        key4 = findViewById(R.id.key4);
        value4 = findViewById(R.id.value4);
        line5 = findViewById(R.id.line5);
        key5 = findViewById(R.id.key5);
        value5 = findViewById(R.id.value5);
        line6 = findViewById(R.id.line6);
        key6 = findViewById(R.id.key6);
        value6 = findViewById(R.id.value6);
        line7 = findViewById(R.id.line7);
        key7 = findViewById(R.id.key7);
        value7 = findViewById(R.id.value7);
        line8 = findViewById(R.id.line8);
        key8 = findViewById(R.id.key8);
        value8 = findViewById(R.id.value8);
        line9 = findViewById(R.id.line9);
        key9 = findViewById(R.id.key9);
        value9 = findViewById(R.id.value9);

    }

    @Override
    public void bindContentView() {

        // The cast assumes the message carries a RechargeAttachment; any other attachment type
        // throws ClassCastException here, before any view is touched.
        RechargeAttachment rechargeAttachment = (RechargeAttachment) message.getAttachment();
        title.setText(rechargeAttachment.getTitle());
        // The content string is parsed as a double and printed with grouping and exactly two
        // decimals in the default locale. For example, "1234.5" becomes 1,234.50 and "8" becomes
        // 8.00, each prefixed with the full-width yen sign U+FFE5. Content that does not parse
        // makes Double.valueOf throw, so nothing after this line is bound.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        money.setText("\uffe5" + df.format(Double.valueOf(rechargeAttachment.getContent())));
        subTitle.setText(rechargeAttachment.getSubTitle());
        // Any of the nine getters may return null; the checks below treat null as "no row" rather
        // than as a row with empty text.
        RechargeAttachment.Meta meta1 = rechargeAttachment.getLine1();
        RechargeAttachment.Meta meta2 = rechargeAttachment.getLine2();
        RechargeAttachment.Meta meta3 = rechargeAttachment.getLine3();
        RechargeAttachment.Meta meta4 = rechargeAttachment.getLine4();
        RechargeAttachment.Meta meta5 = rechargeAttachment.getLine5();
        RechargeAttachment.Meta meta6 = rechargeAttachment.getLine6();
        RechargeAttachment.Meta meta7 = rechargeAttachment.getLine7();
        RechargeAttachment.Meta meta8 = rechargeAttachment.getLine8();
        RechargeAttachment.Meta meta9 = rechargeAttachment.getLine9();


        // Each row is shown or hidden on every bind, so a reused view does not keep rows hidden by
        // an earlier message.
        if (meta1 == null) {
            line1.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.VISIBLE);
            key1.setText(meta1.getKey());
            value1.setText(meta1.getValue());
        }
        if (meta2 == null) {
            line2.setVisibility(View.GONE);
        } else {
            line2.setVisibility(View.VISIBLE);
            key2.setText(meta2.getKey());
            value2.setText(meta2.getValue());
        }
        if (meta3 == null) {
            line3.setVisibility(View.GONE);
        } else {
            line3.setVisibility(View.VISIBLE);
            key3.setText(meta3.getKey());
            value3.setText(meta3.getValue());
        }
        if (meta4 == null) {
            line4.setVisibility(View.GONE);
        } else {
            line4.setVisibility(View.VISIBLE);
            key4.setText(meta4.getKey());
            value4.setText(meta4.getValue());
        }
        if (meta5 == null) {
            line5.setVisibility(View.GONE);
        } else {
            line5.setVisibility(View.VISIBLE);
            key5.setText(meta5.getKey());
            value5.setText(meta5.getValue());
        }
        if (meta6 == null) {
            line6.setVisibility(View.GONE);
        } else {
            line6.setVisibility(View.VISIBLE);
            key6.setText(meta6.getKey());
            value6.setText(meta6.getValue());
        }
        if (meta7 == null) {
            line7.setVisibility(View.GONE);
        } else {
            line7.setVisibility(View.VISIBLE);
            key7.setText(meta7.getKey());
            value7.setText(meta7.getValue());
        }
        if (meta8 == null) {
            line8.setVisibility(View.GONE);
        } else {
            line8.setVisibility(View.VISIBLE);
            key8.setText(meta8.getKey());
            value8.setText(meta8.getValue());
        }
        if (meta9 == null) {
            line9.setVisibility(View.GONE);
        } else {
            line9.setVisibility(View.VISIBLE);
            key9.setText(meta9.getKey());
            value9.setText(meta9.getValue());
        }
    }

    @Override
    public int getContentResId() {

        // This layout must supply every ID that inflateContentView looks up.
        return R.layout.recharge_msg_item;
    }


}
