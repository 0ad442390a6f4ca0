/*
 * Rejects an insertion outright when it contains emoji. Otherwise it trims each insertion to the
 * room left.
 */
package com.garnevan.aicamera.filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.garnevan.aicamera.utils.EditFilterUtils;

/** Input filter for names: at most maxLength characters and no emoji. */
public class TextInputFilter implements InputFilter {
    private final int maxLength;

    public TextInputFilter(int maxLength, Context context) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (EditFilterUtils.isEmoji(source.subSequence(start, end).toString())) {
            return "";
        }
        // Room left once the replaced span is removed. For example, max 10 with 8 characters
        // present, inserting "abcd", gives keep 2 and returns "ab".
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }
        if (keep >= end - start) {
            // Returning null accepts the input unchanged.
            return null;
        }
        int cut = start + keep;
        // Steps back one character so a surrogate pair is never split.
        if (Character.isHighSurrogate(source.charAt(cut - 1))) {
            cut--;
        }
        return cut == start ? "" : source.subSequence(start, cut);
    }
}
