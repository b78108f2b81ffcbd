package com.renvevan.comm.sqlite;

import java.util.ArrayList;

/**
 * Table schema read from the assets file table.xml: one array per table, the table name first,
 * then its columns.
 */
public class Table {
    /**
     * The getter returns this list itself, so a caller's changes show through here.
     */
    private ArrayList<String[]> table;

    public ArrayList<String[]> getTable() {
        return table;
    }
}
