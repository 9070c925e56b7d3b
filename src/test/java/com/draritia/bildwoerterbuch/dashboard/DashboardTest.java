/*
 * Robolectric tests of the dashboard: the chapter list from the local chapter server, downloading
 * and opening, a dropped transfer, a handler given no result, deleting by long press, retrying
 * after a failed list load, and the locked chapter's access and voucher dialogs. Tests use
 * AppTest's launchDashboard, tapChapter, download and idle. They check dialogs, files under the
 * chapter path and words in the SQL helper. droppingServer serves one truncated response on
 * loopback. lastStartedActivity empties the queue of started intents.
 * refusedVoucherIsShownAndOfferedAgain attaches a logging handler to read the outgoing request and
 * removes it again in finally.
 */
package com.draritia.bildwoerterbuch.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.AppTest;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.dashboard.processors.ChapterDownloader;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.stub.ChapterServer;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Chapter list, download, delete, access dialog and voucher. */
public class DashboardTest extends AppTest {

    @Test
    public void listFromServerShowsBothChaptersWithLockOnNonFree() throws Exception {
        DashboardActivity dashboard = launchDashboard();

        GridView grid = dashboard.findViewById(R.id.gridview);
        // The server lists two chapters; only the non-free one, "tiere", shows the lock.
        assertEquals(2, grid.getCount());
        View haus = grid.getAdapter().getView(position(grid, "haus"), null, grid);
        View tiere = grid.getAdapter().getView(position(grid, "tiere"), null, grid);
        assertEquals("Im Haus", ((TextView) haus.findViewById(R.id.dashboard_chapter_title)).getText().toString());
        assertEquals("Los animales", ((TextView) tiere.findViewById(R.id.dashboard_chapter_translation)).getText().toString());
        assertEquals(View.GONE, haus.findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, tiere.findViewById(R.id.lock).getVisibility());
    }

    @Test
    public void tapDownloadsFreeChapterAndSecondTapOpensIt() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        GridView grid = dashboard.findViewById(R.id.gridview);
        int position = position(grid, "haus");

        // The first tap on a chapter not yet present starts the download and shows a progress
        // dialog; idle() runs the download, after which the dialog is gone.
        grid.performItemClick(null, position, position);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idle();

        assertFalse(progress.isShowing());
        DashboardChapter haus = (DashboardChapter) grid.getItemAtPosition(position);
        File folder = ChapterUtils.getChapterPath(haus);
        // The listed files must exist under the chapter path after unpacking.
        for (String name : new String[] {".ready", "index.xml", "tisch.png", "tisch.wav", "kueche.png", "herd.wav"}) {
            assertTrue(name, new File(folder, name).isFile());
        }
        // The boolean picks the search direction: true finds "Tisch" among the originals and
        // returns its translation, false finds "cocina" and returns the original.
        assertEquals("mesa", PonsApp.getSQLHelper().searchForWords("Tisch", true).get(0).translation);
        assertEquals("Herd", PonsApp.getSQLHelper().searchForWords("cocina", false).get(0).original);

        // Empties the queue of started intents, so the next call sees only what the second tap
        // started.
        lastStartedActivity();
        tapChapter(dashboard, "haus");
        Intent open = lastStartedActivity();
        assertEquals(ChapterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("haus", ((DashboardChapter) open.getSerializableExtra("extra_dashboard_chapter")).id);
    }

    @Test
    public void droppedTransferShowsErrorAndLeavesNoPartialZip() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        GridView grid = dashboard.findViewById(R.id.gridview);
        DashboardChapter haus = (DashboardChapter) grid.getItemAtPosition(position(grid, "haus"));
        // The chapter's download URL is pointed at a local server that cuts off the body, so the
        // download fails partway.
        haus.downloadUrl = "http://127.0.0.1:" + droppingServer() + "/chapters/haus.zip";
        tapChapter(dashboard, "haus");

        assertEquals(dashboard.getString(R.string.voucher_error_something_went_wrong_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No partial zip may be left in the chapter folder after the failure.
        assertFalse(new File(ChapterUtils.getChapterPath(haus), "haus.zip").exists());
    }

    @Test
    public void downloadWithoutResultIsReportedAsFailed() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        List<Boolean> reported = new ArrayList<>();
        DashboardDownloadHandler handler = new DashboardDownloadHandler(dashboard, reported::add);
        // A null result must still be reported, as false.
        handler.onRequestFinished(new ResultRequest(ChapterDownloader.class, 2, new Bundle()), null);
        assertEquals(Arrays.asList(false), reported);
    }

    @Test
    public void longPressDeletesDownloadedChapterAfterConfirm() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        DashboardChapter haus = download(dashboard, "haus");
        GridView grid = dashboard.findViewById(R.id.gridview);
        int position = position(grid, "haus");

