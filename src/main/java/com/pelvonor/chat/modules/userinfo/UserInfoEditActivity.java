/*
 * Lets the user edit their nickname and birthday, and shows their gender and city, which is chosen
 * on a separate screen. onCreate builds the views and fetches the profile fields into the
 * inherited user field, and setupData fills the form from it. Birthday picks are kept in
 * mChangeBirthday, and city picks come back through onActivityResult. The title bar's save action
 * compares the edited values against user, posts only the changed nickname and birthday, and on
 * server success returns the new nickname and a derived age to the caller.
 */
package com.pelvonor.chat.modules.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseInfoEditItemLayout;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.widgets.SelectDateDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private StatusView mStatusView;
    private TitleBarLayout mTitleBar;
    private EditText mEtName;
    private BaseInfoEditItemLayout mLayoutGender;
    private BaseInfoEditItemLayout mLayoutBirthday;
    private BaseInfoEditItemLayout mLayoutCountry;
    private View mViewContainer;
    /**
     * Holds the birthday picked in the dialog, in milliseconds; 0 means no pick yet. The server
     * value in user is in seconds.
     */
    private long mChangeBirthday = 0;

    private static final int RC_EDIT_CITY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        initView();
        requestData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle(R.string.personal_info);
        mTitleBar.showBarRightText(true);
        mTitleBar.setBarRightText(getString(R.string.save));
        mStatusView = findViewById(R.id.status_view);
        // Tapping the status view after an error repeats the whole fetch.
        mStatusView.setOnStatusViewClickListener(() -> requestData());
        mLayoutGender = findViewById(R.id.layout_gender);
        mLayoutBirthday = findViewById(R.id.layout_birthday);
        mLayoutCountry = findViewById(R.id.layout_country);
        mLayoutGender.setLeftText(R.string.gender);
        mLayoutBirthday.setLeftText(R.string.birthday);
        mLayoutCountry.setLeftText(R.string.resident);
        mLayoutCountry.setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        mViewContainer = findViewById(R.id.ll_container);
        mEtName = findViewById(R.id.et_name_input);
        // LengthFilter caps the name at 16 characters as it is typed.
        mEtName.setFilters(new InputFilter[]{new OtherUtils.SpaceFilter(), new InputFilter.LengthFilter(16)});
        mLayoutBirthday.setOnClickListener(this);
    }

    private void setupData() {
        // Returns early if the fetch never produced a user, so the form container stays hidden.
        if (user == null) return;
        mViewContainer.setVisibility(View.VISIBLE);
        mLayoutGender.showGender(user.getGender());
        // A birthday of zero or below is treated as unset and shows an empty value.
        if (user.getBirthday() <= 0) {
            mLayoutBirthday.setContent("", true);
        } else {
            mLayoutBirthday.setContent(OtherUtils.getBirthdayStr(user.getBirthday()), true);
        }
        mEtName.setText(user.getNickname());
        // Places the cursor after the last character of the loaded name.
        mEtName.setSelection(mEtName.getText().toString().length());

        if (TextUtils.isEmpty(user.getCity())) {
            mLayoutCountry.setContent(getString(R.string.not_input), true);
        } else {
            mLayoutCountry.setContent(user.getCity(), true);
        }
    }

    private void requestData() {
        mStatusView.showLoading();
        // Only the listed fields are requested, so other User fields stay at their parsed
        // defaults.
        final String url = ApiUtils.getApiUserInfo("avatar|nickname|gender|birthday|sign|city");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The status view is hidden before parsing; a parse exception then switches it to
                // the error state so the user can tap to retry.
                mStatusView.hide();
                try {
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    setupData();
                } catch (Exception e) {
                    e.printStackTrace();
                    mStatusView.showErrorStatus();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only hides the status view, leaving the form hidden with no
                // retry prompt.
                mStatusView.hide();
            }
        });
        // Volley adds timeout × multiplier on each retry, so the four attempts wait 5000, 10000,
        // 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,3,1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                mEtName.setText("");
                break;
            case R.id.layout_country:
                editCity();
                break;
            case R.id.layout_birthday:
                editBirthday();
                break;
        }
    }

    private void editCity() {
        Intent intent = new Intent(this, UserInfoEditCitySelectProvinceActivity.class);
        startActivityForResult(intent, RC_EDIT_CITY);
    }

    private void editBirthday() {
        SelectDateDialog dialog = new SelectDateDialog(this);
        // A pending pick wins over the stored birthday, so reopening the dialog shows the last
        // choice. The stored value is multiplied by 1000 to turn seconds into the dialog's
        // milliseconds.
        dialog.setTime(mChangeBirthday > 0 ? mChangeBirthday : user.getBirthday() * 1000L);
        dialog.show();
        dialog.setOnValueChangedListener((year, month, day, timeinMills) -> {
            mChangeBirthday = timeinMills;
            // The label formatter takes seconds, so the dialog's millisecond value is divided by
            // 1000.
            mLayoutBirthday.setContent(OtherUtils.getBirthdayStr(timeinMills / 1000L), true);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RC_EDIT_CITY:
                    String city = data.getStringExtra("city");
                    // The chosen city changes only the in-memory user and its label. The save
                    // request built later carries just the nickname and birthday keys.
                    user.setCity(city);
                    mLayoutCountry.setContent(user.getCity(), true);
                    break;
            }
        }
    }

    @Override
    public void onBarRightTextClick() {
        // Without a loaded user that has a nickname, the save tap does nothing and the screen
        // stays open.
        if (user == null || TextUtils.isEmpty(user.getNickname())) return;
        String nickName = mEtName.getText().toString();
        Map<String, String> params = new ArrayMap<>();
        boolean isNameModify = false;
        boolean isBirthyDayModify = false;
        // A nickname is sent only when it differs from the loaded one. An emptied field shows a
        // toast and aborts the whole save, birthday included.
        if (!TextUtils.equals(user.getNickname(), nickName)) {
            isNameModify = true;
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.getInstance().showToast(getString(R.string.please_input_nickname));
                return;
            } else {
                params.put("nickname", nickName);
            }
        }
        boolean isChangeValidate = false;
        // A new birthday counts as a change only if its year, month or day differs from the stored
        // one, in the device's time zone. Picking the same calendar day at another time of day
        // sends nothing. The value is sent in seconds.
        if (mChangeBirthday > 0) {
            Calendar originalCalendar = Calendar.getInstance();
            Date birthday = new Date(mChangeBirthday);
            originalCalendar.setTime(birthday);
            Calendar changeCalendar = Calendar.getInstance();
            Date birthdby = new Date(user.getBirthday() * 1000L);
            changeCalendar.setTime(birthdby);
            if (originalCalendar.get(Calendar.YEAR) != changeCalendar.get(Calendar.YEAR) ||
                    originalCalendar.get(Calendar.MONTH) != changeCalendar.get(Calendar.MONTH) ||
                    originalCalendar.get(Calendar.DAY_OF_MONTH) != changeCalendar.get(Calendar.DAY_OF_MONTH)) {
                isBirthyDayModify = true;
                isChangeValidate = true;
                params.put("birthday", String.valueOf(mChangeBirthday / 1000));
            }
        }

        // When neither field changed, the screen closes without setting a result, so the caller
        // gets the default canceled result.
        if (!isChangeValidate && !isNameModify) {
            finish();
            return;
        }

        save(params);
    }

    /**
     * Builds the reply only from keys that were actually sent. The age is the plain difference
     * between calendar years, ignoring month and day, so a birth year Y and a current year Y+30
     * always give 30.
     */
    private void setResultData(final Map<String, String> params) {
        Intent intent = new Intent();
        if (params.containsKey("nickname")) {
            intent.putExtra("nickname", params.get("nickname"));
        }
        if (params.containsKey("birthday")) {
            Calendar birthdayCalendar = Calendar.getInstance();
            birthdayCalendar.setTimeInMillis(mChangeBirthday);

            Calendar nowCalendar = Calendar.getInstance();
            intent.putExtra("age", (nowCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR)));
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void save(final Map<String, String> params) {
        // The loading overlay is hidden in both callbacks, so it never outlives the request.
        PopLoading.getInstance().show(UserInfoEditActivity.this);
        NormalPostRequest postRequest = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(UserInfoEditActivity.this);
                // setResultData runs only when MySingleton.showErrorCode returns false for the
                // server response. Otherwise the screen stays open so the user can try again.
                if (!MySingleton.showErrorCode(UserInfoEditActivity.this, response)) {
                    setResultData(params);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(UserInfoEditActivity.this);
                // A transport failure is shown through MySingleton and keeps the screen open with
                // the edits intact.
                MySingleton.showVolleyError(UserInfoEditActivity.this, error);
            }
        }, params);
        MySingleton.getInstance().sendRequest(postRequest);
    }
}
