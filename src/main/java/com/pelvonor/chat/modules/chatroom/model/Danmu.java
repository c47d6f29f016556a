/*
 * Holds one chat-room danmu message: who sent it, their gender and VIP data, and the text, all set
 * once by the constructor.
 */
package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.utils.OtherUtils;

public class Danmu {

    public long uid;
    public String nickname;
    public String avatar_url;
    public String content;
    public int gender;
    public int level_res;
    public Vip_data vip_data;

    public Danmu(long uid, int gender, int liveLevel, int wealthLevel, String nickname, String content, String avatar_url, Vip_data vip_data) {
        this.uid = uid;
        this.gender = gender;
        this.nickname = nickname;
        // The stored avatar is whatever OtherUtils.getFileUrl returns for the given path, not the
        // raw argument.
        this.avatar_url = OtherUtils.getFileUrl(avatar_url);
        this.content = content;
        this.vip_data = vip_data;
    }

}
