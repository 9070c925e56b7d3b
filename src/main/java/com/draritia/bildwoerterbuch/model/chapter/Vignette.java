/*
 * A page carrying exactly one word, read from its own attributes.
 */
package com.draritia.bildwoerterbuch.model.chapter;

public class Vignette extends Page {
    public Word word;

    @Override
    public String toString() {
        return "Vignette:" + word.toString();
    }
}
