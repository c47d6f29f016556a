/*
 * Maps a tag string to colours and drawables for tag chips. Known tags are looked up in a static
 * table of TagColorModel entries filled once in the static block. Any other tag, including null,
 * falls back to a default model with the same values as the "热门" entry. getTagBackgroundDrawable
 * and getTagColors pair a background with text colours that swap on the checked state.
 * getLiveRoomTag builds a separate gradient style with its own map, and all the maps are plain
 * static HashMaps shared by every caller.
 */
package com.pelvonor.chat.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

public class TagUtils {
    /**
     * A 100dp corner radius; GradientDrawable keeps the radius within its bounds, so short tags
     * get fully round ends.
     */
    private static final float RADIUS = ScreenUtil.dip2px(100.0f);
    private static final int STROKE = ScreenUtil.dip2px(0.5f);
    /**
     * Used for any tag missing from TEXT_COLOR_MODEL_LIST; its values match the "热门" entry.
     */
    private static final TagColorModel DEFAULT_TEXT_COLOR_MODEL = new TagColorModel(0xFFFF4D81, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786);
    private static final Map<String, TagColorModel> TEXT_COLOR_MODEL_LIST = new HashMap<>();
    private static final Map<String, Drawable> CACHE_DRAWABLES = new HashMap<>();
    /**
     * Per-tag ColorStateList store filled by getTagColors; entries are never removed, so it grows
     * with the number of distinct tag strings seen.
     */
    private static final Map<String, ColorStateList> CACHE_COLOR_STATE_LISTS = new HashMap<>();
    /**
     * Per-tag store for getLiveRoomTag, holding either the birthday resource drawable or the
     * StateListDrawable built for that tag.
     */
    private static final Map<String, Drawable> LIVE_LIST_DRAWABLES = new HashMap<>();

