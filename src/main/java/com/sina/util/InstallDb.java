/*
 * Records the package names of apps as installed, in a SQLite database whose file name the caller
 * chooses, with one cached helper per name. A package counts as installed exactly when it has a
 * row. This class only reads, and rows are inserted directly into the install table, as the tests
 * do for zan_install.db.
 */
package com.sina.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * 通过SDK安装的应用记录数据库
 */
public class InstallDb extends SQLiteOpenHelper {
    /**
     * Keyed by database file name, so callers using the same name share one helper and its
     * connection.
     */
    private static final HashMap<String, InstallDb> instances = new HashMap<String, InstallDb>();

    private InstallDb(Context context, String dbName) {
        super(context.getApplicationContext(), dbName, null, 1);
    }

    public static synchronized InstallDb getInstance(Context context, String dbName) {
        InstallDb db = instances.get(dbName);
        if (db == null) {
            db = new InstallDb(context, dbName);
            instances.put(dbName, db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key keeps each package to at most one row.
        db.execSQL("CREATE TABLE install (package_name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //应用是否已记录为安装
    public boolean isInstalled(String packageName) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM install WHERE package_name = ?", new String[]{packageName});
        try {
            // Any row means installed; the selected 1 is never read.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
