/*
 * Maps a route string to an activity and starts it from the given context. Only ME_TASK is
 * handled; any other string starts nothing.
 */
package com.pelvonor.chat.router

import android.content.Context
import android.content.Intent

import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.modules.me.TaskActivity2

class NativeRouter {
    companion object {
        /**
         * 任务中心
         */
        const val ME_TASK: String = "me/task";

        @JvmStatic
        fun navigateTo(context: Context, to: String) {
            val topActivity = MyApplication.getInstance().getTopActivityStance();
            var intent: Intent? = null;
            when (to) {
                ME_TASK -> {
                    // Skips the launch when the activity returned by getTopActivityStance is
                    // already a TaskActivity2, so repeated calls don't stack copies.
                    if (topActivity !is TaskActivity2) {
                        intent = Intent(context, TaskActivity2::class.java);
                    }
                }
            }
            intent?.let { context.startActivity(it) }
        }
    }
}
