/*
 * Maps a numeric level to a pair of resource ids (icon and background color) from the ImageRes
 * tables and resolves the color through the context. It then wraps both in a badge drawable whose
 * text is the level number. LevelDrawable gives a badge with 4dp corners that scales its icon to
 * the height limit, and LevelDrawable2 gives a pill-shaped badge with a fixed 12dp icon. Gender
 * and age badges skip the lookup and go straight to GenderAndAgeDrawable.
 */
package com.pelvonor.chat.customview.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pelvonor.chat.config.preference.ImageRes;

public class AppDrawableBuilder {

    public static Drawable getLiveLevelDrawable(Context context, int level, int iconHeightLimit) {
        // Element 0 is the icon drawable id and element 1 the color resource id. The color id is
        // turned into an ARGB int here because LevelDrawable takes a ready color, not a resource
        // id.
        int[] res = getLiveLevelRes(level);
        int color = res[1];
        int icon = res[0];
        color = ContextCompat.getColor(context, color);

        LevelDrawable levelDrawable = new LevelDrawable(color, level, ContextCompat.getDrawable(context, icon), iconHeightLimit);

        return levelDrawable;
    }

    /**
     * Uses the same lookup as getLiveLevelDrawable, but LevelDrawable2 draws a pill with a
     * fixed-size icon instead of scaling the icon to iconHeightLimit.
     */
    public static Drawable getLiveLevelFullRoundDrawable(Context context, int level, int iconHeightLimit) {
        int[] res = getLiveLevelRes(level);
        int color = res[1];
        int icon = res[0];
        color = ContextCompat.getColor(context, color);

        LevelDrawable2 levelDrawable = new LevelDrawable2(color, level, ContextCompat.getDrawable(context, icon), iconHeightLimit);

        return levelDrawable;
    }

    public static Drawable getWealthDrawable(Context context, int level, int iconHeightLimit) {
        int[] res = getWealthLevelRes(level);
        int color = res[1];
        int icon = res[0];
        color = ContextCompat.getColor(context, color);

        LevelDrawable levelDrawable = new LevelDrawable(color, level, ContextCompat.getDrawable(context, icon), iconHeightLimit);

        return levelDrawable;
    }

    public static Drawable getWealthFullRoundDrawable(Context context, int level, int iconHeightLimit) {
        int[] res = getWealthLevelRes(level);
        int color = res[1];
        int icon = res[0];
        color = ContextCompat.getColor(context, color);

        LevelDrawable2 levelDrawable = new LevelDrawable2(color, level, ContextCompat.getDrawable(context, icon), iconHeightLimit);

        return levelDrawable;
    }

    public static Drawable getGenderAndAgeDrawable(Context context, String gender, String age, int iconHeightLimit) {
        GenderAndAgeDrawable genderAndAgeDrawable = new GenderAndAgeDrawable(context, gender, age, iconHeightLimit);
        return genderAndAgeDrawable;
    }

    /**
     * Splits levels into three bands of growing width: 0–49 steps every 10 (index 0–4), 50–499
     * every 50 (index 5–13) and 500–999 every 100 (index 14–18). For example, level 37 gives 3,
     * level 120 gives 120/50+4 = 6, and level 730 gives (730-500)/100+14 = 16.
     */
    private static int[] getWealthLevelRes(int level) {
        int icon, color, index;
        if (level < 50) {
            index = level / 10;
        } else if (level > 49 && level < 500) {
            index = level / 50 + 4;
        } else if (level > 499 && level < 1000) {
            index = (level - 500) / 100 + 14;
        } else {
            // Level 1000 or more takes the last entry, so the tables need at least 19 entries for
            // the banded indices to stay in range.
            index = ImageRes.WEALTH_LEVEL_BG_COLOR.length - 1;
        }

        color = ImageRes.WEALTH_LEVEL_BG_COLOR[index];
        icon = ImageRes.WEALTH_LEVEL_ICON[index];

        return new int[]{icon, color};
    }

    private static int[] getLiveLevelRes(int level) {
        int icon, color, index;
        if (level < 50) {
            index = level / 10;
        } else if (level > 49 && level < 500) {
            index = level / 50 + 4;
        } else if (level > 499 && level < 1000) {
            index = (level - 500) / 100 + 14;
        } else {
            // Uses the same banding as getWealthLevelRes, over the CHARM_LEVEL tables. The top
            // index comes from the icon table's length, so the color table must be at least as
            // long.
            index = ImageRes.CHARM_LEVEL_ICON.length - 1;
        }

        color = ImageRes.CHARM_LEVEL_BG_COLOR[index];
        icon = ImageRes.CHARM_LEVEL_ICON[index];

        return new int[]{icon, color};
    }
}
