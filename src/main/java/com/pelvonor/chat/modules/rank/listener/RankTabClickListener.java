/*
 * Callback interface reporting which rank type tab the user selected.
 */
package com.pelvonor.chat.modules.rank.listener;

/**
 * 排行榜---标签切换点击事件
 */
public interface RankTabClickListener {

    void onRankTabClick(String rankType);
}
