/*
 * Static lookups that turn user levels into Android resource IDs, ARGB color triples, asset paths
 * and a few plain numbers for chat, live-room and voice-room views. Every method is independent:
 * each takes a level, role or type, picks a branch, and returns a constant or a newly built array,
 * with no shared mutable state and no required call order. String-keyed methods match exact text
 * such as "1", "2" or "3", so "01" or " 1" falls to the default branch. Only getVipLevel,
 * getTagBgColor and getTagEditBgColor check for null; the other String switches throw
 * NullPointerException on a null argument.
 */
package com.pelvonor.chat.config.preference;

import android.content.Context;
import android.text.TextUtils;

import com.laolaiyue.dating.R;

import java.util.Random;

public class ImageRes {
    /**
     * Twenty drawable IDs, the same length as CHARM_LEVEL_BG_COLOR, so an index that is valid in
     * one array is valid in the other. Because the array is only final as a reference, any caller
     * can still overwrite its elements for the whole process.
     */
    public static final int CHARM_LEVEL_ICON[] = {
            R.drawable.charm_level_1,
            R.drawable.charm_level_10,
            R.drawable.charm_level_20,
            R.drawable.charm_level_30,
            R.drawable.charm_level_40,
            R.drawable.charm_level_50,
            R.drawable.charm_level_100,
            R.drawable.charm_level_150,
            R.drawable.charm_level_200,
            R.drawable.charm_level_250,
            R.drawable.charm_level_300,
            R.drawable.charm_level_350,
            R.drawable.charm_level_400,
            R.drawable.charm_level_450,
            R.drawable.charm_level_500,
            R.drawable.charm_level_600,
            R.drawable.charm_level_700,
            R.drawable.charm_level_800,
            R.drawable.charm_level_900,
            R.drawable.charm_level_1000
    };
    public static final int CHARM_LEVEL_BG_COLOR[] = {
            R.color.live_level_1,
            R.color.live_level_2,
            R.color.live_level_3,
            R.color.live_level_4,
            R.color.live_level_5,
            R.color.live_level_6,
            R.color.live_level_7,
            R.color.live_level_8,
            R.color.live_level_9,
            R.color.live_level_10,
            R.color.live_level_11,
            R.color.live_level_12,
            R.color.live_level_13,
            R.color.live_level_14,
            R.color.live_level_15,
            R.color.live_level_16,
            R.color.live_level_17,
            R.color.live_level_18,
            R.color.live_level_19,
            R.color.live_level_20
    };

    /**
     * Twenty drawable IDs, the same length as WEALTH_LEVEL_BG_COLOR, so the two arrays can share
     * one index.
     */
    public static final int WEALTH_LEVEL_ICON[] = {
            R.drawable.wealth_level_1,
            R.drawable.wealth_level_10,
            R.drawable.wealth_level_20,
            R.drawable.wealth_level_30,
            R.drawable.wealth_level_40,
            R.drawable.wealth_level_50,
            R.drawable.wealth_level_100,
            R.drawable.wealth_level_150,
            R.drawable.wealth_level_200,
            R.drawable.wealth_level_250,
            R.drawable.wealth_level_300,
            R.drawable.wealth_level_350,
            R.drawable.wealth_level_400,
            R.drawable.wealth_level_450,
            R.drawable.wealth_level_500,
            R.drawable.wealth_level_600,
            R.drawable.wealth_level_700,
            R.drawable.wealth_level_800,
            R.drawable.wealth_level_900,
            R.drawable.wealth_level_1000
    };
    public static final int WEALTH_LEVEL_BG_COLOR[] = {
            R.color.wealth_level_1,
            R.color.wealth_level_2,
            R.color.wealth_level_3,
            R.color.wealth_level_4,
            R.color.wealth_level_5,
            R.color.wealth_level_6,
            R.color.wealth_level_7,
            R.color.wealth_level_8,
            R.color.wealth_level_9,
            R.color.wealth_level_10,
            R.color.wealth_level_11,
            R.color.wealth_level_12,
            R.color.wealth_level_13,
            R.color.wealth_level_14,
            R.color.wealth_level_15,
            R.color.wealth_level_16,
            R.color.wealth_level_17,
            R.color.wealth_level_18,
            R.color.wealth_level_19,
            R.color.wealth_level_20
    };
    /**
     * Six rows of exactly two color IDs each, read as [row][0] or [row][1]; a row index outside
     * 0..5 throws ArrayIndexOutOfBoundsException.
     */
    public static final int LIVE_ITEM_TYPE_BG[][] = {
            {R.color.live_item_1, R.color.live_item_2},
            {R.color.live_item_3, R.color.live_item_4},
            {R.color.live_item_5, R.color.live_item_6},
            {R.color.live_item_7, R.color.live_item_8},
            {R.color.live_item_9, R.color.live_item_10},
            {R.color.live_item_11, R.color.live_item_12},
    };
    /**
     * Read only by getFansGroupIcon, where index i covers levels 10i through 10i+9 and the last
     * entry also covers every level from 50 up.
     */
    private static int[] fansGroupIcon = {R.drawable.icon_fst_touxiang_1, R.drawable.icon_fst_touxiang_10, R.drawable.icon_fst_touxiang_20,
            R.drawable.icon_fst_touxiang_30, R.drawable.icon_fst_touxiang_40, R.drawable.icon_fst_touxiang_50};
    /**
     * Read only by getFansGroupVoiceRoomIcon, with the same level / 10 banding as fansGroupIcon,
     * so levels 0..9 use yy_fst_1 and 50 or more use yy_fst_6.
     */
    private static int[] fansGroupVoiceRoomIcon = {
            R.drawable.yy_fst_1, R.drawable.yy_fst_2, R.drawable.yy_fst_3, R.drawable.yy_fst_4, R.drawable.yy_fst_5, R.drawable.yy_fst_6
    };

