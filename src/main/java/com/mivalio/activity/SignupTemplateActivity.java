/*
 * Builds an editable form from the signup template in the UserData extra and sends it back to the
 * server. showFields must run first, because it sets userData and imageChooser and adds one view
 * per shown template item: a text box by default, a horizontal picture row for "Image", and a
 * checklist for "Checklist". Picture actions find their field through customFieldItem, which
 * setCustomFieldPosition sets. Each picture change rewrites the field's data through
 * updateImageData. save copies the typed text into the items, checks the required ones, posts them
 * as signup_template_data, and hands the answered Data to onSaved.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.mivalio.R;
import com.mivalio.adapter.SignupCustomFieldChecklistAdapter;
import com.mivalio.adapter.SignupCustomFieldImagesAdapter;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.models.BaseModel;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.imagepicker.ImageChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's signup fields (the UserData extra's signup template), shared by
 * SignupCustomFieldsActivity and MoreInfoActivity: a text box for most fields, the pictures of an
 * image field (SignupCustomFieldImagesAdapter, with a button to add one) and the boxes of a
 * checklist field (SignupCustomFieldChecklistAdapter). Saving sends them to the server and hands
 * the user data it answers to onSaved.
 */
abstract class SignupTemplateActivity extends BaseActivity implements View.OnClickListener, ImageChooser.OnImageSelectListener {

    /**
     * Read from the intent in showFields. Its template items are edited in place, by save and by
     * updateImageData, so the data a subclass saves reflects every edit.
     */
    protected UserData userData;
    /**
     * Only default-type fields have an entry here, so save copies text back only into those items.
     */
    private final Map<Item, EditText> textFields = new HashMap<>();
    /**
     * Each Image field's list is the same object its adapter shows, so adds and removals here
     * appear after notifyDataSetChanged.
     */
    private final Map<Item, ArrayList<ImageListItem>> images = new HashMap<>();
    private final Map<Item, SignupCustomFieldImagesAdapter> imageAdapters = new HashMap<>();
    /**
     * Null until a picture action first marks a field. Later actions overwrite it, and loadImage
     * refuses to run while it is null.
     */
    private Item customFieldItem;
    /**
     * Created in showFields. Activity results and permission results are forwarded to it, so those
     * callbacks need showFields to have run.
     */
    private ImageChooser imageChooser;

