/*
 * Adapter base class that, on the first getView call after creation or after notifyDataSetChanged,
 * builds every row through getViewNew, measures each one and raises all rows to the tallest
 * measured height, then serves the cached views by position.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AutoMeasureAdapter extends BaseAdapter {
    Context mContext;

    View[] views;
    boolean first = true;

    public AutoMeasureAdapter(Context context) {
        mContext = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (first) {
            // build all views once and give them the height of the tallest one
            int max_h = 0;
            int unspecifiedSpec = View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            views = new View[getCount()];
            for (int i = 0; i < getCount(); i++) {
                // views[i] is always null here because the array was just allocated, so getViewNew
                // never gets a view to reuse.
                views[i] = getViewNew(i, views[i]);
                // A width spec of 0 is UNSPECIFIED with size 0, the same as unspecifiedSpec.
                views[i].measure(0, unspecifiedSpec);
                int childHeightMeasured = views[i]
                        .getMeasuredHeight();
                if (childHeightMeasured > max_h) {
                    max_h = childHeightMeasured;
                }
            }

            for (int i = 0; i < getCount(); i++) {
                // Rows measured at 40, 60 and 50 all get a minimum height of 60.
                views[i].setMinimumHeight(max_h);
            }
            first = false;
        }
        // convertView is ignored; each position always gets its one cached instance.
        return views[position];
    }

    public abstract View getViewNew(int position, View convertView);

    @Override
    public void notifyDataSetChanged() {
        // Makes the next getView rebuild and remeasure every view for the current count.
        first = true;
        super.notifyDataSetChanged();
    }
}
