/*
 * Shows a grid of chapters from the shared dashboard model and handles each tap by the chapter's
 * state. A chapter on the device opens in ChapterActivity, an owned but absent one goes to the
 * download handler, and a locked one opens an access chooser for purchase, restore or voucher
 * entry. The model is loaded through the async manager on resume; on success the adapter is
 * swapped and, once, the help screen and a first-download offer for the first free chapter are
 * shown. The voucher string and lastSelectedChapter link the voucher dialog to the download
 * handler's callback, and billing callbacks record purchases, refresh the grid and offer a
 * download.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.databinding.DataBindingUtil;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.AsyncResultListener;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.billing.Inventory;
import com.draritia.bildwoerterbuch.billing.Purchase;
import com.draritia.bildwoerterbuch.billing.helper.BillingActivity;
import com.draritia.bildwoerterbuch.billing.voucher.VoucherData;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.dashboard.processors.LoadDashboardProcessor;
import com.draritia.bildwoerterbuch.databinding.DialogAccessOptionItemBinding;
import com.draritia.bildwoerterbuch.databinding.DialogChapterAccessChooserBinding;
import com.draritia.bildwoerterbuch.databinding.DialogVoucherEdittextBinding;
import com.draritia.bildwoerterbuch.helpscreen.HelpScreenActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import static com.draritia.bildwoerterbuch.utils.RequestUtils.CODE_LOAD_DASHBOARD;
import static com.draritia.bildwoerterbuch.utils.RequestUtils.REQUEST_CODE_HELP_SCREEN;

/**
 * Shows the recent installed chapters and a possibility to download or purchase new chapters.
 */
public class DashboardActivity extends BillingActivity implements GridView.OnItemClickListener, AdapterView.OnItemLongClickListener, AsyncResultListener {

    private static final String TAG = DashboardActivity.class.getSimpleName();

    GridView grid;
    DashboardAdapter mAdapter;
    /**
     * Only restored from the saved state in onCreate and never set elsewhere here; it is passed to
     * the adapter, to the ownership checks and to ChapterActivity as extra_game_mode.
     */
    boolean isInGameMode = false;
    /**
     * Set when a restore found no purchases, so the following buy success
     * callback is skipped once.
     */
    private boolean noItemsFound = false;

    /**
     * Created in onCreate with a callback that reports whether a download brought new data; onStop
     * removes it as a request listener and onResume calls its own onResume.
     */
    private DashboardDownloadHandler downloadHandler;
    /**
     * Last non-empty voucher entered, set in collectUserVoucherEntry; the download callback
     * consumes it by reopening the voucher dialog with it when no new data arrived, then clearing
     * it.
     */
    private String voucher;
    private boolean dialogAlreadyGetsShown = false;

    /**
     * Owns the side menu: the menu key toggles it, back closes it when open, and onNewIntent
     * closes it when it opens the help screen.
     */
    private MenuController menuController;

    /**
     * Set on every grid tap, even to null; the voucher path downloads this chapter, and the
     * download callback clears it unless a pending voucher reopens its dialog.
     */
    private DashboardChapter lastSelectedChapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        if (savedInstanceState != null) {
            isInGameMode = savedInstanceState.getBoolean("is_in_game_mode");
        }

        // When a download ends without new data while a voucher is pending, the voucher dialog
        // reopens prefilled with the same text and the voucher is cleared so this happens once; in
        // every other case the selected chapter is forgotten.
        downloadHandler = new DashboardDownloadHandler(this, hasNewData -> {
            if (!hasNewData && !TextUtils.isEmpty(voucher)) {
                showVoucherEntryDialog(voucher);
                voucher = null;
            } else {
                lastSelectedChapter = null;
            }
        });

        grid = (GridView) findViewById(R.id.gridview);

        // Starts with a null model, so the grid is empty (getCount returns 0) until the dashboard
        // load finishes and changeModel swaps the model in.
        mAdapter = new DashboardAdapter(this, null);
        grid.setAdapter(mAdapter);

