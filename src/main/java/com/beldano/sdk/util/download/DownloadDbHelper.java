/*
 * Stores download progress in a SQLite table keyed by file name, so a download can resume after
 * the app restarts. onCreate builds the download_info table and an index on it, and onUpgrade
 * drops and rebuilds both, losing the saved progress. findProgressByFileName reads one row through
 * queryMap into a ProgressBean. insertOrReplace writes a whole row and replaces any earlier row
 * with the same file name.
 */
package com.beldano.sdk.util.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.beldano.sdk.bean.ProgressBean;

import java.util.HashMap;
import java.util.Map;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(@Nullable Context context) {
        // Raising this version number makes onUpgrade run on existing installs, which wipes every
        // saved row.
        super(context, "download.db", null, 2);
    }

    /**
     * These names must match the table columns, because findProgressByFileName reads and casts
     * each map entry by them.
     */
    private static final String[] DOWNLOAD_COLUMN = new String[]{
            "file_name",
            "url",
            "path",
            "finished",
            "progress",
            "is_running",
            "size",
    };

    /**
     * file_name is the primary key, so there is only one row per file name. Two downloads writing
     * files with the same name share, and overwrite, one row.
     */
    private static final String DOWNLOAD_INFO = "CREATE TABLE download_info(file_name TEXT PRIMARY KEY " +
            "NOT NULL," +
            "url TEXT," +
            "path TEXT," +
            "finished INTEGER," +
            "progress INTEGER," +
            "is_running INTEGER," +
            "size INTEGER)";

    private void createAllTable(SQLiteDatabase db) {
        db.execSQL(DOWNLOAD_INFO);
    }

    private void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX file_name " +
                "ON download_info(file_name)");

    }

    private void dropAllTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE download_info");
    }

    /**
     * Turns the first row of the cursor into a map keyed by column name, then closes the cursor.
     * An empty cursor gives null. A null or empty column list, or one longer than the cursor's
     * own, means all cursor columns are used.
     */
    private Map<String, Object> queryMap(Cursor cursor, String[] columns) {
        String[] allColumns = cursor.getColumnNames();
        String[] realColumns;
        if (columns == null || columns.length == 0 || columns.length > allColumns.length) {
            realColumns = allColumns;
        } else {
            realColumns = columns;
        }
        if (cursor.moveToFirst()) {
            Map<String, Object> map = new HashMap<>();
            for (String column : realColumns) {
                int columnIndex = cursor.getColumnIndex(column);
                // INTEGER values come back as Long, FLOAT as Float and TEXT as String. A BLOB
                // falls to the default branch and is left out of the map, so map.get returns null
                // for it.
                switch (cursor.getType(columnIndex)) {
                    case Cursor.FIELD_TYPE_NULL:
                        map.put(column, null);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        map.put(column, cursor.getLong(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        map.put(column, cursor.getFloat(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        map.put(column, cursor.getString(columnIndex));
                        break;
                    default:
                        break;
                }
            }
            cursor.close();
            return map;
        }
        cursor.close();
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTable(db);
        createIndex(db);
    }

    /**
     * Drops and rebuilds the table inside one transaction. If a step throws,
     * setTransactionSuccessful is skipped, so endTransaction rolls the changes back, and the
     * exception is rethrown.
     */
    public void clearAll(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            dropAllTable(db);
            createAllTable(db);
            createIndex(db);
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored progress instead of migrating it.
        if (newVersion > oldVersion) {
            clearAll(db);
        }
    }

    public ProgressBean findProgressByFileName(String fileName) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            Map<String, Object> map = queryMap(db.query("download_info",
                    DOWNLOAD_COLUMN,
                    "file_name" + " = ?", new String[]{fileName},
                    null,
                    null,
                    null,
                    null), DOWNLOAD_COLUMN);
            if (map != null) {
                ProgressBean bean = new ProgressBean();
                bean.setFileName((String) map.get("file_name"));
                bean.setPath((String) map.get("path"));
                bean.setUrl((String) map.get("url"));
                // These casts rely on queryMap returning Long for INTEGER and String for TEXT. Any
                // exception in the query or the mapping is printed and gives null, the same result
                // as a missing row.
                bean.setFinished((Long) map.get("finished"));
                bean.setProgress((Long) map.get("progress"));
                bean.setRunning((Long) map.get("is_running"));
                bean.setSize((Long) map.get("size"));
                return bean;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void insertOrReplace(ProgressBean bean) {

        // The file name is the primary key, so a bean without one is dropped without a write.
        if (TextUtils.isEmpty(bean.getFileName())){
            return;
        }

        final SQLiteDatabase db = getWritableDatabase();
        String sql = "INSERT OR REPLACE INTO download_info " +
                "(file_name,url,path,finished,progress,is_running,size)" +
                "VALUES (?,?,?,?,?,?,?)";
        // INSERT OR REPLACE deletes the conflicting row and inserts a new one, so every column is
        // overwritten rather than merged.
        db.execSQL(sql, new Object[]{
                bean.getFileName(),
                bean.getUrl(),
                bean.getPath(),
                bean.getFinished(),
                bean.getProgress(),
                bean.getIsRunning(),
                bean.getSize()
        });
    }
}
