package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.activity.MultipleWorkflowActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.MyApplication;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Server calls that several screens make the same way.
 */
public final class CommonAPIUtils {

    private static final String TAG = CommonAPIUtils.class.getSimpleName();

    /**
     * The screen whose call is running, while UIManager.isGetSuperCategoriesInProgress is set.
     */
    private static WeakReference<Activity> requestingActivity = new WeakReference<>(null);

    private CommonAPIUtils() {
    }

    /**
     * Ends a sign-in: fetches the offerings (super categories) the user can book, stores them, and
     * opens the next screen with the user: the offering picker when there are several, else the
     * home screen with the only offering's settings applied. A failure asks to retry. A second call
     * from the same screen while the first is running is dropped.
     *
     * @param showLoader  whether the progress dialog shows while the offerings load
     * @param clearTask   whether every screen of the sign-in is closed (else only the activity)
     */
    public static void getSuperCategories(final UserData userData, final Activity activity, final boolean showLoader, final boolean clearTask) {
        if (UIManager.isGetSuperCategoriesInProgress && requestingActivity.get() == activity) {
            return;
        }
        UIManager.isGetSuperCategoriesInProgress = true;
        requestingActivity = new WeakReference<>(activity);
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .add("app_version", Dependencies.getAppVersionCode(activity))
                .add("device_token", Dependencies.getDeviceToken(activity));
        if (userData.getData() != null && userData.getData().getVendorDetails() != null) {
            builder.add("user_id", userData.getData().getVendorDetails().getUserId())
                    .add("vendor_id", userData.getData().getVendorDetails().getVendorId());
        }
        RestClient.getApiInterface(activity).getSuperCategories(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, showLoader, false) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        UIManager.isGetSuperCategoriesInProgress = false;
                        try {
                            MyApplication.setSuperCategoriesData(baseModel.toResponseModel(SuperCategoriesData.class));
                        } catch (Exception e) {
                            Log.e(TAG, "Offerings not read: " + e.getMessage());
                        }
                        SuperCategories superCategories = MyApplication.getSuperCategoriesData();
                        List<Datum> offerings = superCategories == null ? null : superCategories.getData();
                        Intent intent;
                        if (offerings != null && offerings.size() > 1) {
                            AppConfig.setIsMultipleWorkflow(activity, true);
                            intent = new Intent(activity, MultipleWorkflowActivity.class);
                        } else {
                            if (offerings != null && offerings.size() == 1) {
                                applyOffering(activity, userData, offerings.get(0));
                            }
                            AppConfig.setIsMultipleWorkflow(activity, false);
                            intent = new Intent(activity, Transition.launchHomeActivity());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userData);
                        intent.putExtras(bundle);
                        if (clearTask) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    @Override
                    protected void failure(APIError error) {
                        UIManager.isGetSuperCategoriesInProgress = false;
                        if (activity.isFinishing()) {
                            return;
                        }
                        new AlertDialog.Builder(activity)
                                .message(error.getMessage())
                                .button(R.string.retry_text)
                                .listener((purpose, backpack) -> getSuperCategories(userData, activity, showLoader, clearTask))
                                .build().show();
                    }
                });
    }

    /**
     * Makes the offering the one in use, as choosing it on the offering picker does: it takes the
     * user's first form setting and options, and its tip, scheduling and catalogue settings are
     * stored; the user is then saved.
     */
    private static void applyOffering(Activity activity, UserData userData, Datum offering) {
        AppConfig.setIsTipRequired(activity, offering.getIsTipEnabled() != null && offering.getIsTipEnabled() == 1);
        AppConfig.setTipLocation(activity, offering.getPaymentStep() != null && offering.getPaymentStep() == 0);
        AppConfig.setTipValues(activity, offering.getTipDefaultVlues());
        AppConfig.setTipType(activity, offering.getTip_type());
        AppConfig.setShowPreFilledData(activity, offering.getIsShowPrefilledData());
        AppConfig.setShowServiceProviders(activity, offering.getShowServiceProviders() != null && offering.getShowServiceProviders() == 1);
        AppConfig.setIsMultipleAgents(activity, offering.getMultipleAgents());
        if (userData.getData() == null) {
            return;
        }
        if (userData.getData().getFormSettings().isEmpty()) {
            userData.getData().getFormSettings().add(offering);
        } else {
            userData.getData().getFormSettings().set(0, offering);
        }
        userData.getData().setUserOptions(offering.getUserOptions());
        userData.getData().setDeliveryOptions(offering.getDeliveryOptions());
        userData.getData().setAdditionalOptions(offering.getAdditionalOptions());
        userData.getData().setDeliveryTypeTemplates(offering.getDeliveryTypeTemplates());
        userData.getData().setCategories(offering.getCategories());
        AppConfig.setIsNLevelApp(activity, offering.getIsNlevel());
        AppConfig.setVertical(activity, offering.getVertical());
        if (userData.getData().getSignupTemplateData() != null) {
            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), activity);
        }
        AppConfig.setIsBookScheduleAvailable(activity, offering.getIsSchedulingEnabled() != null && offering.getIsSchedulingEnabled() == 1);
        if (offering.getCancelConfig() != null) {
            AppConfig.setCancelConfig(activity, offering.getCancelConfig());
        }
        AppConfig.saveReferralImage(activity, offering.getReferralImage());
        Utils.saveUserInfo(activity, userData);
    }
}
