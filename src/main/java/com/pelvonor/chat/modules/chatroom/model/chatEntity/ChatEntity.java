/*
 * Defines the contract every chat-room message entry implements, so list and rendering code can
 * read sender identity, levels, badges, colors and styled text without knowing the concrete type.
 * The string constants are badge keys; the int constants are badge sizes in pixels. As interface
 * fields they are static and final, so each size is computed once by OtherUtils.dpToPx when the
 * interface is first initialised.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.OtherUtils;

public interface ChatEntity {
    public String fansClub = "fansClub";
    /**
     * The value carries a trailing space, so any comparison with this key must include it.
     */
    public String noble = "noble ";
    public String ward = "ward";
    public String vip = "vip";
    public String team = "team";
    public String stealth = "stealth";
    public String genders = "gender";
    public String lv = "lv";

    /**
     * Pixel values follow the display density in effect when the interface is initialised; later
     * density changes are not reflected.
     */
    public int scale_height = OtherUtils.dpToPx(14);
    public int role_height = OtherUtils.dpToPx(20);
    public int role_ext_width = OtherUtils.dpToPx(46);
    public int role_ext_height = OtherUtils.dpToPx(18);
    public int role_ext_Size = OtherUtils.dpToPx(10);
    public int vip_height = OtherUtils.dpToPx(16);
    public int ward_width = OtherUtils.dpToPx(20);
    public int ward_height = OtherUtils.dpToPx(20);
    public int gender_width = OtherUtils.dpToPx(12);
    public int gender_height = OtherUtils.dpToPx(12);
    public int fans_club_width = OtherUtils.dpToPx(42);
    public int fans_club_height = OtherUtils.dpToPx(16);
    public int host_fans_club_width = OtherUtils.dpToPx(36);
    public int host_fans_club_height = OtherUtils.dpToPx(16);
    public int fabsClubSize = OtherUtils.dpToPx(9);
    public int noble_height =OtherUtils.dpToPx(20);
    public int noble_width = OtherUtils.dpToPx(20);
    public int pk_team_width = OtherUtils.dpToPx(50);
    public int pk_team_height = OtherUtils.dpToPx(14);

    public void setShow_more_than_level(int level);

    public long getUid();

    public int getGender();

    public String getType();

    public int getShow_more_than_level();

    public String getRoom_id();

    public String getAvatar();

    public String getSenderName();

    public int getLive_level();

    public int getWealth_level();

    public String getNoble_level();

    public Vip_data getVip_data();

    public Ward_data getWard_data();

    public String getContent();

    /**
     * May return null; AwardChatEntity does so when its JSON parse failed.
     */
    public SpannableStringBuilder getSpannableString(Context context);

    /**
     * The color getters return resource ids, which callers resolve with getResources().getColor,
     * as AwardChatEntity does.
     */
    public int getTextColor();

    public int getSystemTextColor();
    public ShadowColorSpan getNameShadowColorSpan(Context context);
    public ShadowColorSpan getContentShadowColorSpan(Context context);

    public int getNameColor();
}
