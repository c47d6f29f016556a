package com.pelvonor.chat.db;

/**
 * Handle on the SearchHistory table that AppHelper hands out. The reads and writes of that table
 * are ChatRepository's getSearchHistory, addSearchHistory and delAllSearchHistory; nothing is
 * called on this handle itself.
 */
public class SearchHistoryDao {
}
