/*
 * Limits typed or pasted text to the characters of the constructor's string, which are copied into
 * a set and checked for each inserted chunk.
 */
package com.im.yixun.login;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class CharacterInputFilter implements InputFilter {

    private Set<Character> allCharSet;

    public CharacterInputFilter(String allCharacter) {
        allCharSet = new HashSet<>(allCharacter.length());
        for (char c : allCharacter.toCharArray()) {
            allCharSet.add(c);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence cs = source.subSequence(start, end);
        for (int i = 0; i < cs.length(); ++i) {
            char c = cs.charAt(i);
            if (!allCharSet.contains(c)) {
                // One disallowed character rejects the whole chunk: with only digits allowed,
                // pasting "12a" inserts nothing.
                return "";
            }
        }
        return null;
    }
}
