/*
 * Shows a transient banner in its own window over the app for incoming chat messages. The
 * singleton keeps a weak reference to the last context and one PushNoticeDialog; show reuses the
 * dialog for the same context and rebuilds it for a new one. The dialog's view is added to the
 * WindowManager at construction, then hidden or shown by visibility under a 3500 ms auto-hide
 * timer. dismiss removes the view, and a later show adds it again. Touches on the banner open the
 * chat on a quick tap, close it on an upward swipe, or restart the timer.
 */
package com.tencent.qcloud.timchat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.utils.ChatSummaryUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;

public class PushNoticeView {
    private static class SingletonHolder {
        private static final PushNoticeView INSTANCE = new PushNoticeView();
    }

    public static final PushNoticeView getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Milliseconds the banner stays visible after show, or after a touch that is neither a tap nor
     * a swipe.
     */
    private static final int HIDE_TIME = 3500;

    private WeakReference<Context> contextWeakReference = new WeakReference<>(null);
    private PushNoticeDialog noticeDialog = null;

    public void show(Context context, String nickname, String content, View.OnClickListener listener) {
        // When the reference is cleared or was never set, the new context is adopted. An existing
        // dialog is only removed from its window and kept, so show below re-adds the same view
        // built on its earlier context.
        if (contextWeakReference.get() == null) {
            contextWeakReference = new WeakReference<>(context);
            if (noticeDialog == null) {
                noticeDialog = new PushNoticeDialog(contextWeakReference.get());
            } else {
                noticeDialog.dismiss();
            }
        } else if (contextWeakReference.get() == context) {
            if (noticeDialog == null) {
                noticeDialog = new PushNoticeDialog(contextWeakReference.get());
            }
        } else {
            // For a different live context, the old window is removed and a fresh dialog is built
            // on the new context.
            contextWeakReference = new WeakReference<>(context);
            if (noticeDialog != null) {
                noticeDialog.dismiss();
            }
            noticeDialog = new PushNoticeDialog(contextWeakReference.get());
        }
        noticeDialog.setData(nickname, content, listener);
        noticeDialog.show();
    }

