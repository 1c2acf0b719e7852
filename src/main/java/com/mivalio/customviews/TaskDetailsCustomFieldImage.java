/*
 * Builds a read-only row of thumbnails for an image custom field. renderImages clears the row,
 * asks getImageUrls for the addresses and adds one Glide-loaded view for each address. The
 * placeholder text shows only when no view was added. getImageUrls accepts either a list or text
 * that may hold a JSON array.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a task's image custom field read-only: its name and a row of its images, or "-" when it
 * has none. The field's data is a list of image URLs, or that list as JSON text.
 */
public class TaskDetailsCustomFieldImage {

    private final Activity activity;
    private final View view;
    private final TextView tvLabel, tvPlaceHolder;
    private final LinearLayout llImages;

    public TaskDetailsCustomFieldImage(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_task_details_custom_field_image, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
        llImages = view.findViewById(R.id.llImages);
    }

    public View renderImages(Item item) {
        tvLabel.setText(item.getDisplayName());
        // Clearing first lets the same view be rendered again without doubling the thumbnails.
        llImages.removeAllViews();
        // Each thumbnail is an 80 dp square, converted to pixels, with an 8 dp gap after it.
        int size = Utils.convertDpToPixels(activity, 80);
        int margin = Utils.convertDpToPixels(activity, 8);
        for (String url : getImageUrls(item.getData())) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(margin);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.ic_image_placeholder);
            // Glide ties the load to the activity's lifecycle and keeps the placeholder showing
            // until the image arrives.
            Glide.with(activity).load(url)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_image_placeholder))
                    .into(imageView);
            llImages.addView(imageView);
        }
        boolean hasImages = llImages.getChildCount() > 0;
        llImages.setVisibility(hasImages ? View.VISIBLE : View.GONE);
        tvPlaceHolder.setVisibility(hasImages ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * The data must be non-null, as the text branch calls toString on it.
     */
    private List<String> getImageUrls(Object data) {
        List<String> urls = new ArrayList<>();
        // List entries that are null or have no text are dropped.
        if (data instanceof List) {
            for (Object url : (List<?>) data) {
                if (url != null && Utils.hasData(url.toString())) {
                    urls.add(url.toString());
                }
            }
        } else if (Utils.hasData(data.toString())) {
            try {
                // Text holding a JSON array of two strings yields two URLs, and the JSON literal
                // null yields none.
                List<String> list = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<String>>() {
                }.getType());
                if (list != null) {
                    urls.addAll(list);
                }
            } catch (JsonSyntaxException e) {
                // A single URL rather than a list.
                urls.add(data.toString());
            }
        }
        return urls;
    }
}
