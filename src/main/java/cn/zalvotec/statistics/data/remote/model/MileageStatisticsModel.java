package cn.zalvotec.statistics.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * One page of the user's devices with their total mileage.
 */
public class MileageStatisticsModel extends BaseModel<List<MileageStatisticsModel.MilDateBean>> {

    public static class MilDateBean {
        public long II;
        /** Vehicle type, e.g. car, truck, people. */
        public String Icon;
        /** 1 moving, 2 or 4 stopped, 3 offline. */
        public int RS;
        public String TN;
        /** Total mileage in km. */
        public double TM;
    }
}
