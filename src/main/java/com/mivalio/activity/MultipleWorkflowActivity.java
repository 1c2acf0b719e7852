/*
 * Home screen that shows the offering super-categories twice, as a recycler list and as a paged
 * ViewPager with an indicator, both fed from MyApplication's super-category data, next to a side
 * drawer. The UserData passed in the intent drives the payment URL, the drawer UI, chat setup and
 * whether the payment row shows; a profile result replaces it and refreshes the drawer and chat
 * badge. A back press closes an open drawer first; otherwise the user must press back twice within
 * two seconds to exit. An unread chat count from HippoConfig's callback drives a badge.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hippo.HippoConfig;
import com.quickkangaroo.customer.R;
import com.mivalio.adapter.OfferingPagerAdapter;
import com.mivalio.adapters.SuperCategoryListAdapter;
import com.mivalio.appdata.APIFieldKeys;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.ZoomOutTransformer;
import com.mivalio.plugin.indicator.InkPageIndicator;
import com.mivalio.structure.BaseActivity;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.Log;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class MultipleWorkflowActivity extends BaseActivity implements View.OnClickListener, APIFieldKeys, Keys.Extras {

    /**
     * The menu button reuses the ibBack id; onClick opens the drawer when it is tapped.
     */
    private final int iMenu = R.id.ibBack;
    private final int llHome = com.mivalio.R.id.tvHome;
    private String TAG = MultipleWorkflowActivity.class.getSimpleName();
    private ViewPager viewPager;
    private InkPageIndicator inkPageIndicator;
    private DrawerLayout mDrawerLayout;
    private long lastBackPressed;
    private UserData userData;
    private int valueEnabledPayment;
    private boolean isPaymentSliderEnabled = false;
    private TextView tvHippoChatCount;
    private String addPaymentURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivalio.R.layout.activity_multiple_workflow);

        mActivity = this;
        userData = (UserData) getIntent().getExtras().getSerializable(UserData.class.getName());
        // The launching intent must carry UserData under its class name; neither getExtras() nor
        // the chained getters are null-checked. The URL joins the server URL with the access
        // token, device type and vendor email as query parameters.
        addPaymentURL = Config.getServerUrl(mActivity) + "add_cards_view?access_token=" +
                Dependencies.getAccessToken(mActivity) + "&app_device_type=" + Dependencies.getDeviceType(this) +
                "&client_email=" + userData.getData().getVendorDetails().getEmail();
        // initializeFields must run first, because setHippoCount and setViewPager use views it
        // looks up.
        initializeFields();
        showPaymentSlider();
        SideMenuTransition.setSliderUI(mActivity, userData);
        // The filter location and filter address are reset each time this screen is created.
        LocationUtils.clearFilterLocation(this);
        LocationUtils.setFilterAddress(this, "");
        Utils.initializeHippo(this, userData);
        setHippoCount();
        setViewPager();
    }

    private void setViewPager() {
        ArrayList<Datum> categoriesData = MyApplication.getSuperCategoriesData().getData();
        OfferingPagerAdapter offeringPagerAdapter = new OfferingPagerAdapter(mActivity, categoriesData, userData);
        // An offscreen limit of 6 keeps up to six pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setPageTransformer(true, new ZoomOutTransformer());
        viewPager.setAdapter(offeringPagerAdapter);
        inkPageIndicator.setViewPager(viewPager);
    }

    /**
     * Show the unread hippo chat count
     */
    private void setHippoCount() {
        tvHippoChatCount.setVisibility(View.GONE);
        // The callback is registered on the HippoConfig singleton, and the badge stays hidden
        // until a count above zero arrives.
        HippoConfig.getInstance().setCallbackListener(count -> {
            Log.e(SideMenuTransition.class.getName(), "Count :: " + count);
            tvHippoChatCount.setText(String.valueOf(count));
            if (count > 0) {
                tvHippoChatCount.setVisibility(View.VISIBLE);
            } else {
                tvHippoChatCount.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The drawer is closed on stop, so the screen comes back with it shut.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Initialize fields with data.
     */
    private void initializeFields() {
        RecyclerView superCategoriesList = findViewById(com.mivalio.R.id.rvCategoriesList);
        ImageView mMenuItem = findViewById(iMenu);
        TextView tvHeading = findViewById(R.id.tvHeading);
        viewPager = findViewById(com.mivalio.R.id.viewPager);
        mDrawerLayout = findViewById(com.mivalio.R.id.drawer_layout);
        inkPageIndicator = findViewById(com.mivalio.R.id.indicator);
        tvHippoChatCount = mActivity.findViewById(com.mivalio.R.id.tvHippoCount);

        // More than three categories use a two-column grid, fewer use a vertical list; for
        // example, 4 entries give a grid and 3 give a list.
        if (MyApplication.getSuperCategoriesData().getData().size() > 3) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            superCategoriesList.setLayoutManager(gridLayoutManager);
        } else { //if size<=3
            superCategoriesList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        }
        SuperCategoryListAdapter categoryDataAdapter = new SuperCategoryListAdapter(mActivity, MyApplication.getSuperCategoriesData().getData(), userData);
        superCategoriesList.setAdapter(categoryDataAdapter);
        Utils.setOnClickListener(this, findViewById(iMenu));

        tvHeading.setText(getString(com.mivalio.R.string.pick_a_offering));
        mMenuItem.setImageResource(com.mivalio.R.drawable.ic_icon_menu_black);
    }

    @Override
    public void onClick(View view) {

        // Clicks are dropped whenever Utils.preventMultipleClicks returns false.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        if (view.getId() == iMenu) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Drawer item clicks are forwarded with the current payment value and the drawer, so
     * SideMenuTransition can act on them.
     */
    public void sideMenuClick(View view) {
        SideMenuTransition.sideMenuClick(view, mActivity, userData, valueEnabledPayment, mDrawerLayout);
    }


   /*=========================================for back press===================================================*/

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            long pressTime = System.currentTimeMillis();
            // For example, with lastBackPressed at 0, a press at 10000 ms shows the snackbar and
            // stores 10000. A second press at 11500 is 1500 ms later, within the 2000 ms window,
            // so the screen exits; a press at 12500 would show the snackbar again.
            if (pressTime - lastBackPressed > 2000L) {
                Utils.snackBar(this, getString(com.mivalio.R.string.tap_again_to_exit_text), mDrawerLayout);
                lastBackPressed = pressTime;
            } else Transition.exit(this);
        }
    }

    /**
     * The payment row shows when payment is enabled, unless the value is cash alone (8) and promo
     * codes are not required.
     */
    private void showPaymentSlider() {
        valueEnabledPayment = Utils.getValuePayment(userData);
        // A value of 0 hides the row whether or not promo codes are required; any value other than
        // cash alone shows it.
        if (valueEnabledPayment != 0) {
            if (AppConfig.getConfig(this).getIsPromoRequired() || valueEnabledPayment != Utils.PAYMENT_CASH) {
                isPaymentSliderEnabled = true;
            } else {
                isPaymentSliderEnabled = false;
            }
        } else {
            isPaymentSliderEnabled = false;
        }

        findViewById(com.mivalio.R.id.tvPaymentMethod).setVisibility(isPaymentSliderEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile returns updated UserData, so the drawer UI and the chat badge are refreshed
        // from it.
        if (requestCode == SideMenuTransition.REQUEST_PROFILE && resultCode == RESULT_OK) {
            // On a profile result, data and its extras are assumed to be present and to hold
            // UserData.
            userData = (UserData) data.getExtras().getSerializable(UserData.class.getName());
            SideMenuTransition.setSliderUI(mActivity, userData);
            setHippoCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
