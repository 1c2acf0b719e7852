/*
 * Wraps a support AlertDialog that is built once from a Builder. The builder collects the message,
 * the button labels and an optional listener; build() creates the dialog in the constructor, and
 * show() displays it. The button labels start as the yes and no strings until positiveButton or
 * negativeButton replaces them.
 */
package com.mivalio.dialog;

import android.content.Context;
import android.os.Bundle;

import com.mivalio.R;

/**
 * A question with a positive and a negative answer, each closing the dialog and then running the
 * listener's action for it.
 */
public class OptionsDialog {

    private final android.support.v7.app.AlertDialog dialog;

    private OptionsDialog(Builder builder) {
        // setCancelable(false) means back or an outside touch cannot close the dialog, so it ends
        // only through one of its two buttons.
        dialog = new android.support.v7.app.AlertDialog.Builder(builder.context)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.positiveButton, (dialogInterface, which) -> {
                    // The listener is optional, and without one a button only closes the dialog.
                    // The purpose passed is the button's which value, and each press gets a new,
                    // empty Bundle.
                    if (builder.listener != null) {
                        builder.listener.performPositiveAction(which, new Bundle());
                    }
                })
                .setNegativeButton(builder.negativeButton, (dialogInterface, which) -> {
                    if (builder.listener != null) {
                        builder.listener.performNegativeAction(which, new Bundle());
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {

        private final Context context;
        private String message;
        private String positiveButton;
        private String negativeButton;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
            this.positiveButton = context.getString(R.string.yes);
            this.negativeButton = context.getString(R.string.no);
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * The int overload looks up a string resource id through the builder's context and passes
         * the text to the String form.
         */
        public Builder message(int message) {
            return message(context.getString(message));
        }

        public Builder positiveButton(int positiveButton) {
            this.positiveButton = context.getString(positiveButton);
            return this;
        }

        public Builder negativeButton(int negativeButton) {
            this.negativeButton = context.getString(negativeButton);
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog from the builder's current values. The button lambdas
         * keep the builder itself and read its listener when a button is pressed, so a listener
         * set after build() is still the one called.
         */
        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
