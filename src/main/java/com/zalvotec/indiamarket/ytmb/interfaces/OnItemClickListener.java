/*
 * Row click and long-click callbacks, each given the row's adapter position.
 */
package com.zalvotec.indiamarket.ytmb.interfaces;

public interface OnItemClickListener {

    void onItemClick(int position);

    void onItemLongClick(int position);
}
