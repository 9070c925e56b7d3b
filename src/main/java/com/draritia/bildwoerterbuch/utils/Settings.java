package com.draritia.bildwoerterbuch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.draritia.bildwoerterbuch.app.PonsApp;

/**
 * Keeps app flags in a private SharedPreferences file. Only one flag is stored: whether the help
 * screen has been shown, which defaults to false.
 */
public class Settings {

    private static SharedPreferences getSharedPreferences() {
        return PonsApp.getInstance().getSharedPreferences("pons", Context.MODE_PRIVATE);
    }

    private final static String KEY_IS_HELPSCREEN_ALREADY_SHOWN = "isHelpScreenAlreadyShown";

    public static boolean isHelpScreenAlreadyShown() {
        return getSharedPreferences().getBoolean(KEY_IS_HELPSCREEN_ALREADY_SHOWN, false);
    }

    public static void setHelpScreenAlreadyShown(boolean shown) {
        // commit() writes synchronously and blocks until the value is stored.
        getSharedPreferences().edit().putBoolean(KEY_IS_HELPSCREEN_ALREADY_SHOWN, shown).commit();
    }
}
