/*
 * Runs the guardian-password screen for adolescent mode in one of two flows, chosen by the
 * QUIT_PATTERN intent extra. To open the mode, the user enters a code and confirms it on a second
 * submit. The code is then stored per user id and AdolescentModelActivity is started. To quit, the
 * entry must match either the stored per-user password or a code built from today's date; a quit
 * flag is then stored and MainActivity starts in a fresh task. The next-step button is enabled
 * only while the code view reports a complete entry.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.vcedittext.VerificationView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.ContactUsActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdolescentOpenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key: true selects the quit flow, while absent or false selects the open flow.
     */
    public static final String QUIT_PATTERN = "QUIT_PATTERN";
    /**
     * Minimum gap in milliseconds between two accepted quit submissions.
     */
    public static final long TIME_INTERVAL = 500;
    /**
     * 0 while the first entry of a new password is awaited and 1 while its confirmation is
     * awaited; only the open flow uses it.
     */
    private int mNumberOfInput = 0;
    private VerificationView mViewById;
    /**
     * In the quit flow this holds the stored password; in the open flow the first entry overwrites
     * it and the confirmation is compared against it.
     */
    private String mPassword;
    private TextView mTvNextStep;
    private Intent mIntent;
    private Boolean mQuitPattern = false;
    private String mOfficialPassword = null;
    private LinearLayout mRelationLayout;
    private TitleBarLayout mBarLayout;
    private long mLastClickTime = 0;
    private Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_open_activity);
        initView();
        createOfficialQuitPassword();
    }

    //创建官方提供的密码
    private void createOfficialQuitPassword() {
        // Builds a six-character code from the current two-digit year, month and day, each
        // zero-padded, so the accepted code stays the same all day and changes at local midnight.
        SimpleDateFormat simpleDateFormatY = new SimpleDateFormat("yy", Locale.CHINA);
        SimpleDateFormat simpleDateFormatM = new SimpleDateFormat("MM", Locale.CHINA);
        SimpleDateFormat simpleDateFormatD = new SimpleDateFormat("dd", Locale.CHINA);
        mOfficialPassword = simpleDateFormatY.format(new Date()) + simpleDateFormatM.format(new Date()) + simpleDateFormatD.format(new Date());
    }

    private void initView() {
        //震动初始化
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mBarLayout = findViewById(R.id.title_bar);
        mBarLayout.setOnBarClickListener(this);
        mBarLayout.setBarTitle("开启青少年模式");
        mRelationLayout = findViewById(R.id.relation_layout);
        findViewById(R.id.tv_relation_service).setOnClickListener(this);
        mIntent = getIntent();
        mQuitPattern = mIntent.getBooleanExtra(QUIT_PATTERN, false);
        // Loaded in both flows, but only the quit flow compares against it.
        mPassword = PreferenceManager.getInstance().getAdolescentModelPassword(String.valueOf(PreferenceManager.getInstance().getUserId()));
        if (mQuitPattern) {
            mBarLayout.setBarTitle("退出青少年模式");
            TextView textView = findViewById(R.id.tv_title);
            textView.setText("请输入监护密码");
            mRelationLayout.setVisibility(View.VISIBLE);
        } else {
            mRelationLayout.setVisibility(View.GONE);
        }

        mTvNextStep = findViewById(R.id.tv_next_step);
        mTvNextStep.setEnabled(false);
        mTvNextStep.setOnClickListener(this);
        mViewById = findViewById(R.id.verification_view);

        mViewById.setVerifyInputChangeListener(new VerificationView.VerifyInputChangeListener() {
            @Override
            public void onVerifyInputChange(boolean isCompleted) {
                if (isCompleted) {
                    mTvNextStep.setEnabled(true);
                } else {
                    mTvNextStep.setEnabled(false);
                }
            }
        });

        mViewById.postDelayed(new Runnable() {
            @Override
            public void run() {
                OtherUtils.showSoftInputFromWindow(mViewById);
            }
        }, 150);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_step:
                mVibrator.vibrate(30);
                if (!mQuitPattern) {
                    // First submit: keep the entry as the candidate, clear the view and ask for it
                    // again.
                    if (mNumberOfInput == 0) {
                        TextView textView = findViewById(R.id.tv_title);
                        textView.setText("请再次确认监护密码");
                        mPassword = mViewById.getContent();
                        mViewById.clear();
                        mNumberOfInput++;
                    } else {
                        // On a mismatch the counter stays at 1, so the next submit is checked
                        // against the same first entry instead of starting over.
                        if (mPassword.equals(mViewById.getContent())) {
                            PreferenceManager.getInstance().setAdolescentModelPassword(String.valueOf(PreferenceManager.getInstance().getUserId()), mPassword);
                            Intent intent = new Intent(AdolescentOpenActivity.this, AdolescentModelActivity.class);
                            mViewById.clear();
                            mNumberOfInput = 0;
                            startActivity(intent);
                            // Finishing removes this screen, so going back from the mode screen
                            // does not return to password entry.
                            finish();
                        } else {
                            mViewById.clear();
                            ToastUtils.getInstance().showToast("密码错误，请重新输入");
                        }
                    }
                } else {
                    // Either the stored password or the date-derived code from
                    // createOfficialQuitPassword is accepted.
                    if (mPassword.equals(mViewById.getContent()) || mOfficialPassword.equals(mViewById.getContent())) {
                        //防止重复点击
                        long nowTime = System.currentTimeMillis();
                        // A correct submit within 500 ms of the previous accepted one hits the
                        // break below and does nothing, so a double tap starts MainActivity only
                        // once.
                        if (nowTime - mLastClickTime > TIME_INTERVAL) {
                            mLastClickTime = nowTime;
                            PreferenceManager.getInstance().setIsQuitAdolescentModel(String.valueOf(PreferenceManager.getInstance().getUserId()), true);
                            Intent intent = new Intent(AdolescentOpenActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK discards the existing back stack,
                            // including this screen, which is why no finish call follows.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            break;
                        }
                    } else {
                        mViewById.clear();
                        ToastUtils.getInstance().showToast("密码错误，请重新输入");
                    }
                }
                break;
            case R.id.tv_relation_service:
                mVibrator.vibrate(30);
                Intent intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard that initView requested after its 150 ms delay, so it does not stay
        // open while the screen is paused.
        if (mViewById != null) {
            OtherUtils.hideSoftInputFromWindow(mViewById);
        }
    }
}
