/*
 * Rock-paper-scissors attachment. One created locally draws its throw in the constructor, one
 * received gets it from parseData, and packData writes the enum's number back under "value".
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * 石头剪刀布 (type 1): a new one holds a random throw; data key "value" (1 石头, 2 剪刀, 3 布).
 */
public class GuessAttachment extends CustomAttachment {

    private static final String KEY_VALUE = "value";

    public enum Guess {
        Shitou(1, "石头"),
        Jiandao(2, "剪刀"),
        Bu(3, "布");

        private final int value;
        private final String desc;

        Guess(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Unknown numbers map to Shitou, so a missing "value", which reads as 0, shows 石头.
         */
        static Guess enumOfValue(int value) {
            for (Guess g : values()) {
                if (g.value == value) {
                    return g;
                }
            }
            return Shitou;
        }
    }

    private Guess value;

    public GuessAttachment() {
        super(CustomAttachmentType.Guess);
        // nextInt(3) yields 0 to 2, so adding 1 gives 1 to 3, each throw equally likely.
        value = Guess.enumOfValue(new Random().nextInt(3) + 1);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Replaces the random throw drawn in the constructor with the received one.
        value = Guess.enumOfValue(data.getIntValue(KEY_VALUE));
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_VALUE, value.getValue());
        return data;
    }

    public Guess getValue() {
        return value;
    }
}
