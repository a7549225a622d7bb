package cn.zalvotec.base.bean;

/**
 * One item of a device's bottom menu: code, name, url and its type id.
 */
public class Menu {
    public String FC;
    public String FN;
    public String FU;
    public int TTID;
}
