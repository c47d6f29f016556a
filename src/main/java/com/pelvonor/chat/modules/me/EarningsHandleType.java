package com.pelvonor.chat.modules.me;

/**
 * Tab indexes 0 to 2 and the key for the earnings screen type.
 */
public class EarningsHandleType {
    public static final int TAB_COIN = 0;
    public static final int TAB_SCORE = 1;
    public static final int TAB_RED_BEAN = 2;

    public static final String EARNINGS_ITEM = "EARNINGS_ITEM";  //收益界面类型
}
