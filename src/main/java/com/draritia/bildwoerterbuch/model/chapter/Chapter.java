/*
 * Holds one parsed chapter: the root element's attributes plus its vignettes and scenes in
 * document order, whose positions ChapterXmlParser sets starting from 1.
 */
package com.draritia.bildwoerterbuch.model.chapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {
    public String thumb;
    public String id;
    public int mainColor;
    public String name;
    public String overview_button;
    public String trophy;
    public String translation;
    public List<Page> pages = new ArrayList<>();

    @Override
    public String toString() {
        return "Chapter: " + pages.toString();
    }
}
