package cn.zalvotec.base.utils;

/**
 * 数字相关的工具类
 */
public class NumberUtil {
    /**
     * 保留若干位小数（直接截断）
     * @param m 保留的若干位
     * @param number 数据本身
     */
    public static double format(int m, double number) {
        if(Double.isNaN(number) || Double.isInfinite(number)){
            return 0;
        }
        String value = String.valueOf(number);
        // Cuts the digits without rounding: m=2 and 3.14159 gives "3.14". Shorter values come back
        // unchanged.
        int length = value.indexOf(".") + m + 1;
        if (length > value.length()) {
            return number;
        }else {
            value = value.substring(0, length);
        }
        return Double.parseDouble(value);
    }
}
