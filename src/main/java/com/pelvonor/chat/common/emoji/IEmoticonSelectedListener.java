package com.pelvonor.chat.common.emoji;

/**
 * Told which entry of the emoticon picker was tapped.
 */
public interface IEmoticonSelectedListener {

    /**
     * key is the emoji tag to insert, e.g. "[微笑]", or "/DEL" for the delete key.
     */
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
