/*
 * Keeps one SQLite database of per-ad view counts for each ad position, using a static cache so
 * that every caller asking for the same position shares one helper. For example, position 5 uses
 * the file zan_view_5.db. This class only reads counts, one ad id at a time. Writes go straight to
 * the table, as the tests do with INSERT OR REPLACE.
 */
package com.sina.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * 广告浏览记录数据库，每个广告位一个
 */
public class AdViewDb extends SQLiteOpenHelper {
    /**
     * Keyed by position, and entries are never removed, so each helper lives as long as the
     * process.
     */
    private static final HashMap<Integer, AdViewDb> instances = new HashMap<Integer, AdViewDb>();

    private AdViewDb(Context context, int position) {
        // The helper is held in a static map, so it takes the application context rather than the
        // caller's.
        super(context.getApplicationContext(), "zan_view_" + position + ".db", null, 1);
    }

    /**
     * Synchronized so that two threads asking for a new position cannot build two helpers over one
     * file.
     */
    public static synchronized AdViewDb getInstance(Context context, int position) {
        AdViewDb db = instances.get(position);
        if (db == null) {
            db = new AdViewDb(context, position);
            instances.put(position, db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ad_id as primary key allows at most one count row per ad.
        db.execSQL("CREATE TABLE view (ad_id TEXT PRIMARY KEY, view_count INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * [0] is how many times the ad has been viewed, 0 for an ad never recorded.
     */
    public int[] getViewCounts(String adId) {
        int[] counts = new int[1];
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT view_count FROM view WHERE ad_id = ?", new String[]{adId});
        try {
            if (c.moveToFirst()) {
                counts[0] = c.getInt(0);
            }
        } finally {
            // Closing in finally releases the cursor even when getInt throws.
            c.close();
        }
        return counts;
    }
}
