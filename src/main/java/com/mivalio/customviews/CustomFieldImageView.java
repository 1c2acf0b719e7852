/*
 * Builds an image-upload field for a form Item on CheckOutActivity. The constructor inflates the
 * layout, sets up a horizontal list and prepares ImageUtils with four permission request codes.
 * render binds the Item, reusing its data as the image list when that data is an ArrayList.
 * Tapping the icon clears any error and opens the ImageUtils chooser. onRequestPermissionsResult
 * resumes the camera, gallery or save step for those codes, and compressAndSaveImageBitmap
 * compresses the picked image and uploads it. Each successful upload or deletion stores the whole
 * list as a JSON string in the Item's data.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.adapter.CustomFieldImagesAdapterCheckout;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Dependencies;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.ImageUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class CustomFieldImageView implements Item.Listener, View.OnClickListener {

    private final String TAG = CustomFieldImageView.class.getSimpleName();
    private final CheckOutActivity activity;
    private CustomFieldListener customFieldListener;
    private RecyclerView rvAddedImages;
    private Item item;
    private TextView tvLabel;
    private CustomFieldImagesAdapterCheckout customFieldImageAdapter;
    /**
     * After render this can be the very ArrayList held as the item's data, since it is cast, not
     * copied, so adds change that list until setData replaces the data with a JSON string.
     */
    private ArrayList<String> imagesList;
    private View vwBottom;
    private TextView tvCheckbox;
    private LinearLayout rlParent;
    /**
     * These four codes go to ImageUtils and come back in onRequestPermissionsResult to choose
     * which step to resume.
     */
    private static final int PERM_CAMERA = 201;
    private static final int PERM_READ_FILE = 202;
    private static final int PERM_OPEN_GALLERY = 203;
    private static final int PERM_SAVE_BITMAP = 204;
    public ImageUtils imageUtils;
    private View view;

    CustomFieldImageView(Context context, CustomFieldListener customFieldListener) {
        // A context that isn't a CheckOutActivity throws ClassCastException here; a null context
        // passes the cast and returns early, leaving every view field null.
        activity = (CheckOutActivity) context;
        if (activity == null) {
            return;
        }
        this.customFieldListener = customFieldListener;
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_image, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        rvAddedImages = view.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesList = new ArrayList<>();
        vwBottom = view.findViewById(R.id.vwBottom);
        tvCheckbox = view.findViewById(R.id.tvCheckbox);
        rlParent = view.findViewById(R.id.rlParent);
        imageUtils = new ImageUtils(activity);
        imageUtils.setPermissionCodes(PERM_CAMERA, PERM_READ_FILE, PERM_OPEN_GALLERY, PERM_SAVE_BITMAP);
        Utils.setOnClickListener(this, view.findViewById(R.id.vCustomFieldIcon));
    }

    public View render(Item item) {
        this.item = item;
        this.item.setListener(this);
        // Sentence-cases the display name, e.g. "DELIVERY_PHOTO" becomes "Delivery photo".
        tvLabel.setText(item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase());
        Log.i("Data", "=" + item.getData());
        // Data stored as a JSON string fails the instanceof check, so the adapter stays null until
        // the first successful upload creates it.
        if (!item.getData().toString().isEmpty() && item.getData() instanceof ArrayList) {
            imagesList = (ArrayList<String>) item.getData();
            rvAddedImages.setAdapter(customFieldImageAdapter = new CustomFieldImagesAdapterCheckout(activity, imagesList, item, customFieldListener));
        }
        // Disabling the icon keeps read-only items from starting a pick.
        if (item.isReadOnly()) {
            view.findViewById(R.id.vCustomFieldIcon).setEnabled(false);
        }
        return view;
    }

    /**
     * Shows the reason under the field, turns its bottom line red and scrolls the field into view;
     * the next icon tap resets both.
     */
    public void setError(String reason, NestedScrollView nestedScrollView) {
        tvCheckbox.setText(reason);
        tvCheckbox.setVisibility(View.VISIBLE);
        vwBottom.setBackgroundResource(R.color.colorRed);
        Utils.scrollToView(nestedScrollView, rlParent);
    }

    @Override
    public void onClick(View v) {
        // Set on every click, before the id is checked.
        UIManager.isPickup = true;
        if (v.getId() == R.id.vCustomFieldIcon) {
            tvCheckbox.setVisibility(View.GONE);
            vwBottom.setBackgroundResource(R.color.seperator_color);
            customFieldListener.setCustomFieldPosition(item);
            // Request codes 502 and 503 are handed to ImageUtils for the chooser's results.
            imageUtils.showImageChooser(502, 503);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read. A denial shows a snackbar and no step resumes,
        // while both the read-file and save-bitmap codes lead to compressing and uploading.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERM_CAMERA:
                    imageUtils.startCamera();
                    break;
                case PERM_READ_FILE:
                    compressAndSaveImageBitmap();
                    break;
                case PERM_OPEN_GALLERY:
                    imageUtils.openGallery();
                    break;
                case PERM_SAVE_BITMAP:
                    compressAndSaveImageBitmap();
                    break;
            }
        } else
            Utils.snackBar(activity, activity.getString(R.string.permission_was_not_granted_text));
    }

    /**
     * A null path from the compression step means the source couldn't be read, so nothing is
     * uploaded.
     */
    public void compressAndSaveImageBitmap() {
        String imagePath = imageUtils.compressAndSaveBitmap(activity);
        Log.e(TAG, "Image Path: " + imagePath);
        if (imagePath == null)
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_from_source_text));
        else
            uploadCustomFieldImage(imagePath);
    }

    /**
     * Nothing is listed until the upload succeeds. Then the URL is appended, the list is saved as
     * JSON, the listener learns the active item and the adapter is refreshed or created.
     */
    private void uploadCustomFieldImage(String path) {
        AppManager.getInstance().updateImage(activity, path, "task_images", true, new AWSUploadListener() {
            @Override
            public void onUploaded(String url) {
                imagesList.add(url);
                String json = new Gson().toJson(imagesList, new TypeToken<ArrayList<String>>() {
                }.getType());
                item.setData(json);
                customFieldListener.setCustomFieldPosition(item);
                if (customFieldImageAdapter != null) {
                    customFieldImageAdapter.notifyDataSetChanged();
                } else {
                    rvAddedImages.setAdapter(customFieldImageAdapter = new CustomFieldImagesAdapterCheckout(activity, imagesList, item, customFieldListener));
                }
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
                // Posting defers the scroll until the list has laid out the new image.
                rvAddedImages.post(new Runnable() {
                    @Override
                    public void run() {
                        rvAddedImages.smoothScrollToPosition(imagesList.size());
                    }
                });

            }

            @Override
            public void onError(String error) {
                // On failure the list and item data stay unchanged; only the analytics event and a
                // snackbar record it.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
                Utils.snackBar(activity, !Utils.internetCheck(activity) ? activity.getString(R.string.no_internet_try_again) : error);
            }
        });
    }

    /**
     * position must be in range; the remaining list is saved with Gson's default serialization,
     * the same array form the upload path writes.
     */
    void deleteImage(int position) {
        imagesList.remove(position);
        // The adapter exists, since an image can only be deleted from it.
        item.setData(new Gson().toJson(imagesList));
        customFieldImageAdapter.notifyDataSetChanged();
    }

    @Override
    public Object getView() {
        return this;
    }
}