        // The long-press listener must return true, and the confirm message uses the chapter's
        // translated title.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.delete_question, "En casa"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // After confirming, the chapter is no longer present, its folder is removed, and its words
        // are gone from the search.
        assertFalse(ChapterUtils.isChapterPresent(haus));
        assertFalse(ChapterUtils.getChapterPath(haus).exists());
        assertTrue(PonsApp.getSQLHelper().searchForWords("Tisch", true).isEmpty());
    }

    @Test
    public void unreachableServerShowsLoadFailedAndRetryLoads() throws Exception {
        // Stops AppTest's server so the first list load fails.
        server.stop();
        DashboardActivity dashboard = launchDashboard();

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.load_data_failed), shadowOf(failed).getTitle().toString());

        // A new server can listen on a new port, so chapters.url is updated before the retry
        // button is clicked.
        server = ChapterServer.start(new File("stubs/chapters"));
        System.setProperty("chapters.url", server.listUrl());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, ((GridView) dashboard.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void lockedChapterOffersThreeOptionsAndEmptyVoucherDoesNothing() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        tapChapter(dashboard, "tiere");

        ViewGroup options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.access_option_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            texts.add(((TextView) options.getChildAt(i)).getText().toString());
        }
        // The three options must appear in this order: voucher, purchase, restore.
        assertEquals(Arrays.asList(dashboard.getString(R.string.chapter_access_offer_dialog_option_voucher),
                dashboard.getString(R.string.chapter_access_offer_dialog_option_purchase_no_price),
                dashboard.getString(R.string.chapter_access_offer_dialog_option_restore)), texts);

        EditText entry = chooseVoucher(dashboard);
        // Dialogs are counted before submitting an empty code, so the assertion below shows
        // nothing new was opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(BillingPreferences.hasVoucherEntries());
    }

    @Test
    public void refusedVoucherIsShownAndOfferedAgain() throws Exception {
        List<String> requests = new ArrayList<>();
        // Collects every message published on the logger named below, so the test can check the
        // voucher request that was sent.
        Handler wire = new Handler() {
            @Override public void publish(LogRecord record) { requests.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        okhttp.addHandler(wire);
        try {
            DashboardActivity dashboard = launchDashboard();
            DashboardChapter tiere = tapChapter(dashboard, "tiere");
            EditText entry = chooseVoucher(dashboard);
            entry.setText("ABC123");
            entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();

            // The voucher check must be a GET to the chapter's download URL with the code,
            // followed by an imei parameter.
            assertTrue(requests.toString(), requests.stream().anyMatch(
                    r -> r.startsWith("--> GET " + tiere.downloadUrl + "?code=ABC123&imei=")));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(dashboard.getString(R.string.voucher_error_pons_title), shadowOf(error).getTitle().toString());
            // The neutral button of the error dialog opens the voucher dialog again, still holding
            // the entered code; nothing is downloaded or stored.
            error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();

            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(again.isShowing());
            assertEquals("ABC123", ((EditText) again.findViewById(R.id.voucher_edittext)).getText().toString());
            assertFalse(ChapterUtils.isChapterPresent(tiere));
            assertFalse(BillingPreferences.hasVoucherEntries());
        } finally {
            // The handler is removed in finally, so later tests do not collect into this test's
            // list.
            okhttp.removeHandler(wire);
        }
    }

    /** In the open access dialog, taps the voucher option; returns the voucher dialog's entry. */
    private static EditText chooseVoucher(DashboardActivity dashboard) throws Exception {
        ViewGroup options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.access_option_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            // Options are matched by text, because the access dialog holds them as plain views
            // without ids for each option.
            if (option.getText().toString().equals(dashboard.getString(R.string.chapter_access_offer_dialog_option_voucher))) {
                option.performClick();
            }
        }
        idle();
        AlertDialog voucher = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.chapter_voucher_dialog_title), shadowOf(voucher).getTitle().toString());
        assertTrue(voucher.isShowing());
        return voucher.findViewById(R.id.voucher_edittext);
    }

    /** Answers one request on 127.0.0.1 with the start of a long body, then drops the connection. */
    private static int droppingServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 1 is enough for the single
        // connection. The socket is bound before the port is returned, so a connection made before
        // accept() runs waits in the backlog.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket server = socket; Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads until the blank line that ends the request headers.
                while (!request.readLine().isEmpty()) {
                    // the request line and headers
                }
                OutputStream out = client.getOutputStream();
                // The header promises 100000 bytes but only 4096 are written; closing the sockets
                // at the end of the try block then cuts the transfer short.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[4096]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, "dropping-server").start();
        return socket.getLocalPort();
    }

    /** The last activity the app asked to start since the previous call, or null. */
    private static Intent lastStartedActivity() {
        Intent last = null;
        Intent next;
        // Keeps taking intents until the queue is empty and returns the last one, or null if none
        // was started.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }
}
