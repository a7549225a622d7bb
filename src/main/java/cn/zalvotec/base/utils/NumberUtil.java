package cn.zalvotec.base.utils;

import java.math.BigDecimal;

/**
 * 数字相关的工具类
 */
public class NumberUtil {
    /**
     * 保留若干位小数（直接截断）
     * @param decimals 保留的若干位
     * @param number 数据本身
     */
    public static double format(int decimals, double number) {
        if(Double.isNaN(number) || Double.isInfinite(number)){
            return 0;
        }
        // Plain digits, never the exponent form String.valueOf gives very small or large values.
        String value = BigDecimal.valueOf(number).toPlainString();
        // Cuts the digits without rounding: decimals=2 and 3.14159 gives "3.14". Shorter values and whole
        // numbers with no point come back unchanged.
        int length = value.indexOf(".") + decimals + 1;
        if (value.indexOf(".") < 0 || length > value.length()) {
            return number;
        }else {
            value = value.substring(0, length);
        }
        return Double.parseDouble(value);
    }
}
