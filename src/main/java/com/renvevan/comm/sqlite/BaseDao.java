/*
 * Wraps one shared SQLite database in table-generic helpers that delete, query, count, insert and
 * update rows; the DAO subclasses call them with their own table and column names. The constructor
 * takes both handles from the XmlRequestDao singleton, so every subclass instance works on the
 * same open database. Every protected helper is synchronized on its own instance, so calls on one
 * DAO object run one at a time, but separate DAO singletons do not lock each other. Cursors that
 * are returned stay open for the caller to close, and helpers that return a single value close
 * their own cursor.
 */
package com.renvevan.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvevan.qfgj.comm.App;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.Encryptor;

/**
 * [数据库的基类]
 * <p/>
 */
class BaseDao {

    /**
     * Set once in the constructor from the shared XmlRequestDao and never reopened here.
     */
    private SQLiteDatabase readdatabase;
    private SQLiteDatabase writdatabase;
    protected String userNO = "";
    protected BaseDao(Context context) {
        XmlRequestDao requestbasedao = XmlRequestDao.getInstance(context);
        readdatabase = requestbasedao.getReaddatabase();
        writdatabase = requestbasedao.getWritdatabase();
        // If encrypt throws or returns fewer than 32 characters, substring throws and userNO falls
        // back to the empty string.
        try {
            userNO = Encryptor.getInstance(context).encrypt(
                    App.userPrefs.getUid() + "").substring(0, 32);
        } catch (Exception e) {
            userNO = "";
        }
    }

    protected synchronized int delete(String tableName) {
        // The empty where clause matches every row, so this clears the whole table.
        return writdatabase.delete(tableName, "", null);
    }

    protected synchronized int delete(String tableName, String column,
                                      String[] values) {
        // The single placeholder in column=? binds values[0], so values must hold exactly one
        // element.
        return readdatabase.delete(tableName, column + "=?", values);
    }

    /**
     * Hands out the writable handle for statements that none of these helpers cover.
     */
    protected synchronized SQLiteDatabase delete() {
        return writdatabase;
    }

    /**
     * 删除 key 列不大于 va 的记录
     */
    protected synchronized void delete(String tableName, String key, long va) {
        // va is pasted in as a number, so for va = 100 the statement reads "delete from t where
        // key<=100".
        writdatabase.execSQL("delete from " + tableName + " where " + key
                + "<=" + va);
    }

    protected synchronized void delete(String tableName, String key,
                                       String value) {
        writdatabase.delete(tableName, key + "=?", new String[]{value});
    }

    protected synchronized void delete(String tableName, String key,
                                       String value, String key2, int vlu2) {
        // value is bound to key while vlu2 is pasted in, so for vlu2 = 5 the where clause reads
        // "key=? and key2<5".
        readdatabase.delete(tableName, key + "=? and " + key2 + "<" + vlu2,
                new String[]{value});
    }

    /**
     * Collects the ids of the num rows with the smallest id, then deletes them one by one inside a
     * single transaction, so num = 1 removes only the lowest-id row. The table must have an id
     * column; createTable gives one to every table it builds.
     */
    protected synchronized void deleteSmall(String tableName, int num) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Cursor cursor = readdatabase.query(tableName, null, null, null, "", "",
                "id asc", "" + num);
        while (cursor.moveToNext()) {
            list.add(cursor.getInt(cursor.getColumnIndex("id")));
        }
        // The read finishes before the write transaction begins.
        cursor.close();

