/*
 * Holds the alarm configuration list returned by the server as a BaseModel payload, with one
 * AlarmDataBean per configured alarm.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

public class AlarmDataModel extends BaseModel<List<AlarmDataModel.AlarmDataBean>> {

    public static class AlarmDataBean {
            public String AlarmName; //	告警名称
            public int AMId; //	告警配置ID
            public int IsCheck;

        }

    }
