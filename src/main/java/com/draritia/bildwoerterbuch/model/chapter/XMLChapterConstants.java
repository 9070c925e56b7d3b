/*
 * Element and attribute names that ChapterXmlParser matches against, including the attribute names
 * read into each Word.
 */
package com.draritia.bildwoerterbuch.model.chapter;

public interface XMLChapterConstants {
    String SCENE = "Scene";
    String VIGNETTE = "Vignette";
    String MAIN_COLOR = "mainColor";
    String NAME = "name";
    String OVERVIEW_BUTTON = "overview_button";
    String TROPHY = "trophy";
    String TRANSLATION = "translation";
    String POSITION = "position";
    String IMAGE = "image";
    String THUMB = "thumb";

    String PERCENT_X = "percent_x";
    String PERCENT_Y = "percent_y";
    /**
     * Constant and attribute names differ here: ARTICLE matches article_original, and SCENE_WORD
     * below matches the Word element.
     */
    String ARTICLE = "article_original";
    String ARTICLE_TRANSLATION = "article_translation";
    String ORIGINAL = "original";
    String SCENE_WORD = "Word";
    String VERB = "verb";
    String PHONETICS = "phonetics";
    String TRANSLATION_POSTFIX = "translation_postfix";
    String AUDIO = "audio";
}
