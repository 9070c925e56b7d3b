/*
 * Keeps app-wide flags and the last viewed page positions in the private "pons_prefs" file. Unset
 * flags read as false and unset positions read as 0. Position keys are built from the id:
 * "abc;true" and "abc;false" keep trial and full version positions apart, and
 * "abc;LastGamePosition" holds the game position. hasAskForFirstDownload is saved with apply(),
 * while the other setters use commit().
 */
package com.draritia.bildwoerterbuch.model.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.draritia.bildwoerterbuch.app.PonsApp;

public class PonsProperties {

    public static SharedPreferences getPrefs()
    {
        return PonsApp.getInstance().getSharedPreferences("pons_prefs",Context.MODE_PRIVATE);
    }

    public static boolean hasAskForFirstDownload()
    {
        return getPrefs().getBoolean("hasAskForFirstDownload",false);
    }

    public static void setHasAskForFirstDownload(boolean value)
    {
        getPrefs().edit().putBoolean("hasAskForFirstDownload", value).apply();
    }

    public static boolean isHelpScreenShown() {
        return getPrefs().getBoolean("isHelpScreenShown",false);
    }

    public static void setHelpScreenShown(boolean value)
    {
        getPrefs().edit().putBoolean("isHelpScreenShown", value).commit();
    }

    public static int getLastPagePosition(String id, boolean trial_version)
    {
        // The boolean becomes part of the key, so the same id with trial_version false keeps a
        // separate position.
        return getPrefs().getInt(id + ";" + trial_version,0);
    }

    public static void setLastPagePosition(String id, boolean trial_version, int position)
    {
        getPrefs().edit().putInt(id + ";" + trial_version,position).commit();
    }

    public static int getLastPagePositionInGame(String id)
    {
        return getPrefs().getInt(id + ";LastGamePosition", 0);
    }

    public static void setLastPagePositionInGame(String id, int position)
    {
        getPrefs().edit().putInt(id + ";LastGamePosition",position).commit();
    }
}