    /**
     * Seven drawables, the same length as imageNobleBg.
     */
    public static final int imageNoble[] = {
            R.drawable.jianshi_xiaotu,
            R.drawable.qishi_xiaotu,
            R.drawable.lingzhu_xiaotu,
            R.drawable.gongjue_xiaotu,
            R.drawable.junwang_xiaotu,
            R.drawable.dihuang_xiaotu,
            R.drawable.chaoshen_xiaotu
    };
    public static final int imageNobleBg[] = {
            R.drawable.qishi_jinchang,
            R.drawable.zijue_jinchang,
            R.drawable.zhuhou_jinchang,
            R.drawable.gongjue_jinchang,
            R.drawable.junwang_jinchang,
            R.drawable.diwang_jinchang,
            R.drawable.shenhuang_jinchang
    };

    public static int getWardLevel(String level) {
        return R.drawable.avatar_default;
    }

    public static int getFansGroupIcon(int level) {
        // Index is level / 10 over six icons, capped at the last icon. Level 35 gives
        // index 3, icon_fst_touxiang_30. Level 60 or more uses icon_fst_touxiang_50. Level -10 or
        // less throws ArrayIndexOutOfBoundsException.
        return fansGroupIcon[Math.min(level / 10, fansGroupIcon.length - 1)];
    }

    public static int getFansGroupVoiceRoomIcon(int level) {
        // Same level / 10 indexing as getFansGroupIcon over six icons, capped at the last icon.
        // Levels of -10 or less throw ArrayIndexOutOfBoundsException.
        return fansGroupVoiceRoomIcon[Math.min(level / 10, fansGroupVoiceRoomIcon.length - 1)];
    }

    /**
     * TextUtils.isEmpty accepts null, so both null and "" reach the final return and give the
     * level-0 icon. Any string other than "1", "2" or "3", including "0", gives the same icon
     * through the default branch.
     */
    public static int getVipLevel(String vip_level) {
        if (!TextUtils.isEmpty(vip_level)) {
            switch (vip_level) {
                case "1":
                    return R.drawable.icon_menber_level_1;
                case "2":
                    return R.drawable.icon_menber_level_2;
                case "3":
                    return R.drawable.icon_menber_level_3;
                case "0":
                default:
                    return R.drawable.icon_menber_level_0;
            }
        }
        return R.drawable.icon_menber_level_0;
    }

    /**
     * The default returns R.color.transparent rather than a drawable, so the result may be either
     * kind of resource ID. A null ward_level throws NullPointerException.
     */
    public static int getLiveRoomAudienceListWardRes(String ward_level) {
        switch (ward_level) {
            case "1":
                return R.drawable.gj_shh_1;
            case "2":
                return R.drawable.gj_shh_2;
            case "3":
                return R.drawable.gj_shh_3;
            default:
                return R.color.transparent;
        }
    }

