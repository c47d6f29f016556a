/*
 * Shows short text messages through one custom Toast layout, either centred or at the default
 * position, using a lazily created singleton. Each show path first cancels the Toast held in
 * mToast and then stores the new one there. As a result, only the latest toast from this class is
 * tracked, and cancelToast or resumeCancelToast act on it. Toasts are always built from
 * MyApplication.applicationContext, so no Context argument is used.
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;

import java.lang.reflect.Method;

public class ToastUtils {

    public static final String TAG = "ToastUtils";
    private static ToastUtils instance;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance; that thread must have a Looper.
     */
    private Handler handler=new Handler();

    private Toast mToast;

    private ToastUtils() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(String tips){
        showToast(null, tips);
    }

    public void showToast(Context context, String tips) {
        // API 25 is Android 7.1. Only Smartisan devices at that level or above take the reflective
        // path; all others use the centred toast.
        if (Build.VERSION.SDK_INT >= 25) {
            //Android 7.1 之上的系统处理
            String manufacturer = Build.MANUFACTURER;
            if ("smartisan".equalsIgnoreCase(manufacturer)) {//锤子兼容处理
                try {
                    Toast toast = showToast(MyApplication.applicationContext, tips, Toast.LENGTH_SHORT);
                    Class clazz = Class.forName("android.widget.Toast");
                    // getWindowParams is looked up by reflection. If that lookup or the invoke
                    // throws, the exception is printed and no toast is shown for this call, though
                    // it is already stored in mToast.
                    Method method = clazz.getMethod("getWindowParams");
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) method.invoke(toast);
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast(tips, Toast.LENGTH_SHORT).show();
            }
        } else {
            showToast(tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the toast but does not show it; callers call show(). Any nonzero time selects
     * LENGTH_LONG, so passing 3000 gives the long duration, while 0 (LENGTH_SHORT) gives the short
     * one.
     */
    public Toast showToast(String tips, int time) {
        cancelToast();
        Toast toast = new Toast(MyApplication.applicationContext);
        View view = LayoutInflater.from(MyApplication.applicationContext).inflate(R.layout.transient_notification, null);
        // The message view id comes from com.lihang.R, so the inflated layout must contain a view
        // with that id, or title is null and setText throws.
        TextView title = (TextView) view.findViewById(com.lihang.R.id.message);
        title.setText(tips);
        toast.setView(view);
        toast.setDuration(time == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        mToast = toast;
        return toast;
    }

    /**
     * Same steps as the two-argument builder; the context parameter is ignored in favour of the
     * application context.
     */
    public Toast showToast(Context context, String tips, int time) {
        cancelToast();
        Toast toast = new Toast(MyApplication.applicationContext);
        View view = LayoutInflater.from(MyApplication.applicationContext).inflate(R.layout.transient_notification, null);
        TextView title = (TextView) view.findViewById(com.lihang.R.id.message);
        title.setText(tips);
        toast.setView(view);
        toast.setDuration(time == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        mToast = toast;
        return toast;
    }

    /**
     * Shows immediately with LENGTH_SHORT and never calls setGravity, so the toast keeps the
     * system's default position rather than the centre used elsewhere.
     */
    public void showToastBottom(String tips) {
        cancelToast();
        Toast toast = new Toast(MyApplication.applicationContext);
        View view = LayoutInflater.from(MyApplication.applicationContext).inflate(R.layout.transient_notification, null);
        TextView title = (TextView) view.findViewById(com.lihang.R.id.message);
        title.setText(tips);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        mToast = toast;
        toast.show();
    }


    /**
     * Does nothing when no toast is tracked; otherwise cancels it and clears the reference.
     */
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public  void  resumeCancelToast(){
        // After 3000 ms this cancels whatever toast is tracked at that moment, which may be newer
        // than the one showing when this was called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        },3000);

    }

}
