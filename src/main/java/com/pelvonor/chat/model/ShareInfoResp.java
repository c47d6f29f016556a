/*
 * Holds two ShareInfo objects, share_info and dating_share_info, that are set and read
 * independently; either may be null while the other is set, and nothing here chooses between them.
 */
package com.pelvonor.chat.model;

import com.pelvonor.chat.thridparty.share.ShareInfo;

import java.io.Serializable;

public class ShareInfoResp implements Serializable {
    private ShareInfo share_info;
    private ShareInfo dating_share_info;

    public ShareInfo getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfo share_info) {
        this.share_info = share_info;
    }

    public ShareInfo getDating_share_info() {
        return dating_share_info;
    }

    public void setDating_share_info(ShareInfo dating_share_info) {
        this.dating_share_info = dating_share_info;
    }
}
