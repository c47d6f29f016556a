/*
 * Callback interface through which a rank list item reports an award-claim tap for a user id.
 */
package com.pelvonor.chat.modules.rank.listener;

/**
 * 排行榜---item点击事件
 */

public interface RankItemClickListener {

    void onGetAwardClick(String uid);
}
