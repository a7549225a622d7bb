// Stand-in for the DuPermission library: the answer to a permission request.
package com.dssaw.permission;

import com.dssaw.permission.bean.PermissionBean;

import java.util.List;

public interface PermissionCallback {
    void hasPermission();

    void noPermissions(List<PermissionBean> denied, List<PermissionBean> foreverDenied);
}
