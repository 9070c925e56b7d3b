/*
 * Fetches the dashboard chapter list, stores it through the SQL helper and then reads it back from
 * the database, so the result reflects stored data even when the request fails. The URL comes from
 * the system property chapters.url, with a built-in default. The model read back is set on the
 * application object, and the returned "success" flag depends on it.
 */
package com.draritia.bildwoerterbuch.dashboard.processors;

import android.os.Bundle;
import android.util.Log;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultProcessor;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.parser.DashboardJsonParser;
import com.draritia.bildwoerterbuch.utils.HttpUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Processor to load persistent information about dashboard to display it on the screen
 */
public class LoadDashboardProcessor extends ResultProcessor {

  private final static String TAG = "LoadDashboardProcessor";

  @Override
  public Bundle process(Bundle args) {

    try {

      //get latest chapter-data from server

      Log.d(TAG, "Call Backend: " + "https://chapters.example/api/v1/chapter/de/es");

      String urlString = System.getProperty("chapters.url", "https://chapters.example/api/v1/chapter/de/es");

      // At most two requests; a 200 or 304 leaves the loop, and any other status, including a
      // negative one, goes round again.
      for (int i = 0; i < 2; i++) {

        Request request = new Request.Builder()
            .url(urlString)
            .build();

        Response response = HttpUtils.createHttpClient().newCall(request).execute();

        int status = response.code();
        if (status < 0) {

          Log.d(TAG, "ERROR: ResponseCode == " + status);

        } else if (status == 200) {

          String jsonString = response.body().string();
          Log.d(TAG, jsonString);

          DashboardChaptersModel model = DashboardJsonParser.readDashboardChaptersModel(jsonString);
          // Stored as "de" so that the read below, which asks for "de", finds this model.
          model.from_language = "de";

          PonsApp.getSQLHelper().writeDashboardChaptersModelToDB(model);
          break;

        } else if (status == 304) {

          Log.d(TAG, "304 not modified");
          response.close();
          break;

        } else {

          Log.d(TAG, "ResponseCode: " + status + " != 200: try to connect again");
          response.close();

        }
      }

    } catch (Exception e) {

      // An exception ends the attempts at once; the model is still read from the database below.
      e.printStackTrace();

    }

    // Read whatever happened above, so a failed request still yields a previously stored model if
    // there is one.
    DashboardChaptersModel model = PonsApp.getSQLHelper().readDashboardChaptersModel("de");

    // hand the model to the app; success only if it contains chapters
    ((PonsApp) getContext().getApplicationContext()).setDashboardChaptersModel(model);

    if (model == null || model.mChapters == null || model.mChapters.size() == 0) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("success", false);
      return bundle;
    }
    Bundle bundle = new Bundle();
    bundle.putBoolean("success", true);
    return bundle;
  }
}
