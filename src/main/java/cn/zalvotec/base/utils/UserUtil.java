package cn.zalvotec.base.utils;

import cn.zalvotec.base.bean.User;

/**
 * Account kinds: AccountType 1 is an agent (service provider), 2 an account named by a device's IMEI.
 */
public class UserUtil {

    public static boolean isAgent(User user) {
        return user != null && user.AccountType == 1;
    }

    public static boolean isIMEI(User user) {
        return user != null && user.AccountType == 2;
    }
}
