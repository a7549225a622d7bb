// Stand-in for the Banner 1.4 library's constants: the indicator positions setIndicatorGravity takes.
package com.youth.banner;

public class BannerConfig {
    public static final int LEFT = 5, CENTER = 6, RIGHT = 7;
}
