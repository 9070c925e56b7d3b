/*
 * Element and attribute names for dashboard XML, also reused as object keys by
 * DashboardJsonParser.
 */
package com.draritia.bildwoerterbuch.model;

public interface XMLDashboardConstants {
    String CHAPTER = "chapter";
    String CHAPTERS= "chapters";
    String THUMB = "thumb";
    String NAME = "name";
    String TRANSLATION = "translation";
    String MAIN_COLOR = "mainColor";
    String ID = "id";
    String IS_FREE = "isFree";
}
