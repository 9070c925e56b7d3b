/*
 * Checks the help screen and the More screen's help-related rows under Robolectric. The first test
 * follows a first start: the dashboard starts help for a result, the close button finishes help,
 * and its result is handed back to the dashboard. The dashboard then offers the first free
 * chapter, and accepting the offer downloads it. The other tests tap More's rows, found by their
 * visible text through row, and read the intents started on the application. Help from More goes
 * back to the running dashboard as a new intent, and the dashboard then starts the help screen
 * again.
 */
package com.draritia.bildwoerterbuch.helpscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.more.MoreActivity;
import com.draritia.bildwoerterbuch.more.WebActivity;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The help screen, and More's privacy policy (a WebActivity) and help entries. */
public class HelpScreenTest extends AppTest {

    @Test
    public void firstStartShowsHelpThenOffersFirstFreeChapter() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        // Help must be started for a result with request code 4; receiveResult later matches the
        // result to this request by its intent.
        IntentForResult help = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(HelpScreenActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(4, help.requestCode);

        // The help screen is built from the exact intent the dashboard started.
        HelpScreenActivity screen = Robolectric.buildActivity(HelpScreenActivity.class, help.intent).setup().get();
        screen.findViewById(R.id.help_close).performClick();
        assertTrue(screen.isFinishing());
        // The shadow does not deliver the finished screen's result by itself, so the result code
        // and data that help set are passed to the dashboard here, and idle lets the offer dialog
        // appear.
        shadowOf(dashboard).receiveResult(help.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The message must be ask_for_first_download formatted with the chapter title En casa.
        assertEquals(dashboard.getString(R.string.ask_for_first_download, "En casa"), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A chapter model with only its id set is enough for this check, which passes only once
        // the download begun by the positive button has completed during idle.
        DashboardChapter haus = new DashboardChapter();
        haus.id = "haus";
        assertTrue(ChapterUtils.isChapterPresent(haus));
    }

    @Test
    public void privacyPolicyOpensWebPageAndUnhandledIntentsAreSkipped() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        idle();

        row(more, R.string.more_privacy_policy).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The started intent must target WebActivity and carry url_policy as EXTRA_URL.
        assertEquals(more.getString(R.string.url_policy), web.getStringExtra(WebActivity.EXTRA_URL));

        // no mail app on this device: nothing is started, and nothing fails
        row(more, R.string.more_feedback).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void helpFromMoreShowsHelpScreenAgain() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        // Takes the first-start help request off the dashboard's queue before More is opened.
        shadowOf(controller.get()).getNextStartedActivityForResult();

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        row(more, R.string.more_help).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        // The intent is delivered to the dashboard that is already running: it is paused, given
        // the new intent and resumed, the order an activity goes through when it is brought back.
        controller.pause().newIntent(back).resume();
        idle();

        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpScreenActivity.class.getName(), help.getComponent().getClassName());
    }

    /** The More screen's row showing the given text. */
    private static View row(MoreActivity more, int text) {
        // Finds the row by the string's current text rather than by a view id.
        return findText(more.getWindow().getDecorView(), more.getString(text));
    }

}
