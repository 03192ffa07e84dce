/*
 * Keeps the data-set catalogue in DataSetTable, one row per objectId, holding remote and local
 * .dat and .xml paths, a version, a name and two download flags stored as "true" or "false" text.
 * The list helpers insert, update, delete or query a whole batch in one transaction. The mark
 * methods rewrite only one local path and its flag for the row whose objectId matches the item.
 * getLatestVersion picks the numerically highest version, and getDataSet and loadAll read rows
 * back through queryDataSets.
 */
package com.qualcomm.QCARSamples.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.DataSetDTO;

import java.util.ArrayList;

public class DataSetDao extends DbUtils {

    /**
     * All ten columns are written, so an update built from this map also overwrites local paths
     * and download flags with whatever the DTO currently holds.
     */
    private ContentValues toContentValues(DataSetDTO item) {
        ContentValues values = new ContentValues();
        values.put("objectId", item.objectId);
        values.put("updatedAt", formatDate(item.updatedAt));
        values.put("dataSetDatFile", item.dataSetDatFile);
        values.put("dataSetXmlFile", item.dataSetXmlFile);
        values.put("version", item.version);
        values.put("name", item.name);
        values.put("localDataSetDatFile", item.localDataSetDatFile);
        values.put("localDataSetXmlFile", item.localDataSetXmlFile);
        values.put("datDownloaded", Boolean.toString(item.datDownloaded));
        values.put("xmlDownloaded", Boolean.toString(item.xmlDownloaded));

        return values;
    }

    /**
     * Appends one DataSetDTO per row to items without clearing it; a SQLiteException is logged and
     * rethrown after endTransaction closes the transaction.
     */
    private void queryDataSets(SQLiteDatabase db, String sql, ArrayList<DataSetDTO> items) {
        db.beginTransaction();

        try {
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DataSetDTO dataSet = new DataSetDTO();
                    dataSet.objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                    dataSet.updatedAt = parseDate(cursor.getString(cursor.getColumnIndex("updatedAt")));
                    dataSet.dataSetDatFile = cursor.getString(cursor.getColumnIndex("dataSetDatFile"));
                    dataSet.dataSetXmlFile = cursor.getString(cursor.getColumnIndex("dataSetXmlFile"));
                    dataSet.version = cursor.getString(cursor.getColumnIndex("version"));
                    dataSet.name = cursor.getString(cursor.getColumnIndex("name"));
                    dataSet.localDataSetDatFile = cursor.getString(cursor.getColumnIndex("localDataSetDatFile"));
                    dataSet.localDataSetXmlFile = cursor.getString(cursor.getColumnIndex("localDataSetXmlFile"));
                    // Boolean.valueOf gives true only for the text "true" in any case, so a null
                    // or other value reads as not downloaded.
                    dataSet.datDownloaded = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("datDownloaded")));
                    dataSet.xmlDownloaded = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("xmlDownloaded")));

                    items.add(dataSet);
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
     * A row that clashes with the objectId key or with the unique set of four paths makes
     * db.insert return -1 rather than throw, so that item is skipped and the rest commit.
     */
    private void insertDataSets(SQLiteDatabase db, ArrayList<DataSetDTO> items) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            for (DataSetDTO item : items) {
                values = toContentValues(item);

                db.insert(VideoPlayback.DATASET_TABLE, null, values);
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
     * Matched on objectId, the primary key, so each item updates at most one row, and items with
     * no stored row are passed over without error.
     */
    private void updateDataSets(SQLiteDatabase db, ArrayList<DataSetDTO> items) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            for (DataSetDTO item : items) {
                values = toContentValues(item);

                db.update(VideoPlayback.DATASET_TABLE, values, "objectId = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(item.objectId)),
                        null);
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
     * Ids with no stored row delete nothing; all deletions commit together when endTransaction
     * runs.
     */
    private void deleteDataSets(SQLiteDatabase db, ArrayList<DataSetDTO> items) {
        db.beginTransaction();

        try {
            for (DataSetDTO item : items) {
                db.delete(VideoPlayback.DATASET_TABLE, "objectId = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(item.objectId)), null);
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
     * Any exception is logged, not rethrown, and then null is returned just as for an empty table.
     */
    public String getLatestVersion(SQLiteDatabase db) {
        String version = null;
        db.beginTransaction();

        try {
            // Versions are ordered by number, not text, so 10 comes after 9. No row, when the table
            // is empty, leaves null, so a null result means no data set is stored.
            Cursor cursor = db.rawQuery("SELECT version AS ver FROM DataSetTable ORDER BY CAST(version AS REAL) DESC LIMIT 1", null);
            // LIMIT 1 means the loop reads at most one row. Text that is not a number casts to 0,
            // so with versions "3", "x" and "12" the result is "12" and "x" ranks with zero.
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    version = cursor.getString(cursor.getColumnIndex("ver"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return version;
    }

    /**
     * Only the local dat path and its flag change; the other columns of the matching row stay as
     * stored. A SQLiteException is logged and swallowed, and the row is then left unchanged.
     */
    public void markDatDownloaded(SQLiteDatabase db, DataSetDTO item) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("localDataSetDatFile", item.localDataSetDatFile);
            values.put("datDownloaded", Boolean.toString(true));

            db.update(VideoPlayback.DATASET_TABLE, values, "objectId="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(item.objectId)), null);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void insertAll(SQLiteDatabase db, ArrayList<DataSetDTO> items) {
        insertDataSets(db, items);
    }

    // Returns an empty DataSetDTO when no row matches.
    public DataSetDTO getDataSet(SQLiteDatabase db, String objectId) {
        DataSetDTO dataSet = new DataSetDTO();
        ArrayList<DataSetDTO> dataSets = new ArrayList<DataSetDTO>();
        // objectId is the primary key, so at most one row can match and the first list entry is
        // the whole answer.
        queryDataSets(db, "SELECT * FROM DatasetTable WHERE objectId = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(objectId)), dataSets);

        if (dataSets.size() > 0) {
            dataSet = dataSets.get(0);
        }

        return dataSet;
    }

    /**
     * Deletes every row of the table. Failures are logged and not rethrown, and the table keeps
     * its rows because the success mark is never reached.
     */
    public void clearAll(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.delete(VideoPlayback.DATASET_TABLE, null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void markDatNotDownloaded(SQLiteDatabase db, DataSetDTO item) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            // The path is reset to an empty string, not NULL, and the empty string still counts as
            // a value in the table's four-path UNIQUE constraint.
            values.put("localDataSetDatFile", "");
            values.put("datDownloaded", Boolean.toString(false));

            db.update(VideoPlayback.DATASET_TABLE, values, "objectId="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(item.objectId)), null);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void updateAll(SQLiteDatabase db, ArrayList<DataSetDTO> items) {
        updateDataSets(db, items);
    }

    /**
     * Works like markDatDownloaded, but for the local xml path and the xmlDownloaded flag.
     */
    public void markXmlDownloaded(SQLiteDatabase db, DataSetDTO item) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("localDataSetXmlFile", item.localDataSetXmlFile);
            values.put("xmlDownloaded", Boolean.toString(true));

            db.update(VideoPlayback.DATASET_TABLE, values, "objectId="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(item.objectId)), null);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll(SQLiteDatabase db, ArrayList<DataSetDTO> items) {
        deleteDataSets(db, items);
    }

    public void loadAll(SQLiteDatabase db, ArrayList<DataSetDTO> items) {
        // No ORDER BY, so rows come back in whatever order SQLite returns them, appended to the
        // caller's list.
        queryDataSets(db, "SELECT * FROM DatasetTable", items);
    }

}
