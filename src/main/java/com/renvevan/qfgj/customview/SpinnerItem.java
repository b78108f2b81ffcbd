/*
 * A plain holder for one spinner entry: a fixed id, a title, an optional icon resource and a
 * selected flag, read and changed through getters and setters.
 */
package com.renvevan.qfgj.customview;

/**
 * 自定义的Spinner元素<br>
 * 里面包含id，展示的内容和选中时的选中标识
 * 
 */
public class SpinnerItem {
    /**
     * Zero marks an item with no icon; the two-argument constructor leaves mIcon at this value.
     */
    private static final int NO_ICON = 0;

    /**
     * Final, so an item's id never changes after construction.
     */
    private final int mId;
    private CharSequence mTitle;
    private int mIcon = NO_ICON;
    private boolean mIsSelected = false;

    public SpinnerItem(int id, CharSequence title) {
        this.mId = id;
        this.mTitle = title;
    }
    
    public SpinnerItem(int id, CharSequence title, int icon) {
        this.mId = id;
        this.mTitle = title;
        this.mIcon = icon;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getId() {
        return mId;
    }

    public boolean getSelected() {
        return mIsSelected;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
