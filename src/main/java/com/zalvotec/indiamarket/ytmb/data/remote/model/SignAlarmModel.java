/*
 * Plain holder for one vital-sign statistic row with a name, count, color and status.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

/**
 * 指标统计展现的实体数据
 *
 */
public class SignAlarmModel {
    public String ShowName;
    public int Count;
    public int Color;
    public int SignStatus;

}
