/*
 * Shows taxi categories as a list of round icons with each category's name and its soonest arrival
 * time, and keeps one row highlighted as the current choice. Binding reads the category at that
 * position, derives the ETA text from its taxis, then styles and loads the selected or unselected
 * image depending on whether the row is `selectedPosition`. Tapping an icon moves the highlight,
 * redraws the old and new rows, and reports the new index to the hosting `TaxiHomeActivity` when
 * that is the host.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mivalio.R;
import com.mivalio.activity.TaxiHomeActivity;
import com.mivalio.appdata.Keys;
import com.mivalio.models.userdata.Category;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> implements
        Keys.Extras {
    /**
     * Row that held the highlight before the latest tap; it starts at -1 until a tap happens.
     */
    public int previousSelectedPosition = -1;
    /**
     * Index of the highlighted row; it starts at 0, so the first category is highlighted before
     * any tap.
     */
    public int selectedPosition = 0;
    private Activity activity;
    private List<Category> categoryList;


    public CategoryListAdapter(Activity activity, List<Category> categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_taxi_categories, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tvCategoryName.setText(categoryList.get(position).getCategoryName());
        // The taxi loop overwrites this from the first taxi, so its 0.0 start only lasts while no
        // taxi has been seen.
        Double minEta = 0.0;
        boolean hasVehicle = false;
        // Keeps the smallest ETA across the taxis. For ETAs 7.2, 3.9 and 5.0 the first sets 7.2
        // and 3.9 then replaces it, so it shows 3 + 1 = 4 followed by the minutes text. An empty
        // list leaves `hasVehicle` false, which gives the no-vehicle text.
        if (categoryList.get(position).getTaxis() != null) {
            for (int i = 0; i < categoryList.get(position).getTaxis().size(); i++) {
                if (i == 0) {
                    minEta = categoryList.get(position).getTaxis().get(i).getEta();
                }
                if (categoryList.get(position).getTaxis().get(i).getEta() < minEta) {
                    minEta = categoryList.get(position).getTaxis().get(i).getEta();
                }
                hasVehicle = true;
            }

            holder.tvCategoryETA.setText(minEta != null && hasVehicle ? (minEta.intValue() + 1) + activity.getString(R.string.eta_in_min) : activity.getString(R.string.no_vehicle));
        } else {
            holder.tvCategoryETA.setText(activity.getString(R.string.no_vehicle));
        }

        if (position == selectedPosition) {
            holder.rlCategoryImageeView.setBackground(activity.getResources().getDrawable(R.drawable.accent_oval));
            holder.tvCategoryName.setTextColor(activity.getResources().getColor(R.color.primary_text_color));
            holder.tvCategoryETA.setTextColor(activity.getResources().getColor(R.color.primary_text_color));

            // The selected icon gets a circle-cropped bitmap of the category's selected-state
            // image. The disk cache keeps the transformed result, and the placeholder stays up
            // while it loads.
            Glide.with(activity)
                    .asBitmap()
                    .apply(new RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .circleCrop())
                    .load(categoryList.get(position).getSelectedCategoryImage())
                    .into(new BitmapImageViewTarget(holder.ivCategory) {
                        // Puts the decoded bitmap straight into the holder's image view.
                        @Override
                        protected void setResource(Bitmap resource) {
                            holder.ivCategory.setImageBitmap(resource);
                        }
                    });

        } else {
            // The unselected style uses the plain category image and secondary text colours. Every
            // bind sets both states, so a recycled holder never keeps the other row's look.
            holder.rlCategoryImageeView.setBackground(activity.getResources().getDrawable(R.drawable.oval_category_unselected));
            holder.tvCategoryName.setTextColor(activity.getResources().getColor(R.color.secondary_text_color));
            holder.tvCategoryETA.setTextColor(activity.getResources().getColor(R.color.secondary_text_color));

            Glide.with(activity)
                    .asBitmap()
                    .apply(new RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .circleCrop())
                    .load(categoryList.get(position).getCategoryImage())
                    .into(new BitmapImageViewTarget(holder.ivCategory) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            holder.ivCategory.setImageBitmap(resource);
                        }
                    });
        }

        // The old index is saved before the new one is stored, so both rows can be rebound: one
        // loses the highlight and the other gains it. The activity is told only when it is a
        // `TaxiHomeActivity`.
        holder.rlCategoryImageeView.setOnClickListener(view -> {
            previousSelectedPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousSelectedPosition);
            notifyItemChanged(selectedPosition);

            if (activity instanceof TaxiHomeActivity) {
                ((TaxiHomeActivity) activity).onCategorySelected(selectedPosition, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }


    /**
     * Holds the row's views, found once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlCategoryImageeView;
        private ImageView ivCategory;
        private TextView tvCategoryName;
        private TextView tvCategoryETA;
        private TextView tvCategory;


        ViewHolder(@NonNull View itemView) {
            super(itemView);
            rlCategoryImageeView = (RelativeLayout) itemView.findViewById(R.id.rlCategoryImageeView);
            ivCategory = (ImageView) itemView.findViewById(R.id.ivCategory);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
            tvCategoryETA = (TextView) itemView.findViewById(R.id.tvCategoryETA);
            tvCategory = (TextView) itemView.findViewById(R.id.tvCategory);
        }
    }
}
