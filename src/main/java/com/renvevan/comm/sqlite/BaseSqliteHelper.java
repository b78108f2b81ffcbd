/*
 * Opens the SQLite file and builds its schema from a JSON list of tables, read from the asset
 * table.xml and parsed with Gson. onCreate and onUpgrade run the same create-if-missing pass, so
 * an upgrade adds new tables but leaves existing ones unchanged. A failure while creating tables
 * is rethrown as a RuntimeException, which aborts the open.
 */
package com.renvevan.comm.sqlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.renvevan.qfgj.comm.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BaseSqliteHelper extends SQLiteOpenHelper {

    /**
     * Used only by the two-argument constructor; XmlRequestDao passes its own version.
     */
    private static final int VERSION = 1;

    public BaseSqliteHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    public BaseSqliteHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public BaseSqliteHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 创建表
     */
    private void createTable(SQLiteDatabase db) {
        ArrayList<String[]> cpbTable = getTableField();
        if (cpbTable != null) {
            for (String[] strings : cpbTable) {
                // Element 0 is the table name and the rest are columns. A "long/" marker makes a
                // number column; anything else is text. Example: {"t","a","long/b"} gives "create
                // table if not exists t(id integer primary key autoincrement,a text,b number)".
                String sql = "create table if not exists";
                for (int i = 0; i < strings.length; i++) {
                    if (i == 0) {
                        sql += " " + strings[i] + "(id integer primary key autoincrement";
                    } else if (strings[i].contains("long/")) {
                        // Strips the marker in place, inside the parsed array.
                        strings[i] = strings[i].replace("long/", "");
                        sql += "," + strings[i] + " number";
                    } else {
                        sql += "," + strings[i] + " text";
                    }
                }
                sql += ")";
                db.execSQL(sql);
            }
        }
    }

    private ArrayList<String[]> getTableField() {
        ArrayList<String[]> str = null;
        // Reads through the application context from App, not through the context this helper was
        // built with.
        AssetManager assetManager = App.getContext().getAssets();
        InputStream in;
        try {
            in = assetManager.open("table.xml");
            Gson gson = new Gson();
            String tables = getTableString(in);
            if (tables != null) {
                Table table = gson.fromJson(tables, Table.class);
                if (table != null)
                    str = table.getTable();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null if the asset cannot be opened or parses to nothing, and then createTable
        // creates no tables.
        return str;
    }

    public String getTableString(InputStream in) {
        // Reads in 1 KB chunks and decodes with the platform default charset; a read error leaves
        // the result null.
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String result = null;
        try {
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
            result = bos.toString();
            if (in != null) {
                in.close();
            }
            if (bos != null) {
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
