/*
 * Wraps a support-library AlertDialog that is set up through a Builder holding the context,
 * message, button label and listener. build turns those values into one non-cancelable dialog, and
 * show displays it.
 */
package com.mivalio.dialog;

import android.content.Context;
import android.os.Bundle;

import com.mivalio.R;

/**
 * A message with one button. The button closes the dialog and then runs the listener; the dialog
 * can't be dismissed otherwise.
 */
public class AlertDialog {

    private final android.support.v7.app.AlertDialog dialog;

    private AlertDialog(Builder builder) {
        dialog = new android.support.v7.app.AlertDialog.Builder(builder.context)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.button, (dialogInterface, which) -> {
                    // With no listener the button only closes the dialog; with one, the listener
                    // gets the button code as purpose and an empty bundle.
                    if (builder.listener != null) {
                        builder.listener.performPostAlertAction(which, new Bundle());
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    public static class Builder {

        private final Context context;
        private String message;
        private String button;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
            // The label defaults to the ok_text string until button is called.
            this.button = context.getString(R.string.ok_text);
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * The int overloads read string resources, so message and button take either text or a
         * resource id.
         */
        public Builder message(int message) {
            return message(context.getString(message));
        }

        public Builder button(String button) {
            this.button = button;
            return this;
        }

        public Builder button(int button) {
            return button(context.getString(button));
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each build creates a new dialog from the builder's current values.
         */
        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
