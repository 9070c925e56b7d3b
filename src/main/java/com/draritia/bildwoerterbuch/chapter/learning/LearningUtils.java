/*
 * Fills a word layout with a word's original text, translation and phonetics, all in the chapter's
 * main colour. The parent's height is read before filling and measured afterwards, and both are
 * only logged. The method returns true in every case.
 */
package com.draritia.bildwoerterbuch.chapter.learning;

import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Word;

public class LearningUtils {

    public static boolean fillWordContent(View v, Chapter chapter, Word word) {
        View parent = v.findViewById(R.id.word_parent);
        int before = parent.getHeight();
        TextView originalView = (TextView) v.findViewById(R.id.original);
        // The article is prefixed only when present: "der" and "Hund" give "der Hund", and an
        // empty article gives just "Hund".
        String original = TextUtils.isEmpty(word.article) ? "" : word.article + " ";
        original += word.original;
        originalView.setText(original);
        originalView.setTextColor(chapter.mainColor);

        // Builds HTML with the article translation and translation in bold italics, followed by
        // the postfix in grey italics; without a postfix the grey part is a single space.
        String translation ="<i><b>"+ (TextUtils.isEmpty(word.articleTranslation) ? "": word.articleTranslation + " ")+
                word.translation +" "+"</b></i> "+"<font color=#aaaaaa><i>"+
                ( (TextUtils.isEmpty(word.translation_postfix) ? " " : " "+word.translation_postfix +" "))+"</i></font>";


        TextView translationView = (TextView) v.findViewById(R.id.translation);
        translationView.setText(Html.fromHtml(translation));
        translationView.setTextColor(chapter.mainColor);

        TextView phoneticsView = (TextView) v.findViewById(R.id.phonetics);
        // The typeface is created from assets anew on each call.
        phoneticsView.setTypeface(Typeface.createFromAsset(PonsApp.getInstance().getAssets(), "fonts/DejaVuSansCondensed.ttf"));
        phoneticsView.setText(word.phonetics);
        phoneticsView.setTextColor(chapter.mainColor);
        parent.measure(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT);

        int after = parent.getMeasuredHeight();
        Log.d("fillWordContent", "before"+before +" after: "+after);
        return true;
    }
}