    //    房间内聊天窗口消息的背景
    public static int getWardMsgBg(String protect_level) {

        // Any level outside "1" to "3" gets bg_qp_default; null throws NullPointerException.
        switch (protect_level) {
            case "1":
                return R.drawable.bg_qp_shh_1;
            case "2":
                return R.drawable.bg_qp_shh_3;
            case "3":
                return R.drawable.bg_qp_shh_2;
            default:
                return R.drawable.bg_qp_default;
        }

    }

    //    连麦列表图标
    public static int getLiveRoomConnectMicWardRes(String protect_level) {
        // Levels "1" to "3" use the same gj_shh drawables as getLiveRoomAudienceListWardRes, but
        // unmatched levels get the yy_pt drawable instead of a transparent color.
        switch (protect_level) {
            case "1":
                return R.drawable.gj_shh_1;
            case "2":
                return R.drawable.gj_shh_2;
            case "3":
                return R.drawable.gj_shh_3;
            default:
                return R.drawable.yy_pt;
        }
    }

    //      语音房 麦上 古神话小标志
    public static int getVoiceWardLevel(String level) {

        // Returns the same IDs as getLiveRoomConnectMicWardRes for every input, including the
        // yy_pt default.
        switch (level) {
            case "1":
                return R.drawable.gj_shh_1;
            case "2":
                return R.drawable.gj_shh_2;
            case "3":
                return R.drawable.gj_shh_3;
            default:
                return R.drawable.yy_pt;
        }

    }

    //    语音房 麦上 古神话昵称颜色
    public static int getWardTextColor(String level) {

        // Returns a color resource ID, and R.color.transparent for any other level, so text drawn
        // with it for an unmatched level is invisible.
        switch (level) {
            case "1":
                return R.color.ward_text_color1;
            case "2":
                return R.color.ward_text_color2;
            case "3":
                return R.color.ward_text_color3;
            default:
                return R.color.transparent;
        }

    }

    /**
     * The Context is only used to resolve string resources. An unmatched level returns an empty
     * string without touching the Context.
     */
    public static String getWardName(String level, Context activity) {

        switch (level) {
            case "1":
                return activity.getResources().getString(R.string.protect_open_1);
            case "2":
                return activity.getResources().getString(R.string.protect_open_2);
            case "3":
                return activity.getResources().getString(R.string.protect_open_3);
            default:
                return "";
        }

    }

    /**
     * Levels "1" to "3" come from string resources, while the default is a fixed literal that does
     * not go through resources.
     */
    public static String getWardRoomInString(String level, Context context) {

        switch (level) {
            case "1":
                return context.getResources().getString(R.string.ward_room_in_1);
            case "2":
                return context.getResources().getString(R.string.ward_room_in_2);
            case "3":
                return context.getResources().getString(R.string.ward_room_in_3);
            default:
                return "进入本房间";
        }

    }

    public static String getProtectRotateUrl(String level) {


        // Returns a root-relative path with no scheme or host. An unmatched level gets the level-1
        // path, the same as "1".
        switch (level) {
            case "1":
                return "/assets/api/room/ward/in_level_1.webp";
            case "2":
                return "/assets/api/room/ward/in_level_2.webp";
            case "3":
                return "/assets/api/room/ward/in_level_3.webp";
            default:
                return "/assets/api/room/ward/in_level_1.webp";
        }

    }

    public static String getProtectNewUrl(String level) {
        // Levels "1" to "3" return the in_level_new_N paths; any other level returns the
        // in_level_1 path.
        switch (level) {
            case "1":
                return "/assets/api/room/ward/in_level_new_1.webp";
            case "2":
                return "/assets/api/room/ward/in_level_new_2.webp";
            case "3":
                return "/assets/api/room/ward/in_level_new_3.webp";
            default:
                return "/assets/api/room/ward/in_level_1.webp";
        }
    }

    /**
     * Levels "1" and "2" both give 3780, "3" gives 4270, and any other non-null level gives 3000.
     * Null throws NullPointerException.
     */
    public static int getProtectDuration(String level) {


        switch (level) {
            case "1":
                return 3780;
            case "2":
                return 3780;
            case "3":
                return 4270;
            default:
                return 3000;
        }

    }



