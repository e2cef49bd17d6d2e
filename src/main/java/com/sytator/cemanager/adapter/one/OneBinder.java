package com.sytator.cemanager.adapter.one;

import android.view.ViewGroup;

/**
 * One view type of a OneAdapter: says which items it draws and makes the holder for them.
 */
public interface OneBinder<T> {

    boolean isSameViewType(int position, Object item);

    OneViewHolder<T> getOneViewHolder(ViewGroup parent);
}
