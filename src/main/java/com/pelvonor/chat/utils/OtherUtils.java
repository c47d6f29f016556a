package com.pelvonor.chat.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.GiftHolderHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.image.LoadImgListener;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Grab bag of helpers used all over the app: sizes and screen facts, the file server's URLs,
 * image loading shortcuts, formatting of numbers and times, hashing, files and small system
 * actions.
 */
public class OtherUtils {

    private static final String TAG = "OtherUtils";

    // ---------------------------------------------------------------- sizes and screen

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics());
    }

    public static int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics());
    }

    private static DisplayMetrics displayMetrics() {
        Context context = MyApplication.applicationContext;
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        return android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the whole display, system bars included.
     */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the display cuts into the top of the window (notch, punch hole).
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * A tall display (height at least 1.97 times the width), as on full-screen phones.
     */
    public static boolean isAllScreenDevice(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        float w = Math.min(point.x, point.y);
        float h = Math.max(point.x, point.y);
        return w > 0 && h / w >= 1.97f;
    }

    /**
     * True when a navigation bar takes part of the display: the real height is larger than the
     * height the window gets.
     */
    public static boolean isShowNavBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.y - usable.y > 0 || real.x - usable.x > 0;
    }

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isRTL() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    // ---------------------------------------------------------------- app and device

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The build's channel, from the manifest meta-data UMENG_CHANNEL (or CHANNEL); "official" when
     * the build sets none.
     */
    public static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("UMENG_CHANNEL");
                if (value == null) value = info.metaData.get("CHANNEL");
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "official";
    }

    /**
     * A promotion ("generalize") build: one published under a channel named for it.
     */
    public static boolean isGeneralizeApk(Context context) {
        String channel = readChannel(context);
        return channel != null && channel.toLowerCase(Locale.US).startsWith("generalize");
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An id made from the build's hardware facts, for devices without ANDROID_ID. The same device
     * model and build give the same id.
     */
    public static String getPsuedoUniqueID() {
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = Build.FINGERPRINT + Build.HARDWARE + Build.ID;
        return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static boolean isAppOnForeground() {
        Context context = MyApplication.applicationContext;
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (TextUtils.equals(process.processName, context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean existSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The Activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private static long sLastClickTime;

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long diff = now - sLastClickTime;
        sLastClickTime = now;
        return diff >= 0 && diff < 500;
    }

    /**
     * Speed dating ("supei") is offered unless the user is in adolescent mode.
     */
    public static boolean canShowSupei() {
        PreferenceManager pm = PreferenceManager.getInstance();
        return pm.getIsQuitAdolescentModel(String.valueOf(pm.getUserId()));
    }

    /**
     * Alerts the user to a speed-dating offer: the notification sound and a short vibration, each
     * as the user's notice settings allow.
     */
    public static void playSupeiVideo() {
        Context context = MyApplication.applicationContext;
        if (context == null) {
            return;
        }
        try {
            if (PreferenceManager.getInstance().getSettingVoiceNotice()) {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                if (ringtone != null) {
                    ringtone.play();
                }
            }
            if (PreferenceManager.getInstance().getSettingVibrationNotice()) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(300);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openDrawOverlaysSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chat with the given QQ number in the QQ app; a toast when QQ is not installed.
     */
    public static void openQQ(Context context, String qq) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.getInstance().showToast(context, "请先安装QQ");
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void hideSoftInputFromWindow(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInputFromWindow(View view) {
        if (view == null) return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Input filter that drops spaces from what is typed or pasted.
     */
    public static class SpaceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (sb == null) {
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (sb != null) {
                    sb.append(c);
                }
            }
            return sb == null ? null : sb.toString();
        }
    }

    public static boolean isDigital(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- file server URLs

    /**
     * A path on the file server made into a full URL on ApiUtils.getFileDomain(). Full URLs
     * (http, https, file, content) and local absolute files are returned unchanged, and so is any
     * path while no file domain is known; null gives "".
     */
    public static String getFileUrl(String path) {
        return joinHost(ApiUtils.getFileDomain(), path);
    }

    /**
     * Same as getFileUrl, for media (videos, audio, effects).
     */
    public static String getFileDomainUrl(String path) {
        return joinHost(ApiUtils.getFileDomain(), path);
    }

    /**
     * A path (as getUrlAfterHostName returns it) made into a full image URL on the file domain.
     */
    public static String getFullImgFileNameUrl(String path) {
        return joinHost(ApiUtils.getFileDomain(), path);
    }

    /**
     * An app picture kept on the asset host under assets/, e.g. "img/banner.png".
     */
    public static String getAppResImg(String name) {
        return joinHost(ApiUtils.getAssetHost(), "assets/" + (name == null ? "" : trimLeadingSlash(name)));
    }

    /**
     * The blurred copy of a picture at the given width, from the file server's image processing
     * (resize, then blur).
     */
    public static String getBlurPictureUrl(String path, int width) {
        String url = getFileUrl(path);
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String process = "x-oss-process=image/resize,w_" + width + "/blur,r_50,s_50";
        return url + (url.contains("?") ? "&" : "?") + process;
    }

    /**
     * The part of a URL after the host, without the leading "/" ("https://h/a/b.png" gives
     * "a/b.png"). Text that is not a URL is returned as it is; null gives "".
     */
    public static String getUrlAfterHostName(String url) {
        if (url == null) {
            return "";
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int slash = url.indexOf('/', scheme + 3);
        if (slash < 0) {
            return "";
        }
        return url.substring(slash + 1);
    }

    /**
     * Pages of the app's own host get the signed common query, so the page knows the user; any
     * other URL is returned unchanged.
     */
    public static String replaceUrlStr(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = ApiUtils.getHost();
        if (url.startsWith(host) && !url.contains("token=")) {
            return url + (url.contains("?") ? ApiUtils.getApiCommonNoQuestionMark() : ApiUtils.getApiCommon());
        }
        return url;
    }

    private static String joinHost(String host, String path) {
        if (path == null) {
            return "";
        }
        if (path.isEmpty() || isFullUrl(path)) {
            return path;
        }
        if (path.startsWith("/") && new File(path).exists()) {
            return path;
        }
        if (TextUtils.isEmpty(host)) {
            // no file server known yet: the path is all there is
            return path;
        }
        if (host.endsWith("/")) {
            return host + trimLeadingSlash(path);
        }
        return host + (path.startsWith("/") ? path : "/" + path);
    }

    private static boolean isFullUrl(String path) {
        String p = path.toLowerCase(Locale.US);
        return p.startsWith("http://") || p.startsWith("https://") || p.startsWith("file://")
                || p.startsWith("content://") || p.startsWith("res://") || p.startsWith("asset://");
    }

    private static String trimLeadingSlash(String path) {
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/') i++;
        return path.substring(i);
    }

    // ---------------------------------------------------------------- images

    public static void displayImage(Context context, String url, ImageView imageView) {
        displayImage(context, url, imageView, 0);
    }

    /**
     * Loads a file-server picture into the view, with the placeholder (a drawable or colour
     * resource, 0 for none) while it loads and when it fails.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        if (imageView == null || !canLoad(context)) {
            return;
        }
        RequestOptions options = new RequestOptions().dontAnimate();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context).load(getFileUrl(url)).apply(options).into(imageView);
    }

    public static void displayDrawable(Context context, ImageView imageView, int resId) {
        if (imageView == null || !canLoad(context)) {
            return;
        }
        Glide.with(context).load(resId).dontAnimate().into(imageView);
    }

    public static void glideLoadCircleImage(String url, ImageView imageView, Context context) {
        if (imageView == null || !canLoad(context)) {
            return;
        }
        Glide.with(context).load(getFileUrl(url)).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * @param asCircle crop the picture to a circle
     */
    public static void glideLoadImage(String url, ImageView imageView, Context context, boolean asCircle) {
        if (asCircle) {
            glideLoadCircleImage(url, imageView, context);
            return;
        }
        if (imageView == null || !canLoad(context)) {
            return;
        }
        Glide.with(context).load(getFileUrl(url)).dontAnimate().into(imageView);
    }

    /**
     * Loads a picture as a bitmap and reports it to the listener (started, then complete or
     * failed). With a view, the bitmap is also shown in it.
     */
    public static void loadImage(Context context, final String url, final ImageView imageView, final LoadImgListener listener) {
        loadImage2(context, url, imageView, 0, listener);
    }

    /**
     * As loadImage, with a placeholder shown in the view while loading and on failure.
     */
    public static void loadImage2(Context context, final String url, final ImageView imageView, final int placeholder, final LoadImgListener listener) {
        if (!canLoad(context)) {
            return;
        }
        final String fullUrl = getFileUrl(url);
        if (listener != null) {
            listener.onLoadingStarted(fullUrl, imageView);
        }
        if (imageView != null && placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        Glide.with(context).asBitmap().load(fullUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (imageView != null) {
                    imageView.setImageBitmap(resource);
                }
                if (listener != null) {
                    listener.onLoadingComplete(fullUrl, imageView, resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (imageView != null && placeholder != 0) {
                    imageView.setImageResource(placeholder);
                }
                if (listener != null) {
                    listener.onLoadingFailed(fullUrl, imageView);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholderDrawable) {
                if (listener != null) {
                    listener.onLoadingCancelled(fullUrl, imageView);
                }
            }
        });
    }

    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = scanForActivity(context);
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * Saves a bitmap as a JPEG into the gallery (Pictures); true when it was written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            return false;
        }
    }

    /**
     * Tells the media scanner about a saved file so it shows in the gallery.
     */
    public static void refreshGallery(Context context, String path) {
        if (TextUtils.isEmpty(path)) return;
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Opens a file with the app the system picks for its type.
     */
    public static void openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        if (type == null) type = "*/*";
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- views

    /**
     * Shows a number (digits and separators) in a ticker view, rolling from the old value.
     */
    public static void setNumberTxt(TickerView tickerView, String text) {
        if (tickerView == null) return;
        if (!tickerView.isCharacterListsSet()) {
            tickerView.setCharacterLists(TickerUtils.provideNumberList() + ",.");
        }
        tickerView.setText(text == null ? "" : text, true);
    }

    public static void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        if (refreshLayout == null) return;
        refreshLayout.setColorSchemeResources(R.color.global_color, R.color.common_pink);
    }

    /**
     * A short press bounce: the view shrinks a little and springs back.
     */
    public static void clickAnimation(View view) {
        if (view == null) return;
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.85f, 1.05f, 1f);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.85f, 1.05f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(view, x, y).setDuration(300).start();
    }

    /**
     * Clean mode of the room: widgets slide sideways out of the picture. The distance is the
     * horizontal offset, mirrored in right-to-left layouts.
     */
    public static void setCleanModeDistance(View view, float distance) {
        if (view == null) return;
        view.setTranslationX(isRTL() ? -distance : distance);
    }

    public static void showCleanModeAnimation(View view, float distance) {
        if (view == null) return;
        float target = isRTL() ? -distance : distance;
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), target).setDuration(300).start();
    }

    public static void resetCleanMode(View view) {
        if (view == null) return;
        view.setTranslationX(0);
    }

    // ---------------------------------------------------------------- names, numbers, times

    public static String getGiftName(String giftId) {
        return GiftHolderHelper.getInstance().getStoreGiftName(giftId);
    }

    public static String getEggName(String eggId) {
        return GiftHolderHelper.getInstance().getEggGiftName(eggId);
    }

    /**
     * Thousands separated: 1234567 gives "1,234,567".
     */
    public static String format3Num(long num) {
        return new DecimalFormat("#,##0").format(num);
    }

    public static String format3Num(String num) {
        if (TextUtils.isEmpty(num)) {
            return "0";
        }
        try {
            return new DecimalFormat("#,##0.##").format(Double.parseDouble(num.trim()));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /**
     * A money amount with thousands separators and two decimals: "1234.5" gives "1,234.50".
     */
    public static String defaultformatMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            return "0.00";
        }
        try {
            return new DecimalFormat("#,##0.00").format(Double.parseDouble(money.trim()));
        } catch (NumberFormatException e) {
            return money;
        }
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String getTimeStr(int seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Seconds as "mm:ss" (minutes keep counting past 59).
     */
    public static String getTimeStr2(int seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A birthday, given in seconds, as "yyyy-MM-dd".
     */
    public static String getBirthdayStr(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * A time in seconds (number or numeric text) as "yyyy-MM-dd"; other text is returned as is.
     */
    public static String getDateStr(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            return getDateStr(Long.parseLong(seconds.trim()));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    public static String getDateStr(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    public static String dateToDateHour(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Both times (milliseconds) on the same calendar day of the device's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True in the daytime, 6:00 to 18:00.
     */
    public static boolean getTimeState() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    // ---------------------------------------------------------------- hashing and files

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String md5_code(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
            return toHex(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 (hex) of the first 100 KB of a file, a cheap fingerprint for naming uploads; "" when
     * the file cannot be read.
     */
    public static String md5_file_100KB(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int left = 100 * 1024;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
                md.update(buffer, 0, n);
                left -= n;
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] digest) {
        String hex = new BigInteger(1, digest).toString(16);
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < digest.length * 2; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a folder with everything in it; true when it is gone.
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        deleteRecursively(dir);
        return !dir.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
