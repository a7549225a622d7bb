package cn.zalvotec.statistics.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * One page of an agent's wearers with their vital signs.
 */
public class SignListModel extends BaseModel<SignListModel.DataBean> {

    public static class DataBean {
        public List<SignStatusModel> Items;
    }
}
