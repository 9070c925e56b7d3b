/*
 * Taps the More screen's entries by their shown text and checks where each one leads. The imprint
 * and privacy entries start the web screen with their URLs, and restoring purchases ends in a
 * dialog with the no-items message. The web screen must load its URL and show or hide its progress
 * bar as the page engine reports. Each test gets a fresh More screen from openMore, and webPageOf
 * builds on tap to turn an entry's text into the intent it started.
 */
package com.draritia.bildwoerterbuch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class MoreTest extends AppTest {

    /**
     * Rebuilt before every test by openMore, so no test sees the taps of another.
     */
    private MoreActivity more;

    @Before
    public void openMore() throws Exception {
        more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        idle();
    }

    /** Taps the entry that shows the given text, as the user does. */
    private void tap(int text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views carrying the text, and the exact-one check fails the
        // test when the entry is missing or the text is ambiguous.
        more.getWindow().getDecorView().findViewsWithText(found, more.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        idle();
    }

    /**
     * Taps the entry and returns the next started intent, failing unless that intent targets
     * WebActivity.
     */
    private Intent webPageOf(int entry) throws Exception {
        tap(entry);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheVersionAndOpensImprintAndPrivacyPolicy() throws Exception {
        // Only the Version prefix is checked, so the text after it is free to change.
        assertTrue(((TextView) more.findViewById(R.id.version)).getText().toString().startsWith("Version"));
        assertEquals(more.getString(R.string.url_imprint),
                webPageOf(R.string.more_imprint).getStringExtra(WebActivity.EXTRA_URL));
        assertEquals(more.getString(R.string.url_policy),
                webPageOf(R.string.more_privacy_policy).getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void restorePurchasesAsksTheBillingServiceAndFindsNoItems() throws Exception {
        // The tap must end in an alert dialog whose message is restore_purchases_no_items.
        tap(R.string.more_restore_purchases);
        assertEquals(more.getString(R.string.restore_purchases_no_items),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void webActivityLoadsItsUrlWithTheProgressBarWhileLoading() throws Exception {
        // The web screen is built from the intent the imprint entry started, so it must load
        // url_imprint.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, webPageOf(R.string.more_imprint)).setup().get();
        WebView view = web.findViewById(R.id.webview);
        View progress = web.findViewById(R.id.progressBar);
        String url = more.getString(R.string.url_imprint);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // the page engine's callbacks, as a device's WebView makes them
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, url);
        assertEquals(View.GONE, progress.getVisibility());
        // a link stays in the web view and shows the bar again
        assertTrue(client.shouldOverrideUrlLoading(view, url + "/kontakt"));
        assertEquals(url + "/kontakt", shadowOf(view).getLastLoadedUrl());
        // onPageStarted must show the bar again after onPageFinished hid it.
        client.onPageStarted(view, url + "/kontakt", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
