/*
 * Reads a chapter XML stream into a Chapter in one pass driven from the constructor: the root
 * element's attributes fill the chapter, each Vignette or Scene child becomes a page, and each
 * Word inside a Scene becomes a word. All methods share the one pull parser and advance it in
 * step, so each reader must start on its element's start tag and leave the parser on its end tag
 * for the caller's loop to continue. Bad attribute values are printed and skipped rather than
 * stopping the parse, and once all children are read the pages are numbered in document order.
 */
package com.draritia.bildwoerterbuch.model.parser;

import android.graphics.Color;

import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import static com.draritia.bildwoerterbuch.model.chapter.XMLChapterConstants.*;

public class ChapterXmlParser {
    /**
     * Created before parsing starts and filled in place; getChapter returns this same object.
     */
    private Chapter chapter;
    private XmlPullParser mPullParser;
    private final static String TAG = "ChapterXmlParser";

    /**
     * Passing null as the encoding lets the parser detect it; nextTag moves past the prolog and
     * whitespace onto the root start tag, which readChapter needs as its starting point. The
     * root's name is not checked.
     */
    public ChapterXmlParser(InputStream inputStream) throws XmlPullParserException, IOException {
        chapter = new Chapter();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        mPullParser = factory.newPullParser();
        mPullParser.setInput(inputStream, null);
        mPullParser.nextTag();
        readChapter();
    }

