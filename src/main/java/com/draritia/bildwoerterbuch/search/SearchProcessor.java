/*
 * Runs a word search for SearchActivity inside the async framework. It reads the query and
 * direction from the request bundle and asks the app's SQL helper for matches. It returns a bundle
 * that holds the original inputs plus the result list under "result"; the copied inputs are what
 * let the activity discard stale answers.
 */
package com.draritia.bildwoerterbuch.search;

import android.os.Bundle;
import android.util.Log;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultProcessor;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;

import java.util.ArrayList;

public class SearchProcessor extends ResultProcessor {

    @Override
    public Bundle process(Bundle bundle) {
        long startTime = System.currentTimeMillis();
        String keyword = bundle.getString("search");
        boolean searchInOriginal = bundle.getBoolean("search_in_original");

        Bundle result = new Bundle();
        result.putAll(bundle);

        ArrayList<SearchResult> results = PonsApp.getSQLHelper().searchForWords(keyword, searchInOriginal);

        result.putSerializable("result", results);

        Log.d("Search", "time: " + (System.currentTimeMillis() - startTime));
        Log.d("Search", "Count: " + results.size());

        return result;
    }
}
