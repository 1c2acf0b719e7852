/*
 * Shows the signed-in vendor's tasks in a paged, pull-to-refresh list and reloads it when a local
 * "refresh" broadcast arrives. initializeData wires the views, builds the adapter over the shared
 * dataList and requests the first page. getNextBookings posts the offset in "limit" and, on
 * success, replaces or appends rows before setupAdapter decides between the list and the
 * empty-state views. Scrolling to the bottom raises limit by 10 and asks for the next page, and
 * the loading flag keeps one page request in flight at a time.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.AllTasksAdapter;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.alltaskdata.AllTaskResponse;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class AllTasksActivity extends BaseActivity implements View.OnClickListener, Constants {

    private RecyclerView.LayoutManager mLayoutManager;
    private UserData userData;
    private AllTasksAdapter allTasksAdapter;
    /**
     * Shared with the adapter by reference, so rows are changed in place and the adapter is only
     * notified; a page with offset 0 replaces the contents, any other page appends.
     */
    private ArrayList<ArrayList<Data>> dataList;
    private TextView tvNoData;
    private ImageView ivNoTask;
    /**
     * Offset of the last page asked for: 0 on start and on refresh, then 10, 20, and so on per
     * scroll, and stepped back by 10 when a later page fails.
     */
    private int limit;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llLoadMoreView;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Set false when a page request starts; setupAdapter sets it true again only when the list
     * holds rows, so scrolling cannot fire a second request meanwhile.
     */
    private boolean loading = true;

    /**
     * Listens for the "refresh" action only while the screen is resumed; it empties the list and
     * reruns initializeData, which reloads from offset 0.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dataList.clear();
            initializeData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tasks);
        mActivity = this;
        initializeData();
        hippoNotificationHandle();
    }

    /**
     * Function used to get updated data on swipe_to_refresh.
     */
    private void onSwipeRefresh() {
        limit = 0;
        // A swipe already shows the refresh spinner, so the progress dialog is passed as false in
        // that case.
        getNextBookings(limit, !swipeRefreshLayout.isRefreshing());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request code 520 that carries a non-empty "success_message"
            // shows a success snackbar.
            if (requestCode == 520) {
                if (data != null && !Utils.isEmpty(data.getStringExtra("success_message")))
                    Utils.snackBarSuccess(this, data.getStringExtra("success_message"));
            }
        }
    }

    private void initializeData() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        // The intent must carry UserData under its class name; getNextBookings reads the vendor id
        // from it and the heading uses it too.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        dataList = new ArrayList<>();
        dataList.clear();
        llLoadMoreView = findViewById(R.id.llLoadMoreView);
        ((TextView) mActivity.findViewById(com.quickkangaroo.customer.R.id.tvHeading)).setText(mActivity.getString(R.string.tasks_en).replace(mActivity.getString(R.string.task_en), Utils.getCallTaskAs(userData, true, true)));
        tvNoData = findViewById(com.quickkangaroo.customer.R.id.tvNoData);
        ivNoTask = findViewById(R.id.ivNoTask);
        Utils.setVisibility(View.GONE, tvNoData, ivNoTask);

        limit = 0;
        RecyclerView rvAllTasks = findViewById(R.id.rvAllTasks);

        Utils.setOnClickListener(this, findViewById(com.quickkangaroo.customer.R.id.ibBack));
        // The request goes out before the adapter exists; its callback comes back later on the
        // main thread, after this method has set the adapter.
        getNextBookings(limit, !swipeRefreshLayout.isRefreshing());
        mLayoutManager = new LinearLayoutManager(this);
        rvAllTasks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 5 rows visible, first visible at position 15, 20 rows in total
                        // gives 5 + 15 >= 20, so the next page, offset 10 more, is fetched.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            limit = limit + 10;
                            llLoadMoreView.setVisibility(View.VISIBLE);
                            // The request is delayed by one second while the load-more row stays
                            // shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getNextBookings(limit, false);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });

        allTasksAdapter = new AllTasksAdapter(this, dataList, userData);
        rvAllTasks.setItemAnimator(new DefaultItemAnimator());
        rvAllTasks.setLayoutManager(mLayoutManager);
        rvAllTasks.setAdapter(allTasksAdapter);
    }

    private void setupAdapter() {
        // The empty-state text puts the term from Utils.getCallTaskAs in place of the tasks word
        // inside the no-task string.
        final String noDataFound = getString(R.string.no_task_available).replace(mActivity.getString(R.string.tasks_en), Utils.getCallTaskAs(userData, false, false));
        try {
            if (!dataList.isEmpty()) {
                allTasksAdapter.notifyDataSetChanged();
                // Loading more is only re-enabled once rows exist; with an empty list the
                // empty-state views are shown instead.
                loading = true;
                tvNoData.setText(noDataFound);
                Utils.setVisibility(View.GONE, tvNoData, ivNoTask);
            } else {
                tvNoData.setText(noDataFound);
                Utils.setVisibility(View.VISIBLE, tvNoData, ivNoTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvNoData.setText(noDataFound);
            Utils.setVisibility(View.VISIBLE, tvNoData, ivNoTask);
        }
    }

    /**
     * Function used to call api for getting all bookings data
     */
    private void getNextBookings(final int newLimit, boolean showProgress) {
        // The "limit" parameter carries the offset newLimit, not a page size.
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("limit", newLimit)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();

        RestClient.getApiInterface(this).getAllTasks(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, showProgress, false) {
            @Override
            public void success(BaseModel baseModel) {
                AllTaskResponse allTaskResponse = new AllTaskResponse();
                try {
                    // The untyped data is turned back into JSON and parsed as a list of lists of
                    // Data; a parse error is only printed.
                    allTaskResponse.setData(new Gson().fromJson(new Gson().toJson(baseModel.data), new TypeToken<ArrayList<ArrayList<Data>>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                llLoadMoreView.setVisibility(View.GONE);

                // A first page or a refresh replaces the old rows instead of adding to them.
                if (newLimit == 0)
                    dataList.clear();

                dataList.addAll(allTaskResponse.getData());

                setupAdapter();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
            }

            @Override
            public void failure(APIError error) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                llLoadMoreView.setVisibility(View.GONE);
                // A page after the first that failed is asked for again on the next scroll.
                if (newLimit > 0) limit = newLimit - 10;
                setupAdapter();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts sent while the screen is paused are
        // not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("refresh"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Function used for activity level back navigation; closes this screen.
     */
    private void performBackAction() {
        finish();
    }


    /**
     * Function used to override the back button press.
     */
    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public void onClick(View v) {
        // When Utils.preventMultipleClicks returns false, the click is dropped.
        if (!Utils.preventMultipleClicks())
            return;

        switch (v.getId()) {

            // The back button is the only view handled; it closes the screen like the system back
            // key.
            case com.quickkangaroo.customer.R.id.ibBack:
                performBackAction();
                break;
        }
    }
}
