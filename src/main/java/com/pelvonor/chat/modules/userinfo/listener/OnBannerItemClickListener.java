/*
 * Callback for a tap on a banner item, given its header picture, view and empty flag.
 */
package com.pelvonor.chat.modules.userinfo.listener;

import android.view.View;

import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;

public interface OnBannerItemClickListener {
    void onBannerItemClick(UserHeaderPic headerPic, View view, boolean isEmpty);
}
