/*
 * Inflates a layout with a title, an image pager and delete and close buttons, and places it in an
 * AlertDialog. The Builder gathers the image list, an optional title and the starting page;
 * build(deletable) creates the dialog and show() displays it. Deleting goes through a yes/no
 * OptionsDialog. Its positive action asks the host activity to remove the image at the pager's
 * current page, then closes this viewer.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.activity.MoreInfoActivity;
import com.mivalio.activity.SignupCustomFieldsActivity;
import com.mivalio.adapter.ViewImagesAdapter;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * The pictures of an image signup field, one page each, opened at a position. When deletable,
 * the picture shown can be deleted (after a confirmation) from the field that the host screen
 * (SignupCustomFieldsActivity or MoreInfoActivity) has marked.
 */
public class ViewImagesDialogSignup {

    private final android.support.v7.app.AlertDialog dialog;

    private ViewImagesDialogSignup(Builder builder, boolean deletable) {
        Activity activity = builder.activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_view_images_signup, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(builder.title);
        // A title that Utils.isEmpty reports as empty hides the title view entirely instead of
        // leaving a blank line.
        tvTitle.setVisibility(Utils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        ViewPager vpImages = view.findViewById(R.id.vpImages);
        vpImages.setAdapter(new ViewImagesAdapter(activity, builder.images));
        // The page is set after the adapter so the pager has pages to move to. With the default
        // position 0, the first image shows.
        vpImages.setCurrentItem(builder.position);
        // The dialog is created before the delete and close listeners below, which dismiss it.
        dialog = new android.support.v7.app.AlertDialog.Builder(activity).setView(view).create();

        // When deletable is false the button is hidden rather than disabled. Its listener is still
        // attached but cannot be reached.
        View btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        btnDelete.setOnClickListener(v -> new OptionsDialog.Builder(activity)
                .message(R.string.delete_this_image_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // The index is the page showing when yes is pressed, and it is passed as
                        // that image's position in the list.
                        int position = vpImages.getCurrentItem();
                        // Only these two host screens can delete. From any other activity,
                        // confirming closes the viewer without removing anything.
                        if (activity instanceof SignupCustomFieldsActivity) {
                            ((SignupCustomFieldsActivity) activity).deleteCustomFieldImage(position);
                        } else if (activity instanceof MoreInfoActivity) {
                            ((MoreInfoActivity) activity).deleteCustomFieldImageSignup(position);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                    }
                })
                .build().show());
        // Closing calls nothing on the host; only the delete path reports back.
        view.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Activity activity;
        /**
         * The list starts empty, so a dialog built without images() shows no pages. images()
         * stores whatever list it is given as it is.
         */
        private ArrayList<String> images = new ArrayList<>();
        private String title;
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder images(ArrayList<String> images) {
            this.images = images;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        /**
         * @param deletable whether the pictures can be deleted
         */
        public ViewImagesDialogSignup build(boolean deletable) {
            return new ViewImagesDialogSignup(this, deletable);
        }
    }
}
