package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of value cells (e.g. the five bid or ask levels). Each row inflates the given layout and
 * shows cell i in its i-th child TextView. Cell changes show only after redraw().
 */
public class CStockHandicapView extends LinearLayout {
    private List<ItemData> mItems = new ArrayList<ItemData>();

    public CStockHandicapView(Context context) {
        this(context, null);
    }

    public CStockHandicapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * items is kept as given, not copied, so cells changed later through getData show on the next
     * redraw(). Each call drops the old rows and inflates one row per item.
     */
    public void initData(List<ItemData> items, int layoutRes) {
        mItems = items;
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Rows share the view's height equally.
            addView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false),
                    new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        redraw();
    }

    public void redraw() {
        // Each row's layout must have at least as many children as its item has cells, and those
        // children must be TextViews.
        for (int i = 0; i < mItems.size(); i++) {
            ViewGroup row = (ViewGroup) getChildAt(i);
            List<ColorData> cells = mItems.get(i).mCells;
            for (int j = 0; j < cells.size(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                cell.setText(cells.get(j).mValue);
                // A null colour leaves the cell's current colour, which may be one set by an
                // earlier redraw.
                if (cells.get(j).mColor != null) {
                    cell.setTextColor(cells.get(j).mColor);
                }
            }
        }
    }

    /** One row of cells. */
    public static class ItemData {
        private List<ColorData> mCells;

        /**
         * cellCount only presizes the list. The row starts empty and gets its cells in display
         * order through addData.
         */
        public ItemData(int cellCount) {
            mCells = new ArrayList<ColorData>(cellCount);
        }

        public void addData(ColorData data) {
            mCells.add(data);
        }

        public ColorData getData(int index) {
            return mCells.get(index);
        }
    }

    /** One cell: a text and its colour (null keeps the layout's colour). */
    public static class ColorData {
        private String mValue;
        private Integer mColor;

        public ColorData(String value) {
            mValue = value;
        }

        public ColorData(String value, int color) {
            mValue = value;
            mColor = color;
        }

        public void setValue(String value) {
            mValue = value;
        }

        /**
         * setValue keeps the colour, and no setter puts the colour back to null.
         */
        public void setValueColor(String value, int color) {
            mValue = value;
            mColor = color;
        }
    }
}
