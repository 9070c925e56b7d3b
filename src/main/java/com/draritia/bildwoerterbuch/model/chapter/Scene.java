/*
 * A page with a list of words, filled from its Word child elements.
 */
package com.draritia.bildwoerterbuch.model.chapter;

import java.util.ArrayList;
import java.util.List;

public class Scene extends Page {
    public List<Word> words = new ArrayList<>();

    @Override
    public String toString() {
        return "Scene: " + words.toString();
    }
}