    /**
     * Unmatched levels get pic_bg_zj; null throws NullPointerException.
     */
    public static int getWardRoomInBg(String level) {

        switch (level) {
            case "1":
                return R.drawable.bg_sh_room_in_1;
            case "2":
                return R.drawable.bg_sh_room_in_3;
            case "3":
                return R.drawable.bg_sh_room_in_2;
            default:
                return R.drawable.pic_bg_zj;
        }

    }

    /**
     * A new two-element array is built on each call, so the caller may change it freely. Only "1"
     * gives {74, 46}; "2", "3" and every unmatched level give {80, 55}.
     */
    public static int[] getProtectRotateSize(String level) {
        int[] size = new int[2];
        switch (level) {
            case "1":
                size[0] = 74;
                size[1] = 46;
                break;
            case "2":
                size[0] = 80;
                size[1] = 55;
                break;
            case "3":
                size[0] = 80;
                size[1] = 55;
                break;
            default:
                size[0] = 80;
                size[1] = 55;
                break;
        }

        return size;
    }

    /**
     * Null skips the switch, and null and every unlisted type both return the custom-label
     * drawable. There are four listed types, and matching is on the exact string.
     */
    public static int getTagBgColor(String type) {

        if (type != null) {
            switch (type) {
                case "外形":
                    return R.drawable.me_edit_information_label_blue_selected;
                case "性格":
                    return R.drawable.me_edit_information_label_orange_selected;
                case "技能":
                    return R.drawable.me_edit_information_label_red_selected;
                case "爱好":
                    return R.drawable.me_edit_information_label_green_selected;
            }
        }
        return R.drawable.me_edit_information_label_custom_selected;

    }

    /**
     * A new Random is made on each call, and nextInt(3) yields only 0, 1 or 2, so every value has
     * a case. The initial value is still needed because the switch has no default, and Java
     * requires color to be definitely assigned before the return.
     */
    public static int getRandomColor() {
        int random = new Random().nextInt(3);
        int color = R.drawable.shape_speed_dating_tag_bg_1;
        switch (random) {
            case 0:
                color = R.drawable.shape_speed_dating_tag_bg_1;
                break;
            case 1:
                color = R.drawable.shape_speed_dating_tag_bg_2;
                break;
            case 2:
                color = R.drawable.shape_speed_dating_tag_bg_3;
                break;
        }
        return color;
    }

    /**
     * Uses the same four type keys and null handling as getTagBgColor, but returns the matching
     * _bg drawables instead of the _selected ones.
     */
    public static int getTagEditBgColor(String type) {

        if (type != null) {
            switch (type) {
                case "外形":
                    return R.drawable.me_edit_information_label_blue_bg;
                case "性格":
                    return R.drawable.me_edit_information_label_orange_bg;
                case "技能":
                    return R.drawable.me_edit_information_label_red_bg;
                case "爱好":
                    return R.drawable.me_edit_information_label_green_bg;
            }
        }
        return R.drawable.me_edit_information_label_custom_bg;

    }

    /**
     * Returns three ARGB colors, each with a full 0xff alpha byte, in a new array on each call.
     * Example: wealthLevel 75 falls in 70..79 and gets the second triple. Levels 100..9999 all
     * share one triple. Below 60 or above 9999, the result is {0, 0, 0}, which is fully
     * transparent in ARGB.
     */
    public static int[] getUserCardBorderGradientViewColorList(int wealthLevel) {
        if (60 <= wealthLevel && wealthLevel <= 69) {
            return new int[]{0xffffac95, 0xfffffd96, 0xffff672b};
        } else if (70 <= wealthLevel && wealthLevel <= 79) {
            return new int[]{0xffff9fc9, 0xfff1f1f1, 0xffff4caf};
        } else if (80 <= wealthLevel && wealthLevel <= 89) {
            return new int[]{0xff9578ff, 0xfff9ff97, 0xff624fff};
        } else if (90 <= wealthLevel && wealthLevel <= 99) {
            return new int[]{0xffff9f6b, 0xfffff9a3, 0xffff5148};
        } else if (100 <= wealthLevel && wealthLevel <= 119) {
            return new int[]{0xffffbd49, 0xfffff9a3, 0xffcd8003};
        } else if (120 <= wealthLevel && wealthLevel <= 149) {
            return new int[]{0xffffbd49, 0xfffff9a3, 0xffcd8003};
        } else if (150 <= wealthLevel && wealthLevel <= 9999) {
            return new int[]{0xffffbd49, 0xfffff9a3, 0xffcd8003};
        } else {
            return new int[]{0, 0, 0};
        }
    }

