/*
 * Keeps a small table of phone numbers, each with an image URL and a time value. A number is
 * inserted only when it is not already present, and every save then rewrites that number's time
 * and URL. After an insert, if more than two rows exist, the row with the smallest id is deleted,
 * so three rows shrink to two. Lookups scan every row, sorted by the time column in descending
 * order.
 */
package com.renvevan.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PhoneNumCache extends BaseDao {

    /**
     * Created lazily by instance(); the constructor is public, so other instances can also be
     * built.
     */
    private static PhoneNumCache instance;
    public String table = "phone_num_cache";
    public String PHONENUM = "phone_num";
    public String IMAGEURL = "imageurl";
    public String TIME = "server_time";

    public PhoneNumCache(Context context) {
        super(context);
    }

    private void deleteInactivityItem() {
        if (getCount(table) > 2)
            deleteSmall(table, 1);
    }

    public static PhoneNumCache instance(Context context) {
        if (instance == null) {
            instance = new PhoneNumCache(context);
        }
        return instance;
    }

    public void deleteItem(String info) {
        // Deletes every row whose phone number equals info exactly.
        delete(table, PHONENUM, info);
    }

    public Cursor getAllMsgCursor() {
        // Returns every row, unfiltered, sorted by the time column in descending order.
        return findAll(table, null, null, null, null, TIME);
    }

    public ArrayList<String> getAllPhones() {
        ArrayList<String> allPhones = new ArrayList<String>();
        Cursor cursor = getAllMsgCursor();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(PHONENUM));
            cursor.getString(cursor.getColumnIndex(TIME));
            allPhones.add(name);
        }
        cursor.close();
        return allPhones;
    }

    public String getImage(String num) {
        // Takes the image URL from the highest-id row for num. get(0) throws
        // IndexOutOfBoundsException when the number is not cached, so check isCache first.
        return getlastColumn(table, new String[]{IMAGEURL},
                new String[]{PHONENUM}, new String[]{num}).get(0);
    }

    public boolean isCache(String phone) {
        Cursor cursor = getAllMsgCursor();
        boolean isCache = false;
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(PHONENUM));
            // phone must not be null, because equals is called on it.
            if (phone.equals(name)) {
                isCache = true;
                break;
            }
        }
        cursor.close();
        return isCache;
    }

    public void savePhoneNum(String info, String url, String time) {
        if (info != null) {
            // The duplicate check loads every cached number. For a new number, updateTIME then
            // rewrites the values that were just inserted.
            ArrayList<String> infos = getAllPhones();

            if (!infos.contains(info)) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put(PHONENUM, info);
                map.put(IMAGEURL, url);
                map.put(TIME, time);
                save(map, table);
                deleteInactivityItem();
            }
            updateTIME(info, time, url);
        }
    }

    public void updateImage(String phone, String imageurl) {
        ContentValues values = new ContentValues();
        values.put(IMAGEURL, imageurl);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(PHONENUM, phone);
        update(table, values, map);
    }

    public void updatePhone(String info, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put(PHONENUM, imageUrl);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Matches on the first number in time-descending order, not on info; get(0) throws on an
        // empty table.
        String allInfos = getAllPhones().get(0);
        map.put(PHONENUM, allInfos);
        update(table, values, map);
    }

    public void updateTIME(String info, String stime, String image) {
        ContentValues values = new ContentValues();
        values.put(TIME, stime);
        values.put(IMAGEURL, image);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(PHONENUM, info);
        // Updates every row whose phone number equals info.
        update(table, values, map);
    }
}
