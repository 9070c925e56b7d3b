/*
 * One row of a word search or the favourites list, filled by SQLHelper from the joined word and
 * chapter columns.
 */
package com.draritia.bildwoerterbuch.model.sql;

import java.io.Serializable;

public class SearchResult implements Serializable
{
    public String original;
    public String translation;
    public String image;
    public String chapter_id;
    public int position;
    public boolean isFav;
    public boolean isScene;
    public int mainColor;
}