    /**
     * Uses the same level bands as getUserCardBorderGradientViewColorList but with different
     * colors. Levels 100..9999 share one triple, and levels outside 60..9999 get three transparent
     * zeros.
     */
    public static int[] getRoomUserInBorderGradientViewColorList(int wealthLevel) {
        if (60 <= wealthLevel && wealthLevel <= 69) {
            return new int[]{0xffff995d, 0xffffffff, 0xffff7b1c};
        } else if (70 <= wealthLevel && wealthLevel <= 79) {
            return new int[]{0xffff8cf2, 0xffffffff, 0xffdc00a3};
        } else if (80 <= wealthLevel && wealthLevel <= 89) {
            return new int[]{0xffb19cff, 0xfffff879, 0xff6f21ff};
        } else if (90 <= wealthLevel && wealthLevel <= 99) {
            return new int[]{0xfffd9e93, 0xfffff879, 0xffcb1a14};
        } else if (100 <= wealthLevel && wealthLevel <= 119) {
            return new int[]{0xffffbd49, 0xfffffcd8, 0xffcd8003};
        } else if (120 <= wealthLevel && wealthLevel <= 149) {
            return new int[]{0xffffbd49, 0xfffffcd8, 0xffcd8003};
        } else if (150 <= wealthLevel && wealthLevel <= 9999) {
            return new int[]{0xffffbd49, 0xfffffcd8, 0xffcd8003};
        } else {
            return new int[]{0, 0, 0};
        }
    }


    // int noble, 0：无 1：见习   2：骑士     3：领主    4：公爵   5：君王   6：帝皇    7：超神

    public static int[] getRoomUserInBorderViewColor(int noble) {

        // Each noble value from 1 to 7 repeats one color three times, so a view that expects a
        // three-stop gradient draws a solid border. Example: noble 3 gives three copies of
        // 0xff519aff. 0, negative or larger values return {0, 0, 0}.
        if (noble == 1) {
            return new int[]{0xffdc3e00, 0xffdc3e00, 0xffdc3e00};

        } else if (noble == 2) {
            return new int[]{0xff0fa529, 0xff0fa529, 0xff0fa529};
        } else if (noble == 3) {
            return new int[]{0xff519aff, 0xff519aff, 0xff519aff};
        } else if (noble == 4) {
            return new int[]{0xffc1110b, 0xffc1110b, 0xffc1110b};
        } else if (noble == 5) {
            return new int[]{0xff7a0dd4, 0xff7a0dd4, 0xff7a0dd4};
        } else if (noble == 6) {
            return new int[]{0xffFF4400, 0xffFF4400, 0xffFF4400};
        } else if (noble == 7) {
            return new int[]{0xfffe7b05, 0xfffe7b05, 0xfffe7b05};
        } else {
            return new int[]{0, 0, 0};
        }

    }

    public static int getRoleDrawable(String role) {

        // The switch has no default, so an unknown role exits it and returns loading_pic_default.
        // A null role throws NullPointerException.
        switch (role) {
            case "super_admin":
                return R.drawable.icon_super_admin;
            case "rank_exp":
                return R.drawable.icon_zidingyi_biaoqian;
            case "new_star":
                return R.drawable.icon_new_star;
        }
        return R.drawable.loading_pic_default;
    }

    public static int getBlindDateCountDown(int countdown) {
        int resId;
        // Countdown values 1 to 10 each map to their own digit drawable. 0, negative values and
        // anything above 10 all get xiangqin_shuzi_0.
        switch (countdown) {
            case 1:
                resId = R.drawable.xiangqin_shuzi_1;
                break;
            case 2:
                resId = R.drawable.xiangqin_shuzi_2;
                break;
            case 3:
                resId = R.drawable.xiangqin_shuzi_3;
                break;
            case 4:
                resId = R.drawable.xiangqin_shuzi_4;
                break;
            case 5:
                resId = R.drawable.xiangqin_shuzi_5;
                break;
            case 6:
                resId = R.drawable.xiangqin_shuzi_6;
                break;
            case 7:
                resId = R.drawable.xiangqin_shuzi_7;
                break;
            case 8:
                resId = R.drawable.xiangqin_shuzi_8;
                break;
            case 9:
                resId = R.drawable.xiangqin_shuzi_9;
                break;
            case 10:
                resId = R.drawable.xiangqin_shuzi_10;
                break;
            default:
                resId = R.drawable.xiangqin_shuzi_0;
                break;
        }
        return resId;
    }

