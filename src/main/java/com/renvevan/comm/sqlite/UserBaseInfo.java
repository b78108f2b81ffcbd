/*
 * Stores pairs of strings in table abc_w and treats two name_1 values as the same entry when their
 * first 160 characters match. saveInfo replaces a matching entry by deleting it and inserting the
 * new pair, so the entry gets a new id. getInfo and updateInfo use the same prefix match to
 * recover the full stored name_1. The constructor is private, so the class is reached only through
 * the lazily created singleton.
 */
package com.renvevan.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UserBaseInfo extends BaseDao {

    private Context context;
    public static final String table = "abc_w";
    private static UserBaseInfo instance;

    public static final String name_1 = "name_1";
    public static final String name_2 = "name_2";

    private UserBaseInfo(Context context) {
        super(context);
        this.context = context;
    }

    public static UserBaseInfo instance(Context context) {
        if (instance == null) {
            instance = new UserBaseInfo(context);
        }
        return instance;
    }

    public void deleteInactivityItem() {
        if (getCount(table) > 7) {
            String s = findSmall(name_2, table);
            if (s.equals("0")) {
                return;
            }
        }
    }

    public void deleteItem(String info) {

        // Removes every row whose name_1 equals info exactly, not by prefix.
        delete(table, name_1, info);
    }

    public void deleteTable() {
        // Clears every row of the table.
        delete(table);
    }

    public ArrayList<String> getAllInfo() {
        // Returns name_1 from every row in the database's own order; an empty table gives an empty
        // list.
        ArrayList<String> allPhones = new ArrayList<>();
        Cursor cursor = getAllMsgCursor();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(name_1));
            allPhones.add(name);
        }
        cursor.close();
        return allPhones;
    }

    public Cursor getAllMsgCursor() {
        // A null key and value drop the filter, returning all rows with no order or limit.
        return findAllDescCursor(table, null, null);
    }

    public String getInfo(String info) {
        ArrayList<String> allInfos = getAllInfo();
        // Returns "" when no stored value matches. info must not be null.
        String getInfos = "";
        for (int i = 0; i < allInfos.size(); i++) {
            // info must equal the first 160 characters of name_1, or all of a shorter one.
            if (info.equals(prefix160(allInfos.get(i)))) {
                getInfos = allInfos.get(i);
                break;
            }
        }
        return getInfos;
    }

    /**
     * id names the column to sort on; the result is key from the row with the largest id value, or
     * "0".
     */
    public String getlastColumn(String key, String id) {
        return getlastColumn(table, key, id);
    }

    private static String prefix160(String s) {
        // A 200-character string becomes its first 160 characters; a string of 160 or fewer
        // characters comes back unchanged. s must not be null.
        return s.length() > 160 ? s.substring(0, 160) : s;
    }

    public void saveInfo(String info1, String info2) {
        ArrayList<String> allInfos = getAllInfo();

        for (int i = 0; i < allInfos.size(); i++) {
            // Rows whose first 160 characters match info1 are deleted first.
            if (prefix160(info1).equals(prefix160(allInfos.get(i)))) {
                // The loop stops after the first match, but deleteItem removes every row with that
                // exact name_1.
                deleteItem(allInfos.get(i));
                break;
            }
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(name_1, info1);
        map.put(name_2, info2);
        save(map, table);
        deleteInactivityItem();
    }

    public void updateInfo(String info) {
        ArrayList<String> allInfos = getAllInfo();
        String getInfos = "";
        for (int i = 0; i < allInfos.size(); i++) {
            if (prefix160(info).equals(prefix160(allInfos.get(i)))) {
                getInfos = allInfos.get(i);
                break;
            }
        }
        ContentValues values = new ContentValues();
        values.put(name_1, info);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(name_1, getInfos);
        update(table, values, map);
    }

    public void updateT(String info1, String info2) {
        // An update here is a delete followed by an insert, so the pair gets a new row id.
        saveInfo(info1, info2);
    }
}
