package com.sytator.cemanager.adapter.one;

/**
 * Click on a whole row of a OneAdapter.
 */
public interface OneClickListener {

    void onItemClick(int position, OneViewHolder holder);
}
