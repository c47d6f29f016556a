/*
 * Wraps each activity layout in a vertical CustomInsetsLinearLayout whose first child is a plain
 * View as tall as the status bar, giving the screen a colorable strip behind the system status
 * bar. The first setContentView(int) builds this wrapper lazily and installs it through the
 * two-argument setContentView, then adds the inflated layout below the strip. setStatusBarStyle
 * clears the translucency flags, colors the strip via setStatusBarColor and picks dark or light
 * status icons. Through reflection it also sets vendor-specific dark-icon flags where those
 * members exist.
 */
package com.pelvonor.chat.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CustomInsetsLinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LiteBaseActivity extends AppCompatActivity{

    protected LinearLayout mainView;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams mmlayoutparams;
    private View statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // inflater doubles as the marker that the wrapper has not been built yet, so initView runs
        // only on the first call.
        if (inflater==null){
            initView();
        }
        View cview=inflater.inflate(layoutResID, null);
        // Each call appends the inflated layout after the existing children of mainView, starting
        // below the status-bar strip.
        mainView.addView(cview,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private void initView(){
        inflater=LayoutInflater.from(this);

        mainView = new CustomInsetsLinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mmlayoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Adding the strip here, before any layout is inflated, makes it the first child so it
        // sits above all content.
        initStatusBar();
        mainView.setFitsSystemWindows(true);
        // Resolves to the inherited two-argument setContentView, which this class does not
        // override, so there is no recursion back into setContentView(int).
        setContentView(mainView,mmlayoutparams);
    }

    protected void initStatusBar(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            statusBar=new View(this);
            // Below KitKat no strip is created and statusBar stays null, which setStatusBarColor
            // checks for.
            LinearLayout.LayoutParams mmlayoutparams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(this));
            statusBar.setLayoutParams(mmlayoutparams1);
            mainView.addView(statusBar);
        }
    }

    /**
     * color is a color resource id, not an ARGB value, because it is passed to getColor. The
     * window's own status-bar color is made transparent so the strip beneath shows through.
     */
    public void setStatusBarColor(int color){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if(statusBar!=null){
            statusBar.setBackgroundColor(this.getResources().getColor(color));
        }
    }

    /**
     * Only acts on Android M and later; on earlier versions it returns without any change.
     */
    public void setStatusBarStyle(int color,boolean transparent_bg,boolean font_dark_color){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            setStatusBarColor(color);

            if(font_dark_color==true){
                // The light-status-bar flag asks for dark icons. setSystemUiVisibility replaces
                // all previous flags, so the VISIBLE value (0) in the other branch clears them
                // all, including LAYOUT_FULLSCREEN.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else{
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // Re-adds status translucency after the clear above, but only when requested.
            if(transparent_bg){
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            Class c=window.getClass();

            //MIUI适配
            try {
                Class clazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(clazz);
                Method extraFlagField = c.getMethod("setExtraFlags", int.class, int.class);
                // When dark icons are wanted, passes the flag as both value and mask; otherwise it
                // passes 0 with the same mask. Any failure, such as the class not existing, is
                // silently ignored.
                extraFlagField.invoke(window, font_dark_color ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {

            }

            //Meizu适配
            try {
                WindowManager.LayoutParams winParams = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag field is static, so the instance argument is null. For a bit b, value |
                // b sets only that bit and value & ~b clears only it, leaving the other flags
                // untouched.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(winParams);
                if (font_dark_color) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(winParams, value);
                // The modified attributes only take effect once they are written back to the
                // window.
                window.setAttributes(winParams);
            } catch (Exception e) {

            }
        }
    }
}
