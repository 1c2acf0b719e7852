/*
 * Binds one image custom field's URL list on checkout: each row loads its picture with Glide,
 * opens the URL on tap, and offers a delete button unless the field is read-only. A delete is
 * confirmed in an OptionsDialog, marks the field through the listener, and then asks the activity
 * to remove the picture at that position.
 */
package com.mivalio.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * Shows the uploaded images of an Image custom field on the checkout screen; a tap opens the
 * image, and the delete button removes it through CheckOutActivity.deleteCustomFieldImage.
 */
public class CustomFieldImagesAdapterCheckout extends RecyclerView.Adapter<CustomFieldImagesAdapterCheckout.ViewHolder> {

    private final CheckOutActivity activity;
    private final ArrayList<String> imagesList;
    private final Item item;
    /**
     * Told which field a delete is for before the activity deletes, so the activity resolves the
     * position against the right field.
     */
    private final CustomFieldListener customFieldListener;

    public CustomFieldImagesAdapterCheckout(CheckOutActivity activity, ArrayList<String> imagesList, Item item,
                                            CustomFieldListener customFieldListener) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.item = item;
        this.customFieldListener = customFieldListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_scroll_checkout_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Glide.with(activity).load(imagesList.get(position))
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_image_placeholder))
                .into(holder.imgSnapshot);
        // The adapter position is read at tap time, not at bind time, so the picture opened
        // matches the row's current place in the list.
        holder.imgSnapshot.setOnClickListener(v -> {
            if (Utils.preventMultipleClicks()) {
                Utils.redirectUserToUrl(activity, imagesList.get(holder.getAdapterPosition()));
            }
        });
        // A read-only field keeps its pictures viewable but hides delete.
        holder.ivDeleteImage.setVisibility(item.isReadOnly() ? View.GONE : View.VISIBLE);
        holder.ivDeleteImage.setOnClickListener(v -> deleteImage(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Asks before deleting; the field is reported first so the activity finds its image view.
     */
    private void deleteImage(final int position) {
        new OptionsDialog.Builder(activity)
                .message(R.string.delete_this_image_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int requestCode, Bundle argument) {
                        // The marking must come first, because deleteCustomFieldImage removes the
                        // position from the field marked last.
                        customFieldListener.setCustomFieldPosition(item);
                        activity.deleteCustomFieldImage(position);
                    }

                    @Override
                    public void performNegativeAction(int requestCode, Bundle argument) {
                    }
                }).build().show();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgSnapshot;
        private final ImageView ivDeleteImage;

        ViewHolder(View itemView) {
            super(itemView);
            imgSnapshot = itemView.findViewById(R.id.imgSnapshot);
            ivDeleteImage = itemView.findViewById(R.id.ivDeleteImage);
        }
    }
}
