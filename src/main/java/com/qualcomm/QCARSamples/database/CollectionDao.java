/*
 * Stores collected agents in the collection table, one row per trackableId, and reads them back.
 * The public methods wrap their arguments in lists and pass them to private helpers, and each
 * helper runs its whole batch inside one transaction on the caller's database. Query helpers
 * append to a list the caller supplies rather than returning a new one. Dates pass through
 * DbUtils.formatDate and parseDate, and the tweeted flag is kept as the text "true" or "false".
 */
package com.qualcomm.QCARSamples.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.AgentInfo;

import java.util.ArrayList;

/**
 * Maps CollectionTable rows to AgentInfo. Columns and fields are paired only
 * in toContentValues and queryItems.
 */
public class CollectionDao extends DbUtils {

    /**
     * Every column is written, so an update built from this map also rewrites trackableId and
     * customindex from the item.
     */
    private ContentValues toContentValues(AgentInfo item) {
        ContentValues values = new ContentValues();
        values.put("customindex", item.customIndex);
        values.put("trackableId", item.trackableId);
        values.put("updatedAt", formatDate(item.updatedAt));
        // Boolean.valueOf reads this back as true only for "true" in any case, so any other stored
        // text, or null, reads as false.
        values.put("tweeted", Boolean.toString(item.tweeted));

        return values;
    }

    /**
     * Rows are appended without clearing items, so calling twice with the same list duplicates
     * results. A SQLiteException is logged and rethrown, and endTransaction in finally still
     * closes the transaction.
     */
    private void queryItems(SQLiteDatabase db, String sql, ArrayList<AgentInfo> items) {
        db.beginTransaction();

        try {
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AgentInfo agent = new AgentInfo();
                    agent.customIndex = cursor.getInt(cursor.getColumnIndex("customindex"));
                    agent.trackableId = cursor.getString(cursor.getColumnIndex("trackableId"));
                    // parseDate yields null when the stored text does not match the date pattern,
                    // so updatedAt may be null.
                    agent.updatedAt = parseDate(cursor.getString(cursor.getColumnIndex("updatedAt")));
                    agent.tweeted = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("tweeted")));

                    items.add(agent);
                }

                cursor.close();
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * db.insert returns -1 instead of throwing when a row breaks the trackableId primary key, so
     * that item is skipped and the others still commit together at endTransaction.
     */
    private void insertItems(SQLiteDatabase db, ArrayList<AgentInfo> items) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            for (AgentInfo item : items) {
                values = toContentValues(item);

                db.insert(VideoPlayback.COLLECTION_TABLE, null, values);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void updateItems(SQLiteDatabase db, ArrayList<AgentInfo> items) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            for (AgentInfo item : items) {
                values = toContentValues(item);

                // trackableId is the primary key, so each item changes at most one row; an item
                // with no stored row changes nothing and raises no error.
                db.update(VideoPlayback.COLLECTION_TABLE, values,
                        "trackableId = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.trackableId)), null);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when no row has this index; with several matches, the first row the query
     * returns wins, since there is no ORDER BY.
     */
    public String getTrackableId(SQLiteDatabase db, int customIndex) {
        String trackableId = null;
        ArrayList<AgentInfo> items = new ArrayList<AgentInfo>();
        // The quoted number still matches the INTEGER column, because SQLite applies the column's
        // integer affinity to the text literal, so '7' compares equal to 7.
        queryItems(db, "SELECT * FROM " + VideoPlayback.COLLECTION_TABLE
                + " WHERE customindex = '" + customIndex + "'", items);

        if (items.size() < 1) {
            return trackableId;
        }

        return items.get(0).trackableId;
    }

    public void insertItem(SQLiteDatabase db, AgentInfo item) {
        ArrayList<AgentInfo> items = new ArrayList<AgentInfo>();
        items.add(item);

        insertItems(db, items);
    }

    public void updateAll(SQLiteDatabase db, ArrayList<AgentInfo> items) {
        updateItems(db, items);
    }

    public void deleteByIndex(SQLiteDatabase db, int customIndex) {
        // Runs without a transaction and removes every row carrying this index.
        db.delete(VideoPlayback.COLLECTION_TABLE, "customindex = '" + customIndex + "'", null);
    }

    public void loadAll(SQLiteDatabase db, ArrayList<AgentInfo> items) {
        // Results arrive sorted by customindex ascending and are appended to the caller's list.
        queryItems(db, "SELECT * FROM " + VideoPlayback.COLLECTION_TABLE
                + " ORDER BY customindex ASC", items);
    }

    public boolean hasTrackable(SQLiteDatabase db, String trackableId) {
        ArrayList<AgentInfo> items = new ArrayList<AgentInfo>();
        queryItems(db, "SELECT * FROM " + VideoPlayback.COLLECTION_TABLE
                + " WHERE trackableId = " + DatabaseUtils.sqlEscapeString(String.valueOf(trackableId)), items);

        if (items.size() < 1) {
            return false;
        }

        return true;
    }

}