    /**
     * Shows the fields under the heading.
     */
    protected void showFields(int heading) {
        setContentView(R.layout.activity_signup_fields);
        mActivity = this;
        // The caller must pass UserData under its class name; every field below comes from its
        // signup template data.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        imageChooser = new ImageChooser(this);
        ((TextView) findViewById(R.id.tvHeading)).setText(heading);
        LinearLayout llFields = findViewById(R.id.llFields);
        for (Item item : userData.getData().getSignupTemplateData()) {
            // A hidden item gets no view and no map entry, but save still sends it with its
            // current data.
            if (!item.isShow()) continue;
            TextView tvLabel = new TextView(this);
            // A required item with display name "Company" is labelled "Company *".
            tvLabel.setText(item.getRequired() == 1 ? item.getDisplayName() + " *" : item.getDisplayName());
            tvLabel.setPadding(0, Utils.convertDpToPixels(this, 12), 0, 0);
            llFields.addView(tvLabel);
            // Only the types "Image" and "Checklist" get special views; any other type gets a text
            // box.
            switch (Utils.assign(item.getDataType())) {
                case "Image":
                    addImageField(llFields, item);
                    break;
                case "Checklist":
                    // The checklist comes from the item's data as JSON. Empty or unreadable data
                    // gives an empty list through parse, not an exception.
                    ArrayList<CustomFieldCheckListItem> checkListItems = parse(text(item), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                    });
                    RecyclerView rvChecklist = new RecyclerView(this);
                    rvChecklist.setLayoutManager(new LinearLayoutManager(this));
                    rvChecklist.setNestedScrollingEnabled(false);
                    rvChecklist.setAdapter(new SignupCustomFieldChecklistAdapter(checkListItems, item));
                    llFields.addView(rvChecklist);
                    break;
                default:
                    EditText etField = new EditText(this);
                    etField.setHint(item.getDisplayName());
                    // text turns non-string data into JSON, so a list the server sent still shows
                    // as text.
                    etField.setText(text(item));
                    // A read-only box is still registered below, so save still sends its value
                    // unchanged.
                    etField.setEnabled(!item.isReadOnly());
                    llFields.addView(etField);
                    // Registered so that save copies the box's current text back into the item.
                    textFields.put(item, etField);
                    break;
            }
        }
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.btnSave));
    }

    /**
     * The pictures of the field in a row, and a button to add one unless the field is read-only.
     */
    private void addImageField(LinearLayout llFields, Item item) {
        ArrayList<ImageListItem> imageList = new ArrayList<>();
        // The existing pictures are the item's data read as a JSON list of URL strings. Invalid
        // data shows no pictures.
        for (String url : parse(text(item), new TypeToken<ArrayList<String>>() {
        })) {
            imageList.add(new ImageListItem(url));
        }
        SignupCustomFieldImagesAdapter adapter = new SignupCustomFieldImagesAdapter(this, imageList, item);
        // The list handed to the adapter is also kept here, so deleteImage and loadImage edit what
        // the row shows.
        images.put(item, imageList);
        imageAdapters.put(item, adapter);
        RecyclerView rvImages = new RecyclerView(this);
        rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvImages.setAdapter(adapter);
        llFields.addView(rvImages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPixels(this, 96)));
        if (!item.isReadOnly()) {
            Button btnAddImage = new Button(this);
            btnAddImage.setText(R.string.signin_add_image);
            // The lambda marks its own item before the chooser opens, so the picture that comes
            // back is added to this field and not to one marked earlier.
            btnAddImage.setOnClickListener(v -> {
                setCustomFieldPosition(item);
                imageChooser.selectImage();
            });
            llFields.addView(btnAddImage);
        }
    }

    /**
     * Marks the field that a picture action (view, delete, add) is for.
     */
    public void setCustomFieldPosition(Item item) {
        // The adapters also call this before asking the activity to delete a picture, so the
        // marked field must be set before deleteImage or loadImage runs.
        customFieldItem = item;
    }

    /**
     * Removes the picture at the position from the marked field.
     */
    protected void deleteImage(int position) {
        // The position indexes the marked field's list, which also holds pictures still uploading.
        // updateImageData then rebuilds the data from what remains.
        images.get(customFieldItem).remove(position);
        updateImageData(customFieldItem);
        imageAdapters.get(customFieldItem).notifyDataSetChanged();
    }

    /**
     * Adds the chosen picture to the marked field and uploads it; it counts once it is uploaded.
     */
    @Override
    public void loadImage(List<ChosenImage> chosenImages) {
        // Only the first chosen picture is used. A null or empty choice, or no marked field, ends
        // with a snackbar.
        String path = chosenImages == null || chosenImages.isEmpty() ? null : chosenImages.get(0).getOriginalPath();
        if (Utils.isEmpty(path) || customFieldItem == null) {
            Utils.snackBar(mActivity, getString(R.string.could_not_read_from_source_text));
            return;
        }
        // Copied into finals because customFieldItem can change before the upload answers, and the
        // callbacks must update the field the picture was added to.
        final Item item = customFieldItem;
        final ImageListItem image = new ImageListItem(path);
        // While marked uploading, the picture is left out of the field's data. A required image
        // field with only pending uploads therefore still counts as empty on save.
        image.setEvent(Constants.ActionEvent.UPLOADING);
        images.get(item).add(image);
        imageAdapters.get(item).notifyDataSetChanged();
        AppManager.getInstance().updateImage(mActivity, image.getImageUrl(), "task_images", false, new AWSUploadListener() {
            @Override
            public void onUploaded(String url) {
                // The uploaded URL becomes both the shown URL and the one written to the field's
                // data.
                image.setUrl(url);
                image.setServerUrl(url);
                image.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                // The picture now counts, so the field's data is rebuilt to include its server
                // URL.
                updateImageData(item);
                imageAdapters.get(item).notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // A failed upload is dropped from the row. The data needs no rebuild, because it
                // never counted.
                images.get(item).remove(image);
                imageAdapters.get(item).notifyDataSetChanged();
                Utils.snackBar(mActivity, error);
            }
        });
    }

    /**
     * The field's data is the JSON list of its uploaded pictures' URLs.
     */
    private void updateImageData(Item item) {
        // For pictures [A uploaded, B uploading], the data becomes ["A"]. For no counted pictures
        // it becomes "[]", which save treats as empty.
        ArrayList<String> urls = new ArrayList<>();
        for (ImageListItem image : images.get(item)) {
            if (image.getEvent() != Constants.ActionEvent.UPLOADING) {
                urls.add(image.getServerUrl());
            }
        }
        item.setData(new Gson().toJson(urls));
    }

    @Override
    public void onClick(View view) {
        // The click is ignored when Utils.preventMultipleClicks returns false.
        if (!Utils.preventMultipleClicks()) return;
        switch (view.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    /**
     * Every shown field that is required must have data; the fields go to the server as
     * signup_template_data, a JSON list of {label, data}.
     */
    private void save() {
        JsonArray fields = new JsonArray();
        for (Item item : userData.getData().getSignupTemplateData()) {
            // Typed text goes into the item before the check, so validation and sending both use
            // what the user entered. Items already passed keep their new data even if a later
            // check stops the save.
            if (textFields.containsKey(item)) {
                item.setData(Utils.get(textFields.get(item)));
            }
            String data = text(item);
            // Only shown required fields are checked, and empty text or "[]" counts as missing.
            // For example, a required Image field with no uploaded picture shows its name plus the
            // is_required text, and nothing is sent. The save stops at the first missing field.
            if (item.isShow() && item.getRequired() == 1 && (data.isEmpty() || data.equals("[]"))) {
                Utils.snackBar(mActivity, item.getDisplayName() + getString(R.string.is_required));
                return;
            }
            JsonObject field = new JsonObject();
            field.addProperty("label", item.getLabel());
            // Data goes as text, so list fields are sent as JSON strings.
            field.addProperty("data", data);
            fields.add(field);
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("signup_template_data", fields)
                .build();
        RestClient.getApiInterface(this).saveSignupFields(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                try {
                    // If the conversion or onSaved throws, the stack trace is printed and the
                    // screen stays open.
                    onSaved(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * The fields were saved; data is the user data the server answered with.
     */
    protected abstract void onSaved(Data data);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the picker's result to the chooser, which handles the picture the user chose.
        imageChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens only when the first result of the chooser's camera request is granted.
        // A denial does nothing.
        if (requestCode == ImageChooser.CAMERA_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imageChooser.startCamera();
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }

    /**
     * The field's data as text: JSON for a list the server sent as such.
     */
    private static String text(Item item) {
        // A string is returned as it is. Other data, such as the list ["a","b"], becomes the JSON
        // text ["a","b"].
        return item.getData() instanceof String ? (String) item.getData() : new Gson().toJson(item.getData());
    }

    /**
     * The JSON list in the text; empty when there is none.
     */
    private static <T> ArrayList<T> parse(String json, TypeToken<ArrayList<T>> type) {
        try {
            // Gson answers null for empty text. That case and any parse error both give an empty
            // list, so callers can loop over the result without checks.
            ArrayList<T> list = new Gson().fromJson(json, type.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
