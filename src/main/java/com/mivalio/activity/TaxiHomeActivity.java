package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.adapters.CategoryListAdapter;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen of the taxi app: the offering's categories (vehicle types with their nearest ETA);
 * the chosen one goes on to the booking screen.
 */
public class TaxiHomeActivity extends BaseActivity implements View.OnClickListener {

    private UserData userData;
    private List<Category> categories;
    /**
     * Starts at 0, so "Book now" books the first category when none was tapped.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_home);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // Only the first form setting is used, and the list must not be empty. Missing categories
        // become an empty list.
        categories = userData.getData().getFormSettings().get(0).getCategories();
        if (categories == null) {
            categories = new ArrayList<>();
        }

        RecyclerView rvCategories = findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvCategories.setAdapter(new CategoryListAdapter(this, categories));
        ((TextView) findViewById(R.id.tvHeading)).setText(userData.getData().getFormSettings().get(0).getFormName());
        Utils.setOnClickListener(this, findViewById(R.id.tvBookNow));
    }

    /**
     * Called by the category list when a category is tapped (fromUser is then true); the position
     * is the category booked with "Book now".
     */
    public void onCategorySelected(int position, boolean fromUser) {
        // Taps and other selections are treated alike; fromUser is not used.
        selectedPosition = position;
    }

    @Override
    public void onClick(View view) {
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        // The bound check means "Book now" does nothing when there are no categories (0 < 0 is
        // false).
        if (view.getId() == R.id.tvBookNow && selectedPosition < categories.size()) {
            // The booking screen reads the chosen services as a list; here it is the one category.
            ArrayList<Category> selectedServices = new ArrayList<>();
            selectedServices.add(categories.get(selectedPosition));
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            bundle.putSerializable("selected_services_list", selectedServices);
            Intent intent = new Intent(this, CheckOutActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Started without waiting for a result, with the slide-in transition.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