    static {
        // Keys are matched by exact string equality, so a tag with extra spaces or other wording
        // gets the default model. Most entries share the red icon and shadow; 新人, 求撩, 音乐, 情感 and
        // 游戏 use other icon and shadow pairs.
        TEXT_COLOR_MODEL_LIST.put("热门", new TagColorModel(0xFFFF4D81, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("交友", new TagColorModel(0xFFFF98B6, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("电台", new TagColorModel(0xFFFFA587, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("听歌", new TagColorModel(0xFF6CDEC0, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("找女朋友", new TagColorModel(0xFFFF9696, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("王者荣耀", new TagColorModel(0xFFFFC459, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("刺激战场", new TagColorModel(0xFF78D477, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("连睡", new TagColorModel(0xFF7CD5FF, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("活跃", new TagColorModel(0xFFFF4D81, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("同城", new TagColorModel(0xFF83ADFF, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
        TEXT_COLOR_MODEL_LIST.put("新人", new TagColorModel(0xFF4CD6AF, 0xFFFFFFFF, R.drawable.icon_yuliao_lv, 0xFF30BC95));
        TEXT_COLOR_MODEL_LIST.put("求撩", new TagColorModel(0xFFFDBF5B, 0xFFFFFFFF, R.drawable.icon_yuliao_yellow, 0xFFEAA73C));
        TEXT_COLOR_MODEL_LIST.put("音乐", new TagColorModel(0xFF4CD6AF, 0xFFFFFFFF, R.drawable.icon_yuliao_lv, 0xFF30BC95));
        TEXT_COLOR_MODEL_LIST.put("情感", new TagColorModel(0xFF97BAFF, 0xFFFFFFFF, R.drawable.icon_yuliao_lan, 0xFF18A8FF));
        TEXT_COLOR_MODEL_LIST.put("游戏", new TagColorModel(0xFFB2A7FF, 0xFFFFFFFF, R.drawable.icon_yuliao_zi, 0xFF8E7FF9));
        TEXT_COLOR_MODEL_LIST.put("真心话", new TagColorModel(0xFFFF98B6, 0xFFFFFFFF, R.drawable.icon_yuliao_red, 0xFFF45786));
    }

    /**
     * Per-tag style: color1 fills the checked background, outlines the unchecked one and colours
     * unchecked text; color2 colours checked text; bg is a drawable resource id returned by
     * getTagBackgroundIcon; shadowColor is returned by getTagShadowColor.
     */
    private static class TagColorModel {
        int color1;
        int color2;
        int bg;
        int shadowColor;

        TagColorModel(int color1, int color2, int bg, int shadowColor) {
            this.color1 = color1;
            this.color2 = color2;
            this.bg = bg;
            this.shadowColor = shadowColor;
        }
    }

    /**
     * Builds a pill background whose look depends on the checked state: filled with color1 when
     * checked, otherwise transparent with a thin color1 outline. Pair it with getTagColors for the
     * same tag so checked text (color2, white in every entry) sits on the fill and unchecked text
     * matches the outline.
     */
    public static Drawable getTagBackgroundDrawable(String tag) {
        Drawable cacheDrawable = CACHE_DRAWABLES.get(tag);
        if (cacheDrawable != null) {
            return cacheDrawable;
        }
        TagColorModel colorModel = TEXT_COLOR_MODEL_LIST.get(tag);
        if (colorModel == null) {
            colorModel = DEFAULT_TEXT_COLOR_MODEL;
        }
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(RADIUS);
        drawable1.setColor(colorModel.color1);
        // State sets are matched in the order they are added, so the checked entry must come
        // before the empty set, which matches every state.
        drawable.addState(new int[]{android.R.attr.state_checked},
                drawable1);
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setCornerRadius(RADIUS);
        drawable2.setColor(0x00000000);
        drawable2.setStroke(STROKE, colorModel.color1);
        drawable.addState(new int[]{},
                drawable2);
        CACHE_DRAWABLES.put(tag, cacheDrawable);
        return drawable;
    }

    /**
     * Mirrors the background's order: checked first, then the empty set as the fallback. A
     * ColorStateList returns the colour of the first matching set, so swapping these rows would
     * make every state use the fallback.
     */
    private static final int[][] STATES = {
            {android.R.attr.state_checked},
            {}
    };

    /**
     * Returns text colours for the tag: color2 when checked, color1 otherwise. For example, "同城"
     * gives white when checked and 0xFF83ADFF when not. Each ColorStateList is built once per tag
     * string and reused from CACHE_COLOR_STATE_LISTS afterwards.
     */
    public static ColorStateList getTagColors(String tag) {
        ColorStateList colors = CACHE_COLOR_STATE_LISTS.get(tag);
        if (colors != null) {
            return colors;
        }
        TagColorModel colorModel = TEXT_COLOR_MODEL_LIST.get(tag);
        if (colorModel == null) {
            colorModel = DEFAULT_TEXT_COLOR_MODEL;
        }
        colors = new ColorStateList(STATES, new int[]{colorModel.color2, colorModel.color1});
        CACHE_COLOR_STATE_LISTS.put(tag, colors);
        return colors;
    }

    /**
     * Eight values, an x and a y radius per corner in the order top-left, top-right, bottom-right,
     * bottom-left. That gives 6dp, 2dp, 6dp, 2dp, so diagonally opposite corners match.
     */
    private static final float[] LIVE_LIST_DRAWABLE_RADIUS = new float[]{
            (float) OtherUtils.dpToPx(6), (float) OtherUtils.dpToPx(6),
            (float) OtherUtils.dpToPx(2), (float) OtherUtils.dpToPx(2),
            (float) OtherUtils.dpToPx(6), (float) OtherUtils.dpToPx(6),
            (float) OtherUtils.dpToPx(2), (float) OtherUtils.dpToPx(2)
    };
    private static final int LIVE_LIST_DRAWABLE_STROKE = ScreenUtil.dip2px(0.5f);

    /**
     * The first request for a tag returns the very instance it stores in LIVE_LIST_DRAWABLES. For
     * "生日快乐" that is a fixed resource drawable; for other tags it is a StateListDrawable with a
     * gradient when checked and a white outline otherwise.
     */
    public static Drawable getLiveRoomTag(String tag) {
        // Every caller asking for the same tag gets its own Drawable built from the cached one.
        Drawable drawable = LIVE_LIST_DRAWABLES.get(tag);
        if (drawable != null) {
            return drawable.getConstantState().newDrawable();
        }
        if("生日快乐".equals(tag))
        {
            drawable = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.tab_srkl);
            LIVE_LIST_DRAWABLES.put(tag, drawable);
            return drawable;
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable drawable1 = new GradientDrawable();
        // The two colours set in the switch below run from the left edge to the right edge.
        drawable1.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable1.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable1.setCornerRadii(LIVE_LIST_DRAWABLE_RADIUS);
        // Tags are grouped into three gradient pairs; any tag not listed gets the default pair
        // 0xFFFF4181 to 0xFFFF98BA.
        switch (tag) {
            case "妩媚女友":
            case "萌新求罩":
            case "性感小猫":
                drawable1.setColors(new int[]{0xFFFF4181, 0xFFFFA940});
                break;
            case "温柔娴静":
            case "甜美萝莉":
            case "娇萌可爱":
                drawable1.setColors(new int[]{0xFFFF5056, 0xFFF8BC4E});
                break;
            case "速配":
                drawable1.setColors(new int[]{0xFFFF4D81, 0xFFFFA940});
                break;
            default:
                drawable1.setColors(new int[]{0xFFFF4181, 0xFFFF98BA});
                break;
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                drawable1);
        // The unchecked state draws only a 0.5dp white border on a transparent fill, with the same
        // corner shape as the checked gradient.
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setCornerRadii(LIVE_LIST_DRAWABLE_RADIUS);
        drawable2.setColor(0x00000000);
        drawable2.setStroke(LIVE_LIST_DRAWABLE_STROKE, 0xFFFFFFFF);
        stateListDrawable.addState(new int[]{},
                drawable2);
        LIVE_LIST_DRAWABLES.put(tag, stateListDrawable);
        return stateListDrawable;
    }

    /**
     * Returns a drawable resource id, not a Drawable; unknown tags get the default red icon.
     */
    public static int getTagBackgroundIcon(String tag) {
        TagColorModel colorModel = TEXT_COLOR_MODEL_LIST.get(tag);
        if (colorModel == null) {
            colorModel = DEFAULT_TEXT_COLOR_MODEL;
        }
        return colorModel.bg;
    }

    /**
     * Returns an ARGB int; unknown tags get 0xFFF45786 from the default model.
     */
    public static int getTagShadowColor(String tag) {
        TagColorModel colorModel = TEXT_COLOR_MODEL_LIST.get(tag);
        if (colorModel == null) {
            colorModel = DEFAULT_TEXT_COLOR_MODEL;
        }
        return colorModel.shadowColor;
    }
}
