/*
 * Shows a horizontal strip of attached documents and images for one custom field, and lets the
 * user open or delete each one. Binding resolves the item's source string, then picks a thumbnail
 * from the file extension. It loads real previews for images, from a URL or a local file, and uses
 * a fixed icon for other document types. It also derives a display name. Tapping opens the local
 * file, or else the remote URL, in another app. Deleting goes through `checkDeleteStatus`, which
 * asks the `CustomFieldListener` to remove the entry only while the item's event is idle.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.mivalio.R;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.plugin.RoundedCornerTransform;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {
    private final String TAG = CustomFieldDocumentAdapter.class.getName();
    private ArrayList<ImageListItem> imagesList;
    private Activity activity;
    /**
     * Receives the field item and the index to delete once the user confirms.
     */
    private CustomFieldListener customFieldListener;
    /**
     * Custom field the documents belong to; when it is read-only the delete control is hidden, and
     * it is handed to the listener before deletion.
     */
    private Item item;

    public CustomFieldDocumentAdapter(Activity activity, ArrayList<ImageListItem> imagesList, CustomFieldListener customFieldListener, Item item) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.item = item;
        this.customFieldListener = customFieldListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_scroll_document_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Source string combined by `Utils.assign` from the item's server URL and image URL.
        // Everything below (thumbnail, name, tap target) works from this one value.
        final String source = Utils.assign(imagesList.get(position).getServerUrl(), imagesList.get(position).getImageUrl());

        Log.e(TAG, "Server url :: " + source);
        if (source.endsWith(".jpeg")
                || source.endsWith(".jpg")
                || source.endsWith(".png")) {
            if (source.startsWith("https://") || source.startsWith("http://")) {
                Picasso.get().load(source).transform(new RoundedCornerTransform()).placeholder(R.drawable.ic_image_placeholder).into(holder.imgSnapshot);
            } else {
                Picasso.get().load(new File(source)).transform(new RoundedCornerTransform()).placeholder(R.drawable.ic_image_placeholder).into(holder.imgSnapshot);
            }
        } else if (source.endsWith(".pdf")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_pdf);
        } else if (source.endsWith(".csv")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_csv);
        } else if (source.endsWith(".doc")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_doc);
        } else if (source.endsWith(".docx")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_docx);
        } else if (source.endsWith(".ppt")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_ppt);
        } else if (source.endsWith(".pptx")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_pptx);
        } else if (source.endsWith(".xls")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_xls);
        } else if (source.endsWith(".xlsx")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_xlsx);
        } else if (source.endsWith(".txt")) {
            holder.imgSnapshot.setImageResource(R.drawable.ic_doc_txt);
        } else {
            holder.imgSnapshot.setImageResource(R.drawable.ic_image_placeholder);
        }

        if (Utils.hasData(source) && source.contains("https://") && source.contains("/")) {
            String fileName = source.substring(source.lastIndexOf("/") + 1);
            if (Utils.isEmpty(fileName) && source.lastIndexOf("-") != -1) {
                fileName = source.substring(source.lastIndexOf("-") + 1);
            }

            if (Utils.isEmpty(fileName)) {
                fileName = source.substring(source.lastIndexOf("_") + 1);
            }

            Log.e(TAG, fileName);
            holder.tvName.setText(fileName.replace("_", " "));
        } else if (Utils.internetCheck(activity)) {
            holder.tvName.setText(activity.getString(R.string.loading));
        } else {
            holder.tvName.setText(Utils.assign(imagesList.get(position).getCaption()).replace("_", " "));
        }
        holder.imgSnapshot.setOnClickListener(v -> {
            try {
                // Taps that `Utils.preventMultipleClicks` rejects are ignored.
                if (!Utils.preventMultipleClicks())
                    return;

                File file = new File(source);
                // A source that exists on disk is opened as a local file, with the MIME type taken
                // from its extension.
                if (file.exists()) {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    String mimeType = myMime.getMimeTypeFromExtension(Utils.fileExt(source));

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(activity, "com.quickkangaroo.customer.provider", file);
                            newIntent.setDataAndType(contentUri, mimeType);
                        } else {
                            newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                        }

                        activity.startActivity(newIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Otherwise the source is treated as a web URL. Converting through URL and URI
                    // throws for malformed strings, and those two exceptions are caught below.
                    Uri uri = Uri.parse(new URL(source).toURI().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        });

        // Read-only items hide the delete control, so `checkDeleteStatus` can only run for
        // editable fields.
        holder.llDeleteImage.setVisibility(item != null && item.isReadOnly() ? View.GONE : View.VISIBLE);
        holder.llDeleteImage.setOnClickListener(v -> {
            checkDeleteStatus(position);
        });
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private LinearLayout llDeleteImage;
        private TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = (LinearLayout) snapshotView.findViewById(R.id.llDeleteImage);
            tvName = (TextView) snapshotView.findViewById(R.id.tvName);
        }
    }

    /**
     * Deletion waits until the item's event is idle. Then a confirmation dialog runs the listener:
     * the field item is set first, then the index to delete. For a busy item, "..." is stripped
     * from the event message. A message "Uploading..." becomes "Please wait: Uploading is in
     * progress...".
     */
    private void checkDeleteStatus(int position) {
        ImageListItem imageListItem = imagesList.get(position);

        if (imageListItem.getEvent().isIdle()) {
            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_document_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int requestCode, Bundle bundle) {
                            customFieldListener.setCustomFieldPosition(item);
                            customFieldListener.deleteCustomFieldDocument(position);
                        }

                        @Override
                        public void performNegativeAction(int requestCode, Bundle bundle) {

                        }
                    }).build().show();
        } else {
            String message = "Please wait: " + imageListItem.getEvent().getMessage(activity).replace("...", "") + " is in progress...";
            Utils.snackBar(activity, message, Utils.SNACKBAR_INFO);
        }
    }
}
