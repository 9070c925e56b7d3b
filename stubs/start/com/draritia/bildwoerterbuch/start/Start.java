package com.draritia.bildwoerterbuch.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.draritia.bildwoerterbuch.stub.ChapterServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start on this machine: Robolectric is the device. It does the host's part only: starts
 * the stand-in chapter server and points the app's setting at it, registers the billing stand-in for
 * bindService, gives the device an ANDROID_ID, creates the manifest's content provider, launches the
 * manifest's launcher activity, runs the services the app starts and the main looper until the app is
 * idle, and prints what the screen shows.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ChapterServer server = startDevice();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            runUntilIdle();
            System.out.println(screen(activity));
        } finally {
            server.stop();
        }
    }

    /** The device's side: chapter server, setting, billing service and ANDROID_ID. */
    public static ChapterServer startDevice() throws Exception {
        ChapterServer server = ChapterServer.start(new File("stubs/chapters"));
        System.setProperty("chapters.url", server.listUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(billing));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7d3c9b0f4e21");
        // The device creates the manifest's content providers; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.draritia.bildwoerterbuch.com.squareup.picasso");
        return server;
    }

    /** Runs the started services and the main looper until nothing has happened for a while (a minute at most). */
    public static void runUntilIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60_000;
        for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; ) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                if (service.getComponent() == null) {
                    continue; // Robolectric records the billing bind here too; bindService has answered it
                }
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
                quiet = 0;
            } else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            } else {
                Thread.sleep(100);
                quiet = workerBusy() ? 0 : quiet + 1;
            }
        }
    }

    /** Whether a worker thread of the app (a pool's or a plain one) is running now. */
    private static boolean workerBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getState() == Thread.State.RUNNABLE
                    && (thread.getName().startsWith("pool-") || thread.getName().startsWith("Thread-"))) {
                return true;
            }
        }
        return false;
    }

    /** The visible texts of the activity's window and the open dialogs, and the activities asked for. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                + " (" + activity.getTitle() + ")\n");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("== dialog\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.append("== started: ").append(started).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
