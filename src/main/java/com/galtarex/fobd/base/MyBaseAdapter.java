/*
 * Gives list adapters a shared ArrayList as their data source, with count and item lookup built on
 * it; subclasses supply the item views.
 */
package com.galtarex.fobd.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 获取数据接口 继承 adapter
 */

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected ArrayList<T> mArrayList = new ArrayList<>();

    public ArrayList<T> getArrayList() {
        return mArrayList;
    }

    public void setArrayList(ArrayList<T> list) {
        // Stores the given list itself rather than a copy; a null list makes getCount return 0.
        this.mArrayList = list;
    }


    @Override
    public int getCount() {
        if (mArrayList == null) {
            return 0;
        } else {
            return mArrayList.size();
        }
    }

    @Override
    public T getItem(int position) {
        if (position < 0) {
            return null;
        } else {
            return mArrayList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


}
