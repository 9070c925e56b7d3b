/*
 * Holds one dashboard entry as filled by DashboardXmlParser or DashboardJsonParser, with mainColor
 * kept as a packed color int that starts white, and toString lists its main fields one per line.
 */
package com.draritia.bildwoerterbuch.model;

import android.graphics.Color;

import java.io.Serializable;

public class DashboardChapter implements Serializable {
    public String id;
    public String thumb;
    public String name;
    public String translation;
    public String downloadUrl;
    public String google_token;
    public int mainColor = Color.WHITE;
    public boolean finished;
    public boolean isFree;

    /**
     * Any exception from Color.parseColor, such as for unknown or null text, is only printed, so
     * mainColor keeps its prior value, which is white on a new object.
     */
    public void setMainColor(String mainColor)
    {
        try {
            this.mainColor = Color.parseColor(mainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    @Override
    public String toString() {
        return "id= " + id + "\t\n" +
                "thumb= " + thumb + "\t\n" +
                "name= " + name + "\t\n" +
                "translation= " + translation + "\t\n" +
                "mainColor= " + mainColor + "\t\n" +
                "isFree= " + isFree + "\n\n" ;
    }
}
