package com.qq.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonUtils {
    /**
     * Rounds to two decimal places, half up: 2.345 gives 2.35.
     */
    public static double div(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
