/*
 * Downloads one chapter's zip archive over HTTP, unpacks it in the chapter folder and adds the
 * chapter's words to the SQL helper, reporting progress as it goes. process builds the request URL
 * from the chapter's download URL plus billing query parameters, streams the body to a zip file,
 * then hands that file to unzip, which extracts the entries, writes a .ready marker and deletes
 * the archive. Progress goes through the three-argument publishProgress, which wraps percent and
 * MB figures in a Bundle and does nothing once the inherited isDestroyed reports true; the
 * download loop stops on the same check. Failures return a Bundle carrying a ResultError under
 * PARCELABLE_DATA_KEY, a failed unzip returns null, and success or cancellation returns an empty
 * Bundle.
 */
package com.draritia.bildwoerterbuch.dashboard.processors;

import android.os.Bundle;
import android.text.TextUtils;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultProcessor;
import com.draritia.bildwoerterbuch.billing.Purchase;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Processor to download a complete chapter and store everything in the storage.
 */
public class ChapterDownloader extends ResultProcessor {

  /**
   * Key in the JSON body of a non-200 response that holds the numeric error code read by process.
   */
  private final static String JSON_ERROR_CODE_PARAMETER = "errorCode";

  /**
   * Argument key for the DashboardChapter that process reads; it must be present, since its
   * downloadUrl is read before the try block.
   */
  public static final String ARG_CHAPTER = "arg_chapter";
  /**
   * Result key under which process stores a ResultError on any failure.
   */
  public static final String PARCELABLE_DATA_KEY = "PARCELABLE_DATA_KEY";
  /**
   * Result key for the server's raw error code as text, set only when the response status is not
   * 200.
   */
  public static final String ERROR_CODE_KEY = "ERROR_CODE_KEY";
  private static final String TAG = "ChapterDownloader";
  /**
   * Bytes per MB (2^20), used to turn byte counts into whole MB for progress.
   */
  private final static int MB = 1048576;
  private static final int NOTIFICATION_ID = 59;

  /**
   * Pairs each error code with a title id and a message id; process also sets NETWORK_ERROR and
   * SOMETHING_WENT_WRONG itself for local failures.
   */
  public static enum ResultError {

    //codes
    //  -1 pons error code
    //  -2 app version too old
    //  -3 network error
    INVALID(-1, R.string.voucher_error_pons_title, R.string.voucher_error_pons_message),
    WRONG_APP_VERSION(-2, R.string.voucher_error_wrong_app_version_title, R.string.voucher_error_wrong_app_version_message),
    NETWORK_ERROR(-3, R.string.voucher_error_network_title, R.string.voucher_error_network_message),
    SOMETHING_WENT_WRONG(0, R.string.voucher_error_something_went_wrong_title, R.string.voucher_error_something_went_wrong_message);

    private int errorCode;
    private int errorTitleId;
    private int errorMessageId;

    private ResultError(int errorCode, int errorTitleId, int errorMessageId) {
      this.errorCode = errorCode;
      this.errorTitleId = errorTitleId;
      this.errorMessageId = errorMessageId;
    }

    public int getErrorCode() {
      return errorCode;
    }

    public int getErrorTitleId() {
      return errorTitleId;
    }

    public int getErrorMessageId() {
      return errorMessageId;
    }

    /**
     * Compares against the three negative codes in turn; any other value, for example 0 or 5,
     * falls through to SOMETHING_WENT_WRONG.
     */
    public static ResultError getValueByErrorCode(int errorCode) {
      if (errorCode == INVALID.getErrorCode()) {
        return INVALID;
      } else if (errorCode == WRONG_APP_VERSION.getErrorCode()) {
        return WRONG_APP_VERSION;
      } else if (errorCode == NETWORK_ERROR.getErrorCode()) {
        return NETWORK_ERROR;
      } else {
        return SOMETHING_WENT_WRONG;
      }
    }
  }

