package com.zalvotec.indiamarket.ytmb.interfaces;

/**
 * Row callbacks carrying the list position. isCheck is the row's new checked state.
 */
public interface OnItemAlarmSettingClickListener {

    void setOnItemClickListener(int position, boolean isCheck);

    void setOnItemLongClickListener(int position);
}
