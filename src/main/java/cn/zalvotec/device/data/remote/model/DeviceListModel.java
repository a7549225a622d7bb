package cn.zalvotec.device.data.remote.model;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;

import java.util.List;

/**
 * One page of devices: TotalCount over all pages, the page's devices and the function menus of
 * their types.
 */
public class DeviceListModel extends BaseModel<DeviceListModel.DataBean> {
    public static class DataBean {
        public int TotalCount;
        public List<Device> TerItems;
        public List<Menu> FunItems;
    }
}
