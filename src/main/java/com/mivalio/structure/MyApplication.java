/*
 * Application subclass that initialises Paper storage, the Facebook SDK with app event logging,
 * and BlurKit when the process starts, and gives static access to itself. It also caches the
 * super-category data. getSuperCategoriesData loads that data from Dependencies on first use, and
 * setSuperCategoriesData stores new data there and then reloads the cache from it.
 */
package com.mivalio.structure;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.wonderkiln.blurkit.BlurKit;

import io.paperdb.Paper;

public class MyApplication extends MultiDexApplication {

    private Activity mCurrentActivity = null;
    /**
     * The running application, set as the system creates it.
     */
    private static MyApplication instance;
    private static SuperCategories superCategories;

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries initialise, so getInstance returns null only until onCreate has
        // run.
        instance = this;
        Paper.init(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        BlurKit.init(this);
    }


    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Relies on getInstance, so the first call must come after onCreate has run.
     */
    public static SuperCategories getSuperCategoriesData() {
        if (superCategories == null) {
            superCategories = Dependencies.getSuperCategoryData(getInstance());
        }
        return superCategories;
    }

    public static void setSuperCategoriesData(SuperCategoriesData data) {
        Dependencies.setSuperCategoryData(getInstance(), data);
        MyApplication.superCategories = Dependencies.getSuperCategoryData(getInstance());
    }
}