        menuController = new MenuController(this);

        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);

        // Runs after isInGameMode was restored from the saved state, so the lock icons match the
        // mode after recreation.
        mAdapter.setIsInGameMode(isInGameMode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The help screen started here uses startActivity, not a result request, so
        // onActivityResult does not follow with the first-download question from this path.
        if (!PonsProperties.isHelpScreenShown()) {
            startActivity(new Intent(this, HelpScreenActivity.class));
            PonsProperties.setHelpScreenShown(true);

            menuController.closeMenu();
        }
    }

    @Override
    public void onBuySuccess(Purchase purchase, Object extrasFromBuy, boolean isRestore) {

        if (noItemsFound){
            noItemsFound = false;
            return;
        }

        // A failure to store the purchase is only printed; the grid refresh and the dialog still
        // follow.
        if (purchase != null){
            try{
                BillingPreferences.putPurchase(purchase);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        mAdapter.notifyDataSetChanged();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        int text;
        if (isRestore){
            text = R.string.restore_purchases_successful_dashboard;
        }else {
            text = R.string.buy_success_message;
        }

        alertDialogBuilder.setMessage(getString(text));
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A buy started for a specific chapter downloads that chapter on confirm; any
                // other extra, such as the empty string from the chooser, downloads the first
                // chapter of the model that is not yet on the device.
                if (extrasFromBuy != null && extrasFromBuy instanceof DashboardChapter) {
                    downloadHandler.startDownload((DashboardChapter) extrasFromBuy);
                } else {
                    startDownloadWithNotYetDownloadedBook();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles this screen's own menu and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuController.toggleMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate reads back.
        outState.putBoolean("is_in_game_mode", isInGameMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("ON_RESUME");
        // Paired with onStop, which removes the handler as a request listener.
        downloadHandler.onResume();

        ResultRequest rrModel = new ResultRequest(LoadDashboardProcessor.class, CODE_LOAD_DASHBOARD, null);

        // getOrExecute, unlike the plain execute used by the retry button, is expected to reuse a
        // CODE_LOAD_DASHBOARD request that is already running or finished, so returning to this
        // screen does not reload the model each time.
        PonsApp.getAsyncManager().getOrExecute(rrModel, this);

        // Redraws only when ownership of unlock_all changed since the adapter last looked.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChangedWhenNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Both listeners are detached so load and download results are not delivered while the
        // screen is stopped; onResume registers this activity again through getOrExecute.
        PonsApp.getAsyncManager().removeRequestListener(this);
        PonsApp.getAsyncManager().removeRequestListener(downloadHandler);
        super.onStop();
    }

    /**
     * The model parameter is not read. If the first-download question was already asked, nothing
     * happens. Otherwise the help screen is opened once with REQUEST_CODE_HELP_SCREEN, and
     * onActivityResult then asks about the first download; when the help screen was already shown
     * another way, the question is asked at once.
     */
    private void showFirstDownloadDialogIfNeeded(DashboardChaptersModel model) {
        if (PonsProperties.hasAskForFirstDownload()){
            return;
        }

        if (!PonsProperties.isHelpScreenShown()) {
            Intent helpIntent = new Intent(this, HelpScreenActivity.class);
            startActivityForResult(helpIntent, REQUEST_CODE_HELP_SCREEN);

            PonsProperties.setHelpScreenShown(true);
        } else {
            showFirstDownloadDialog();
        }
    }

    /**
     * Offers the first free chapter in model order, once. Nothing is shown when there is no model,
     * no free chapter, or that chapter is already on the device. The asked flag is stored only
     * when the dialog is really shown, so an early return leaves the question pending for a later
     * load.
     */
    private void showFirstDownloadDialog() {
        DashboardChapter willDownloadBook = null;
        DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();

        if (model == null) {
            return;
        }

        for (DashboardChapter chapter : model.mChapters) {
            if (chapter.isFree) {
                willDownloadBook = chapter;
                break;
            }
        }
        if (willDownloadBook == null) {
            return;
        }
        if (ChapterUtils.isChapterPresent(willDownloadBook)) {
            return;
        }
        // The chapter's translation fills the placeholder in the question text.
        String text = String.format(getString(R.string.ask_for_first_download), willDownloadBook.translation);
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(text);
        final DashboardChapter freeChapter = willDownloadBook;
        dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadHandler.startDownload(freeChapter);
            }
        });
        // Cancel only closes the dialog; the question is still marked as asked below and does not
        // return.
        dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.show();
        PonsProperties.setHasAskForFirstDownload(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_HELP_SCREEN:
                // The help screen started from showFirstDownloadDialogIfNeeded.
                showFirstDownloadDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestFinished(ResultRequest request, Bundle result) {
        // Only CODE_LOAD_DASHBOARD is handled; other request codes have no effect.
        switch (request.getRequestCode()) {
            case CODE_LOAD_DASHBOARD:
                // The dashboard model load. A null result leaves the progress view as it is.
                if (result == null) {
                    return;
                }
                // On success the loaded model is read from the application object, not from the
                // result bundle.
                if (result.getBoolean("success", false)) {
                    DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();
                    // The adapter is swapped only for a different model instance or one that marks
                    // itself changed; the flag is cleared first so a later load of the same
                    // unchanged instance does nothing.
                    if (mAdapter.getDashboardChaptersModel() != model || model.changed) {
                        model.changed = false;
                        mAdapter.changeModel(model);
                    }

                    // Runs on every successful load but returns at once after the first-download
                    // question has been asked.
                    showFirstDownloadDialogIfNeeded(model);
                } else {
                    // Failure dialog: OK closes the screen, while Try again starts a fresh load
                    // with execute and shows the progress view again.
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(R.string.load_data_failed);
                    dlg.setMessage(getString(R.string.load_data_failed_text));
                    dlg.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dlg.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ResultRequest rrModel = new ResultRequest(LoadDashboardProcessor.class, CODE_LOAD_DASHBOARD, null);
                            PonsApp.getAsyncManager().execute(rrModel, DashboardActivity.this);
                            findViewById(R.id.dashboard_progress).setVisibility(View.VISIBLE);
                        }
                    });
                    dlg.show();
                }
                // Hides the progress view after both success and failure; the retry button above
                // shows it again.
                findViewById(R.id.dashboard_progress).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only chapters on the device can be deleted; for any other item the long press returns
        // false and stays unconsumed.
        final DashboardChapter chapter = mAdapter.getItem(position);
        if (chapter == null) {
            return false;
        }

        if (!ChapterUtils.isChapterPresent(chapter)) {
            return false;
        }

        String text = getString(R.string.delete_question, chapter.translation);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(text);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The grid is rebuilt so the tile reflects the chapter's new present state.
                ChapterUtils.deleteChapter(chapter);
                mAdapter.notifyDataSetChanged();
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.no, null);
        alertDialogBuilder.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order of checks matters: a chapter on the device opens even if the ownership check
        // would fail, an owned but absent one downloads, and only the rest reach the access flow.
        DashboardChapter chapter = mAdapter.getItem(position);

        // Stored before the null check, so tapping an empty slot clears the earlier selection used
        // by the voucher path.
        lastSelectedChapter = chapter;

        if (chapter == null) {
            return;
        }
        if (ChapterUtils.isChapterPresent(chapter)) {
            Intent i = new Intent(this, ChapterActivity.class);
            i.putExtra("extra_dashboard_chapter", chapter);
            i.putExtra("extra_game_mode", isInGameMode);
            startActivity(i);
        } else if (ChapterUtils.isChapterInOwnership(chapter, isInGameMode)) {
            downloadHandler.startDownload(chapter);
        } else {
            // Stops repeated taps from opening several access dialogs. The flag is reset two
            // seconds after the dialog appears, and at once on the buyItem path, which shows no
            // access dialog. If building the dialog fails, the flag stays set and later taps on
            // locked chapters do nothing.
            if (!dialogAlreadyGetsShown) {
                dialogAlreadyGetsShown = true;
            } else {
                return;
            }
            // With billing available, the unlock_all price is queried so the purchase option can
            // show it; any failure in the query or the price lookup still opens the chooser, with
            // the no-price text.
            if(PonsApp.getBillingHelper() != null &&
                    PonsApp.getBillingHelper().isBillingSupported() &&
                    PonsApp.getBillingHelper().checkSetupDone()) {
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add("unlock_all");

                try {
                    Inventory inventory = PonsApp.getBillingHelper().queryInventory(true, skuList);
                    String price = inventory.getSkuDetails("unlock_all").getPrice();

                    offerChapterAccessOptions(price);
                }catch(Exception e){
                    e.printStackTrace();
                    offerChapterAccessOptions(null);
                }
            }else{
                // Without working billing, the chooser is skipped and a purchase starts directly
                // with this chapter as its extra, which onBuySuccess downloads when it arrives as
                // extrasFromBuy.
                dialogAlreadyGetsShown = false;
                buyItem("unlock_all", chapter);
            }
        }
    }

    /**
     * Builds one row per enum value in declaration order and stores each row's index, which
     * onChapterAccessOptionItemClick maps back to the same enum value.
     */
    private void offerChapterAccessOptions(String price) {
        List<ChapterAccessOptions> options = Arrays.asList(ChapterAccessOptions.values());
        // maps each item view to its corresponding option index
        Map<View, Integer> optionsMap = new HashMap<>();
        DialogChapterAccessChooserBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_chapter_access_chooser, null, false);
        DialogAccessOptionItemBinding optionItemBinding;

        // inflate each option into its own item layout
        for (int i = 0; i < options.size(); i++) {
            String optionText;
            ChapterAccessOptions option = options.get(i);
            switch (option) {
                case PURCHASE:
                    // A null price, from a failed query, picks the text without a price; otherwise
                    // the price string is formatted into the option text.
                    optionText = price == null
                            ? getString(R.string.chapter_access_offer_dialog_option_purchase_no_price)
                            : getString(R.string.chapter_access_offer_dialog_option_purchase, price);
                    break;
                case RESTORE:
                    optionText = getString(R.string.chapter_access_offer_dialog_option_restore);
                    break;
                case VOUCHER:
                    optionText = getString(R.string.chapter_access_offer_dialog_option_voucher);
                    break;
                default:
                    // No row is added for a value that has no text here; the three current values
                    // all have one.
                    continue;
            }

            optionItemBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_access_option_item, null, false);
            optionItemBinding.accessOptionItem.setText(optionText);
            optionsMap.put(optionItemBinding.getRoot(), i);
            binding.accessOptionContainer.addView(optionItemBinding.getRoot());
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardActivity.this);
        alertDialog
                .setTitle(R.string.chapter_access_offer_dialog_title)
                .setView(binding.getRoot())
                .setCancelable(true);
        // The dialog is created before the row listeners are set because each row click must
        // dismiss this exact instance.
        AlertDialog dialog = alertDialog.create();
        for (View v : optionsMap.keySet()) {
            v.setOnClickListener(view -> {
                onChapterAccessOptionItemClick(optionsMap.get(v));
                dialog.dismiss();
            });
        }
        // The tap guard set in onItemClick is cleared two seconds after the dialog appears; the
        // handler is made in the show callback, so it posts to the main thread.
        dialog.setOnShowListener(dialogInterface -> new Handler().postDelayed(() -> dialogAlreadyGetsShown = false, TimeUnit.SECONDS.toMillis(2)));
        dialog.show();

    }

    /**
     * modeIndex is the stored row position, so it indexes values() in the same order used to build
     * the chooser.
     */
    private void onChapterAccessOptionItemClick(int modeIndex) {
        ChapterAccessOptions mode = Arrays.asList(ChapterAccessOptions.values()).get(modeIndex);
        switch (mode) {
            case PURCHASE:
                // An empty string instead of a chapter as the extra makes onBuySuccess download
                // the first chapter not yet on the device.
                buyItem("unlock_all", "");
                break;
            case RESTORE:
                restore_purchases();
                break;
            case VOUCHER:
                showVoucherEntryDialog(null);
                break;

            default:
                break;
        }
    }

    /**
     * receivedVoucher prefills the field, and null or empty leaves it blank; this dialog also
     * clears the tap guard two seconds after it appears.
     */
    private void showVoucherEntryDialog(String receivedVoucher) {
        // initialize our voucher popup dialog
        DialogVoucherEdittextBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_voucher_edittext, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardActivity.this);
        alertDialog
                .setTitle(R.string.chapter_voucher_dialog_title)
                .setView(binding.getRoot())
                .setCancelable(true)
                .setPositiveButton(R.string.chapter_voucher_dialog_positive, (dialog, i) -> collectUserVoucherEntry(binding, (AlertDialog) dialog))
                .setNegativeButton(R.string.chapter_voucher_dialog_negative, (dialog, i) -> dialog.dismiss());
        AlertDialog dialog = alertDialog.create();
        dialog.setOnShowListener(dialogInterface -> new Handler().postDelayed(() -> dialogAlreadyGetsShown = false, TimeUnit.SECONDS.toMillis(2)));
        dialog.show();
        getEdittextReady(binding, dialog, 5);

        if (!TextUtils.isEmpty(receivedVoucher)) {
            binding.voucherEdittext.setText(receivedVoucher);
        }

        // The keyboard's done action submits like the positive button; other actions return false
        // and keep their default handling.
        binding.voucherEdittext.setOnEditorActionListener((view, actionId, keyEvent) -> onDoneActionCheck(actionId, dialog, binding));
    }

    private boolean onDoneActionCheck(int actionId, AlertDialog dialog, DialogVoucherEdittextBinding binding) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            collectUserVoucherEntry(binding, dialog);
            return true;
        }
        return false;
    }

    /**
     * Extracts the user voucher entry and starts further steps.
     *
     * @param binding the {@link DialogVoucherEdittextBinding} used to inflate the custom voucher entry dialog
     * @param dialog  the corresponding {@link AlertDialog}
     */
    private void collectUserVoucherEntry(DialogVoucherEdittextBinding binding, AlertDialog dialog) {
        String voucherEntry = binding.voucherEdittext.getText().toString();
        dialog.dismiss();
        // An empty entry only closes the dialog with nothing stored; a non-empty one is kept for
        // the download callback, and the download is posted to the main looper so it runs after
        // the current click has finished.
        if (!TextUtils.isEmpty(voucherEntry)) {
            voucher = voucherEntry;

            new Handler(Looper.getMainLooper()).post(() -> startDownloadByVoucher(voucherEntry));
        }
    }

    /**
     * Calls itself with a delay until the dialog is showing, then sets the focus
     * and shows the keyboard.
     *
     * @param binding the {@link DialogVoucherEdittextBinding} used to inflate the custom voucher entry dialog
     * @param dialog  the corresponding {@link AlertDialog}
     * @param tries   the remaining number of attempts
     */
    private void getEdittextReady(DialogVoucherEdittextBinding binding, AlertDialog dialog, int tries) {
        // Decrementing first means a start value of 5 gives five checks in all: one now and up to
        // four more, 500 ms apart, the last about 2 seconds after the first.
        tries--;
        if (dialog.isShowing()) {
            // Focus and keyboard are posted so they run after the current message, while the
            // dialog window is up.
            new Handler(Looper.getMainLooper()).post(() -> {
                binding.voucherEdittext.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(binding.voucherEdittext, InputMethodManager.SHOW_IMPLICIT);
            });
        } else if (tries > 0) {
            int finalTries = tries;
            new Handler(Looper.getMainLooper()).postDelayed(() -> getEdittextReady(binding, dialog, finalTries), 500);
        }
    }

    /**
     * Packs the voucher with the device's ANDROID_ID, Build.MODEL and the Android platform name;
     * if any of these is empty the flow ends with no feedback.
     */
    private void startDownloadByVoucher(String voucherEntry) {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String voucherPlatformVersion = VoucherData.PlatformVersion.ANDROID.toString();
        String appVersion = Build.MODEL;

        if (TextUtils.isEmpty(voucherEntry) || TextUtils.isEmpty(androidId) || TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(voucherPlatformVersion)) {
            return;
        }

        VoucherData data = new VoucherData(voucherEntry, androidId, appVersion, voucherPlatformVersion);

        // If the data gives no query string or no remembered chapter with a download URL exists,
        // the voucher is not stored and a plain unlock_all purchase starts instead.
        if (TextUtils.isEmpty(data.toUrlQueryParameter()) || lastSelectedChapter == null || TextUtils.isEmpty(lastSelectedChapter.downloadUrl)) {
            buyItem("unlock_all", "");
            return;
        }

        try {
            // A JSON failure while storing is only printed, and the download of the remembered
            // chapter starts anyway.
            BillingPreferences.setVoucherEntries(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        downloadHandler.startDownload(lastSelectedChapter);
    }

    /**
     * Downloads only the first chapter in model order that is not on the device, skipping null
     * entries; nothing happens when there is no model or every chapter is present.
     */
    private void startDownloadWithNotYetDownloadedBook() {
        DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();
        if (model == null) {
            return;
        }
        for (DashboardChapter chapter : model.mChapters) {
            if (chapter == null) {
                continue;
            }
            if (!ChapterUtils.isChapterPresent(chapter)) {
                downloadHandler.startDownload(chapter);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the screen only when the menu is already
        // closed.
        if (menuController.isMenuOpen()) {
            menuController.toggleMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInventoryUpdated(Inventory inventory) {
        // After the base class handles the inventory, the grid redraws only if ownership of
        // unlock_all changed.
        super.onInventoryUpdated(inventory);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChangedWhenNeeded();
        }
    }

    @Override
    public void onRestoreSuccess(Inventory inventory) {

        int message;

        // Any purchase at all counts as found; a null inventory counts as none.
        if (inventory != null && inventory.getAllPurchases().size() > 0){
            message = R.string.restore_purchases_successful_more;
        }else{
            message = R.string.restore_purchases_no_items;
        }

        // Arms the one-time skip in onBuySuccess only in the no-items case; a restore that finds
        // items clears it.
        noItemsFound = message == R.string.restore_purchases_no_items;

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * Declaration order sets the order of the chooser rows and the indexes passed back on click.
     */
    private enum ChapterAccessOptions {
        VOUCHER, PURCHASE, RESTORE
    }
}
