/*
 * Reaches the detail table through a lazily created singleton. It returns the seven highest-id
 * rows as an open cursor, using findAllDescCursor with offset 0 and count 7.
 */
package com.renvevan.comm.sqlite;

import android.content.Context;
import android.database.Cursor;

public class UserDetailInfo extends BaseDao {

    public static final String table = "detail";
    private static UserDetailInfo instance;
    public static final String ID_U = "id_u";
    public static final String NAME = "name";
    public static final String NUM = "num";
    public static final String LOGO_URL = "url";

    public UserDetailInfo(Context context) {
        super(context);
    }

    public static UserDetailInfo instance(Context context) {
        if (instance == null) {
            instance = new UserDetailInfo(context);
        }
        return instance;
    }

    public Cursor getAllMsgCursor() {
        return findAllDescCursor(table, "id", null, null, 0, 7);
    }
}
