package com.pelvonor.chat.modules.me.model;

/**
 * Implemented by items that can report a pinyin string for themselves.
 */
public interface PyEntity {

    /**
     * 返回pinyin
     * @return pinyin
     */
    String getPinyin();
}
