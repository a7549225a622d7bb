package cn.zalvotec.mapbase.listener;

/**
 * The result of a route search: whether a route was found and its length in metres.
 */
public interface RoutePlanListener {
    void routePlanResult(boolean success, double distance);
}
