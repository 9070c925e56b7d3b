/*
 * Turns a JSON array of chapter objects into a DashboardChaptersModel, with one DashboardChapter
 * per element in array order; an empty array gives an empty model.
 */
package com.draritia.bildwoerterbuch.model.parser;

import android.graphics.Color;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.XMLDashboardConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardJsonParser {
    /**
     * Any missing required key or wrong type throws JSONException out of this method, so a partly
     * filled model is never returned.
     */
    public static DashboardChaptersModel readDashboardChaptersModel(String jsonString) throws JSONException {
        DashboardChaptersModel chaptersModel = new DashboardChaptersModel();
        JSONArray chapters = new JSONArray(jsonString);
        for (int i = 0; i < chapters.length(); i ++){
            JSONObject chapterJSON = chapters.getJSONObject(i);
            DashboardChapter chapter = readDashboardChapter(chapterJSON);
            chaptersModel.addChapter(chapter);
        }
        return chaptersModel;
    }

    private static DashboardChapter readDashboardChapter(JSONObject chapterJson) throws JSONException {
        DashboardChapter chapter = new DashboardChapter();
        // id, name, translation, package and isFree are required; only thumb, which defaults to an
        // empty string, and mainColor are optional.
        chapter.id = chapterJson.getString(XMLDashboardConstants.ID);
        chapter.thumb = chapterJson.optString(XMLDashboardConstants.THUMB, "");
        chapter.name = chapterJson.getString(XMLDashboardConstants.NAME);
        chapter.translation = chapterJson.getString(XMLDashboardConstants.TRANSLATION);
        chapter.downloadUrl = chapterJson.getString("package");
        // When mainColor is absent, the pons_green resource from the app instance is used;
        // otherwise the IllegalArgumentException that Color.parseColor throws on unknown text is
        // not caught and ends the whole read.
        String mainColor = chapterJson.optString(XMLDashboardConstants.MAIN_COLOR, null);
        if (null == mainColor)
            chapter.mainColor = PonsApp.getInstance().getResources().getColor(R.color.pons_green);
        else
            chapter.mainColor = Color.parseColor(mainColor);
        chapter.isFree = chapterJson.getBoolean(XMLDashboardConstants.IS_FREE);
        return  chapter;
    }


}
