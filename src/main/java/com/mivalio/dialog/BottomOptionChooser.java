/*
 * Builds a bottom sheet with one row per option from the builder's list and reports the outcome to
 * one listener. A tap sets isOptionChosen, closes the sheet and passes the raw option. The dismiss
 * listener then checks that flag, so when a listener is set, each close ends in either the chosen
 * option or performNegativeAlertAction.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of options that slides up from the bottom. Tapping an option closes the sheet and hands
 * it to the listener as "selected_value"; closing the sheet any other way is the negative action.
 */
public class BottomOptionChooser {

    private final BottomSheetDialog dialog;
    /**
     * This flag is set before dismiss is called, so the dismiss listener knows the close came from
     * a tap and skips the negative action.
     */
    private boolean isOptionChosen;

    private BottomOptionChooser(Builder builder) {
        dialog = new BottomSheetDialog(builder.activity);
        View view = LayoutInflater.from(builder.activity).inflate(R.layout.dialog_bottom_option_chooser, null);
        LinearLayout llOptions = view.findViewById(R.id.llOptions);
        for (final String option : builder.list) {
            TextView tvOption = (TextView) LayoutInflater.from(builder.activity)
                    .inflate(R.layout.item_bottom_option, llOptions, false);
            // Only the label loses underscores: "NEXT_DAY" shows as "NEXT DAY", but the bundle
            // still carries "NEXT_DAY".
            tvOption.setText(option.replaceAll("_", " "));
            // The option already chosen carries a tick.
            tvOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    option.equals(builder.selectedOption) ? R.drawable.ic_blue_tick : 0, 0);
            tvOption.setOnClickListener(v -> {
                isOptionChosen = true;
                dialog.dismiss();
                if (builder.listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("selected_value", option);
                    builder.listener.performPostAlertAction(bundle);
                }
            });
            llOptions.addView(tvOption);
        }
        dialog.setContentView(view);
        // Runs on every close, including the back key, outside taps and the dismiss after a tap.
        dialog.setOnDismissListener(dialogInterface -> {
            if (!isOptionChosen && builder.listener != null) {
                builder.listener.performNegativeAlertAction();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPostAlertAction(Bundle bundle);

        void performNegativeAlertAction();
    }

    public static class Builder {

        private final Activity activity;
        /**
         * Starts empty, so a builder without a list gives a sheet with no rows.
         */
        private List<String> list = new ArrayList<>();
        private String selectedOption;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setList(List<String> list) {
            // A null list is ignored, and the previous list stays.
            if (list != null) {
                this.list = list;
            }
            return this;
        }

        /**
         * A null or unmatched choice leaves every row without a tick.
         */
        public Builder setSelectedOption(String selectedOption) {
            this.selectedOption = selectedOption;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public BottomOptionChooser build() {
            return new BottomOptionChooser(this);
        }
    }
}
