/*
 * Runs a keyword search and shows the matches in the inherited list. setQueryString stores the
 * keyword, turns search mode on for a non-empty keyword and passes the keyword to a lazily created
 * SearchFilter, with this adapter as its listener. runQueryOnBackgroundThread turns a keyword into
 * a Cursor through the subclass's runQuery, and CursorToList turns that Cursor into items.
 * changeList installs a new list, and onFilterComplete clears search mode once the filter reports
 * back.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.renvevan.qfgj.comm.ArrayListAdapter;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.SearchFilter;

public abstract class SearchAdapter<T> extends ArrayListAdapter<T> implements
        SearchFilter.SearchFilterListener, Filter.FilterListener, Filterable {

    private static final String Tag = SearchAdapter.class.getSimpleName();

    private SearchFilter mSearchFilter;

    private AsyncQueryHandler mQueryHandler;

    /**
     * Holds null rather than an empty string whenever no search is active, because setQueryString
     * stores every empty keyword as null.
     */
    private String mQueryString;

    private boolean mSearchMode;

    public SearchAdapter(Context context) {

        this(context, null);

    }

    public SearchAdapter(Context context, ArrayList<T> list) {
        super(context, list);
        mQueryHandler = new SearchQueryHandler(context.getContentResolver());
    }

    private void reloadData() {
        getFilter().filter(mQueryString, this);
    }

    protected List<T> CursorToList(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        // Reads T from the generic superclass, so a subclass must extend SearchAdapter with a
        // concrete type argument such as SearchAdapter<String>; if the subclass passes a type
        // variable, this cast fails before the try block.
        Class<T> t = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        try {
            if (cursor != null) {
                // Rewinds to before the first row, so the loop reads every row even if the cursor
                // was already moved.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    if (t.equals(String.class)) {
                        list.add((T) cursor.getString(0));
                    } else {
                        // For non-String items, each column is copied as a string under its column
                        // name, turned into JSON, and mapped onto T by Gson; a row with id=5 and
                        // name=abc becomes {"id":"5","name":"abc"}.
                        int len = cursor.getColumnCount();
                        Map<String, String> map = new HashMap<String, String>();
                        for (int i = 0; i < len; i++) {
                            map.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        JSONObject jsonObject = new JSONObject(map);
                        list.add(new Gson().fromJson(jsonObject.toString(), t));
                    }
                }
            }
        } catch (Exception e) {
            // keep the rows read so far
        } finally {

            // The method takes ownership of the cursor and closes it whether reading succeeded or
            // failed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;

    }

    @Override
    public void changeList(List<?> newList) {
        setList((ArrayList<T>) newList);
    }

    @Override
    public Filter getFilter() {
        if (mSearchFilter == null)
            mSearchFilter = new SearchFilter(this);
        return mSearchFilter;
    }

    @Override
    public List<?> getOldList() {
        return getList();
    }

    public AsyncQueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    @Override
    public void onFilterComplete(int count) {
        setSearchMode(false);
    }

    /**
     * 查询方法，需要实现
     */
    public abstract Cursor runQuery(CharSequence key);

    @Override
    public List<?> runQueryOnBackgroundThread(CharSequence string) {

        // An empty keyword yields null instead of an empty list and never reaches runQuery.
        if (ResourceUtils.isEmpty(string)) {
            return null;
        } else {
            Cursor c = runQuery(string);
            return CursorToList(c);
        }

    }

    public void setQueryString(String keyword) {
        // Mapping empty to null makes empty and null keywords equal, so repeating the current
        // keyword starts no reload.
        if (ResourceUtils.isEmpty(keyword)) {
            keyword = null;
        }

        if (!ResourceUtils.equalsText(mQueryString, keyword)) {
            mQueryString = keyword;
            // Search mode is set before the reload, and onFilterComplete turns it off again.
            setSearchMode(!ResourceUtils.isEmpty(mQueryString));
            reloadData();
        }

    }

    public void setSearchMode(boolean searchMode) {
        mSearchMode = searchMode;
    }

    class SearchQueryHandler extends AsyncQueryHandler {
        public SearchQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {

        }
    }
}
