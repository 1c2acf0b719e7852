/*
 * Pager adapter that shows one page per image path. Each page inflates
 * list_item_custom_field_image and loads the path with Glide: http(s) strings as URLs, anything
 * else as a local file, with a placeholder until the bitmap arrives. instantiateItem adds each
 * page to the container and returns the page view as its key, and destroyItem removes it.
 * getItemPosition always returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mivalio.R;

import java.io.File;
import java.util.ArrayList;

/**
 * ViewImagesAdapter is use bind the UI elements to holder
 */
public class ViewImagesAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<String> imagesList;
    /**
     * Obtained once in the constructor from the activity's LAYOUT_INFLATER_SERVICE.
     */
    private final LayoutInflater layoutInflater;

    /**
     * ViewImagesAdapter paramterized constructor
     *
     * @param activity   activity which is used
     * @param imagesList List  of uploaded images
     */
    public ViewImagesAdapter(final Activity activity, final ArrayList<String> imagesList) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly below.
        View  rootView = layoutInflater.inflate(R.layout.list_item_custom_field_image, container, false);

        String imagePath = imagesList.get(position);

        ImageView imgSnapshot = rootView.findViewById(R.id.imgSnapshot);
        if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
            try {
                Glide.with(activity).asBitmap().load(imagePath)
                        .apply(new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.ic_image_placeholder))
                        .into(new BitmapImageViewTarget(imgSnapshot) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                imgSnapshot.setImageBitmap(resource);
                            }
                        });
            } catch (Exception e) {
                // On failure the view is only made visible, and the placeholder is not set.
                imgSnapshot.setVisibility(View.VISIBLE);
            }
        } else {

            try {
                Glide.with(activity).asBitmap().load(new File(imagePath))
                        .apply(new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.ic_image_placeholder))
                        .into(new BitmapImageViewTarget(imgSnapshot) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                imgSnapshot.setImageBitmap(resource);
                            }
                        });
            } catch (Exception e) {
                imgSnapshot.setVisibility(View.VISIBLE);
            }
        }
        // A PagerAdapter must add the page itself. The returned view becomes the key that
        // isViewFromObject compares against.
        container.addView(rootView);
        return rootView;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check, because instantiateItem returns the page view itself as its key.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem added, since the key object is that view.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, notifyDataSetChanged destroys and recreates every page, so a changed
        // list always shows. In return, each visible image is loaded again.
        return POSITION_NONE;
    }

}
