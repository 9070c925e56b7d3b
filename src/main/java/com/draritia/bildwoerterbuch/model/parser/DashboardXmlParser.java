/*
 * Parses a dashboard XML stream into a DashboardChaptersModel entirely inside the constructor:
 * readChapters walks the root's children, turns the attributes of each chapter element into a
 * DashboardChapter and skips any other element whole. The finished model is read through
 * getDashboardChaptersModel, and the setter can replace it afterwards.
 */
package com.draritia.bildwoerterbuch.model.parser;

import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.XMLDashboardConstants;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DashboardXmlParser {
    private DashboardChaptersModel dashboardChaptersModel;
    private XmlPullParser mPullParser;
    public DashboardChaptersModel getDashboardChaptersModel() {
        return dashboardChaptersModel;
    }
    private final static String TAG = "DashboardXmlParser";

    public void setDashboardChaptersModel(DashboardChaptersModel dashboardChaptersModel) {
        this.dashboardChaptersModel = dashboardChaptersModel;
    }

    /**
     * nextTag leaves the parser on the root start tag, so the loop in readChapters begins with
     * that element's children; the root's name itself is not checked.
     */
    public DashboardXmlParser(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        mPullParser = factory.newPullParser();
        mPullParser.setInput(inputStream, null);
        mPullParser.nextTag();
        readChapters();
    }

    /**
     * Same depth counting as in ChapterXmlParser: it is entered on a start tag and returns on the
     * matching end tag, so the caller's loop keeps its place.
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

    private void readChapters() throws XmlPullParserException, IOException {
        // Creates the model here, so it is never null once the constructor returns.
        dashboardChaptersModel = new DashboardChaptersModel();

        while (mPullParser.next() != XmlPullParser.END_TAG) {
            if (mPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = mPullParser.getName();
            if (name.equals(XMLDashboardConstants.CHAPTER)) {
                readChapter();
            } else {
                skip(mPullParser);
            }
        }

    }

    private void readChapter() throws XmlPullParserException, IOException {
        DashboardChapter chapter = new DashboardChapter();
        for (int i = 0; i < mPullParser.getAttributeCount(); i++) {
            String attributeName = mPullParser.getAttributeName(i);
                // Attribute names must match exactly; unknown names are ignored, and missing ones
                // leave the field null or at its default.
                if(attributeName.equals(XMLDashboardConstants.ID)) {
                    chapter.id = mPullParser.getAttributeValue(i);
                } else
                    if(attributeName.equals(XMLDashboardConstants.THUMB)) {
                    chapter.thumb = mPullParser.getAttributeValue(i);
                } else
                    if (attributeName.equals(XMLDashboardConstants.NAME)){
                    chapter.name = mPullParser.getAttributeValue(i);
                } else
                    if (attributeName.equals(XMLDashboardConstants.TRANSLATION)) {
                    chapter.translation = mPullParser.getAttributeValue(i);
                } else
                    if (attributeName.equals(XMLDashboardConstants.MAIN_COLOR)) {
                        String value = mPullParser.getAttributeValue(i);
                        // setMainColor keeps white when the text cannot be parsed.
                        chapter.setMainColor(value);
                }  else
                    if (attributeName.equals(XMLDashboardConstants.IS_FREE)) {
                    // Only the exact text true sets the flag; values such as True or 1 give false.
                    if (mPullParser.getAttributeValue(i).equals("true"))
                        chapter.setFree(true);
                    else
                        chapter.setFree(false);
                }
            }

        // Consumes up to the first end tag, so a chapter element is expected to have no child
        // elements; the chapter is added only after its element is finished.
        while (mPullParser.next() != XmlPullParser.END_TAG) {
            mPullParser.getEventType();
        }

        dashboardChaptersModel.addChapter(chapter);
    }
}
