package com.pelvonor.chat.db;

/**
 * Handle on the UploadFile table that AppHelper hands out. The reads and writes of that table are
 * ChatRepository's getUploadFiles and addUploadFiles; nothing is called on this handle itself.
 */
public class UploadFileDao {
}
