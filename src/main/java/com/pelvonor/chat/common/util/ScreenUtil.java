/*
 * Converts dp to pixels and reports screen and status-bar sizes from the system display metrics,
 * with no app context needed. refresh copies width, height and density into the public fields
 * together.
 */
package com.pelvonor.chat.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels. screenWidth is read when the class loads and again on each
 * getDisplayWidth call.
 */
public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    static {
        refresh();
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static void refresh() {
        DisplayMetrics dm = metrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dip2px(float dipValue) {
        // Adds 0.5 before truncating so positive values round to the nearest pixel: 10.5 dp at
        // density 1.5 is 15.75, which gives 16.
        return (int) (dipValue * metrics().density + 0.5f);
    }

    public static int getDisplayWidth() {
        refresh();
        return screenWidth;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name and gives 0 when the device defines none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
