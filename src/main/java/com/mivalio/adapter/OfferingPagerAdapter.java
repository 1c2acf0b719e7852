/*
 * Shows one swipeable page per offering, plus one extra trailing page that is inflated but never
 * added to the pager. Each page is 70% of the pager width. Tapping a page's image area first drops
 * rapid repeat taps and checks for internet. It then copies that offering's settings into
 * AppConfig and the shared UserData, asking for confirmation first if the cart holds products from
 * another form. After saving the user info it either requests the app catalogue and opens
 * NLevelWorkFlowActivity, or launches the home activity, and finishes the hosting activity. The
 * context is cast to Activity throughout, so it must be one.
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.RoundishImageView;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over offerings whose selection rewrites the shared user data and app configuration before
 * navigating away.
 */
public class OfferingPagerAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied; its size decides the page count, and each position indexes
     * straight into it.
     */
    List<Datum> superCategoryList;
    private final LayoutInflater layoutInflater;
    /**
     * Cast to Activity for dialogs, finish() and saving user info, so a non-Activity context would
     * throw ClassCastException on click.
     */
    Context mContext;
    /**
     * Changed in place when an offering is chosen, then saved and passed to the next screen as a
     * Serializable extra.
     */
    UserData userData;

    public OfferingPagerAdapter(Context mContext, List<Datum> dataList, UserData userData) {
        this.superCategoryList = dataList;
        this.mContext = mContext;
        this.userData = userData;
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged() rebuilds all pages instead of
        // reusing old ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // One more page than offerings: with 3 offerings there are 4 pages, and index 3 is the
        // blank one.
        return superCategoryList.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return object == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Not attached on inflate; only offering pages are added at the end, so the trailing page
        // stays detached.
        View view = layoutInflater.inflate(R.layout.item_multiple_offering_page, container, false);
        TextView tvCategoryName = view.findViewById(R.id.tvCategoryName);
        RoundishImageView ivCategory = view.findViewById(R.id.imgSnapshot);
        LinearLayout rlCategoryImageView = view.findViewById(R.id.rlCategoryImageView);

        // the extra last page is left empty and not attached
        if (superCategoryList.size() != position) {
            tvCategoryName.setText(superCategoryList.get(position).getFormName());
            try {
                // Loads the logo as a bitmap so a custom target can wrap it in a rounded drawable;
                // the placeholder shows until the load completes.
                Glide.with(mContext)
                        .asBitmap()
                        .load(superCategoryList.get(position).getLogo())
                        .apply(new RequestOptions().centerCrop().fitCenter()
                                .placeholder(R.drawable.ic_image_placeholder))
                        .into(new BitmapImageViewTarget(ivCategory) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                // The radius is in pixels, so the rounding looks different across
                                // screen densities.
                                circularBitmapDrawable.setCornerRadius(20f);
                                ivCategory.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } catch (Exception e) {
                // If starting the load throws, the label is shown with the capitalised first
                // letter of the form name as a fallback.
                tvCategoryName.setVisibility(View.VISIBLE);
                tvCategoryName.setText(Utils.capitaliseWords(superCategoryList.get(position).getFormName().charAt(0) + ""));
                e.printStackTrace();
            }
            rlCategoryImageView.setOnClickListener(v -> {
                // preventMultipleClicks returns false for a tap that follows too soon after the
                // last one, and that tap is ignored.
                if (!Utils.preventMultipleClicks())
                    return;
                if (!Utils.internetCheck(mContext)) {
                    new AlertDialog.Builder(((Activity) mContext))
                            .message(mContext.getString(R.string.no_internet_try_again))
                            .build().show();
                } else {
                    // Tip and option flags are written only once the switch goes ahead, so a
                    // cancelled switch leaves the current offering's in force.
                    Runnable applyOfferingFlags = () -> {
                        AppConfig.setIsTipRequired(mContext, superCategoryList.get(position).getIsTipEnabled() == 1);
                        AppConfig.setTipLocation(mContext, superCategoryList.get(position).getPaymentStep() == 0);
                        AppConfig.setTipValues(mContext, superCategoryList.get(position).getTipDefaultVlues());
                        AppConfig.setTipType(mContext, superCategoryList.get(position).getTip_type());
                        AppConfig.setShowPreFilledData(mContext, superCategoryList.get(position).getIsShowPrefilledData());
                        AppConfig.setShowServiceProviders(mContext, superCategoryList.get(position).getShowServiceProviders() == 1);
                        AppConfig.setIsMultipleAgents(mContext,superCategoryList.get(position).getMultipleAgents());
                    };
                    // Asks for confirmation only when the cart is non-empty and its first product
                    // belongs to another form. For example, a cart from form 5 with form 7 tapped
                    // shows the dialog, while an empty cart or the same form goes straight to the
                    // else branch.
                    if (Dependencies.getSelectedProductsArrayList() != null && Dependencies.getSelectedProductsArrayList().size() > 0 && !Dependencies.getSelectedProductsArrayList().get(0).getFormId().equals(superCategoryList.get(position).getFormId())) {
                        //show dialog
                        new OptionsDialog.Builder(mContext)
                                .message(R.string.sure_to_select_this_offering_will_delete_previous_data)
                                .listener(new OptionsDialog.Listener() {
                                    @Override
                                    public void performPositiveAction(int requestId, Bundle bundle) {
                                        // Flags are applied only after the user confirms, so a
                                        // negative answer leaves all current settings as they are.
                                        applyOfferingFlags.run();
                                        //code for cancelling the previous service
                                        Dependencies.setSelectedProductsArrayList(new ArrayList<>());
                                        // Replaces the first form settings entry, so the list must
                                        // already hold one; getAppCatalogue later reads this
                                        // entry's form id.
                                        userData.getData().getFormSettings().set(0, superCategoryList.get(position));
                                        userData.getData().setUserOptions(superCategoryList.get(position).getUserOptions());
                                        userData.getData().setDeliveryOptions(superCategoryList.get(position).getDeliveryOptions());
                                        userData.getData().setAdditionalOptions(superCategoryList.get(position).getAdditionalOptions());
                                        userData.getData().setDeliveryTypeTemplates(superCategoryList.get(position).getDeliveryTypeTemplates());
                                        userData.getData().setCategories(superCategoryList.get(position).getCategories());
                                        // On this path the n-level flag and vertical are written
                                        // only in release builds or when no config is stored yet;
                                        // the direct path below always writes them.
                                        if (Config.isRelease() || AppConfig.getConfig(mContext) == null) {
                                            AppConfig.setIsNLevelApp(mContext, superCategoryList.get(position).getIsNlevel());
                                            AppConfig.setVertical(mContext, superCategoryList.get(position).getVertical());
                                        }
                                        if (userData.getData().getSignupTemplateData() != null)
                                            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), mContext);
                                        AppConfig.setIsBookScheduleAvailable(mContext, superCategoryList.get(position).getIsSchedulingEnabled() == 1);
                                        if (superCategoryList.get(position).getCancelConfig() != null) {
                                            AppConfig.setCancelConfig(mContext, superCategoryList.get(position).getCancelConfig());
                                        }
                                        AppConfig.setIsMultipleWorkflow(mContext, true);
                                        AppConfig.saveReferralImage(mContext, superCategoryList.get(position).getReferralImage());
                                        // Saved before navigating, so the next screen and later
                                        // launches see the new offering.
                                        Utils.saveUserInfo((Activity) mContext, userData);
                                        // N-level offerings wait for the catalogue request, whose
                                        // resolver does the navigation; other offerings open home
                                        // at once.
                                        if (superCategoryList.get(position).getIsNlevel()) {
                                            getAppCatalogue(superCategoryList.get(position).getFormName());
                                        } else {
                                            Bundle userDataBundle = new Bundle();
                                            userDataBundle.putSerializable(UserData.class.getName(), userData);
                                            Intent intent = new Intent(mContext, Transition.launchHomeActivity());
                                            intent.putExtras(userDataBundle);
                                            // The picker activity is finished so Back does not
                                            // return to it, and a slide animation is applied.
                                            mContext.startActivity(intent);
                                            ((Activity) mContext).finish();
                                            ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        }
                                    }

                                    @Override
                                    public void performNegativeAction(int requestId, Bundle bundle) {
                                        //do nothing
                                    }
                                }).build().show();
                    } else {
                        // No cart conflict, so the flags are applied at once and the same settings
                        // are copied without a prompt.
                        applyOfferingFlags.run();
                        userData.getData().getFormSettings().set(0, superCategoryList.get(position));
                        userData.getData().setUserOptions(superCategoryList.get(position).getUserOptions());
                        userData.getData().setDeliveryOptions(superCategoryList.get(position).getDeliveryOptions());
                        userData.getData().setAdditionalOptions(superCategoryList.get(position).getAdditionalOptions());
                        userData.getData().setCategories(superCategoryList.get(position).getCategories());
                        userData.getData().setDeliveryTypeTemplates(superCategoryList.get(position).getDeliveryTypeTemplates());
                        AppConfig.setIsNLevelApp(mContext, superCategoryList.get(position).getIsNlevel());
                        AppConfig.setVertical(mContext, superCategoryList.get(position).getVertical());
                        if (userData.getData().getSignupTemplateData() != null)
                            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), mContext);
                        AppConfig.setIsBookScheduleAvailable(mContext, superCategoryList.get(position).getIsSchedulingEnabled() == 1);
                        if (superCategoryList.get(position).getCancelConfig() != null) {
                            AppConfig.setCancelConfig(mContext, superCategoryList.get(position).getCancelConfig());
                        }
                        AppConfig.setIsMultipleWorkflow(mContext, true);
                        Utils.saveUserInfo((Activity) mContext, userData);
                        if (superCategoryList.get(position).getIsNlevel()) {
                            getAppCatalogue(superCategoryList.get(position).getFormName());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(UserData.class.getName(), userData);
                            Intent intent = new Intent(mContext, Transition.launchHomeActivity());
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                }
            });
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    /**
     * Builds the catalogue request from the first form settings entry, which the click handler has
     * just replaced, so the request is for the chosen offering. The same access token goes under
     * two keys, and the filter location supplies the delivery coordinates.
     */
    final void getAppCatalogue(String headerName) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mContext))
                .add("app_access_token", Dependencies.getAccessToken(mContext))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("app_version", Dependencies.getAppVersionCode(mContext))
                .add("device_token", Dependencies.getDeviceToken(mContext))
                .add("app_device_type", Dependencies.getDeviceType(mContext))
                .add("delivery_latitude", LocationUtils.getFilterLocation(mContext).getLatitude())
                .add("delivery_longitude", LocationUtils.getFilterLocation(mContext).getLongitude())
                .build();
        // Sent asynchronously; navigation and error handling happen in the resolver callbacks.
        RestClient.getApiInterface(mContext).getAppCatalogue(commonParams.getMap()).enqueue(appCatalogueResolver(headerName));
    }

    private ResponseResolver<BaseModel> appCatalogueResolver(String headerName) {
        // Wraps the catalogue response: success converts the data and opens the n-level flow, and
        // failure may show an alert. Both log an analytics event.
        return new ResponseResolver<BaseModel>(((Activity) mContext), true, true) {
            @Override
            public void success(BaseModel responseData) {
                // Created before parsing, so if conversion fails an empty model is still passed on
                // and navigation still goes ahead.
                NLevelWorkFlowData nLevelCategoryList = new NLevelWorkFlowData();
                try {
                    // The untyped response data is turned back into JSON and parsed again to get a
                    // typed nested list of n-level items.
                    String categoryJson = new Gson().toJson(responseData.data);
                    ArrayList<ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum>> categoryProductData = new Gson().fromJson(categoryJson, new TypeToken<ArrayList<ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum>>>() {
                    }.getType());
                    nLevelCategoryList.setData(categoryProductData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts the n-level flow at its root: first screen, level 0 and an empty parent
                // id path.
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putSerializable(NLevelWorkFlowData.class.getName(), nLevelCategoryList);
                bundle.putString("header_name", headerName);
                bundle.putBoolean("is_first_screen", true);
                bundle.putInt("category_level", 0);
                bundle.putIntegerArrayList("parent_id", new ArrayList<>());

                // Also kept in Dependencies, so later screens can read the data and header without
                // the intent extras.
                Dependencies.setNLevelData(nLevelCategoryList);
                Dependencies.setNLevelHeader(headerName);
                Intent intent = new Intent(mContext, NLevelWorkFlowActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Bundle apiSuccess = new Bundle();
                apiSuccess.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", apiSuccess);
            }

            @Override
            public void failure(APIError error) {
                // The alert is skipped only when the status is bad request and the message matches
                // the no-data backend text, ignoring case. A 400 with any other message, or any
                // other status, still shows it.
                if (error.getStatusCode() != Codes.StatusCode.BAD_REQUEST.getStatusCode() || !error.getMessage().equalsIgnoreCase(mContext.getString(R.string.no_data_found_backend_message)))
                    new AlertDialog.Builder(((Activity) mContext)).message(error.getMessage()).build().show();
                Bundle apiFailure = new Bundle();
                apiFailure.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", apiFailure);
            }
        };
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 70% of the width, so part of the next page shows beside the current one.
        return 0.7f;
    }
}
