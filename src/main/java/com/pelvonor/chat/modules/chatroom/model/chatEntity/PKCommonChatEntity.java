/*
 * Wraps a PK event payload as a chat entry whose two participants are UserBean objects parsed from
 * the nested from_user and to_user JSON. The constructor sets only the UI type before handing the
 * parsed object to parseObject, so room id and type keep whatever CommonChatEntity starts them at.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;

public class PKCommonChatEntity extends CommonChatEntity {
    private PKInfo.InfoBean.UserBean from_user;
    private PKInfo.InfoBean.UserBean to_user;

    public PKCommonChatEntity(CommonChatEntity.UIType uiType, String data) {
        this.ui_type = uiType;
        parseObject(JSONObject.parseObject(data));
    }

    /**
     * Each side is parsed only when its key is present, and a missing side leaves its field null,
     * so callers of getFrom_user and getTo_user must handle null. The nested value is turned back
     * into a string with getString and parsed again into UserBean.
     */
    protected void parseObject(JSONObject data) {
        if (data.get("from_user") != null) {
            setFrom_user(JSON.parseObject(data.getString("from_user"), PKInfo.InfoBean.UserBean.class));
        }
        if (data.get("to_user") != null) {
            setTo_user(JSON.parseObject(data.getString("to_user"), PKInfo.InfoBean.UserBean.class));
        }
    }

    public PKInfo.InfoBean.UserBean getFrom_user() {
        return this.from_user;
    }

    public void setFrom_user(PKInfo.InfoBean.UserBean from_user) {
        this.from_user = from_user;
    }

    public PKInfo.InfoBean.UserBean getTo_user() {
        return this.to_user;
    }

    public void setTo_user(PKInfo.InfoBean.UserBean to_user) {
        this.to_user = to_user;
    }

    /**
     * This override and the ones below only forward to CommonChatEntity, so name, content, levels,
     * colours and the rendered line all come from the base fields; from_user and to_user play no
     * part in them.
     */
    @Override
    public String getSenderName() {
        return super.getSenderName();
    }

    @Override
    public String getContent() {
        return super.getContent();
    }

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public long getUid() {
        return super.getUid();
    }

    @Override
    public int getWealth_level() {
        return super.getWealth_level();
    }

    @Override
    public int getLive_level() {
        return super.getLive_level();
    }

    @Override
    public String getAvatar() {
        return super.getAvatar();
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        return super.getSpannableString(context);
    }

    @Override
    public int getTextColor() {
        return super.getTextColor();
    }

    @Override
    public int getGender() {
        return super.getGender();
    }

    @Override
    public Vip_data getVip_data() {
        return super.getVip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return super.getWard_data();
    }

    @Override
    public String getRoom_id() {
        return super.getRoom_id();
    }
}
