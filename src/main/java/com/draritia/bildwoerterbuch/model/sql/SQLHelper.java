/*
 * Manages the "pons.sql" SQLite database, which has two tables. The "chapter" table holds
 * dashboard metadata plus each chapter's store purchase token, and the "word" table holds one row
 * per word per page. The dashboard model is written to and read from "chapter", and
 * restorePurchases syncs tokens into both the table and the app's cached model. Words from a
 * loaded chapter are inserted into "word", which then backs the favourites list, the favourite
 * flags restored into pages, and the substring search. Each search joins a word to its chapter to
 * get the colour. Any version change drops both tables, so all stored data is lost.
 */
package com.draritia.bildwoerterbuch.model.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.billing.Inventory;
import com.draritia.bildwoerterbuch.billing.Purchase;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;

import java.util.ArrayList;
import java.util.Collections;

public class SQLHelper extends SQLiteOpenHelper
{

    private static final int DATABASE_VERSION = 3;
    private String translation;
    private String name;
    private String thumb;
    private int mainColor;
    private boolean isFree;
    private String id;
    private static final String TAG = SQLHelper.class.getSimpleName();
    /** The columns readResultFromCursor reads, each named once although both tables are joined. */
    private static final String[] RESULT_COLUMNS = { "word.chapter_id", "word.original", "word.translation", "word.position", "word.image", "word.fav", "word.isScene", "chapter.mainColor" };


    public SQLHelper(Context context)
    {
        // Changing DATABASE_VERSION in either direction runs onUpgrade or onDowngrade, and both of
        // those wipe the database.
        super(context, "pons.sql", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Position is not unique on its own: a scene page stores one row per word at the same
        // position. Inserting the same word twice is ignored because of the four-column key.
        db.execSQL("CREATE TABLE IF NOT EXISTS word " +
                "(chapter_id TEXT," +
                "position INTEGER, " +
                "original TEXT, " +
                "translation TEXT, " +
                "image TEXT, " +
                "fav INTEGER, " +
                "isScene INTEGER, " +
                "PRIMARY KEY (chapter_id, position, original, translation))");

        // One row per chapter id. "finished" starts at 0, and "google_token" starts empty because
        // writeDashboardChaptersModelToDB never sets either of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS chapter" +
                "(chapter_id TEXT," +
                "from_language TEXT," +
                "thumb TEXT," +
                "name TEXT," +
                "translation TEXT," +
                "mainColor INTEGER," +
                "isFree INTEGER," +
                "google_token TEXT," +
                "downloadUrl TEXT," +
                "finished INTEGER DEFAULT 0," +
                "PRIMARY KEY (chapter_id))");
    }

    private void dropAll(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS word");
        db.execSQL("DROP TABLE IF EXISTS chapter");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The tables are rebuilt empty, so favourites and purchase tokens are lost and must be
        // written again.
        dropAll(db);onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAll(db);onCreate(db);
    }