    /**
     * Must be called on a start tag and returns on its matching end tag by counting depth; for
     * example, in <a><b/></a> the start of b raises depth to 2, its end lowers it to 1, and the
     * end of a reaches 0.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private void readChapter() throws XmlPullParserException, IOException {
        // Each attribute is parsed in its own try, so an unknown mainColor is only printed and the
        // remaining attributes are still read; unmatched names are ignored, and a missing
        // mainColor leaves 0.
        for (int i = 0; i < mPullParser.getAttributeCount(); i++) {
            String attributeName = mPullParser.getAttributeName(i);
            String value = mPullParser.getAttributeValue(i);
            try {
                switch (attributeName) {
                    case THUMB:
                        chapter.thumb = value;
                        break;
                    case OVERVIEW_BUTTON:
                        chapter.overview_button = value;
                        break;
                    case TROPHY:
                        chapter.trophy = value;
                        break;
                    case NAME:
                        chapter.name = value;
                        break;
                    case TRANSLATION:
                        chapter.translation = value;
                        break;
                    case MAIN_COLOR:
                        chapter.mainColor = Color.parseColor(value);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ends on the root's end tag, because every child is consumed up to its own end tag by
        // readVignette, readScene or skip; text and other non-start events are passed over.
        while (mPullParser.next() != XmlPullParser.END_TAG) {
            if (mPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = mPullParser.getName();
            if (name.equals(VIGNETTE)) {
                readVignette();
            } else if (name.equals(SCENE)) {
                readScene();
            } else {
                skip(mPullParser);
            }
        }

        // Numbers the pages 1 to n in the order they were added, overwriting any position
        // attribute: three pages get 1, 2 and 3.
        for (int i = 0; i < chapter.pages.size(); i++) {
            Page page = chapter.pages.get(i);
            page.position = i + 1;
        }
    }

    public void readVignette() throws XmlPullParserException, IOException {
        mPullParser.require(XmlPullParser.START_TAG, null, VIGNETTE);
        Vignette vignette = new Vignette();
        Word word = new Word();
        vignette.word = word;
        for (int i = 0; i < mPullParser.getAttributeCount(); i++) {
            String attributeName = mPullParser.getAttributeName(i);
            String value = mPullParser.getAttributeValue(i);
            try {
                switch (attributeName) {
//                    tag
                    case POSITION:
                        // A non-numeric position throws NumberFormatException, which is caught
                        // below and leaves position at 0 until the renumbering in readChapter.
                        vignette.position = Integer.valueOf(value);
                        break;
                    case IMAGE:
                        vignette.image = value;
                        break;
//                    word
                    case ORIGINAL:
                        word.original = value;
                        break;
                    case ARTICLE:
                        word.article = value;
                        break;
                    case ARTICLE_TRANSLATION:
                        word.articleTranslation = value;
                        break;
                    case TRANSLATION:
                        word.translation = value;
                        break;
                    case VERB:
                        word.verb = value;
                        break;
                    case PHONETICS:
                        word.phonetics = value;
                        break;
                    case TRANSLATION_POSTFIX:
                        word.translation_postfix = value;
                        break;
                    case AUDIO:
                        // The text is first tried as a JSON array: ["a.mp3","b.mp3"] gives two
                        // entries, while plain a.mp3 makes the JSONArray constructor throw and
                        // becomes a one-entry array.
                        try {
                            JSONArray jsonArray = new JSONArray(value);
                            String[] audios = new String[jsonArray.length()];
                            for (int a = 0; a < audios.length; a++) {
                                audios[a] = jsonArray.getString(a);
                            }
                            word.audio = audios;
                        } catch (Exception e) {
                            word.audio = new String[]{value};
                        }
                        break;
                    case PERCENT_X:
                        word.percent_x = Double.valueOf(value);
                        break;
                    case PERCENT_Y:
                        word.percent_y = Double.valueOf(value);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Added before the end tag is consumed, so the page order in chapter.pages follows the
        // document.
        chapter.pages.add(vignette);

        // Reads up to the first end tag; the Vignette is expected to have no child elements, since
        // a child's end tag would stop here and the require below would throw.
        while (mPullParser.next() != XmlPullParser.END_TAG) {
        }
        mPullParser.require(XmlPullParser.END_TAG, null, VIGNETTE);
    }

    public void readScene() throws XmlPullParserException, IOException {
        mPullParser.require(XmlPullParser.START_TAG, null, SCENE);
        Scene scene = new Scene();

        // Only position and image are read from a Scene; other attributes are ignored.
        for (int i = 0; i < mPullParser.getAttributeCount(); i++) {
            String attributeName = mPullParser.getAttributeName(i);
            String value = mPullParser.getAttributeValue(i);
            try {
                switch (attributeName) {
                    case POSITION:
                        scene.position = Integer.valueOf(value);
                        break;
                    case IMAGE:
                        scene.image = value;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each Word child is consumed through its end tag by readWord, so with only Word children
        // the next end tag reached here is the Scene's own; text between them is passed over.
        while (mPullParser.next() != XmlPullParser.END_TAG) {
            if (mPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = mPullParser.getName();
            if (tagName.equals(SCENE_WORD)) {
                Word word = readWord();
                scene.words.add(word);
            }
        }
        // Added after its words are read; pages still follow document order because each child is
        // finished before the next one starts.
        chapter.pages.add(scene);
        mPullParser.require(XmlPullParser.END_TAG, null, SCENE);
    }

    /**
     * Fills the same word attributes as readVignette, with the same per-attribute error handling
     * and audio fallback, but without page fields.
     */
    private Word readWord() throws XmlPullParserException, IOException {
        mPullParser.require(XmlPullParser.START_TAG, null, SCENE_WORD);
        Word word = new Word();

        for (int i = 0; i < mPullParser.getAttributeCount(); i++) {
            String attributeName = mPullParser.getAttributeName(i);
            String value = mPullParser.getAttributeValue(i);
            try {
                switch (attributeName) {
                    case ORIGINAL:
                        word.original = value;
                        break;
                    case ARTICLE:
                        word.article = value;
                        break;
                    case ARTICLE_TRANSLATION:
                        word.articleTranslation = value;
                        break;
                    case VERB:
                        word.verb = value;
                        break;
                    case TRANSLATION:
                        word.translation = value;
                        break;
                    case PHONETICS:
                        word.phonetics = value;
                        break;
                    case TRANSLATION_POSTFIX:
                        word.translation_postfix = value;
                        break;
                    case AUDIO:
                        try {
                            JSONArray jsonArray = new JSONArray(value);
                            String[] audios = new String[jsonArray.length()];
                            for (int a = 0; a < audios.length; a++) {
                                audios[a] = jsonArray.getString(a);
                            }
                            word.audio = audios;
                        } catch (Exception e) {
                            word.audio = new String[]{value};
                        }
                        break;
                    case PERCENT_X:
                        word.percent_x = Double.valueOf(value);
                        break;
                    case PERCENT_Y:
                        word.percent_y = Double.valueOf(value);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Like a Vignette, a Word is expected to have no child elements; this loop stops at the
        // first end tag, and require confirms that it is the Word's.
        while (mPullParser.next() != XmlPullParser.END_TAG) {
        }

        mPullParser.require(XmlPullParser.END_TAG, null, SCENE_WORD);
        return word;
    }

    /**
     * Already complete when the constructor returns, since all parsing happens there.
     */
    public Chapter getChapter()
    {
        return chapter;
    }

}
