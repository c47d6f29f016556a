/*
 * Holds the list behind a TagFlowLayout and builds one view per item through getView. The layout
 * registers itself as the change listener, and notifyDataChanged calls it so that it rebuilds
 * every tag view.
 */
package com.pelvonor.chat.customview.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Items of a TagFlowLayout: the data and a view for each item. notifyDataChanged makes the layout
 * build its tag views again.
 */
public abstract class TagAdapter<T> {

    /**
     * Only TagFlowLayout, in the same package, registers here.
     */
    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        // A null list becomes an empty one. Otherwise the caller's list is kept itself, so
        // changing it and then calling notifyDataChanged shows the changes.
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @SafeVarargs
    public TagAdapter(T... datas) {
        // The varargs are put into a new ArrayList.
        mTagDatas = new ArrayList<>(Arrays.asList(datas));
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * Does nothing until the adapter is set on a layout.
     */
    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
