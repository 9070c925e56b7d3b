/*
 * Backs the search result list. It holds the current query, the direction and the rows, and
 * renders each row as the original or translated text with the first case-insensitive match in
 * bold, plus an image and a background colour. Each setItems call replaces all three together and
 * triggers a redraw, so getView always highlights against the query that produced the rows.
 */
package com.draritia.bildwoerterbuch.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    String searchText = "";

    boolean searchInOriginal = true;

    List<SearchResult> data = new ArrayList<>();

    public SearchAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Arrays.asList wraps the array in a fixed-size list backed by that array.
     */
    public void setItems(String searchText, SearchResult[] results, boolean searchInOriginal) {
        this.searchInOriginal = searchInOriginal;
        this.searchText = searchText;
        data = Arrays.asList(results);
        this.notifyDataSetChanged();
    }

    public void setItems(String searchText, ArrayList<SearchResult> results, boolean searchInOriginal) {
        this.searchInOriginal = searchInOriginal;
        this.searchText = searchText;
        // Keeps the caller's list itself rather than a copy.
        data = results;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled row views are reused; every field below is set again on each call, so nothing
        // from a previous row stays visible.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_search, parent, false);
        }

        SearchResult item = getItem(position);

        TextView search_result_text = (TextView) convertView.findViewById(R.id.text);

        String text;
        if (searchInOriginal) {
            text = item.original;
        } else {
            text = item.translation;
        }

        // Locale.US lowercasing keeps matching independent of the device locale. Example: query
        // "haus" in "Das Haus" gives index 4, and match becomes "Haus" in the text's own casing.
        // replace then bolds every occurrence of that exact substring.
        int index = text.toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));

        // highlight the matched part in bold
        if (index >= 0) {
            String match = text.substring(index, index + searchText.length());
            text = text.replace(match, "<b>" + match + "</b>");
        } else {
            System.out.println("not found: " + searchText + " in " + text);
        }

        // The text is parsed as HTML, so markup-like characters in an entry are interpreted as
        // well.
        search_result_text.setText(Html.fromHtml(text));
        search_result_text.setTextColor(Color.BLACK);

        ImageView iv = (ImageView) convertView.findViewById(R.id.image);
        // resetViewBeforeLoading blanks a reused ImageView, so a recycled row does not show the
        // previous image while the new one loads.
        DisplayImageOptions opts = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).build();

        ImageLoader.getInstance().displayImage(item.image, iv, opts);

        convertView.findViewById(R.id.image_background).setBackgroundColor(item.mainColor);

        return convertView;
    }
}
