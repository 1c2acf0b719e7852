package com.mivalio.utility;

import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Hides a password as a row of round bullets, one for each character, without the platform's
 * brief display of the last typed character.
 */
public class BulletPassTransformationMethod extends PasswordTransformationMethod {

    private static final char BULLET = '\u25CF';

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new BulletCharSequence(source);
    }

    /**
     * A live view of the source text in which every character reads as a bullet.
     */
    private static class BulletCharSequence implements CharSequence {

        private final CharSequence source;

        BulletCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return BULLET;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new BulletCharSequence(source.subSequence(start, end));
        }

        @NonNull
        @Override
        public String toString() {
            char[] bullets = new char[length()];
            java.util.Arrays.fill(bullets, BULLET);
            return new String(bullets);
        }
    }
}
