/*
 * Response model listing alarm statistic rows, each with a name, count, rate and color.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

public class AlarmStatisticsModel extends BaseModel<List<AlarmStatisticsModel.AlarmDateBean>> {
    public static class AlarmDateBean {
        public String ShowName;
        public int Count;
        public double Rate;
        public String Color;
        /**
         * This field is static, so one value is shared by every bean; Gson skips static fields by
         * default, so parsing JSON never fills it.
         */
        public static double total;
    }
}
