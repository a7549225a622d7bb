package com.zalvotec.indiamarket.ytmb.interfaces;

/**
 * Tap and long-press callbacks for a list row, given its position.
 */
public interface OnItemClickListener {

    void setOnItemClickListener(int position);

    void setOnItemLongClickListener(int position);
}
