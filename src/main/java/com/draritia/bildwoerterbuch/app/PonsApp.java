package com.draritia.bildwoerterbuch.app;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.draritia.bildwoerterbuch.async.AsyncManager;
import com.draritia.bildwoerterbuch.billing.IabHelper;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.sql.SQLHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application; holds the app's single database helper, async manager and billing helper and
 * the chapter list loaded last.
 */
public class PonsApp extends Application {

    /**
     * Null until onCreate has run.
     */
    private static PonsApp instance;

    private static SQLHelper sqlHelper;
    private static AsyncManager asyncManager;
    private static IabHelper billingHelper;

    /**
     * Set by LoadDashboardProcessor after each load, read by the dashboard.
     */
    private DashboardChaptersModel dashboardChaptersModel;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Created here rather than on first use, as processors reach the database helper from
        // worker threads.
        sqlHelper = new SQLHelper(this);
        asyncManager = new AsyncManager(this);
        billingHelper = new IabHelper(this);

        // displayImage refuses to work until the loader has a configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static PonsApp getInstance() {
        return instance;
    }

    public static SQLHelper getSQLHelper() {
        return sqlHelper;
    }

    public static AsyncManager getAsyncManager() {
        return asyncManager;
    }

    /**
     * Shared by every billing screen; its setup is started by the first BillingActivity.
     */
    public static IabHelper getBillingHelper() {
        return billingHelper;
    }

    public static Vibrator getVibrator() {
        return (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public DashboardChaptersModel getDashboardChaptersModel() {
        return dashboardChaptersModel;
    }

    public void setDashboardChaptersModel(DashboardChaptersModel model) {
        dashboardChaptersModel = model;
    }
}
