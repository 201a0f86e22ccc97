package com.im.yixun.utils;

/**
 * Pinyin helpers for name search and letter groups.
 */
public class PinYinStringHelper {

    /** The first letter of the name's pinyin in upper case, or "#" when it is not a letter. */
    public static String getAlpha(String str) {
        String py = PinYinUtil.getPinYin(str);
        if (py.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(py.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** The whole pinyin of the name, lower case. */
    public static String getPingYin(String str) {
        return PinYinUtil.getPinYin(str).toLowerCase();
    }

    /** The first pinyin letter of each character: "张三" gives "zs". */
    public static String getPinYinHeadChar(String str) {
        StringBuilder out = new StringBuilder();
        if (str != null) {
            for (char c : str.toCharArray()) {
                String py = PinYinUtil.getPinYin(String.valueOf(c));
                if (!py.isEmpty()) {
                    out.append(py.charAt(0));
                }
            }
        }
        return out.toString().toLowerCase();
    }
}