  @Override
  public Bundle process(Bundle args) {

    final DashboardChapter dashChapter = (DashboardChapter) args.getSerializable(ARG_CHAPTER);
    boolean success;
    String urlToCall = dashChapter.downloadUrl;

    // if all chapters are purchased or vouchers exist, call with the appropriate url parameters
    if (BillingPreferences.hasItem("unlock_all")) {
      Purchase allChaptersPurchase = BillingPreferences.getPurchase("unlock_all");
      try {
        urlToCall += "?signedData=" + URLEncoder.encode(allChaptersPurchase.getOriginalJson(), "UTF-8")
            + "&signature=" + URLEncoder.encode(allChaptersPurchase.getSignature(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    } else if (BillingPreferences.hasVoucherEntries()) {
      String voucherUrlParameter = BillingPreferences.getVoucherEntries().toUrlQueryParameter();
      if (!TextUtils.isEmpty(voucherUrlParameter)) {
        urlToCall += "?" + voucherUrlParameter;
      }
    }

    final File downloadFolder = ChapterUtils.getChapterPath(dashChapter);
    // The zip is written into the chapter folder itself, which is the folder unzip extracts into
    // and marks with .ready.
    downloadFolder.mkdirs();
    File zipFile = new File(downloadFolder, dashChapter.id + ".zip");
    Response response = null;
    OutputStream output = null;

    try {
      Request request = new Request.Builder()
          .url(urlToCall)
          .build();

      final Call call = HttpUtils.createHttpClient().newCall(request);
      response = call.execute();
      int statusCode = response.code();
      Timber.d("Download Status: %d", statusCode);

      if (statusCode != 200) {
        // A non-200 body must be JSON with an integer errorCode; a body that isn't JSON, lacks the
        // key or holds a non-integer value throws and ends in SOMETHING_WENT_WRONG through the
        // generic catch.
        JSONObject mainObject = new JSONObject(response.body().string());
        Bundle bundle = new Bundle();
        String errorCode = String.valueOf(mainObject.get(JSON_ERROR_CODE_PARAMETER));

        // A code of -1 or -2 clears the stored voucher entries, so later downloads are sent
        // without them; -3 and other codes keep them.
        if (ResultError.getValueByErrorCode(Integer.valueOf(errorCode)) == ResultError.INVALID
            || ResultError.getValueByErrorCode(Integer.valueOf(errorCode)) == ResultError.WRONG_APP_VERSION) {
          try {
            BillingPreferences.setVoucherEntries(null);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        // Example: errorCode 7 yields SOMETHING_WENT_WRONG under PARCELABLE_DATA_KEY and "7" under
        // ERROR_CODE_KEY.
        bundle.putSerializable(PARCELABLE_DATA_KEY, ResultError.getValueByErrorCode(Integer.valueOf(errorCode)));
        bundle.putString(ERROR_CODE_KEY, errorCode);
        return bundle;
      }
      InputStream input = response.body().byteStream();

      // content-length from http can be -1 if unknown,
      // maybe better to read it
      long fileSize = response.body().contentLength();

      output = new FileOutputStream(zipFile);

      byte data[] = new byte[2048];
      long total = 0;
      int count;
      int taskProgressInPercent;
      int lastReportedProgress = 0;   // dont publish every byte
      // A 0% report goes out before any bytes are read; lastReportedProgress starts at 0, so the
      // loop does not repeat it.
      publishProgress(0, 0, fileSize);

      while ((count = input.read(data)) != -1) {
        total += count;
        // Example: with fileSize 10,000, the first 2048-byte read gives 20% and the next 40%; a
        // jump of several percent in one read is reported once, with the latest value.
        taskProgressInPercent = (int) ((total * 100) / fileSize);

        if (taskProgressInPercent > lastReportedProgress) {  // publish only on new percent (1,2,3...)
          publishProgress(taskProgressInPercent, total, fileSize);
          lastReportedProgress = taskProgressInPercent;
        }

        output.write(data, 0, count);

        // Checked after each chunk is written: on cancellation the call is dropped and an empty
        // Bundle returned, the finally block closes the file and deletes the partial zip, and the
        // database is not touched.
        if (isDestroyed()) {
          input.close();
          call.cancel();
          return new Bundle();
        }
      }
      Timber.d("finished download");
      // The file is flushed and closed before unzip opens it, so the archive is complete on disk.
      output.flush();
      output.close();
      input.close();
      // unzip deletes the zip either way; words are added to the database only after a complete
      // extraction.
      success = unzip(zipFile);
      if (success) {
        Chapter chapter = ChapterUtils.getChapterFromDashboardChapter(dashChapter);
        PonsApp.getSQLHelper().addWordsFromChapter(chapter);
      } else {
        // TODO: append info to result bundle about errors
        return null;
      }
    } catch (UnknownHostException e) {
      // A host that cannot be resolved is reported as NETWORK_ERROR; any other exception,
      // including JSON and number parsing errors, becomes SOMETHING_WENT_WRONG.
      e.printStackTrace();
      Bundle bundle = new Bundle();
      bundle.putSerializable(PARCELABLE_DATA_KEY, ResultError.NETWORK_ERROR);
      return bundle;
    } catch (Exception e) {
      e.printStackTrace();
      Bundle bundle = new Bundle();
      bundle.putSerializable(PARCELABLE_DATA_KEY, ResultError.SOMETHING_WENT_WRONG);
      return bundle;
    } finally {
      // On every path the file and the response are closed, and a zip that unzip did not take
      // (a stopped or broken transfer) is deleted.
      try {
        if (output != null) output.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (response != null) response.close();
      zipFile.delete();
    }

    // Reached only after a successful unzip and database insert; an empty Bundle, without
    // PARCELABLE_DATA_KEY, signals success.
    return new Bundle();
  }

  /**
   * Unzip a file and removes the zip-file
   *
   * @param zipFile as zip-file to unzip.
   * @return true on success, false otherwise
   */
  public boolean unzip(File zipFile) {

    Timber.d("Unzipping: %s", zipFile.getAbsolutePath());

    // Entries are extracted relative to the zip's own folder, which in process is the chapter
    // folder.
    File parentFolder = zipFile.getParentFile();
    try (FileInputStream fin = new FileInputStream(zipFile);
         ZipInputStream zin = new ZipInputStream(fin)) {

      ZipEntry ze;
      byte[] buffer = new byte[2048];

      while ((ze = zin.getNextEntry()) != null) {

        String fileName = ze.getName();
        File file = new File(parentFolder, fileName);
        // skip entries that would end up outside of the target folder
        if (!file.getCanonicalPath().startsWith(parentFolder.getCanonicalPath() + File.separator)) {
          zin.closeEntry();
          continue;
        }
        Timber.d("Unzipping: %s", file.getAbsolutePath());
        // Creates the folders above the entry; a directory entry's own folder is not created here.
        new File(file.getParent()).mkdirs();

        // Content is copied only for file entries, and not when a directory already exists at that
        // path; the same buffer is reused for every entry.
        if (!ze.isDirectory() && !file.isDirectory()) {
          try (FileOutputStream fout = new FileOutputStream(file)) {
            int len;
            while ((len = zin.read(buffer)) != -1) {
              fout.write(buffer, 0, len);
            }
          }
        }
        zin.closeEntry();
        // Each extracted path is made readable by all users, not just the owner.
        file.setReadable(true, false);
      }
      fin.close();
      zin.close();

      // .ready is created only after every entry has been read without an IOException, so its
      // presence marks a finished extraction.
      File readyFile = new File(parentFolder, ".ready");
      if (!readyFile.exists()) {
        readyFile.createNewFile();
      }

      return true;

    } catch (IOException e) {

      // A read or write error stops extraction, leaves the files already written in place and
      // skips the .ready marker.
      e.printStackTrace();
      return false;

    } finally {

      // The zip is deleted whether extraction succeeded or not.
      zipFile.delete();
    }
  }

  /**
   * Wraps progress into a Bundle for the inherited publishProgress(Bundle); once the processor is
   * destroyed it only logs.
   */
  void publishProgress(int progressInPercent, long currentSize, long maxSize) {
    Timber.d("Progress: %d", progressInPercent);

    if (isDestroyed()) {
      return;
    }

    // The cast binds before the division, so sizes above Integer.MAX_VALUE wrap around. Example:
    // 5,000,000 / 1048576 gives 4.
    int currentSizeInMB = (int) currentSize / MB;
    int maxSizeInMB = (int) maxSize / MB;

    Bundle bundle = new Bundle();
    // Starts from the inherited arguments, so receivers get them together with the progress keys.
    bundle.putAll(arguments);
    bundle.putInt("progress", progressInPercent);
    bundle.putInt("currentMB", currentSizeInMB);
    bundle.putInt("totalMB", maxSizeInMB);

    publishProgress(bundle);
  }
}
