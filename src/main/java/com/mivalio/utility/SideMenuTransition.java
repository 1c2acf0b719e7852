package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.LauncherActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.ProfileActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;

import java.util.ArrayList;

/**
 * The side menu shared by the home screens: its header shows the user, and its rows (whose
 * android:onClick is the screen's sideMenuClick) open the user's screens or log out.
 */
public final class SideMenuTransition {

    /**
     * Request code of the profile screen, which returns the updated UserData.
     */
    public static final int REQUEST_PROFILE = 512;

    private SideMenuTransition() {
    }

    /**
     * Fills the menu header with the user's name, email and picture.
     */
    public static void setSliderUI(Activity activity, UserData userData) {
        // Without vendor details the header is left as it is; nothing is cleared.
        if (userData == null || userData.getData() == null || userData.getData().getVendorDetails() == null) {
            return;
        }
        VendorDetails vendor = userData.getData().getVendorDetails();
        // Each view is looked up on the calling activity and may be missing from its layout, so
        // each one is checked for null.
        TextView tvName = activity.findViewById(R.id.tvSideMenuName);
        if (tvName != null) {
            // trim drops the joining blank when one name is missing, e.g. "Ann" rather than "Ann
            // ".
            tvName.setText((Utils.assign(vendor.getFirstName()) + " " + Utils.assign(vendor.getLastName())).trim());
        }
        TextView tvEmail = activity.findViewById(R.id.tvSideMenuEmail);
        if (tvEmail != null) {
            tvEmail.setText(Utils.assign(vendor.getEmail()));
        }
        ImageView ivProfile = activity.findViewById(R.id.ivSideMenuProfile);
        if (ivProfile != null) {
            if (Utils.hasData(vendor.getVendorImage())) {
                Glide.with(activity)
                        .load(vendor.getVendorImage())
                        .apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_profile_placeholder))
                        .into(ivProfile);
            } else {
                // Set here as well, so that without an image address any picture shown before is
                // replaced.
                ivProfile.setImageResource(R.drawable.ic_profile_placeholder);
            }
        }
    }

    /**
     * Acts on a tapped menu row: closes the menu, then opens the row's screen (tasks, profile for
     * REQUEST_PROFILE, payment methods) or logs out; Home only closes the menu.
     */
    public static void sideMenuClick(View view, Activity activity, UserData userData, int valueEnabledPayment, DrawerLayout drawerLayout) {
        // Every row closes the drawer first; Home needs nothing more, so no branch below handles
        // it.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        Bundle bundle = new Bundle();
        // Every screen opened from here gets the UserData, keyed by its class name.
        bundle.putSerializable(UserData.class.getName(), userData);
        int id = view.getId();
        if (id == R.id.tvAllTasks) {
            open(activity, AllTasksActivity.class, bundle);
        } else if (id == R.id.tvProfile) {
            // For a result, so that the calling screen can take back the updated UserData under
            // REQUEST_PROFILE.
            Transition.transitForResult(activity, ProfileActivity.class, REQUEST_PROFILE, bundle);
        } else if (id == R.id.tvPaymentMethod) {
            // Only the payment screen gets the enabled methods value, under "VALUE_PAYMENT".
            bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
            open(activity, PaymentMethodActivity.class, bundle);
        } else if (id == R.id.tvLogout) {
            logout(activity);
        }
    }

    /**
     * Forgets the session (tokens, guest flag, cart) and starts the app again from the splash
     * screen, closing every other screen.
     */
    private static void logout(Activity activity) {
        // Both tokens are cleared because saveUserInfo writes either the guest token or the user's
        // token.
        Dependencies.saveAccessToken(activity, "");
        Dependencies.saveDemoAccessToken(activity, "");
        Dependencies.setGuestLogin(activity, false);
        Dependencies.setSelectedProductsArrayList(new ArrayList<>());
        Intent intent = new Intent(activity, LauncherActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so back from the splash screen
        // cannot reach a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Opens the screen on top of the current one with the extras.
     */
    private static void open(Activity activity, Class<?> aClass, Bundle extras) {
        Intent intent = new Intent(activity, aClass);
        // Unlike Transition.transit, the current screen is not finished, so back returns to it.
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
