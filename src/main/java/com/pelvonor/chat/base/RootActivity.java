/*
 * Base activity that applies window defaults before the activity's views exist. onCreate first
 * writes a max-aspect value into the app metadata, then calls setWindowAttributes before
 * super.onCreate; subclasses may override setWindowAttributes. Afterwards onCreate records the
 * screen height for getScreenHeight. setStatusBarIconAndTextStyle toggles the light-status-bar
 * flag; the window setup uses it, and other callers can too.
 */
package com.pelvonor.chat.base;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 根Activity，增加一些默认设置
 */
public abstract class RootActivity extends AppCompatActivity {
    private int screenHeight;// 屏幕高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMaxAspect();// 设置最高应用宽高比
        // Overrides run before super.onCreate and before any subclass onCreate code, so they may
        // touch only the window, not views or fields assigned later.
        setWindowAttributes();// 在super.onCreate()之前设置窗口属性
        super.onCreate(savedInstanceState);
        // 获取屏幕高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            // getRealSize gives the full display height, including the system bars.
            screenHeight = point.y;
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenHeight = metrics.heightPixels;
        }
    }


    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Content is laid out behind both the status bar and the navigation bar, which are
                // made transparent below. LAYOUT_STABLE keeps the insets constant as the bars show
                // and hide.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                setStatusBarIconAndTextStyle(StatusBarIconAndTextStyle.LIGHT);
            } else {
                // Without setStatusBarColor before Lollipop, the translucent flags are used to
                // make the bars see-through instead.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    private void setMaxAspect() {
        // 最高应用宽高比
        ApplicationInfo appInfo = null;
        // A lookup failure leaves appInfo null, and the metadata step is skipped.
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }

        if (appInfo != null && appInfo.metaData != null) {
            // Writes into the metadata Bundle held by the returned ApplicationInfo.
            appInfo.metaData.putString("android.max_aspect", "2.1");
        }
    }

    public void setStatusBarIconAndTextStyle(StatusBarIconAndTextStyle style) {
        // Below API 23 the light-status-bar flag is not available, so the call does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            if (style == StatusBarIconAndTextStyle.DARK) {
                // OR keeps the existing flags, such as the layout flags set in
                // setWindowAttributes.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 黑色
            } else {
                if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {// 白色
                    // XOR is applied only after checking that the bit is set, so it always clears
                    // it. For example, LAYOUT_FULLSCREEN|LIGHT_STATUS_BAR becomes
                    // LAYOUT_FULLSCREEN, and calling LIGHT again changes nothing.
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * DARK sets the light-status-bar flag to get dark icons; LIGHT clears it to get white ones.
     */
    public enum StatusBarIconAndTextStyle {
        LIGHT,// 白色
        DARK  // 黑色
    }
}
