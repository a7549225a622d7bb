package cn.zalvotec.shouhu.bean;

import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;

/**
 * One vital-sign reading: the same record as the home page's StatisticSignModel (DT UTC, BT, HR,
 * BP "s/d", BO, RR, CO).
 */
public class StatisticSignBean extends StatisticSignModel {
}
