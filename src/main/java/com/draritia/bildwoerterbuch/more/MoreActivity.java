/*
 * Settings-style screen whose layout buttons call the public one-argument View methods here to
 * share or rate the app, open FAQ, policy, imprint and other pages, send feedback, restore
 * purchases or reopen help. Most actions build an Intent and hand it to
 * Intents.maybeStartActivity. faq and rate_app first call startActivity directly and fall back to
 * a second Intent when that throws. Purchase restore goes through the inherited BillingActivity
 * logic, and its result arrives in the overridden onRestoreSuccess, which shows a dialog.
 */
package com.draritia.bildwoerterbuch.more;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.billing.Inventory;
import com.draritia.bildwoerterbuch.billing.helper.BillingActivity;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.utils.Intents;
import com.draritia.bildwoerterbuch.utils.Utils;

public class MoreActivity extends BillingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On tablets the activity is turned into a popup before setContentView inflates the
        // layout.
        if (Utils.isTablet(this)) {
            Utils.showAsPopup(this);
        }

        setContentView(R.layout.activity_more);

        // One listener serves both the left and back views, so either one acts like the system
        // back key.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                MoreActivity.this.onBackPressed();
            }
        };

        findViewById(R.id.left).setOnClickListener(backClickListener);
        findViewById(R.id.back).setOnClickListener(backClickListener);

        ((TextView)findViewById(R.id.version)).setText("Version: 1.3.1.348");
    }

    /**
     * Click-handler form taking a View; it only delegates to the inherited no-argument
     * restore_purchases.
     */
    public void restore_purchases(View v) {
        restore_purchases();
    }

    public void share_app(View v) {
        final String shareTitle = getString(R.string.share_title);
        // The app's store web link is sent as plain text, so any app that accepts shared text can
        // receive it.
        final String shareText = "http://play.google.com/store/apps/details?id=" + "com.draritia.bildwoerterbuch_es";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        Intents.maybeStartActivity(this, intent);
    }

    /**
     * Tries any app that can view the FAQ URL; if startActivity throws for any reason, the same
     * URL opens in the in-app WebActivity instead.
     */
    public void faq(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_faq))));
        } catch (Exception ignored) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, getString(R.string.url_faq));
            Intents.maybeStartActivity(this, intent);
        }
    }

    public void rate_app(View v) {
        try {
            // Prefers the market: scheme, which only a store app handles; when nothing handles it,
            // ActivityNotFoundException leads to the store's web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.draritia.bildwoerterbuch_es")));
        } catch (ActivityNotFoundException anfe) {
            Intents.maybeStartActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.draritia.bildwoerterbuch_es")));
        }
    }

    public void privacy_policy(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, getString(R.string.url_policy));
        Intents.maybeStartActivity(this, intent);
    }

    public void imprint(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, getString(R.string.url_imprint));
        Intents.maybeStartActivity(this, intent);
    }

    public void feedback(View v) {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps; the address and subject
        // both come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_mail), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
        Intents.maybeStartActivity(this, intent);
    }

    public void more_from_pons(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_more_from_pons)));
        Intents.maybeStartActivity(this, intent);
    }

    public void help(View v) {
        // The help-screen-shown flag is cleared before the dashboard starts. CLEAR_TOP plus
        // SINGLE_TOP reuse an existing dashboard and remove the activities above it rather than
        // stacking a new one.
        PonsProperties.setHelpScreenShown(false);
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Called when restore was successful
     */
    @Override
    public void onRestoreSuccess(Inventory inv) {
        // Display success dialog
        int msgResource = inv != null && inv.getAllPurchases().size() > 0
                ? R.string.restore_purchases_successful_more
                : R.string.restore_purchases_no_items;

        // A null inventory or one with zero purchases shows the no-items message; an inventory
        // with 2 purchases shows the success message. The OK button has no listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(msgResource)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
