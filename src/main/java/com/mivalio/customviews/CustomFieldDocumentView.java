/*
 * Builds a document-attachment field for a form Item and keeps the Item's stored value in step
 * with the files shown. The constructor inflates one of two layouts chosen by viewType, where 0
 * gives an editable field with an add button and 1 a display-only one, and sets up a horizontal
 * list. render binds the Item, turns its stored JSON string array into list entries and creates
 * the adapter, so it must run before uploadCustomFieldImage or deleteImage. imagesList is the
 * shared state: each add, upload result or deletion rewrites both the Item's data and its fleet
 * data from it through updateCustomField.
 */
package com.mivalio.customviews;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.CustomFieldDocumentAdapter;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as the Item's listener in render; getView hands back this object, not the
 * inflated layout.
 */
public class CustomFieldDocumentView implements Item.Listener {

    private CustomFieldListener customFieldListener;
    private RecyclerView rvAddedImages;
    private Item item;
    private TextView tvCustomFieldLabel;
    private CustomFieldDocumentAdapter adapter;
    private ArrayList<ImageListItem> imagesList;
    private RelativeLayout rlAddImages;
    private int retryUploadDoc;
    private Activity activity;
    private LinearLayout llImages;
    private View view;
    /**
     * Only 0 looks up rlAddImages and wires the add click, so with 1 rlAddImages stays null.
     */
    private int viewType;

