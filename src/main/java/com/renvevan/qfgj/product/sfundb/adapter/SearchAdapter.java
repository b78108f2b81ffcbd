/*
 * Base for searchable list adapters whose rows come from a cursor query. setQueryString normalizes
 * and stores the query, turns search mode on, and runs the lazily created SearchFilter with this
 * adapter as its listener. runQueryOnBackgroundThread calls the subclass's runQuery and converts
 * the cursor with CursorToList, changeList replaces the shown list, and onFilterComplete turns
 * search mode off.
 */
package com.renvevan.qfgj.product.sfundb.adapter;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.renvevan.qfgj.comm.ArrayListAdapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.SearchFilter;

/**
 * 查询框下拉搜索框
 * 
 */
public abstract class SearchAdapter<T> extends ArrayListAdapter<T> implements
        SearchFilter.SearchFilterListener,
        Filter.FilterListener,
        Filterable
{

    /**
     * 查询监听处理器
     */
    class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Does nothing with results. The handler is created once per adapter and is available only
         * through getQueryHandler.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie,
                Cursor cs) {

        }

    }

    private static final String Tag = "SearchAdapter";

    private AsyncQueryHandler mQueryHandler;

    /** 查询字符串 */
    private String mQueryString;

    /** 搜索过滤器 */
    private SearchFilter mSearchFilter;

    /** 是否在搜索状态 */
    private boolean mSearchMode;

    public SearchAdapter(Context context) {
        this(context, null);

    }

    /**
     * @param context
     */
    public SearchAdapter(Context context, ArrayList<T> valueList) {
        super(context, valueList);
        // A context is required here, because its ContentResolver builds the query handler.
        mQueryHandler = new QueryHandler(context.getContentResolver());

    }

    /**
     * 重新载入数据
     * 
     */
    private void reloadData() {
        // This adapter is passed as the listener, so onFilterComplete runs when filtering ends. A
        // cleared query is passed as null.
        Filter filter = getFilter();
        filter.filter(mQueryString, this);
    }

    /**
     * 解析Cursor的结果到列表里面
     * @param cursor
     * @return
     */
    protected List<T> CursorToList(Cursor cursor) {

        // The element class is read from the generic superclass. This needs a subclass that names
        // a concrete type, as ChooseStockAdapter does with SfundbInfo, and otherwise the cast
        // throws before the try block.
        List<T> list = new ArrayList<T>();
        // 获取当前类范性对象的类名。
        Type[] params = ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments();
        Class<T> clazz = (Class<T>) params[0];
        if (cursor != null) {

            try {
                T value;
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // For String lists, only the first column of each row is used.
                    if (clazz.equals(String.class)) {
                        value = (T) cursor.getString(0);
                        list.add(value);
                    } else {
                        // Each column name maps to its string value. Gson then fills fields of T
                        // whose names match the column names, and any field with no matching
                        // column keeps its default.
                        Map<String, Object> hashMap = new HashMap<String, Object>();
                        // 遍历游标使用组织参数
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            hashMap.put(cursor.getColumnName(i),
                                    cursor.getString(i));
                        }
                        // 将MAP转换成Json串
                        JSONObject json = new JSONObject(hashMap);
                        // 使用Gson将json串转换成JAVABEAN
                        Gson gson = new Gson();
                        value = gson.fromJson(json.toString(), clazz);
                        list.add(value);
                    }

                }

            } catch (Exception e) {

            } finally {
                // The cursor is always closed after conversion.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        return list;

    }

    @Override
    public void changeList(List<?> list) {
        // An unchecked cast, so the list passed in must be an ArrayList at runtime.
        setList((ArrayList<T>) list);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {

        // Created on first use, and the same filter is returned afterwards.
        if (mSearchFilter == null) {
            mSearchFilter = new SearchFilter(this);
        }

        return mSearchFilter;
    }

    @Override
    public List<?> getOldList() {

        return getList();
    }

    /**
     * @return the mQueryHandler
     */
    public AsyncQueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * @return the mSearchMode
     */
    public boolean isSearchMode() {
        return mSearchMode;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.Filter.FilterListener#onFilterComplete(int)
     */
    @Override
    public void onFilterComplete(int count) {
        // setQueryString sets search mode, and this resets it once filtering finishes. Within this
        // class the flag therefore reads true only while a filter is running.
        setSearchMode(false);
    }

    /**
     * 查询函数，这里查询的结果还应该依赖查询的关键字构造
     */
    public abstract Cursor runQuery(CharSequence constraint);

    @Override
    public List<?> runQueryOnBackgroundThread(CharSequence constraint) {

        // An empty constraint returns null without calling runQuery.
        if (ResourceUtils.isEmpty(constraint)) {
            return null;
        }

        Cursor cursor = runQuery(constraint);
        List<?> list = CursorToList(cursor);

        return list;
    }

    /**
     * @param queryString the query string to set
     */
    public void setQueryString(String queryString) {
        // Empty input is stored as null, so clearing an already empty query matches the check
        // below and causes no refilter.
        if (ResourceUtils.isEmpty(queryString)) {
            queryString = null;
        }

        // An unchanged query returns here, leaving search mode and the current list as they are.
        if (ResourceUtils.equalsText(mQueryString, queryString)) {
            return;
        }

        mQueryString = queryString;

        setSearchMode(!ResourceUtils.isEmpty(mQueryString));
        reloadData();
    }

    /**
     * 设置是否是搜索模式 Sets the state of what mode we're in.
     * @param searchMode the searchMode to set
     */
    public void setSearchMode(boolean searchMode) {
        this.mSearchMode = searchMode;
    }

}
