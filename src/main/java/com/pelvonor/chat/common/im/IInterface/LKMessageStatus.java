package com.pelvonor.chat.common.im.IInterface;

/**
 * 消息发送状态
 */
public enum LKMessageStatus {
    // 无效消息
    Invalid,
    // 正在发送（消息未进入云端）
    Sending,
    // 发送成功（消息已经写入到云端）
    SendSucc,
    // 发送失败
    SendFail,
    // 消息被删除
    HasDeleted
}
