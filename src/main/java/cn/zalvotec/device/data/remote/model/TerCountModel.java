package cn.zalvotec.device.data.remote.model;

/**
 * How many devices are in each state.
 */
public class TerCountModel {
    public int TerAllCount, TerRunCount, TerStopCount, TerOfflineCount, TerSleepCount, TerAlarmCount,
            TerUnUseCount, AttentionTerCount;
}
