/*
 * Holds a recharge notice: content, subtitle, title, an integer type and up to nine optional
 * label/value lines. These are read from and written to the data object under matching keys. Each
 * line maps through fastjson to a Meta using its getters and setters.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

public class RechargeAttachment extends CustomAttachment {

    private final static String KEY_CONTENT = "content";
    private final static String KEY_SUB_TITLE = "subTitle";
    private final static String KEY_TITLE = "title";
    /**
     * This "type" key sits inside the data object and is separate from the envelope's type code.
     */
    private final static String KEY_TYPE = "type";
    private final static String KEY_LINE1 = "line1";
    private final static String KEY_LINE2 = "line2";
    private final static String KEY_LINE3 = "line3";
    private final static String KEY_LINE4 = "line4";
    private final static String KEY_LINE5 = "line5";
    private final static String KEY_LINE6 = "line6";
    private final static String KEY_LINE7 = "line7";
    private final static String KEY_LINE8 = "line8";
    private final static String KEY_LINE9 = "line9";

    private String content;
    private String subTitle;
    private String title;
    /**
     * The subclass keeps its own type field. toJson still writes the base class's RechargeMoney
     * code into the envelope, while getType below returns this inner value.
     */
    private int type;

    private Meta line1;
    private Meta line2;
    private Meta line3;
    private Meta line4;
    private Meta line5;
    private Meta line6;
    private Meta line7;
    private Meta line8;
    private Meta line9;

    /**
     * The constructor is package-private, so instances come from CustomAttachParser or other
     * classes in this package.
     */
    RechargeAttachment() {
        super(CustomAttachmentType.RechargeMoney);
    }

    @Override
    protected void parseData(JSONObject object) {
        content = object.getString(KEY_CONTENT);
        subTitle = object.getString(KEY_SUB_TITLE);
        title = object.getString(KEY_TITLE);
        // A missing type makes getInteger return null, and unboxing it throws. The parser then
        // returns null, so this key is effectively required, unlike the line keys.
        type = object.getInteger(KEY_TYPE);
        // getObject converts a nested object into a Meta; an absent line key leaves that field
        // null.
        line1 = object.getObject(KEY_LINE1, Meta.class);
        line2 = object.getObject(KEY_LINE2, Meta.class);
        line3 = object.getObject(KEY_LINE3, Meta.class);
        line4 = object.getObject(KEY_LINE4, Meta.class);
        line5 = object.getObject(KEY_LINE5, Meta.class);
        line6 = object.getObject(KEY_LINE6, Meta.class);
        line7 = object.getObject(KEY_LINE7, Meta.class);
        line8 = object.getObject(KEY_LINE8, Meta.class);
        line9 = object.getObject(KEY_LINE9, Meta.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put(KEY_CONTENT, content);
        object.put(KEY_SUB_TITLE, subTitle);
        object.put(KEY_TITLE, title);
        object.put(KEY_TYPE, type);
        // Meta objects are put as they are and fastjson serializes them through their getters as
        // key/value pairs; unset lines stay null.
        object.put(KEY_LINE1, line1);
        object.put(KEY_LINE2, line2);
        object.put(KEY_LINE3, line3);
        object.put(KEY_LINE4, line4);
        object.put(KEY_LINE5, line5);
        object.put(KEY_LINE6, line6);
        object.put(KEY_LINE7, line7);
        object.put(KEY_LINE8, line8);
        object.put(KEY_LINE9, line9);
        return object;
    }

    /**
     * One label/value row of the notice. fastjson builds it through the implicit no-argument
     * constructor and the setters, so both must stay.
     */
    public static class Meta {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the type read from the data object, not the base class's RechargeMoney code. Code
     * that dispatches on getType sees this value.
     */
    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Meta getLine1() {
        return line1;
    }

    public void setLine1(Meta line1) {
        this.line1 = line1;
    }

    public Meta getLine2() {
        return line2;
    }

    public void setLine2(Meta line2) {
        this.line2 = line2;
    }

    public Meta getLine3() {
        return line3;
    }

    public void setLine3(Meta line3) {
        this.line3 = line3;
    }

    public Meta getLine4() {
        return line4;
    }

    public void setLine4(Meta line4) {
        this.line4 = line4;
    }

    public Meta getLine5() {
        return line5;
    }

    public void setLine5(Meta line5) {
        this.line5 = line5;
    }

    public Meta getLine6() {
        return line6;
    }

    public void setLine6(Meta line6) {
        this.line6 = line6;
    }

    public Meta getLine7() {
        return line7;
    }

    public void setLine7(Meta line7) {
        this.line7 = line7;
    }

    public Meta getLine8() {
        return line8;
    }

    public void setLine8(Meta line8) {
        this.line8 = line8;
    }

    public Meta getLine9() {
        return line9;
    }

    public void setLine9(Meta line9) {
        this.line9 = line9;
    }
}
