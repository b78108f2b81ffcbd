/*
 * Opens cpb.db once per process through BaseSqliteHelper at schema version 2 and shares its
 * handles with every DAO. Both handles are fetched in the constructor, so the first getInstance
 * call runs onCreate or onUpgrade when needed.
 */
package com.renvevan.comm.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class XmlRequestDao {
    private static XmlRequestDao requestbasedao;
    private SQLiteDatabase readdatabase;
    private SQLiteDatabase writdatabase;
    private BaseSqliteHelper databaseHelper;

    private XmlRequestDao(Context context) {
        initDatabaseHelper(context);
    }

    private void initDatabaseHelper(Context context) {
        // Version 2, not the helper's default of 1, means a database created at version 1 goes
        // through onUpgrade, which only adds missing tables.
        databaseHelper = new BaseSqliteHelper(context, "cpb.db", 2);
        readdatabase = databaseHelper.getReadableDatabase();
        writdatabase = databaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReaddatabase() {
        return readdatabase;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Asks the helper again instead of returning the cached writdatabase handle.
        return databaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getWritdatabase() {
        return writdatabase;
    }

    public static XmlRequestDao getInstance(Context context) {
        if (requestbasedao == null) {
            requestbasedao = new XmlRequestDao(context);
        }
        return requestbasedao;
    }
}
