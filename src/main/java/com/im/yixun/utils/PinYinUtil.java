package com.im.yixun.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of a name, in lower case: each Chinese character becomes its (first) pinyin without tones;
 * every other character is kept, a letter in lower case. "张三" gives "zhangsan", "☆李" gives "☆li",
 * "Kevin" gives "kevin".
 */
public class PinYinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String getPinYin(String input) {
        if (input == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (char c : input.trim().toCharArray()) {
            String[] py = null;
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    py = null;
                }
            }
            out.append(py != null && py.length > 0 ? py[0] : Character.toString(Character.toLowerCase(c)));
        }
        return out.toString();
    }
}
