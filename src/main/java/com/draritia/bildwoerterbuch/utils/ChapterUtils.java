package com.draritia.bildwoerterbuch.utils;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.model.parser.ChapterXmlParser;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParserException;

public class ChapterUtils {

    /**
     * Marker file whose presence means the chapter is installed; a folder without it counts as
     * absent.
     */
    private static final String READY_FLAG = ".ready";

    public static File getChapterHomePath() {
        return new File(PonsApp.getInstance().getFilesDir(), "chapters");
    }

    public static File getChapterPath(DashboardChapter dashboardChapter) {
        return new File(getChapterHomePath(), dashboardChapter.id);
    }

    public static boolean isChapterPresent(DashboardChapter dashboardChapter) {
        File chapterPath = getChapterPath(dashboardChapter);
        File readyFlag = new File(chapterPath, READY_FLAG);
        return readyFlag.exists();
    }

    /**
     * Free chapters are always owned. Otherwise ownership is all-or-nothing: the "unlock_all"
     * purchase or any voucher entry unlocks every chapter.
     */
    public static boolean isChapterInOwnership(DashboardChapter dashboardChapter, boolean is_box_present) {
        if (dashboardChapter.isFree) {
            return true;
        }
        boolean unlockAll = BillingPreferences.hasItem("unlock_all");
        if (!unlockAll) {
            unlockAll = BillingPreferences.hasVoucherEntries();
        }
        return unlockAll;
    }

    /**
     * Removes database rows, then the folder, then clears saved game state and resets the last
     * game page position to 0. A failure to delete the folder is only printed, so the later steps
     * still run. A bare Chapter carries just the id because clearGameState takes a Chapter.
     */
    public static void deleteChapter(DashboardChapter dashboardChapter) {
        PonsApp.getSQLHelper().removeAllFromChapter(dashboardChapter);
        File chapterPath = getChapterPath(dashboardChapter);
        if (chapterPath.exists()) {
            try {
                FileUtils.deleteDirectory(chapterPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Chapter chapter = new Chapter();
        chapter.id = dashboardChapter.id;
        GameModeProperties.clearGameState(chapter);
        PonsProperties.setLastPagePositionInGame(dashboardChapter.id, 0);
    }

    public static Chapter getChapterFromDashboardChapter(DashboardChapter dashboardChapter) throws IOException, XmlPullParserException {

        // A mainColor of -1 triggers a lookup of the stored record by id. If the record is found
        // it replaces the passed object; if not, the colour becomes 0 and the other fields stay as
        // passed.
        if (dashboardChapter.mainColor == -1) {
            DashboardChapter storedChapter = PonsApp.getSQLHelper().getDashboardChapterById(dashboardChapter.id);
            if (storedChapter != null) {
                dashboardChapter = storedChapter;
            } else {
                dashboardChapter.mainColor = 0;
            }
        }

        File chapterPath = getChapterPath(dashboardChapter);
        File indexXml = new File(chapterPath, "index.xml");

        // Throws if index.xml is missing; the stream is closed once the chapter is read.
        Chapter chapter;
        try (FileInputStream fileInputStream = new FileInputStream(indexXml)) {
            ChapterXmlParser parser = new ChapterXmlParser(fileInputStream);
            chapter = parser.getChapter();
        }

        chapter.id = dashboardChapter.id;
        chapter.mainColor = dashboardChapter.mainColor;
        chapter.name = dashboardChapter.name;
        chapter.translation = dashboardChapter.translation;

        File file = new File(chapterPath, chapter.thumb);
        // The thumbnail comes from the dashboard data, not from index.xml.
        chapter.thumb = dashboardChapter.thumb;
        chapter.overview_button = "file://" + new File(chapterPath, chapter.overview_button).getAbsolutePath();

        // resolve relative resource paths against the chapter directory
        for (Page page : chapter.pages) {
            page.image = "file://" + new File(chapterPath, page.image).getAbsolutePath();

            if (page instanceof Vignette) {
                Vignette vignette = (Vignette) page;
                if (vignette.word.audio != null) {
                    for (int i = 0; i < vignette.word.audio.length; i++) {
                        if (vignette.word.audio[i] == null || vignette.word.audio[i].trim().equals("")) {
                            vignette.word.audio[i] = "";
                        } else {
                            File audioFile = new File(chapterPath, vignette.word.audio[i]);
                            vignette.word.audio[i] = "file://" + audioFile.getAbsolutePath();
                        }
                    }
                }
            }

            if (page instanceof Scene) {
                Scene scene = (Scene) page;
                for (Word word : scene.words) {
                    if (word.audio != null) {
                        for (int i = 0; i < word.audio.length; i++) {
                            if (word.audio[i] == null || word.audio[i].trim().equals("")) {
                                word.audio[i] = "";
                            } else {
                                File audioFile = new File(chapterPath, word.audio[i]);
                                word.audio[i] = "file://" + audioFile.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }

        PonsApp.getSQLHelper().fillFavoriteState(chapter);

        return chapter;
    }

    /**
     * True if at least one audio entry is non-blank; an empty array gives false. The array and its
     * entries must be non-null, which getChapterFromDashboardChapter ensures for the entries.
     * Example: {"", "a.mp3"} gives true.
     */
    public static boolean isAudioPresent(Word word) {
        if (word.audio.length <= 0) {
            return false;
        } else {
            boolean hasAudio = false;
            for (String audioFile : word.audio) {
                hasAudio = hasAudio | !audioFile.trim().isEmpty();
            }
            return hasAudio;
        }
    }
}
