/*
 * Callbacks the start-dating screen sends to its host on button taps.
 */
package com.pelvonor.chat.modules.speeddating.listener

interface StartDatingLayoutListener {
    fun onBeautyClick()
    fun onStartDatingClick()
    fun onShowFloatWindowClick()
    fun onCloseExitClick()
}
