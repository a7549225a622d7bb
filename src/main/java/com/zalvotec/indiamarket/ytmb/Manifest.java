/*
 * Holds permission name strings as constants so other code can refer to them without repeating the
 * literals.
 */
package com.zalvotec.indiamarket.ytmb;

public final class Manifest {
    public static final class permission {
        public static final String MESSAGE = "com.antu.wwyl.client.push.permission.MESSAGE";
        public static final String C2D_MESSAGE = "com.antu.wwyl.client.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.antu.wwyl.client.permission.MIPUSH_RECEIVE";
        public static final String client = "getui.permission.GetuiService.com.antu.wwyl.client";
    }
}
