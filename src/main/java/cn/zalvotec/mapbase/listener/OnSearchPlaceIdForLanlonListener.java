/*
 * Callback that reports either a resolved Address on success or a failure with no detail.
 */
package cn.zalvotec.mapbase.listener;

import cn.zalvotec.base.bean.Address;

public interface OnSearchPlaceIdForLanlonListener {
    void success(Address address);
    void fail();
}