    /**
     * Every call removes the banner window, but the dialog is dropped only when it belongs to the
     * given activity, so closing another activity leaves it reusable.
     */
    public void close(Activity context) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            // The dialog holds its activity strongly, so it is dropped with that activity.
            if (noticeDialog.context == context) {
                noticeDialog = null;
            }
        }
    }

    /**
     * One banner window bound to a single context; the handler, created on the thread that runs
     * init, owns the auto-hide timer.
     */
    class PushNoticeDialog {
        private final Context context;
        private TextView tv_nickname;
        private TextView tv_content;
        private Handler handler;
        private View rootView;
        private WindowManager mWindowManager;
        private WindowManager.LayoutParams wmParams;
        /**
         * This is true while rootView is attached to the WindowManager, so show and dismiss add or
         * remove it only once.
         */
        private boolean mHasShown;

        PushNoticeDialog(Context context) {
            this.context = context;
            init();
        }

        private void init() {
            createFloatWindow(context);
            tv_nickname = rootView.findViewById(R.id.tv_nickname);
            tv_content = rootView.findViewById(R.id.tv_content);
            handler = new Handler();
        }

        public void setData(String nickname, String content, View.OnClickListener listener) {
            // Clears any scroll left by a previous drag before the banner is reused.
            rootView.setScrollY(0);
            rootView.setOnTouchListener(new View.OnTouchListener() {
                long currentTimeMillis;
                float downY;
                boolean shouldClose = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_UP is judged before the gesture detector sees it, using the flags set
                    // by earlier events of the same gesture.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (shouldClose) {
                            hide();
                            rootView.setScrollY(0);
                        } else {
                            // An up within 100 ms of the down counts as a tap: the click listener
                            // runs and the banner hides. A longer press restarts the 3500 ms hide
                            // timer and snaps the scroll back.
                            if (System.currentTimeMillis() - currentTimeMillis < 100) {
                                if (listener != null) {
                                    listener.onClick(v);
                                }
                                hide();
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hide();
                                    }
                                }, HIDE_TIME);
                                rootView.setScrollY(0);
                            }
                        }
                    }
                    // A new detector is built for each event. On ACTION_DOWN it returns onDown's
                    // true, which keeps the later events of the gesture coming to this listener.
                    return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onDown(MotionEvent e) {
                            // The down records time and position and cancels the pending
                            // auto-hide, so the banner stays up while touched.
                            currentTimeMillis = System.currentTimeMillis();
                            downY = e.getY();
                            handler.removeCallbacksAndMessages(null);
                            return true;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            // y is how far the finger has moved up from the down point. For
                            // example, at density 2 a 40 px upward drag scrolls the content 40 px
                            // and, being past 10 dp (20 px), marks the gesture to close on
                            // release.
                            int y = (int) (downY - e2.getY());
                            if (y > OtherUtils.dpToPx(10)) {
                                shouldClose = true;
                            } else {
                                shouldClose = false;
                            }
                            if (y > 0) {
                                rootView.setScrollY(y);
                            }
                            return false;
                        }
                    }).onTouchEvent(event);
                }
            });
            tv_nickname.setText("");
            if (!TextUtils.isEmpty(nickname)) {
                tv_nickname.setText(nickname);
            }
            tv_content.setText("");
            if (!TextUtils.isEmpty(content)) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString summary = ChatSummaryUtil.getChatSummary(context, content);
                // When ChatSummaryUtil gives no summary for the text, the raw content is turned
                // into emoji-tagged spans instead.
                if (summary == null) {
                    spannableStringBuilder.append(MoonUtil.makeSpannableStringTags(context, content, 0.6f, 0));
                } else {
                    spannableStringBuilder.append(summary);
                }
                tv_content.setText(spannableStringBuilder);
            }
        }

        private void createFloatWindow(Context context) {
            wmParams = new WindowManager.LayoutParams();
            WindowManager mWindowManager = getWindowManager(context);
            rootView = LayoutInflater.from(context).inflate(R.layout.transient_notification2, null);
            int dp50 = OtherUtils.dpToPx(50);
            String packageName = context.getPackageName();

            // The overlay window types are used only when SYSTEM_ALERT_WINDOW is granted to the
            // package, and the top padding then also includes the status bar height.
            boolean canDrawOverlays = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName);
            if (canDrawOverlays) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                dp50 = dp50 + ScreenUtil.getStatusBarHeight(context);
            } else {
                wmParams.type = 1999;
            }

            wmParams.format = PixelFormat.RGBA_8888;
            // Not focusable keeps key input with the app's window, and dim-behind with dimAmount
            // 0.5 darkens whatever lies under the banner.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            wmParams.gravity = Gravity.START | Gravity.TOP;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.dimAmount = 0.5f;
            wmParams.windowAnimations = R.style.CustomEditDialogAnim;

            // The view is attached here at construction, so a new dialog's window exists before
            // show is called.
            mWindowManager.addView(rootView, wmParams);
            rootView.setPadding(OtherUtils.dpToPx(12), dp50, OtherUtils.dpToPx(12), 0);
            mHasShown = true;
        }

        private WindowManager getWindowManager(Context context) {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            return mWindowManager;
        }

        /**
         * Hiding only sets GONE and keeps the view attached, so a later show needs no addView.
         */
        public synchronized void hide() {
            handler.removeCallbacksAndMessages(null);
            rootView.setVisibility(View.GONE);
        }

        public synchronized void show() {
            if (!mHasShown) {
                try {
                    // Re-adding happens only after dismiss. Failures are printed, and the
                    // visibility and timer are still set.
                    mWindowManager.addView(rootView, wmParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mHasShown = true;
            rootView.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, HIDE_TIME);
        }

        /**
         * Removal errors are printed and mHasShown is cleared regardless, so the next show tries
         * addView again.
         */
        public synchronized void dismiss() {
            if (mHasShown) {
                try {
                    handler.removeCallbacksAndMessages(null);
                    mWindowManager.removeView(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mHasShown = false;
        }
    }
}
