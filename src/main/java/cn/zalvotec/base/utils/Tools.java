package cn.zalvotec.base.utils;

import android.content.Context;

import java.util.UUID;

/**
 * An id for this installation, made once and kept.
 */
public class Tools {

    public static String getMyUUID(Context context) {
        String uuid = SPUtil.getString("my_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPUtil.putString("my_uuid", uuid);
        }
        return uuid;
    }
}