    public DashboardChaptersModel readDashboardChaptersModel(String from_language) {

        SQLiteDatabase db = getReadableDatabase();
        // Sorting isFree descending lists free chapters (1) before paid ones (0); the integer
        // flags are turned back into booleans by checking for non-zero.
        Cursor dbCursor = db.query("chapter", null, "from_language = ?", new String[]{from_language}, null, null, "isFree DESC");

        DashboardChaptersModel chaptersModel = new DashboardChaptersModel();
        chaptersModel.from_language = from_language;

        while(dbCursor.moveToNext())
        {
            DashboardChapter chapter = new DashboardChapter();
            chapter.id = dbCursor.getString(dbCursor.getColumnIndexOrThrow("chapter_id"));
            chapter.isFree = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("isFree")) != 0;
            chapter.name = dbCursor.getString(dbCursor.getColumnIndexOrThrow("name"));
            chapter.translation = dbCursor.getString(dbCursor.getColumnIndexOrThrow("translation"));
            chapter.google_token = dbCursor.getString(dbCursor.getColumnIndexOrThrow("google_token"));
            chapter.mainColor = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("mainColor"));
            chapter.thumb = dbCursor.getString(dbCursor.getColumnIndexOrThrow("thumb"));
            chapter.downloadUrl = dbCursor.getString(dbCursor.getColumnIndexOrThrow("downloadUrl"));
            chapter.finished = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("finished")) != 0;
            chaptersModel.mChapters.add(chapter);
        }
        dbCursor.close();
        return chaptersModel;
    }


    /**
     * The SKU or chapter id selects the row; an id with no chapter row changes nothing and raises
     * no error.
     */
    public void updateGoogleToken(String chapter_id, String token)
    {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("google_token", token);

        String where = "chapter_id = ? ";
        String[] whereArgs = {chapter_id};

        db.update("chapter",values,where,whereArgs);
    }


    /**
     * Order matters here: every stored token is first blanked to "", so a purchase that is no
     * longer in the inventory leaves no old token behind. Only then is each current purchase's
     * token written, using its SKU as the chapter id. The cached dashboard model is updated the
     * same way, except that chapters without a purchase get null rather than "". Its changed flag
     * is set so the change can be noticed. A null inventory leaves everything as it was.
     */
    public void restorePurchases(Inventory inventory)
    {

        if(inventory == null) return;

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("google_token","");

        db.update("chapter",values, null, null);


        if(inventory.getAllPurchases() != null)
        {
            for(Purchase p : inventory.getAllPurchases())
            {
                updateGoogleToken(p.getSku(),p.getToken());
            }
        }

        DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();
        if(model == null) return;

        for(DashboardChapter chapter : model.mChapters)
        {
            Purchase p = inventory.getPurchase(chapter.id);
            if(p == null)
            {
                chapter.google_token = null;
            }
            else
            {
                chapter.google_token = p.getToken();
            }
        }

        model.changed = true;
    }

    /**
     * Upserts each chapter. If a row with that id already exists, the insert is ignored and
     * returns -1, so the same values are applied with an update. Because google_token and finished
     * are not in the values, a refresh keeps a chapter's purchase token and finished flag.
     */
    public void writeDashboardChaptersModelToDB(DashboardChaptersModel dashboardChaptersModel) {

        SQLiteDatabase db = getWritableDatabase();

        for(DashboardChapter chapter : dashboardChaptersModel.mChapters)
        {
            ContentValues values = new ContentValues();

            values.put("chapter_id", chapter.id);
            values.put("from_language", dashboardChaptersModel.from_language);
            values.put("isFree",chapter.isFree ? 1 : 0);
            values.put("name",chapter.name);
            values.put("translation", chapter.translation);
            values.put("mainColor", chapter.mainColor);
            values.put("thumb", chapter.thumb);
            values.put("downloadUrl", chapter.downloadUrl);

            long rowId = db.insertWithOnConflict("chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);

            if((int)rowId == -1)
            {
                db.update("chapter",values,"chapter_id = ?",new String[]{chapter.id});
            }
        }
    }

    public ArrayList<SearchResult> getFavs()
    {
        SQLiteDatabase db = getReadableDatabase();
        // The "word,chapter" table list with this condition is an inner join, so words whose
        // chapter row is missing are left out.
        String selection = "chapter.chapter_id == word.chapter_id AND fav = 1";
        // Grouping by chapter and position leaves one row per page, even when a scene page has
        // several favourite words. The columns are the search's, so "translation" is the word's and
        // not the chapter's.
        Cursor c = db.query("word,chapter",
                RESULT_COLUMNS,
                selection, null, "chapter.chapter_id, position", null, null);
        if(c.getCount() > 0)
        {
            ArrayList<SearchResult> results = new ArrayList<SearchResult>(c.getCount());
            while(c.moveToNext())
            {
                results.add(readResultFromCursor(c));
            }
            c.close();
            return results;
        }
        c.close();
        return new ArrayList<SearchResult>();
    }

    public void updateFavorite(String chapter_id, int position, boolean fav)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fav",fav ? 1 : 0);
        // This updates every row at the position, so all words of a scene page change their
        // favourite flag together.
        db.update("word",values,"chapter_id = ? AND position = ?",new String[]{chapter_id, position + ""});
    }

    public void updateFavorite(Chapter chapter, Page page)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fav",page.fav ? 1 : 0);
        db.update("word",values,"chapter_id = ? AND position = ?",new String[]{chapter.id, page.position + ""});
    }

    public void fillFavoriteState(Chapter chapter)
    {
        // Pages are sorted first, because a row with position p is applied to pages.get(p - 1).
        // For example, position 3 goes to the third page after sorting. Positions below 1 or
        // beyond the page count are skipped. Scene rows that share a position set the same page
        // more than once.
        Collections.sort(chapter.pages);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("word", null, "chapter_id = ?", new String[]{chapter.id}, null, null, "position");
        while(cursor.moveToNext())
        {
            int pos = cursor.getInt(cursor.getColumnIndexOrThrow("position")) - 1;
            if(pos < 0 || pos >= chapter.pages.size()) continue;
            boolean isFav = cursor.getInt(cursor.getColumnIndexOrThrow("fav")) != 0;
            chapter.pages.get(pos).fav = isFav;
        }
        cursor.close();
    }

    public void addWordsFromChapter(Chapter chapter)
    {
        SQLiteDatabase db = getWritableDatabase();

        // All inserts run in one transaction, which is committed only after every page has been
        // processed.
        db.beginTransaction();

        ArrayList<Word> wordsToAdd = new ArrayList<Word>();
        for(Page page : chapter.pages)
        {
            wordsToAdd.clear();
            int position = page.position;
            // A Vignette contributes its single word and a Scene contributes all of its words; any
            // other page type adds no rows. Image and favourite flag come from the page, not from
            // the word.
            if(page instanceof Vignette)
                wordsToAdd.add(((Vignette)page).word);
            boolean isScene = (page instanceof Scene);
            if(isScene)
                wordsToAdd.addAll(((Scene)page).words);

            for(Word word : wordsToAdd)
            {
                ContentValues values = new ContentValues();

                values.put("chapter_id", chapter.id);
                values.put("position", position);
                values.put("original", word.original);
                values.put("translation", word.translation);
                values.put("image", page.image);
                values.put("fav", page.fav ? 1 : 0);
                values.put("isScene", isScene ? 1 : 0);

                // Because a word that is already stored is ignored, loading a chapter again keeps
                // that row's existing favourite flag instead of resetting it.
                long rowId = db.insertWithOnConflict("word", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d(TAG, "ROW ID:" + rowId + " :" + word);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public ArrayList<SearchResult> searchForWords(String search, boolean searchInOriginal)
    {
        // The wildcards on both sides make this a substring match; for example "haus" finds "Haus"
        // and "Gartenhaus", since SQLite's LIKE ignores case for ASCII letters. Results are
        // ordered by the column being searched.
        search = "%" + search + "%";

        SQLiteDatabase db = getReadableDatabase();

        final String search_category = searchInOriginal ? "word.original" : "word.translation";
        String selection = "chapter.chapter_id == word.chapter_id AND " + search_category + " LIKE ?";

        Cursor c = db.query("word,chapter",
                RESULT_COLUMNS,
                selection,
                new String[]{ search },
                null, null, search_category);

        if(c.getCount() > 0)
        {
            ArrayList<SearchResult> results = new ArrayList<SearchResult>(c.getCount());
            while(c.moveToNext())
            {
                try
                {
                    results.add(readResultFromCursor(c));
                }
                catch(Exception e)
                {
                    // A row that cannot be read is skipped, and the remaining rows are still
                    // returned.
                    e.printStackTrace(); //Avoid crashes
                }
            }
            c.close();
            return results;
        }

        c.close();
        return new ArrayList<SearchResult>();
    }


    public void removeAllFromChapter(DashboardChapter chapter)
    {
        // Only the chapter's word rows are deleted, which also drops their favourite flags; the
        // chapter row and its token stay.
        getWritableDatabase().delete("word", "chapter_id = ?", new String[]{chapter.id});
    }


    /**
     * Columns are looked up by their bare names, so the cursor must be queried with
     * RESULT_COLUMNS. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private SearchResult readResultFromCursor(Cursor c)
    {
        SearchResult sResult = new SearchResult();
        sResult.chapter_id = c.getString(c.getColumnIndexOrThrow("chapter_id"));
        sResult.original = c.getString(c.getColumnIndexOrThrow("original"));
        sResult.translation = c.getString(c.getColumnIndexOrThrow("translation"));
        sResult.position = c.getInt(c.getColumnIndexOrThrow("position"));
        sResult.image = c.getString(c.getColumnIndexOrThrow("image"));
        sResult.isFav = c.getInt(c.getColumnIndexOrThrow("fav")) != 0;
        sResult.isScene = c.getInt(c.getColumnIndexOrThrow("isScene")) != 0;
        sResult.mainColor = c.getInt(c.getColumnIndexOrThrow("mainColor"));
        return sResult;
    }



    public DashboardChapter getDashboardChapterById(String chapter_id)
    {
        SQLiteDatabase db = getReadableDatabase();
        // The trailing "1" is a LIMIT, so at most one row is read; an unknown id returns null.
        Cursor c = db.query("chapter",null,"chapter_id=?",new String[]{chapter_id},null,null,null,"1");

        if(!c.moveToFirst())
        {
            c.close();
            return null;
        }

        DashboardChapter chapter = new DashboardChapter();
        chapter.id = c.getString(c.getColumnIndexOrThrow("chapter_id"));
        chapter.isFree = c.getInt(c.getColumnIndexOrThrow("isFree")) != 0;
        chapter.name = c.getString(c.getColumnIndexOrThrow("name"));
        chapter.translation = c.getString(c.getColumnIndexOrThrow("translation"));
        chapter.google_token = c.getString(c.getColumnIndexOrThrow("google_token"));
        chapter.mainColor = c.getInt(c.getColumnIndexOrThrow("mainColor"));
        chapter.thumb = c.getString(c.getColumnIndexOrThrow("thumb"));
        chapter.finished = c.getInt(c.getColumnIndexOrThrow("finished")) != 0;
        c.close();
        return chapter;
    }

}
