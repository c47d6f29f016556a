/*
 * One-shot receiver for a login callback. On delivery it hides the loading popup and unregisters
 * itself from the app's LocalBroadcastManager. It then either starts a "wechat" login through
 * UserHelper with the returned code, or clears LoginActivity.isClick.
 */
package com.pelvonor.chat.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.modules.LoginActivity;

/**
 * 微信登录回调广播
 */
public class WeChatLoginReceiver extends BroadcastReceiver {
    private Activity activity;

    public WeChatLoginReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PopLoading.getInstance().hide(activity);
        // Because it unregisters here, this instance handles a single callback unless it is
        // registered again.
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(this);
        if (intent.hasExtra("errCode")) {
            int errCode = intent.getIntExtra("errCode", 0);
            // errCode 0 counts as success only when a code extra is also present; any other
            // errCode, or 0 without a code, takes the else branch. With no errCode extra, nothing
            // happens beyond hiding the popup and unregistering.
            if (errCode == 0 && intent.hasExtra("code")) {
                String code = intent.getStringExtra("code");
                UserHelper.getInstance().login(activity, "wechat", "", "", code);
            } else {
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).isClick = false;
                }
            }
        }
    }
}
