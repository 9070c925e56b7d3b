/*
 * Drives the screen side of a chapter download. startDownload shows the dialog and hands a
 * ResultRequest for ChapterDownloader under CODE_DOWNLOAD, with this listener, to the async
 * manager. That manager calls back with progress and completion bundles. Progress updates the one
 * shared ProgressDialog field. Completion dismisses it, shows an error dialog where the result
 * calls for one, and reports success or failure to the optional DownloadStateListener. onResume
 * reattaches this listener to a download still running, so the dialog returns when the activity
 * does.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.AsyncProgressListener;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.dashboard.processors.ChapterDownloader;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;

import static com.draritia.bildwoerterbuch.utils.RequestUtils.CODE_DOWNLOAD;

/**
 * Shows a progress dialog for the chapter download (CODE_DOWNLOAD) and reports the result to an
 * optional DownloadStateListener; the dialog is rebuilt whenever progress arrives and none exists.
 */
public class DashboardDownloadHandler implements AsyncProgressListener {
    /**
     * Told true after a successful download and false after a failed one, through
     * setDownloadState; the constructor may pass null.
     */
    public interface DownloadStateListener {
        void downloadDone(boolean ok);
    }

	DashboardActivity owner;
	ProgressDialog progress;
	int	progressPercent				= 0;
    private DownloadStateListener downloadStateListener = null;

	public DashboardDownloadHandler(DashboardActivity owner, DownloadStateListener downloadStateListener) {
		this.owner = owner;
        this.downloadStateListener = downloadStateListener;
	}

	public void onResume() {
		// register for download requests again
		if (PonsApp.getAsyncManager().isRequestInProgress(CODE_DOWNLOAD)) {
			// we could already be finished while we where not resumed
			// add this listener and call the progress method to fill in the last progress and so on
			PonsApp.getAsyncManager().addRequestListener(this, CODE_DOWNLOAD);
			// The listener is added before the stored progress is replayed. Passing a null request
			// is fine because onRequestProgress never reads it.
			onRequestProgress(null, PonsApp.getAsyncManager().getLastProgress(CODE_DOWNLOAD));
			// setup progress bar again if necessary
			if (progress == null) {
				createProgressDialog();
			}
			progress.show();
		}
	}

	/**
	 * Replaces any existing dialog, dismissing the old one first so two never stack. The back key
	 * cannot close it, so the cancel button is the only way out; that button calls stopAllRequests
	 * instead of targeting CODE_DOWNLOAD, then dismisses.
	 */
	public void createProgressDialog() {
		if (progress != null) {
			progress.dismiss();
		}
		progress = new ProgressDialog(owner);
		progress.setMessage(owner.getString(R.string.download_chapter));
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgressNumberFormat("0 MB / 0 MB");
		progress.setMax(100);
		progress.setCancelable(false);
		progress.setIndeterminate(false);
		progress.setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PonsApp.getAsyncManager().stopAllRequests();
				dialog.dismiss();
			}
		});
	}

	public void startDownload(DashboardChapter chapter) {
		// The dialog is shown before the request starts, so the first progress callback finds it.
		createProgressDialog();
		progress.show();

		Bundle args = new Bundle();
		args.putSerializable("arg_chapter", chapter);

		// build request
		ResultRequest request = new ResultRequest(ChapterDownloader.class, CODE_DOWNLOAD, args);
		request.setStoreLastResult(false);

		// execute the request
		PonsApp.getAsyncManager().getOrExecute(request, this);
	}

	/**
	 * A null bundle is ignored; missing keys read as 0. For progress 45, currentMB 12 and totalMB
	 * 40, the bar sits at 45 and the label reads 12 MB / 40 MB. At 100 or more the bar turns
	 * indeterminate, and a lower value sets it back.
	 */
	@Override
	public void onRequestProgress(ResultRequest request, Bundle bundle) {
		if (bundle == null) {
			return;
		}
		progressPercent = bundle.getInt("progress");
		int currentMB = bundle.getInt("currentMB");
		int totalMB = bundle.getInt("totalMB");

		if (progress == null) {
			createProgressDialog();
			progress.show();
		}
		progress.setProgress(progressPercent);
		progress.setProgressNumberFormat("" + currentMB + " MB / " + totalMB + " MB");

		if (progressPercent >= 100) {
			progress.setIndeterminate(true);
		} else {
			progress.setIndeterminate(false);
		}
	}

	/**
	 * Other request codes are ignored. The try keeps a failed dismissal, such as progress still
	 * being null, from stopping the result handling.
	 */
	@Override
	public void onRequestFinished(ResultRequest request, Bundle bundle) {
		if (request.getRequestCode() != CODE_DOWNLOAD) {
			return;
		}

		// dismiss progress dialog...
		try {
            progress.setProgress(0);
			progress.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// a null bundle means the download failed
		if (bundle == null && owner != null && !owner.isFinishing() && BillingPreferences.hasItem("unlock_all")) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(owner);
				builder.setTitle(R.string.download_failed);
				builder.setMessage(owner.getString(R.string.chapter_download_failed_message));
				builder.setNeutralButton(android.R.string.ok, (dialogInterface, i) -> setDownloadState(false));
				builder.show();
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		if (bundle != null && bundle.containsKey("PARCELABLE_DATA_KEY")) {
			// error case
			ChapterDownloader.ResultError error = (ChapterDownloader.ResultError) bundle.getSerializable("PARCELABLE_DATA_KEY");
			if (error != null) {

				// A non-empty ERROR_CODE_KEY string wins; otherwise the error's own code is used,
				// so 42 becomes "42".
				String errorCode = bundle.containsKey("ERROR_CODE_KEY") && !TextUtils.isEmpty(bundle.getString("ERROR_CODE_KEY", "")) ?
					bundle.getString("ERROR_CODE_KEY") :
					error.getErrorCode() + "";

				AlertDialog.Builder builder = new AlertDialog.Builder(owner);
				builder.setTitle(owner.getString(error.getErrorTitleId()));
				// Only the generic something-went-wrong message takes the code as a format
				// argument.
				builder.setMessage(error.getErrorMessageId() == R.string.voucher_error_something_went_wrong_message ?
					owner.getString(error.getErrorMessageId(), errorCode) :
					owner.getString(error.getErrorMessageId()));
				builder.setNeutralButton(android.R.string.ok, (dialogInterface, i) -> setDownloadState(false));
				builder.show();
			}
		} else if (bundle == null) {
			// a failed download without the failure dialog is still reported as failed
			setDownloadState(false);
		} else if (owner != null) {
            // The adapter is refreshed so the dashboard list redraws before the listener hears
            // true.
            owner.mAdapter.notifyDataSetChanged();
            setDownloadState(true);
        }
	}

    private void setDownloadState(boolean ok) {
        if (downloadStateListener != null) {
            downloadStateListener.downloadDone(ok);
        }
    }
}
