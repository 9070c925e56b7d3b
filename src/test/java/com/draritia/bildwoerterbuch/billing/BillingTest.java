/*
 * Robolectric tests of buying and restoring the "unlock_all" item, reached through the access
 * dialog of the locked chapter "tiere" on the dashboard and through the restore entry on the More
 * screen. Each test launches screens with the AppTest helpers, clicks views found by their string
 * resource, and runs pending work with idle(). It then checks the latest alert dialog,
 * BillingPreferences and ChapterUtils ownership. One test makes the billing bind action
 * unbindable. Another binds that intent to PaidBillingService so the app sees an existing
 * purchase. The helpers read whichever dialog Robolectric recorded last, so call them right after
 * the step that shows it.
 */
package com.draritia.bildwoerterbuch.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.more.MoreActivity;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Purchase and restore of "unlock_all" against the billing stand-in, and against a paid answer. */
public class BillingTest extends AppTest {

    /** Test-only billing service: the user owns "unlock_all". */
    static class PaidBillingService extends IInAppBillingService.Stub {
        /**
         * Returns response code 0 so the app goes ahead with the other billing calls instead of
         * treating billing as unsupported.
         */
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // An empty DETAILS_LIST with code 0 gives the app a successful answer but no product
            // details, so no price is known.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            // Only a response code is put and no buy intent, so the app has nothing to launch for
            // a purchase flow.
            answer.putInt("RESPONSE_CODE", 7); // already owned
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The three lists are parallel: index 0 of each describes the same purchase. No
            // continuation token is put, so the app gets a single page of purchases.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("unlock_all")));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(
                    "{\"productId\":\"unlock_all\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}")));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("c2lnbmF0dXJl")));
            return answer;
        }
    }

    /**
     * The resource id is turned into its text, and AppTest's findText searches the view tree under
     * root for a view showing it. The assertion names the missing text before the click, so a
     * changed label fails with a clear message.
     */
    private static void clickText(View root, int text) {
        View view = findText(root, root.getContext().getString(text));
        assertNotNull("no view showing " + root.getContext().getString(text), view);
        view.performClick();
    }

    /**
     * Reads the message of the most recent alert dialog, which is how the tests see the outcome of
     * a restore.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Finds the grid position of the chapter with id "tiere" through AppTest's position helper and
     * returns the model object behind it, so ownership can be checked on the same instance the
     * dashboard shows.
     */
    private static DashboardChapter tiere(DashboardActivity dashboard) {
        GridView grid = dashboard.findViewById(R.id.gridview);
        return (DashboardChapter) grid.getItemAtPosition(position(grid, "tiere"));
    }

    /**
     * Tapping the locked chapter must open the access offer dialog; comparing its title makes sure
     * later clicks go to that dialog and not to a "billing not supported" one.
     */
    private static AlertDialog openAccessDialog(DashboardActivity dashboard) throws Exception {
        tapChapter(dashboard, "tiere");
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.chapter_access_offer_dialog_title),
                shadowOf(access).getTitle().toString());
        return access;
    }

    @Test
    public void restoreFromAccessDialogFindsNoItems() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        // The restore option is looked up in the dialog's decor view, because the options are
        // views inside the dialog and not dialog buttons.
        clickText(openAccessDialog(dashboard).getWindow().getDecorView(), R.string.chapter_access_offer_dialog_option_restore);
        idle();
        assertEquals(dashboard.getString(R.string.restore_purchases_no_items), latestMessage());
        assertFalse(BillingPreferences.hasItem("unlock_all"));
    }

    @Test
    public void refusedPurchaseStoresNothingAndChapterStaysLocked() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        AlertDialog access = openAccessDialog(dashboard);
        clickText(access.getWindow().getDecorView(), R.string.chapter_access_offer_dialog_option_purchase_no_price);
        idle();
        assertFalse(access.isShowing());
        // The same dialog must still be the latest one, which proves the purchase click opened no
        // further dialog.
        assertSame(access, ShadowAlertDialog.getLatestAlertDialog()); // no "billing not supported"
        assertFalse(BillingPreferences.hasItem("unlock_all"));
        assertFalse(ChapterUtils.isChapterInOwnership(tiere(dashboard), false));
    }

    @Test
    public void withoutBillingEveryTapOnLockedChapterAsksForThePurchase() throws Exception {
        // Makes any bindService call with the billing action fail, so the app sees billing as
        // unavailable. The loop taps twice to prove the "billing not supported" dialog comes back
        // on every tap, not only on the first.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        DashboardActivity dashboard = launchDashboard();
        for (int tap = 0; tap < 2; tap++) {
            tapChapter(dashboard, "tiere");
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("tap " + tap, ask.isShowing());
            assertEquals(dashboard.getString(R.string.billing_not_supported), shadowOf(ask).getTitle().toString());
            ask.dismiss();
        }
    }

    @Test
    public void paidRestoreFromMoreStoresUnlockAllAndOwnsChapters() throws Exception {
        // Robolectric matches both the action and the package of the bind intent, so both must be
        // what the app binds with for PaidBillingService to be handed out.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PaidBillingService.class.getName()), new PaidBillingService());
        // setup() runs the activity through create, start and resume; the idle() afterwards lets
        // the service connection arrive before the restore is clicked.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        idle();
        clickText(more.getWindow().getDecorView(), R.string.more_restore_purchases);
        idle();
        assertEquals(more.getString(R.string.restore_purchases_successful_more), latestMessage());
        assertTrue(BillingPreferences.hasItem("unlock_all"));

        // A fresh dashboard is launched after the restore, so chapter ownership is computed from
        // what was stored rather than from state left in the More screen.
        DashboardActivity dashboard = launchDashboard();
        assertTrue(ChapterUtils.isChapterInOwnership(tiere(dashboard), false));
    }
}