        writdatabase.beginTransaction();
        for (int v : list) {
            writdatabase.execSQL("delete from " + tableName + " where id =" + v);
        }
        // Without this mark, endTransaction would roll back every delete in the loop.
        writdatabase.setTransactionSuccessful();
        writdatabase.endTransaction();
    }

    protected synchronized Cursor findAll(String tableName, String key,
                                          String value, String limit) {
        // Returns an open cursor in unspecified order; a null limit returns every match.
        return readdatabase.query(tableName, null, key + "=?",
                new String[]{value}, null, null, null, limit);
    }

    /**
     * Builds an AND-joined filter with one "=?" per key, binds value in the same order, and
     * returns rows highest id first. If either array is null or empty, the filter and its
     * arguments are both dropped and every row matches. The method returns null only when
     * tableName is null.
     */
    protected synchronized Cursor findAll(String tableName, String[] columnsname,
                                          String[] key, String[] value, String limit) {
        Cursor cursor = null;
        if (tableName != null) {
            String s = "";
            if (key != null && value != null && value.length != 0
                    && key.length != 0) {
                int len = key.length;
                for (int i = 0; i < len; i++) {
                    s = s + key[i] + "=?" + " and ";
                }
                // Example: key {a, b} builds "a=? and b=? and ", and cutting at the last "and"
                // leaves "a=? and b=? ".
                s = s.substring(0, s.lastIndexOf("and"));
            } else {
                value = null;
                s = null;
            }

            cursor = readdatabase.query(tableName, columnsname, s, value, "",
                    "", "id desc", limit);
        }
        return cursor;
    }

    /**
     * Builds the same filter as the previous overload but sorts descending on the caller-given
     * column id instead of on the id column.
     */
    protected synchronized Cursor findAll(String tableName, String[] columnsname,
                                          String[] key, String[] value, String limit, String id) {
        Cursor cursor = null;
        if (tableName != null) {
            String s = "";
            if (key != null && value != null && value.length != 0
                    && key.length != 0) {
                int len = key.length;
                for (int i = 0; i < len; i++) {
                    s = s + key[i] + "=?" + " and ";
                }
                s = s.substring(0, s.lastIndexOf("and"));
            } else {
                value = null;
                s = null;
            }

            cursor = readdatabase.query(tableName, columnsname, s, value, "",
                    "", id + " desc", limit);
        }
        return cursor;
    }

    protected synchronized Cursor findAllDescCursor(String tableName,
                                                    String id, String key, String[] value, int s, int num) {
        // key is a complete where clause with its own placeholders, not a column name. The limit
        // uses SQLite's "offset,count" form, so s = 0 and num = 7 return the first seven rows by
        // descending id.
        return value != null && value.length != 0 ? readdatabase.query(
                tableName, null, key, value, "", "", id + " desc", s + ","
                        + num) : readdatabase.query(tableName, null, null, null,
                "", "", id + " desc", s + "," + num);
    }

    protected synchronized Cursor findAllDescCursor(String tableName,
                                                    String key, String[] value) {
        // key is again a complete where clause. A null or empty value array drops the filter, and
        // with no order and an empty limit every match comes back in the database's own order.
        return value != null && value.length != 0 ? readdatabase.query(
                tableName, null, key, value, "", "", null, "") : readdatabase
                .query(tableName, null, null, null, "", "", null, "");
    }

    protected synchronized Cursor findFirst(String tableName) {
        Cursor cursor = readdatabase.query(tableName, null, null, null, "", "",
                null, "");
        // The returned cursor already sits on the first row, so callers read it directly instead
        // of stepping to it; an empty table gives null.
        if (!cursor.moveToFirst()) {
            cursor = null;
        }
        return cursor;
    }

    protected synchronized String findLarge(String key, String tableName) {
        // Sorts on key descending with limit 1, so the loop runs at most once. On a text column
        // the order is lexicographic, which ranks "9" above "10". An empty table returns "0".
        Cursor cursor = readdatabase.query(tableName, new String[]{key}, null,
                null, "", "", key + " desc", "1");
        String value = "0";
        while (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(key));
        }
        cursor.close();
        return value;
    }

    protected synchronized String findSmall(String key, String tableName) {
        // This sorts by id, not by key, so the result is key from the row with the smallest id; an
        // empty table gives "0".
        Cursor cursor = readdatabase.query(tableName, new String[]{key}, null,
                null, "", "", "id asc", "1");
        String value = "0";
        while (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(key));
        }
        cursor.close();
        return value;
    }

    protected synchronized long getCount(String tablename) {
        // count(*) always yields exactly one row, so an empty table gives 0.
        Cursor cursor = readdatabase.rawQuery("select count(*) from "
                + tablename, null);
        long count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    protected synchronized long getCount(String tablename, String param,
                                         String paramVlu) {
        // paramVlu is pasted into the SQL as written, so a text value must carry its own quotes.
        // For example, param "uid" with "5" counts rows where uid=5.
        Cursor cursor = readdatabase.rawQuery("select count(*) from "
                + tablename + " where " + param + "=" + paramVlu, null);
        long count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    protected synchronized String getlastColumn(String tablename,
                                                String key, String id) {
        // Returns key from the row with the largest value in column id, or "0" when the table is
        // empty.
        Cursor cursor1 = readdatabase.query(tablename, new String[]{key},
                null, null, "", "", id + " desc", "1");
        String string = "0";
        while (cursor1.moveToNext()) {
            string = cursor1.getString(0);
        }
        cursor1.close();

        return string;
    }

    protected synchronized String getlastColumn(String tablename,
                                                String key, String key1, String[] vlu) {
        Cursor cursor1;
        // With vlu, only rows whose key1 equals vlu[0] are considered. Either way the largest key
        // value is returned, or "0" when nothing matches.
        if (vlu != null && vlu.length != 0)
            cursor1 = readdatabase.query(tablename, new String[]{key},
                    key1 + "=?", vlu, "", "", key + " desc", "1");
        else
            cursor1 = readdatabase.query(tablename, new String[]{key}, null, null, "", "",
                    key + " desc", "1");
        String string = "0";
        while (cursor1.moveToNext()) {
            string = cursor1.getString(0);
        }
        cursor1.close();

        return string;
    }

    protected synchronized ArrayList<String> getlastColumn(String tableName,
                                                           String[] columns, String[] key, String[] values) {
        ArrayList<String> strings = null;
        ArrayList<String> vlu = new ArrayList<String>();
        if (tableName != null) {
            String s = "";
            if (key != null && values != null && values.length != 0
                    && key.length != 0) {
                int len = key.length;
                for (int i = 0; i < len; i++) {
                    s = s + key[i] + "=?" + " and ";
                }
                s = s.substring(0, s.lastIndexOf("and"));
            } else {
                values = null;
                s = null;
            }

            Cursor cursor1 = readdatabase.query(tableName, columns, s, values,
                    "", "", "id desc", "1");

            while (cursor1.moveToNext()) {
                for (String column : columns) {
                    vlu.add(cursor1.getString(cursor1.getColumnIndex(column)));
                }
            }
            cursor1.close();
            strings = vlu;
        }
        return strings;
    }

    protected synchronized long save(ArrayList<LinkedHashMap<String, String>> list,
                                     String tableName) {
        // Each map becomes one row inside one transaction, and the insert results are added up.
        // insert returns the new rowid, or -1 on failure, so the total is not a row count: rowids
        // 4 and 5 give 9. A failed insert only adds -1; a thrown exception skips the success mark,
        // so endTransaction rolls back the whole batch.
        long saveFlag = 0;
        writdatabase.beginTransaction();
        try {
            for (LinkedHashMap<String, String> map : list) {
                ContentValues values = new ContentValues();
                for (String key : map.keySet()) {
                    values.put(key, map.get(key));
                }
                saveFlag += writdatabase.insert(tableName, null, values);
            }
            writdatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            writdatabase.endTransaction();
        }
        return saveFlag;
    }

    protected synchronized long save(LinkedHashMap<String, String> map, String tableName) {
        ContentValues values = new ContentValues();
        for (String key : map.keySet()) {
            values.put(key, map.get(key));
        }
        // A single insert with no transaction; it returns the new rowid or -1.
        return writdatabase.insert(tableName, null, values);
    }

    protected synchronized long save(List<ContentValues> vli,
                                     String tableName) {
        // Uses the same transactional batch as the map overload, but for prebuilt ContentValues.
        long saveFlag = 0;
        writdatabase.beginTransaction();
        try {
            for (ContentValues cl : vli) {
                saveFlag += writdatabase.insert(tableName, null, cl);
            }
            writdatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            writdatabase.endTransaction();
        }
        return saveFlag;
    }

    /**
     * 按 map 中的全部条件更新数据
     */
    protected synchronized int update(String tableName,
                                      ContentValues value, LinkedHashMap<String, String> map) {
        // Builds "k1=? and k2=?" from the map keys in insertion order and binds the values in the
        // same order; the last key gets no trailing "and". For example, {phone_num: x} gives
        // "phone_num=?" with args {x}. An empty map gives an empty where clause, which updates
        // every row. Returns the number of rows changed.
        int len = map.size();
        int i = 0;
        String sqlstring = "";
        String[] s = new String[len];
        for (String key : map.keySet()) {
            if (len == 1) {
                sqlstring += key + "=?";
            } else if (len - 1 == i) {
                sqlstring += key + "=?";
            } else {
                sqlstring += key + "=? and ";
            }
            s[i] = map.get(key);
            i++;
        }
        return readdatabase.update(tableName, value, sqlstring, s);
    }
}
