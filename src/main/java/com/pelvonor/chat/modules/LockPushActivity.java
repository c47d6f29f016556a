/*
 * Shows a new-message notice over the lock screen and turns the screen on. The text shows the
 * count extra, and tapping the background opens ChatActivity for the identify extra. A later push
 * to the running instance replaces its intent and text and wakes the screen again. A screen wake
 * lock is held only while the activity is visible: onStop releases it and records whether it was
 * held, and onStart takes it again.
 */
package com.pelvonor.chat.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.tencent.qcloud.timchat.ui.ChatActivity;

public class LockPushActivity extends Activity implements View.OnClickListener {

    private ImageView imageView_close;
    private TextView textView_close;
    private PowerManager.WakeLock mWakeLock;
    /**
     * True only when onStop released a held lock, so the next onStart acquires it again.
     */
    private boolean mReacquireWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity appear above the keyguard, dismiss it, and turn the
        // screen on and keep it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_push);
        imageView_close = (ImageView) findViewById(R.id.imageView_close);
        textView_close=(TextView)findViewById(R.id.tv_msg) ;
        imageView_close.setOnClickListener(this);
        // If the extra is present but not an int, getIntExtra returns the default 0.
        if (getIntent() != null && getIntent().hasExtra("count")) {
            int count = getIntent().getIntExtra("count", 0);
            // A count of 3 puts 3 into the message, between the fixed text and the app name.
            String msg = "您收到了" + count + "条" + getString(com.lihang.R.string.app_name) + "新消息";
            textView_close.setText(msg);
        }
        // The whole layout root is clickable and opens the chat in onClick.
        findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Each new push re-wakes the screen. acquireWakeLock does nothing while a lock is held, so
        // at most one lock exists, and onStop or onDestroy releases it.
        acquireWakeLock();
        if (intent != null && intent.hasExtra("count")) {
            int count = intent.getIntExtra("count", 0);
            String msg = "您收到了" + count + "条" + getString(com.lihang.R.string.app_name) + "新消息";
            textView_close.setText(msg);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mReacquireWakeLock) {
            mReacquireWakeLock = false;
            acquireWakeLock();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read before releaseWakeLock, because that method sets mWakeLock to null.
        mReacquireWakeLock = mWakeLock != null;
        releaseWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseWakeLock does nothing when no lock is held, so calling it again after onStop has
        // no effect.
        releaseWakeLock();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_close:
                finish();
                break;
            case R.id.root:
                // getIntent() returns the latest intent, because onNewIntent calls setIntent.
                // The chat target therefore comes from the newest push.
                if (getIntent() != null && getIntent().hasExtra("identify")) {
                    String identify = getIntent().getStringExtra("identify");
                    Intent intent = new Intent(MyApplication.applicationContext, ChatActivity.class);
                    intent.putExtra("identify", identify);
                    // The notice is not finished here, so it remains below the opened chat.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The lock is acquired with no timeout and stays held until releaseWakeLock is called.
     */
    public void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.");
            mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        // Clearing the field lets the next acquireWakeLock create a new lock.
        mWakeLock = null;
    }

}
