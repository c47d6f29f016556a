package com.pelvonor.chat.db.interfaces;

/**
 * Result of an asynchronous ChatRepository write: saveSuccess after the transaction committed,
 * savFail when it failed.
 */
public interface IOnDbSaveListener {

    void saveSuccess();

    void savFail();
}
