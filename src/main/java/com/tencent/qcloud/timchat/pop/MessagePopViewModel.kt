/*
 * Process-wide holder for the current pop-up message: setting an entity makes MessagePopService
 * show it, and setting null hides it.
 */
package com.tencent.qcloud.timchat.pop

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

object MessagePopViewModel: ViewModel() {
    val data = MutableLiveData<MessagePopEntity?>()
}
