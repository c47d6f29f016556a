/*
 * Lets a newly registered user pick a birth date and posts it to the server before opening the
 * main screen. onCreate binds the three date labels, then fills them with today's month and day
 * and the year eighteen years back, and stores that same instant in mSelectedTime. Tapping the
 * date row opens a date dialog that starts at mSelectedTime; its callback updates the labels and
 * mSelectedTime together. Tapping next sends mSelectedTime in seconds and, on success, launches
 * the main screen.
 */
package com.pelvonor.chat.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.widgets.SelectDateDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginSetAgeActivity extends BaseActivity {

    private TextView mTvMonth;
    private TextView mTvDay;
    private TextView mTvYear;
    private Calendar mCalendar;
    /**
     * Birth date in epoch milliseconds, shared by the picker dialog (as its start value and its
     * result) and the save request; initDate replaces the 0 default before any click can read it.
     */
    private long mSelectedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_set_age);
        initView();
        // initView must run first because initDate writes to the TextViews that initView looks up.
        initDate();
    }

    private void initDate() {
        mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Month names are indexed by Calendar.MONTH, which is zero-based like the getMonths array.
        // Only the year is shifted, so if the current year is Y the default is today's month and
        // day in year Y-18.
        String[] months = new DateFormatSymbols(Locale.CHINA).getMonths();
        mTvMonth.setText(months[month]);
        mTvDay.setText(String.valueOf(day));
        mTvYear.setText(String.valueOf(year - 18));
        mCalendar.set(Calendar.YEAR, year - 18);  //默认显示的日期
        mSelectedTime = mCalendar.getTimeInMillis(); //注意：必须放在YEAR的赋值后面
    }

    private void initView() {
        mTvMonth = (TextView) findViewById(R.id.tv_month);
        mTvDay = (TextView) findViewById(R.id.tv_day);
        mTvYear = (TextView) findViewById(R.id.tv_year);
        findViewById(R.id.ll_age).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.tv_next).setOnClickListener(mNoDoubleClickListener);
    }

    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.ll_age:
                    showBirthdayWindow();
                    break;
                case R.id.tv_next:
                    saveBirthDay();
                    break;
            }
        }
    };

    private void showBirthdayWindow() {
        SelectDateDialog dialog = new SelectDateDialog(this);
        // Starting the dialog at mSelectedTime reopens it on the last chosen date rather than on
        // the default.
        dialog.setTime(mSelectedTime);
        dialog.show();
        dialog.setOnValueChangedListener((year, month, day, timeInMillis) -> {
            LogUtil.log("timeInMillis --> " + timeInMillis);
            mTvYear.setText(year);
            mTvMonth.setText(month);
            mTvDay.setText(day);
            // Keeping mSelectedTime in step with the labels makes the saved value match what the
            // user sees.
            mSelectedTime = timeInMillis;
        });
    }

    private void saveBirthDay() {
        //key=birthday&value=对应的时间戳（秒）
        Map<String, String> map = new HashMap<>();
        map.put("key", "birthday");
        // The server takes seconds, so milliseconds are divided by 1000 and truncated; for
        // example, 12,345,678 ms is sent as "12345".
        map.put("value", String.valueOf(mSelectedTime / 1000));
        String url = ApiUtils.getApiUserSet();
        NormalPostRequest mModifyRequest = new NormalPostRequest(url, response -> {
            // A false result from showErrorCode is treated as success, and only then does
            // navigation happen.
            if (!MySingleton.showErrorCode(LoginSetAgeActivity.this, response)) {
                toMainActivity(true);
                finish();
            }
        }, error -> MySingleton.showVolleyError(LoginSetAgeActivity.this, error), map);
        // A 5000 ms timeout with zero retries, so a failed save reports its error at once and the
        // user can tap next again.
        mModifyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(mModifyRequest);
    }

    /**
     * The empty override means back does nothing, so the user cannot leave this registration step
     * by going back.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * MainActivity receives the from and isNewUser extras; the speed-dating extra is added only
     * when this screen was started with login_dialog set to true.
     */
    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(LoginSetAgeActivity.this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);//从首页进入还是从新用户注册进入
        if (getIntent().getBooleanExtra("login_dialog", false)) {
            intent.putExtra("startSpeedDatingActivity", true);//是否跳入轻聊页面
        }
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and delivers
        // the intent to that instance through onNewIntent instead of creating a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
