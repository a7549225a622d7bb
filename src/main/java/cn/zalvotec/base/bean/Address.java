package cn.zalvotec.base.bean;

/**
 * A place a map search found; the map listeners pass it on without reading it.
 */
public class Address {
}
