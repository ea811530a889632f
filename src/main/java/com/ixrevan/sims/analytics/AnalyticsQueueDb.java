/*
 * Holds analytics payloads as JSON text in one SQLite table, which serves as a persistent queue.
 * AnalyticsSender.send inserts rows, and AnalyticsWorker reads the oldest rows and deletes each
 * one after it is sent. A single shared instance is obtained through getInstance.
 */
package com.ixrevan.sims.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnalyticsQueueDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "analytics.db";
    private static final int DB_VERSION = 1;

    private static AnalyticsQueueDb instance;

    /**
     * Synchronized so that concurrent first calls create only one helper. Only the application
     * context is stored in the static field, so no activity is held by it.
     */
    public static synchronized AnalyticsQueueDb getInstance(Context ctx) {
        if (instance == null) {
            instance = new AnalyticsQueueDb(ctx.getApplicationContext());
        }
        return instance;
    }

    private AnalyticsQueueDb(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE analytics_queue (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "payload TEXT NOT NULL," +
                        "created_at INTEGER NOT NULL" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // No migrations yet
    }

    public void insert(String payload) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("payload", payload);
        cv.put("created_at", System.currentTimeMillis());
        db.insert("analytics_queue", null, cv);
    }

    /**
     * Returns at most 20 rows, oldest first by autoincrement id, with the payload in column 1. The
     * caller must close the cursor.
     */
    public Cursor fetchBatch() {
        return getReadableDatabase()
                .rawQuery("SELECT id, payload FROM analytics_queue ORDER BY id ASC LIMIT 20", null);
    }

    public void delete(long id) {
        getWritableDatabase().delete(
                "analytics_queue",
                "id=?",
                new String[]{String.valueOf(id)}
        );
    }
}
