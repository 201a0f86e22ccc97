// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.msg.constant.MsgTypeEnum: the kinds of message
// the stand-in carries (text, image, voice, video, file, custom), with the SDK's numbers.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0), image(1), audio(2), video(3), file(6), custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MsgTypeEnum typeOfValue(int value) {
        for (MsgTypeEnum t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        // An unknown value gives text in this stub; the SDK returns its undefined type instead.
        return text;
    }
}
