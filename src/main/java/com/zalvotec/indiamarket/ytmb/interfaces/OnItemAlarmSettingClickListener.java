/*
 * Row callbacks by adapter position; a click also carries the row's new checked state.
 */
package com.zalvotec.indiamarket.ytmb.interfaces;

public interface OnItemAlarmSettingClickListener {

    void onItemClick(int position, boolean isCheck);

    void onItemLongClick(int position);
}
