/*
 * Stores and reads local app data in an SQLite database: game answers per program and question, a
 * cached response per lounge category, one cached notification response, and a growing list of
 * search suggestions. getInstance creates one shared helper. Every data method reads or writes
 * through that shared instance rather than the object it is called on, so getInstance must run
 * before any of them. onCreate makes the tables. On a version bump, onUpgrade drops the two
 * response tables and reruns onCreate, whose "if not exists" statements leave the other tables and
 * their rows in place. The response save methods count existing rows first, so they update instead
 * of appending.
 */
package com.bralalia.android.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.model.ProgramGameStatus;

import java.util.ArrayList;
import java.util.Collections;

public class AdServerDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set lazily by getInstance and null until then, yet every data method dereferences it.
     */
    private static AdServerDatabaseHelper instance = null;
    protected UserPreferences prefs;

    public AdServerDatabaseHelper(final Context context) {
        // The schema version comes from an integer resource, so raising that resource value is
        // what triggers onUpgrade on installed copies.
        super(context, "adserver.db", null, context
                .getResources().getInteger(R.integer.SQLITE_DB_VERSION));
        prefs = UserPreferences.getInstance(context);
    }

    /**
     * The first caller's context builds the helper; later calls return the same object whatever
     * context they pass.
     */
    public static AdServerDatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new AdServerDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d("DatabaseManager", " DatabaseHelper OnCreate Method");
        db.execSQL("create table if not exists game_details(add_id VARCHAR(50),gamelevel VARCHAR(50));");

        db.execSQL("create table if not exists program_gamification(program_name VARCHAR(50),question VARCHAR(100),status VARCHAR(50),button_id VARCHAR(150));");

        db.execSQL("create table if not exists app_user_program_ads_stat(stats VARCHAR(500));");

        db.execSQL(loungeTableSql);

        db.execSQL(notificationTableSql);

        db.execSQL(searchSuggestionTableSql);
    }

    public long insertProgramGameStatus(final String programName, final String question, final String answer, final String button_id) {
        ContentValues initialValues = new ContentValues();
        // Single quotes are stripped from program name and question so that the quoted WHERE
        // clause in getProgramGameStatus can match them. The stored text is the stripped form,
        // e.g. "Tom's Quiz" is saved as "Toms Quiz".
        initialValues.put("program_name", programName.replace("'", ""));
        initialValues.put("question", question.replace("'", ""));
        initialValues.put("status", answer);
        initialValues.put("button_id", button_id);

        SQLiteDatabase db = instance.getWritableDatabase();
        // Returns the new row id, or -1 if the insert fails; nothing prevents a second row for the
        // same program and question.
        return db.insert("program_gamification", null, initialValues);

    }

    public ProgramGameStatus getProgramGameStatus(final String programName, final String question) {
        // Quotes are stripped the same way insertProgramGameStatus strips them before storing, so
        // the literal comparison finds the saved row.
        final String whereClause = "program_name='" + programName.replace("'", "") + "'" + " AND " + "question=" + "'" + question.replace("'", "") + "'";
        final ProgramGameStatus programGameStatus = new ProgramGameStatus();
        final SQLiteDatabase db = instance.getReadableDatabase();
        final Cursor cursor = db.query("program_gamification", new String[]{"status", "button_id"}, whereClause, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Only the first matching row is read. When none match, didPlay keeps whatever the new
            // ProgramGameStatus holds by default.
            if (cursor.getCount() > 0) {
                programGameStatus.setDidPlay(true);
                programGameStatus.setStatus(cursor.getString(0));
                programGameStatus.setButton_id(cursor.getString(1));
            }
            cursor.close();
        } else {
            programGameStatus.setDidPlay(false);
        }
        return programGameStatus;

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only the two response caches are dropped; onCreate then recreates them empty and skips
        // the tables that still exist.
        db.execSQL("DROP TABLE IF EXISTS lounge_response_table");
        db.execSQL("DROP TABLE IF EXISTS notification_response_table");
        onCreate(db);
    }

    private static String loungeTableSql = "create table if not exists lounge_response_table (category text,response text)";

    private static String notificationTableSql = "create table if not exists notification_response_table (response text)";

    private static String searchSuggestionTableSql = "create table if not exists search_suggestion_table (suggestion text)";

    /**
     * Queries the lounge table to get the saved response of a category.
     *
     * @return String
     */
    public String getLoungeResponse(final String category) {
        String details = null;
        final SQLiteDatabase db = instance.getReadableDatabase();
        // With all columns requested, index 1 is response, since the columns are category then
        // response. Only the first row for the category is read, and the method returns null when
        // there is none.
        final Cursor cursor = db.query("lounge_response_table", null, "category=?", new String[]{category}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                details = cursor.getString(1);
            }
            cursor.close();
        }
        return details;
    }

    /**
     * Queries the notification table to get the saved response.
     *
     * @return String
     */
    public String getNotificationResponse() {
        String details = null;
        final SQLiteDatabase db = instance.getReadableDatabase();
        // saveNotificationResponse keeps this table at one row, so the first row's only column is
        // the whole cached response; null when the table is empty.
        final Cursor cursor = db.query("notification_response_table", null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                details = cursor.getString(0);
            }
            cursor.close();
        }
        return details;
    }

    /**
     * Queries the search suggestion table, latest entries first.
     *
     * @return ArrayList of suggestions
     */
    public ArrayList<String> getSearchSuggestions() {
        ArrayList<String> suggestions = new ArrayList<String>();
        final SQLiteDatabase db = instance.getReadableDatabase();
        final Cursor cursor = db.query("search_suggestion_table", null, null, null, null, null, null);
        // Rows come back in SQLite's order with no ORDER BY; reversing them puts the most recently
        // stored first. Duplicates stay, since saveSearchSuggestion appends each search.
        if (cursor.moveToFirst()) {
            do {
                suggestions.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
        }
        Collections.reverse(suggestions);
        return suggestions;
    }

    /**
     * Saves the notification response, inserting it when the table is empty and updating it otherwise.
     */
    public void saveNotificationResponse(final String resultsJsonObject) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("response", resultsJsonObject);
        // The count decides between insert and update so the table never grows past one row. The
        // update has no WHERE clause and rewrites every row; if the count query yields no row,
        // nothing is saved.
        final Cursor cursor = instance.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM "
                + "notification_response_table", null);
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getInt(0) == 0) {
                instance.getWritableDatabase().insert("notification_response_table", null, contentValues);
            } else
                instance.getWritableDatabase().update("notification_response_table", contentValues, null, null);
            cursor.close();
        }
    }

    /**
     * Saves the lounge response of a category, inserting it when the category has no row and updating it otherwise.
     */
    public void saveLoungeResponse(final String category, final String resultsJsonObject) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("category", category);
        contentValues.put("response", resultsJsonObject);
        // Counts and updates only this category's row, so each category keeps its own response.
        final Cursor cursor = instance.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM "
                + "lounge_response_table WHERE category=?", new String[]{category});
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getInt(0) == 0) {
                instance.getWritableDatabase().insert("lounge_response_table", null, contentValues);
            } else
                instance.getWritableDatabase().update("lounge_response_table", contentValues, "category=?", new String[]{category});
            cursor.close();
        }
    }

    /**
     * Saves a searched text as a search suggestion.
     */
    public void saveSearchSuggestion(final String searchedText) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("suggestion", searchedText);
        // Appends unconditionally, so a repeated search adds another row.
        instance.getWritableDatabase().insert("search_suggestion_table", null, contentValues);
    }
}
