/*
 * Holds one vocabulary item with its article, verb, phonetics, audio list and a point given as
 * percent_x and percent_y, filled by ChapterXmlParser from attributes. equals and hashCode cover
 * the same fields, all but translation_postfix, so two words that differ only there count as
 * equal.
 */
package com.draritia.bildwoerterbuch.model.chapter;

import java.io.Serializable;
import java.util.Arrays;

public class Word implements Serializable {
    public double percent_x, percent_y;
    public String original;
    public String translation;
    public String translation_postfix = ""; //Non-mandatory field
    public String article, articleTranslation;
    public String verb;
    public String phonetics;
    /**
     * The parser fills this from a JSON array of strings, or with one entry holding the raw text
     * when the text is not such an array; it stays null when the attribute is absent.
     */
    public String[] audio;
    /**
     * Concatenates the four values without separators, so a null field appears as the text null;
     * for example original Hund, translation dog, 0.5 and 0.25 give Hunddog0.50.25.
     */
    public String getUniqueIdentifier()
    {
        return original + translation + percent_x + percent_y;
    }

    @Override
    public String toString() {
        return original;
    }

    /**
     * Folds each field in with the usual 31 multiplier, with null giving 0 and audio hashed by
     * content; each double is reduced from its raw bits, which matches Double.compare in equals,
     * so 0.0 and -0.0 differ.
     */
    @Override
    public int hashCode() {
        int result = original != null ? original.hashCode() : 0;
        result = 31 * result + (article != null ? article.hashCode() : 0);
        result = 31 * result + (articleTranslation != null ? articleTranslation.hashCode() : 0);
        result = 31 * result + (translation != null ? translation.hashCode() : 0);
        result = 31 * result + (verb != null ? verb.hashCode() : 0);
        result = 31 * result + (phonetics != null ? phonetics.hashCode() : 0);
        result = 31 * result + (audio != null ? Arrays.hashCode(audio) : 0);
        long temp;
        temp = Double.doubleToLongBits(percent_x);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(percent_y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Word word = (Word) o;

        if (Double.compare(word.percent_x, percent_x) != 0) return false;
        if (Double.compare(word.percent_y, percent_y) != 0) return false;
        if (article != null ? !article.equals(word.article) : word.article != null) return false;
        if (articleTranslation != null ? !articleTranslation.equals(word.articleTranslation) : word.articleTranslation != null)
            return false;
        if (!Arrays.equals(audio, word.audio)) return false;
        if (original != null ? !original.equals(word.original) : word.original != null)
            return false;
        if (phonetics != null ? !phonetics.equals(word.phonetics) : word.phonetics != null)
            return false;
        if (translation != null ? !translation.equals(word.translation) : word.translation != null)
            return false;
        if (verb != null ? !verb.equals(word.verb) : word.verb != null) return false;

        return true;
    }
}
