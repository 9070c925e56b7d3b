/*
 * General helpers: converting dp to pixels, detecting tablets, turning a Bundle into a
 * gzip-compressed Base64 string and back, and resizing an activity window into a dimmed popup.
 */
package com.draritia.bildwoerterbuch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.draritia.bildwoerterbuch.app.PonsApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {

    public static float dpToPx(int dp) {
        // Returns dp unchanged when the application instance is not yet available.
        if (PonsApp.getInstance() == null)
            return dp;
        Resources r = PonsApp.getInstance().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static float dpToPx(Context context, int dp) {
        Resources r =  PonsApp.getInstance().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static boolean isTablet(Context context) {
        // The masked size constants are ordered, so this is true for large and xlarge layouts.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Chains Bundle to Parcel bytes, then gzip, then Base64 with default flags, which insert line
     * breaks. Returns null if compression fails; the Parcel is recycled in every case.
     */
    public static String serializeBundle(Bundle bundle) {
        Parcel parcel = Parcel.obtain();

        try {
            bundle.writeToParcel(parcel, 0);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(new BufferedOutputStream(bos));
            gos.write(parcel.marshall());
            // Closing the gzip stream writes its trailer; reading bos before this would give
            // truncated data.
            gos.close();
            return Base64.encodeToString(bos.toByteArray(), 0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reverses serializeBundle: it decodes the Base64, gunzips in 1 KB chunks and unmarshalls the
     * bytes into a Parcel. Returns null on an IOException, for example when the input is not gzip
     * data.
     */
    public static Bundle deserializeBundle(String encodedString) {
        Parcel parcel = Parcel.obtain();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(encodedString, 0)));

            while ((len = gis.read(buffer)) != -1)
                bos.write(buffer, 0, len);

            gis.close();

            parcel.unmarshall(bos.toByteArray(), 0, bos.size());
            // unmarshall leaves the read position at the end, so it must go back to 0 before the
            // Bundle is read.
            parcel.setDataPosition(0);

            return Bundle.CREATOR.createFromParcel(parcel);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Must run before setContentView because it requests a window feature. It sizes the window to
     * two thirds of the screen width and height in portrait, or half the width and 80% of the
     * height in landscape. The width is at least 600 px and the area behind is dimmed by half.
     * Example: a 1200x1920 portrait screen gives 800x1280.
     */
    public static void showAsPopup(Activity context) {
        context.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        // Overwritten further down by the computed height.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        double relative_width = 1 / 1.5;
        double relative_height = 1 / 1.5;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            relative_width = 0.5;
            relative_height = 0.8;
        }

        params.width = (int) (width * relative_width);
        // Example: an 800 px wide portrait screen gives 533, which is raised to 600.
        int ABSOLUTE_MIN_WIDTH = 600;

        if (params.width < ABSOLUTE_MIN_WIDTH) {
            params.width = ABSOLUTE_MIN_WIDTH;
        }
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        params.height = (int) (height * relative_height);
        context.getWindow().setAttributes(params);
    }
}
