package com.pelvonor.chat.customview.vcedittext;

/**
 * 用来改变VerificationCodeView的行为
 */

public interface VerificationAction {
    /**
     * 设置输入框字数
     *
     * @param n n>1的整数
     */
    void setFigures(int n);

    /**
     * 当前字数变化时调用
     *
     * @param listener
     */
    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    /**
     * 设置每个数字间的间隔
     *
     * @param dp
     */
    void setVerCodeMargin(int dp);

    /**
     * 设置底部横线的高度
     *
     * @param dp
     */
    void setBottomLineHeight(int dp);

    /**
     * 设置底部横线非聚焦颜色
     *
     * @param hexColor
     */
    void setBottomNormalColor(int hexColor);

    /**
     * 设置底部横线聚焦颜色
     *
     * @param hexColor
     */
    void setBottomSelectedColor(int hexColor);

    /**
     * 设置数字区域的背景颜色
     *
     * @param hextColor
     */
    void setSelectedBackgroundColor(int hextColor);

    /**
     * 当前字数变化时调用
     */

    public interface OnVerificationCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }

}
