/*
 * Payload that pairs a user id with a list of app function entries.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import java.util.List;

public class SaveUserAPPFuns {
    public long UserId;
    public List<AppFunModel> APPFuns;
}
