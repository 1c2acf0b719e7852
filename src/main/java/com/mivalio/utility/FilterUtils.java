package com.mivalio.utility;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Input filters shared by the sign-in and password fields.
 */
public final class FilterUtils {

    /**
     * Drops emoji and other symbol characters (surrogate pairs, other symbols, dingbats) from what
     * is typed or pasted; everything else is kept.
     */
    public static final InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isEmojiChar(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null keeps the source unchanged
        return kept == null ? null : kept.toString();
    };

    /**
     * Drops spaces, so that a password can hold no blanks.
     */
    private static final InputFilter noSpaceFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isWhitespace(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept == null ? null : kept.toString();
    };

    private FilterUtils() {
    }

    /**
     * Limits a password field to maxLength characters and keeps emoji and spaces out of it.
     */
    public static void setPasswordFilter(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{emojiFilter, noSpaceFilter, new InputFilter.LengthFilter(maxLength)});
    }

    private static boolean isEmojiChar(char c) {
        int type = Character.getType(c);
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL
                || (c >= '\u2600' && c <= '\u27BF') || c == '\uFE0F' || c == '\u200D';
    }
}
