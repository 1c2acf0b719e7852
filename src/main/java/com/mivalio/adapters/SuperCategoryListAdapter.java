/*
 * Lists the offerings with a logo loaded by Glide and a name. A tap does not carry its own logic.
 * It asks an OfferingPagerAdapter, built over the same list and user data, for that offering's
 * page, then clicks the page's image area so the pager's handler runs. The pager adapter is only a
 * source of pages here and is never attached to a ViewPager in this class.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.adapter.OfferingPagerAdapter;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;

import java.util.ArrayList;

/**
 * The offerings (super categories) as a list, each with its logo and name. Tapping one does what
 * tapping its page in the offering pager does.
 */
public class SuperCategoryListAdapter extends RecyclerView.Adapter<SuperCategoryListAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<Datum> superCategoryList;
    private final OfferingPagerAdapter offeringPagerAdapter;

    public SuperCategoryListAdapter(Activity activity, ArrayList<Datum> superCategoryList, UserData userData) {
        this.activity = activity;
        this.superCategoryList = superCategoryList;
        // Built once with the same list, so pager positions match this list's positions.
        this.offeringPagerAdapter = new OfferingPagerAdapter(activity, superCategoryList, userData);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_super_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvSuperCategoryName.setText(superCategoryList.get(position).getFormName());
        // Shows the placeholder until the logo loads and scales the logo to fit inside the view.
        Glide.with(activity)
                .load(superCategoryList.get(position).getLogo())
                .apply(new RequestOptions().fitCenter().placeholder(R.drawable.ic_image_placeholder))
                .into(holder.ivSuperCategory);
        // Set on each bind, but the position is read when the row is tapped, so it stays right
        // after moves or recycling.
        holder.itemView.setOnClickListener(v -> chooseOffering(holder.getAdapterPosition()));
    }

    /**
     * Builds the offering's pager page off screen and taps it, so the pager's own tap (settings,
     * cart check, next screen) runs for this offering.
     */
    private void chooseOffering(int position) {
        // NO_POSITION means the row is being removed or is not yet laid out; the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The throwaway FrameLayout is never shown; it only serves as the container
        // instantiateItem wants. The cast depends on the pager returning the page view itself.
        View page = (View) offeringPagerAdapter.instantiateItem(new FrameLayout(activity), position);
        // performClick runs the listener the pager set on this view, exactly as a real tap on the
        // pager page would.
        page.findViewById(R.id.rlCategoryImageView).performClick();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return superCategoryList == null ? 0 : superCategoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivSuperCategory;
        private final TextView tvSuperCategoryName;

        ViewHolder(View itemView) {
            super(itemView);
            ivSuperCategory = itemView.findViewById(R.id.ivSuperCategory);
            tvSuperCategoryName = itemView.findViewById(R.id.tvSuperCategoryName);
        }
    }
}
