/*
 * Two separate checks on a string, each false for null.
 */
package com.garnevan.aicamera.utils;

import java.util.regex.Pattern;

/** Checks for names: characters outside letters, digits, spaces, '_' and '-', and emoji. */
public class EditFilterUtils {
    /**
     * Letters and digits of any script pass, so accented or Chinese names are not special, but any
     * punctuation or symbol is.
     */
    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{N} _\\-]");

    public static boolean isSpecial(String text) {
        return text != null && SPECIAL.matcher(text).find();
    }

    public static boolean isEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int type = Character.getType(cp);
            // A plain symbol such as © is an OTHER_SYMBOL, so it also counts as emoji here.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || cp >= 0x1F000
                    || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
