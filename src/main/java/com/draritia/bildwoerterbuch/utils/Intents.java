package com.draritia.bildwoerterbuch.utils;

import android.content.Context;
import android.content.Intent;

public class Intents {

    /**
     * Starts the intent only when an activity on the device handles it; otherwise nothing happens,
     * so a missing browser, mail or store app does not crash the caller.
     */
    public static void maybeStartActivity(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
