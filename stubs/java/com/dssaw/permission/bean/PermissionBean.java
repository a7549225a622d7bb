// Stand-in for the DuPermission library: one permission and whether it was granted.
package com.dssaw.permission.bean;

public class PermissionBean {
    public final String name;

    public PermissionBean(String name) {
        this.name = name;
    }
}
