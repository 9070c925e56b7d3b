/*
 * Builds the chapter cover page shown at pager position 0. It uses the main colour as background,
 * a thumbnail loaded through Universal Image Loader, and the name and translation on a shade from
 * ColorUtils.darker with factor 0.1. newInstance stores the chapter as a Serializable under
 * "chapter", and onCreateView reads it back when the field is empty.
 */
package com.draritia.bildwoerterbuch.chapter.learning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.utils.ColorUtils;
import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

public class ThumbFragment extends PersistentStateFragment {

    View rootView;
    Chapter chapter;

    /**
     * Passing the chapter through arguments lets the framework recreate the fragment with its
     * chapter.
     */
    public static ThumbFragment newInstance(Chapter chapter) {
        ThumbFragment f = new ThumbFragment();
        Bundle args = new Bundle();
        args.putSerializable("chapter", chapter);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chapter is read from arguments only when the field is null, so a view recreated on
        // the same instance reuses it.
        if (chapter == null) {
            chapter = (Chapter) getArguments().getSerializable("chapter");
        }
        rootView = inflater.inflate(R.layout.fragment_learing_thumb, container, false);
        rootView.setBackgroundColor(chapter.mainColor);
        int darker = ColorUtils.darker(chapter.mainColor, 0.1);

        ImageView iv = (ImageView) rootView.findViewById(R.id.image);
        // The image is loaded asynchronously into the view and appears once loading completes.
        ImageLoader.getInstance().displayImage(chapter.thumb, iv);

        TextView tv = (TextView) rootView.findViewById(R.id.name);
        tv.setText(chapter.name);
        tv.setBackgroundColor(darker);

        tv = (TextView) rootView.findViewById(R.id.translation);
        tv.setText(chapter.translation);
        tv.setBackgroundColor(darker);

        return rootView;
    }


}
