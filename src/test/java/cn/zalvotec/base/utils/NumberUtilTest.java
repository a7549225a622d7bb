package cn.zalvotec.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void cutsValuesWrittenWithAnExponent() {
        assertEquals(3.1, NumberUtil.format(1, 3.14159), 0);
        assertEquals(0.0, NumberUtil.format(1, 0.00012), 0);
        assertEquals(12345678.9, NumberUtil.format(1, 12345678.98), 0);
        assertEquals(20000000.0, NumberUtil.format(1, 2.0E7), 0);
    }
}
