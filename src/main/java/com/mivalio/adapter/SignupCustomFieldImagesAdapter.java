/*
 * Shows the images of one custom field as a row of thumbnails, loading each with Glide from a web
 * URL or a local file path. An image whose event is UPLOADING gets a progress overlay, and its
 * thumbnail cannot be clicked. Tapping a thumbnail tells the host activity
 * (SignupCustomFieldsActivity or MoreInfoActivity) which field is active, then opens a dialog over
 * all of this field's images, starting at the tapped one. The delete handler first checks that the
 * image's event is idle, then asks for confirmation, then has the host activity delete the image
 * at that position. The adapter keeps the list it was given by reference, so later changes to that
 * list appear only after a notify call.
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.activity.MoreInfoActivity;
import com.mivalio.activity.SignupCustomFieldsActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ViewImagesDialogSignup;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class SignupCustomFieldImagesAdapter extends RecyclerView.Adapter<SignupCustomFieldImagesAdapter.ViewHolder> {

    /**
     * Tag for the log line written after a delete is confirmed.
     */
    private final String TAG = SignupCustomFieldImagesAdapter.class.getName();
    private final Activity activity;
    private final ArrayList<ImageListItem> imagesList;
    /**
     * The custom field these images belong to; it is passed to setCustomFieldPosition before
     * viewing or deleting, and its read-only flag feeds the viewer dialog.
     */
    private final Item item;


    public SignupCustomFieldImagesAdapter(final Activity activity, final ArrayList<ImageListItem>
            imagesList, final Item item) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.item = item;

    }

    /**
     * Caches the thumbnail, the delete overlay and the progress overlay of one
     * horizontal_scroll_image_item row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlDeleteImage, rlProgressBar;
        private final ImageView imgSnapshot;
        private final View snapshotView;

        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot);
            rlDeleteImage = snapshotView.findViewById(R.id.rlDeleteImage);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The parent is given so its layout params apply, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ImageListItem imageListItem = imagesList.get(position);
        // Only UPLOADING shows the progress overlay, and every other event hides it, so a recycled
        // holder never keeps an overlay from its previous image.
        holder.rlProgressBar.setVisibility(imageListItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        // The delete overlay is hidden on every bind, whatever the image's event.
        holder.rlDeleteImage.setVisibility(View.GONE);
        loadImage(imageListItem.getImageUrl(), holder);
        // The position is read with getAdapterPosition at click time, not taken from the bind, so
        // it stays right after items move. UIManager.isPickup is set before the click filter, so
        // it is set even when the click is then dropped.
        holder.imgSnapshot.setOnClickListener(v -> {
            UIManager.isPickup = true;
            // When preventMultipleClicks returns false, the click is ignored and no viewer opens.
            if (!Utils.preventMultipleClicks()) {
                return;
            }
            viewImages(holder.getAdapterPosition());
        });
        // Disabled while uploading, so the viewer cannot open on an image that is still being
        // sent.
        holder.imgSnapshot.setEnabled(imageListItem.getEvent() != Constants.ActionEvent.UPLOADING);
    }

    /**
     * loadImage method is used to load image on imageView
     *
     * @param imageUrl   source of iamge
     * @param viewHolder holds the reference of view's of UI
     */
    private void loadImage(final String imageUrl, final ViewHolder viewHolder) {
        try {
            Glide.with(activity).asBitmap().load(imageUrl.startsWith("https://") || imageUrl.startsWith("http://") ? imageUrl : new File(imageUrl))
                    .apply(new RequestOptions().centerCrop().fitCenter())
                    .into(viewHolder.imgSnapshot);
        } catch (Exception e) {
            // On failure the view is only made visible; no error image is set.
            viewHolder.imgSnapshot.setVisibility(View.VISIBLE);
        }
        // Set on every bind. Like the thumbnail click, it reads the position only when tapped.
        viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDeleteStatus(viewHolder.getAdapterPosition());
            }
        });
    }

    /**
     * checkDeleteStatus method check the delete status of image by current status of image
     *
     * @param position current position of image
     */
    private void checkDeleteStatus(final int position) {
        ImageListItem imageListItem = imagesList.get(position);
        // Only idle events allow a delete, and every idle event goes to the confirmation dialog. A
        // busy image gets a snackbar instead.
        if (imageListItem.getEvent().isIdle()) {
            switch (imageListItem.getEvent()) {
                case SUBMIT_IDLE:
                    deleteImage(position);
                    break;
                default:
                    deleteImage(position);
            }
        } else {
            // The event's own message has "..." removed. For example, a message "Uploading..."
            // becomes "Please wait: Uploading is in progress...".
            String status = "Please wait: " + imageListItem.getEvent().getMessage(activity).replace("...", "") + " is in progress...";
            Utils.snackBar(activity, status);
        }
    }

    /**
     * deleteImage method alert, if user is sure about delete the previous image
     * then execute continue the task otherwise do nothing
     *
     * @param position current position of image
     */
    private void deleteImage(final int position) {
        // Nothing is deleted unless the positive action is chosen. The position used is the one
        // passed in when the dialog was built.
        new OptionsDialog.Builder(activity)
                .message(R.string.delete_this_image_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int requestCode, Bundle argument) {
                        // The field is set first so the delete applies to this item's images. Any
                        // other host activity gets only the log line.
                        if (activity instanceof SignupCustomFieldsActivity) {
                            ((SignupCustomFieldsActivity) activity).setCustomFieldPosition(item);
                            ((SignupCustomFieldsActivity) activity).deleteCustomFieldImage(position);
                        } else if (activity instanceof MoreInfoActivity) {
                            ((MoreInfoActivity) activity).setCustomFieldPosition(item);
                            ((MoreInfoActivity) activity).deleteCustomFieldImageSignup(position);
                        }
                        Log.e(TAG, "Position :: " + position);
                    }

                    @Override
                    public void performNegativeAction(int requestCode, Bundle argument) {
                    }
                })
                .build().show();
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * viewImages method popup the dailog for viewingImages and ContextActions
     *
     * @param position current position of image
     */
    private void viewImages(final int position) {
        // Marks this field as active in the host activity before the dialog opens.
        if(activity instanceof SignupCustomFieldsActivity) {
            ((SignupCustomFieldsActivity)activity).setCustomFieldPosition(item);
        }else if (activity instanceof MoreInfoActivity){
            ((MoreInfoActivity) activity).setCustomFieldPosition(item);
        }
        // URLs are collected in the same order as imagesList, so the position passed on points to
        // the tapped image.
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            images.add(imageListItem.getImageUrl());
        }
        // The title is empty, and build receives true only when the item is not read-only.
        new ViewImagesDialogSignup.Builder(activity)
                .images(images)
                .title("").position(position)
                .build(!item.isReadOnly()).show();
    }
}