    public static int getFransGroupLevel(int level) {
        // Bands widen as the level grows: 50..69, 70..99, then steps of 100 up to 500..699 and
        // 700..899. Example: level 65 gives fensituan_50ji, and level 150 gives fensituan_100ji.
        // Only negative levels reach the final return, which gives the same drawable as 0..9.
        if (0 <= level && level <= 9) {
            return R.drawable.fensituan_1ji;
        } else if (10 <= level && level <= 19) {
            return R.drawable.fensituan_10ji;
        } else if (20 <= level && level <= 29) {
            return R.drawable.fensituan_20ji;
        } else if (30 <= level && level <= 39) {
            return R.drawable.fensituan_30ji;
        } else if (40 <= level && level <= 49) {
            return R.drawable.fensituan_40ji;
        } else if (50 <= level && level <= 69) {
            return R.drawable.fensituan_50ji;
        } else if (70 <= level && level <= 99) {
            return R.drawable.fensituan_70ji;
        } else if (100 <= level && level <= 199) {
            return R.drawable.fensituan_100ji;
        } else if (200 <= level && level <= 299) {
            return R.drawable.fensituan_200ji;
        } else if (300 <= level && level <= 399) {
            return R.drawable.fensituan_300ji;
        } else if (400 <= level && level <= 499) {
            return R.drawable.fensituan_400ji;
        } else if (500 <= level && level <= 699) {
            return R.drawable.fensituan_500ji;
        } else if (700 <= level && level <= 899) {
            return R.drawable.fensituan_700ji;
        } else if (900 <= level && level <= 999) {
            return R.drawable.fensituan_900ji;
        } else if (1000 <= level) {
            return R.drawable.fensituan_1000ji;
        }
        return R.drawable.fensituan_1ji;
    }

    public static int getNobleBg(int noble) {
        // Noble values 2 to 7 have their own frame. 1, 0, negative and any other value fall
        // through to jianshi_fayankuang.
        switch (noble) {
            case 2:
                return R.drawable.qishi_fayankuang;
            case 3:
                return R.drawable.lingzhu_fayankuang;
            case 4:
                return R.drawable.gongjue_fayankuang;
            case 5:
                return R.drawable.junwsang_fayankuang;
            case 6:
                return R.drawable.dihuang_fayankuang;
            case 7:
                return R.drawable.chaoshen_fayankuang;
        }
        return R.drawable.jianshi_fayankuang;
    }

    public static int getRoomUserInBg(int wealthLevel) {
        // Levels from 20 to 99 step in bands of ten, from pic_djrc_bg1 up to bg8. Example: 45
        // gives bg3. Everything from 100 to 9999 gives bg9. Levels below 20 or above 9999 return
        // bg1, the same as 20..29.
        if (20 <= wealthLevel && wealthLevel <= 29) {
            return R.drawable.pic_djrc_bg1;
        } else if (30 <= wealthLevel && wealthLevel <= 39) {
            return R.drawable.pic_djrc_bg2;
        } else if (40 <= wealthLevel && wealthLevel <= 49) {
            return R.drawable.pic_djrc_bg3;
        } else if (50 <= wealthLevel && wealthLevel <= 59) {
            return R.drawable.pic_djrc_bg4;
        } else if (60 <= wealthLevel && wealthLevel <= 69) {
            return R.drawable.pic_djrc_bg5;
        } else if (70 <= wealthLevel && wealthLevel <= 79) {
            return R.drawable.pic_djrc_bg6;
        } else if (80 <= wealthLevel && wealthLevel <= 89) {
            return R.drawable.pic_djrc_bg7;
        } else if (90 <= wealthLevel && wealthLevel <= 99) {
            return R.drawable.pic_djrc_bg8;
        } else if (100 <= wealthLevel && wealthLevel <= 119) {
            return R.drawable.pic_djrc_bg9;
        } else if (120 <= wealthLevel && wealthLevel <= 149) {
            return R.drawable.pic_djrc_bg9;
        } else if (150 <= wealthLevel && wealthLevel <= 9999) {
            return R.drawable.pic_djrc_bg9;
        }
        return R.drawable.pic_djrc_bg1;
    }
}
