/*
 * Shows a search screen where every text change or direction toggle sends the query as a
 * background request, and only the newest matching result fills the list. The text watcher and the
 * toggle listener build the same Bundle ("search", "search_in_original") and pass it, with
 * SearchProcessor, to the app's async manager. The manager calls back onRequestFinished with this
 * activity as listener. That callback drops any result whose keyword or direction no longer
 * matches the current input, so late answers to older queries never overwrite newer ones. Tapping
 * a row opens ChapterActivity at the word's chapter and position.
 */
package com.draritia.bildwoerterbuch.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.AsyncResultListener;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;
import com.draritia.bildwoerterbuch.utils.Utils;

import java.util.ArrayList;

import static com.draritia.bildwoerterbuch.utils.RequestUtils.CODE_SEARCH;

public class SearchActivity extends Activity implements AsyncResultListener, AdapterView.OnItemClickListener {

    TextView search_no_results;
    ListView resultList;
    EditText search;
    SearchAdapter adapter;

    TextView search_in_original;
    TextView search_in_translation;

    /**
     * Chooses which side of each entry is searched and shown: true for the original text, false
     * for the translation. Both the outgoing request and the staleness check in onRequestFinished
     * read it.
     */
    private boolean searchInOriginal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because showAsPopup requests a window feature, which the
        // platform accepts only before content is set.
        if (Utils.isTablet(this)) {
            Utils.showAsPopup(this);
        }
        setContentView(R.layout.activity_search);

        search_no_results = (TextView) findViewById(R.id.search_no_results);
        resultList = (ListView) findViewById(R.id.listview);
        adapter = new SearchAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search_in_original = ((TextView) findViewById(R.id.from_original));
        search_in_translation = ((TextView) findViewById(R.id.from_translation));

        // Shared by both toggle labels. The clicked view's id picks the direction, shows that
        // label in white and the other in grey, then reruns the current query so the list matches
        // the new direction.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.from_original) {
                    search_in_original.setTextColor(Color.WHITE);
                    search_in_translation.setTextColor(Color.parseColor("#CCCCCC"));
                    searchInOriginal = true;
                } else {
                    search_in_original.setTextColor(Color.parseColor("#CCCCCC"));
                    search_in_translation.setTextColor(Color.WHITE);
                    searchInOriginal = false;
                }
                // A blank or whitespace-only query clears the list instead of searching. Otherwise
                // the untrimmed text is sent, so onRequestFinished can compare it exactly with the
                // field's contents.
                if (search.getText().toString().trim().equals("")) {
                    adapter.setItems("", new ArrayList<SearchResult>(), true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("search", search.getText().toString());
                    bundle.putBoolean("search_in_original", searchInOriginal());
                    ResultRequest resultRequest = new ResultRequest(SearchProcessor.class, CODE_SEARCH, bundle);
                    PonsApp.getAsyncManager().execute(resultRequest, SearchActivity.this);
                }
            }
        };

        search_in_original.setOnClickListener(listener);
        search_in_translation.setOnClickListener(listener);

        // Assigned after the toggle listener is built; that listener reads this field only on a
        // click, which cannot happen before onCreate returns.
        search = (EditText) findViewById(R.id.search);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A request goes out on every keystroke, and earlier ones may still finish;
                // onRequestFinished filters those out.
                if (s.toString().trim().equals("")) {
                    adapter.setItems("", new ArrayList<SearchResult>(), true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("search", s.toString());
                    bundle.putBoolean("search_in_original", searchInOriginal());
                    ResultRequest resultRequest = new ResultRequest(SearchProcessor.class, CODE_SEARCH, bundle);
                    PonsApp.getAsyncManager().execute(resultRequest, SearchActivity.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private boolean searchInOriginal() {
        return searchInOriginal;
    }

    @Override
    public void onRequestFinished(ResultRequest originalRequest, Bundle resultData) {
        String searchText = search.getText().toString();
        String keyword = resultData.getString("search");
        boolean searchInOriginal = searchInOriginal();
        // ignore results of outdated queries
        if (keyword.equals(searchText) && searchInOriginal == resultData.getBoolean("search_in_original")) {
            // The cast holds because SearchProcessor stores an ArrayList under "result".
            ArrayList<SearchResult> results = (ArrayList<SearchResult>) resultData.getSerializable("result");
            adapter.setItems(keyword, results, searchInOriginal);
            if (results.size() > 0) {
                search_no_results.setVisibility(View.GONE);
            } else {
                search_no_results.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult searchResult = adapter.getItem(position);
        Intent i = new Intent(this, ChapterActivity.class);
        i.putExtra("extra_game_mode", false);
        DashboardChapter chapter = new DashboardChapter();
        chapter.id = searchResult.chapter_id;
        i.putExtra("extra_dashboard_chapter", chapter);
        i.putExtra("extra_position", searchResult.position);
        startActivity(i);
    }
}