    public CustomFieldDocumentView(Activity activity, CustomFieldListener customFieldListener, int viewType) {
        this.customFieldListener = customFieldListener;
        this.activity = activity;
        this.viewType = viewType;
        // Tells the listener which Item is active before the chooser opens; when the storage check
        // fails the handler stops, and the user must tap again once permission is granted.
        View.OnClickListener onClickListener = view -> {
            Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
            if (!checkPermission())
                return;

            retryUploadDoc = 0;
            if (this.customFieldListener != null)
                this.customFieldListener.setCustomFieldPosition(item);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is accepted, and EXTRA_ALLOW_MULTIPLE false limits the pick to a
            // single file.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            // The pick result reaches the activity's onActivityResult under request code 546.
            activity.startActivityForResult(intent, 546);
        };
        // viewType must be 0 or 1; any other value leaves view null and the lookups below fail.
        if (viewType == 0) {
            this.view = LayoutInflater.from(activity).inflate(R.layout.layout_signup_template_document, null);
            this.rlAddImages = view.findViewById(R.id.rlAddImages);
            Utils.setOnClickListener(onClickListener, rlAddImages);
        } else if (viewType == 1) {
            this.view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_image_details, null);
        }
        this.tvCustomFieldLabel = view.findViewById(com.quickkangaroo.customer.R.id.tvCustomFieldLabel);
        this.llImages = view.findViewById(R.id.llImages);
        imagesList = new ArrayList<>();
        rvAddedImages = view.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Asks for both storage permissions with request code 9; a false result stops the click
     * handler before the chooser opens.
     */
    private boolean checkPermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().askUserToGrantPermission(activity, permissions, null, 9);
    }

    public View render(Item item) {
        this.item = item;
        this.item.setListener(this);
        // Turns the display name into sentence case, e.g. "PROOF_OF_ADDRESS" becomes "Proof of
        // address"; an empty name makes substring(0, 1) throw.
        String itemName = item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(itemName);
        if (viewType == 0) {
            // Only the editable layout marks required items (required == 1), and the red span
            // covers just the appended asterisk.
            if (item.getRequired() == 1) {
                int startIndexOfLastAppend = spannableStringBuilder.length();
                spannableStringBuilder.append("*");
                int endIndexOfLastAppend = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), startIndexOfLastAppend, endIndexOfLastAppend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvCustomFieldLabel.setText(spannableStringBuilder);

        // The chosen string must be a JSON array of strings. Malformed JSON is caught and leaves
        // list empty, while an empty string makes Gson return null, which is then passed to
        // Utils.hasData.
        String data = Utils.assign(item.getFleetData(), item.getData().toString());
        ArrayList<String> list = new ArrayList<>();
        try {
            list = new Gson().fromJson(data, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Stored entries start in the LOADING state rather than UPLOADING, which sets them apart
        // from files picked in this session.
        if (Utils.hasData(list)) {
            for (String imageUrl : list) {
                ImageListItem imageListItem = new ImageListItem(imageUrl);
                imageListItem.setEvent(Constants.ActionEvent.LOADING);
                imagesList.add(imageListItem);
            }
        }
        // render adds to imagesList without clearing it, so a second call on the same instance
        // would list each stored URL twice.
        adapter = new CustomFieldDocumentAdapter(activity, imagesList, customFieldListener, this.item);
        rvAddedImages.setAdapter(adapter);
        if (viewType == 0)
            checkAddVisibility();
        llImages.setVisibility(!Utils.hasData(imagesList) ? View.GONE : View.VISIBLE);
        return view;
    }

    private void checkAddVisibility() {
        // Entries still uploading count toward the limit: with 5 entries the add button shows, and
        // a 6th hides it.
        rlAddImages.setVisibility(imagesList.size() < 6 && !item.isReadOnly() ? View.VISIBLE : View.GONE);
    }

    /**
     * When offline, a dialog is shown and nothing is added. Otherwise the entry is added at once
     * in the UPLOADING state, captioned with the file name, before the upload starts.
     */
    public void uploadCustomFieldImage(String path) {
        if (!Utils.internetCheck(activity)) {
            new AlertDialog.Builder(activity).
                    message(activity.getString(R.string.no_internet_try_again)).build().show();
            return;
        }
        ImageListItem imageListItem = new ImageListItem(path);
        imageListItem.setEvent(Constants.ActionEvent.UPLOADING);
        String name = imageListItem.getImageUrl();
        imageListItem.setCaption(new File(name).getName());
        imagesList.add(imageListItem);
        adapter.notifyDataSetChanged();
        llImages.setVisibility(View.VISIBLE);
        checkAddVisibility();
        // Writes the local path into the item right away, so the field has a value while the
        // upload is in flight.
        updateCustomField();
        AppManager.getInstance().updateImage(activity, path, "task_docs", true, new AWSUploadListener() {
            @Override
            public void onUploaded(String url) {
                imageListItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                if (customFieldListener != null)
                    customFieldListener.setCustomFieldPosition(item);
                adapter.notifyDataSetChanged();
                checkAddVisibility();
                // Storing the server URL before updateCustomField makes the item data hold the
                // uploaded URL in place of the local path.
                imageListItem.setServerUrl(url);
                int index = imagesList.indexOf(imageListItem);
                if (index >= 0)
                    imagesList.set(index, imageListItem);
                updateCustomField();
            }

            @Override
            public void onError(String error) {
                // A failed upload removes its entry again, hides the list when it becomes empty,
                // and rewrites the item data without it.
                imagesList.remove(imageListItem);
                adapter.notifyDataSetChanged();
                llImages.setVisibility(imagesList.size() > 0 ? View.VISIBLE : View.GONE);
                checkAddVisibility();
                updateCustomField();
                // Connectivity is checked again at failure time, so the no-internet text replaces
                // the server message whenever the device is offline.
                String msg = !Utils.internetCheck(activity) ? activity.getString(R.string.no_internet_try_again) : error;
                Utils.snackBar(activity, msg);
            }
        });
    }

    /**
     * position comes from the adapter and must be in range; remove(int) shifts the later entries
     * down by one.
     */
    public void deleteImage(int position) {
        imagesList.remove(position);
        adapter.notifyDataSetChanged();
        checkAddVisibility();
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            // With no images left the data and fleet data become empty strings, not "[]".
            item.setData("");
            item.setFleetData("");
        } else {
            updateCustomField();
        }
    }

    /**
     * Builds one string per entry in list order, choosing between server URL and local path
     * through Utils.assign. Writing the same JSON to both fields keeps data and fleet data equal.
     */
    private void updateCustomField() {
        ArrayList<String> list = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            list.add(Utils.assign(imageListItem.getServerUrl(), imageListItem.getImageUrl()));
        }
        String data = new Gson().toJson(list, new TypeToken<ArrayList<String>>() {
        }.getType());
        item.setFleetData(data);
        item.setData(data);
    }

    @Override
    public Object getView() {
        return this;
    }
}
