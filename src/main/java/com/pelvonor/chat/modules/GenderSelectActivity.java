/*
 * Lets the user pick a gender, send it to the server, and then go on to the next missing profile
 * step or to the main screen. When the screen is created it requests the user's info and parses it
 * into the user field. Tapping a gender image enlarges that image and records 1 (male) or 2
 * (female) in gender. The next button posts that value. On success it saves the gender locally and
 * routes by the user's verifyUserInfo. The back button is ignored, so the user cannot leave
 * without choosing.
 */
package com.pelvonor.chat.modules;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择性别页面
 */
public class GenderSelectActivity extends BaseActivity {
    /**
     * Length in milliseconds of both the grow and the shrink animations.
     */
    private static final int MOVE_SHOW_DURATION = 300;
    public static final String RESULT_GENDER_INTEGER = "selectedGender";
    private ImageView mIvFemle;
    private ImageView mIvIconFemle;
    private ImageView mIvIconMale;
    private ImageView mIvMale;
    private TextView mTvNext;
    /**
     * 0 means nothing is chosen yet, 1 is male and 2 is female; 0 both blocks the next button and
     * stops the first tap from shrinking anything.
     */
    private int gender = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_select);

        initView();
        initData();
    }

    public void initView() {
        mIvFemle = findViewById(R.id.iv_femle);
        mIvIconMale = findViewById(R.id.iv_icon_male);
        mIvIconFemle = findViewById(R.id.iv_icon_femle);
        mIvMale = findViewById(R.id.iv_male);
        mTvNext = findViewById(R.id.tv_next);

        mIvMale.setOnClickListener(mNoDoubleClickListener);
        mIvFemle.setOnClickListener(mNoDoubleClickListener);
        mTvNext.setOnClickListener(mNoDoubleClickListener);
    }

    private android.view.animation.Interpolator getInInterpolator() {
        return new android.view.animation.AccelerateInterpolator();
    }

    private void initData() {
        String apiUserInfo = ApiUtils.getApiUserInfo("avatar|nickname|birthday|user_interest");
        // Only a successful response replaces user; parse errors are printed and network errors
        // are ignored, so in either case user keeps its earlier value.
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(apiUserInfo, null, jsonObject -> {
            try {
                user = JSON.parseObject(jsonObject.toString(), User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
        });
        // 5 s timeout with up to 3 retries; in Volley a backoff multiplier of 1.0 doubles the
        // timeout on each retry (5, 10, 20, then 40 s).
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjectRequest);

    }

    /**
     * One listener serves both images and the next button and dispatches on view id.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_male:
                    // A disabled view does not pass clicks to its listener, so tapping the chosen
                    // image again cannot replay the grow animation, while the other image stays
                    // tappable for switching.
                    mIvMale.setEnabled(false);
                    mIvFemle.setEnabled(true);
                    mIvIconMale.setVisibility(View.VISIBLE);
                    mIvIconFemle.setVisibility(View.GONE);
                    dilateView(mIvMale);
                    // On the first choice neither image is enlarged, so nothing is shrunk;
                    // choosing male and then female grows female and shrinks male back from 1.3.
                    if (gender != 0) shrinkView(mIvFemle);
                    gender = 1;
                    break;
                case R.id.iv_femle:
                    mIvMale.setEnabled(true);
                    mIvFemle.setEnabled(false);
                    mIvIconMale.setVisibility(View.GONE);
                    mIvIconFemle.setVisibility(View.VISIBLE);
                    dilateView(mIvFemle);
                    if (gender != 0) shrinkView(mIvMale);
                    gender = 2;
                    break;
                case R.id.tv_next:
                    // Pressing next with no choice shows a hint and sends nothing.
                    if (gender == 0) {
                        ToastUtils.getInstance().showToast(getString(R.string.gender_tips));
                        return;
                    } else {
                        setGender();
                    }

            }
        }
    };

    /**
     * Deliberately does not call super, so pressing back neither finishes nor leaves this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Always animates from scale 1 to 1.3 on both axes together, whatever scale the view is at
     * now.
     */
    public void dilateView(View view) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f).setDuration(MOVE_SHOW_DURATION);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator1, animator2);
        animSet.setInterpolator(getInInterpolator());
        animSet.start();
    }

    /**
     * Always starts from 1.3, which is why callers shrink a view only after it was enlarged by an
     * earlier choice.
     */
    public void shrinkView(View view) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1f).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1f).setDuration(MOVE_SHOW_DURATION);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator1, animator2);
        animSet.setInterpolator(getInInterpolator());
        animSet.start();
    }

    private void setGender() {
        // The tracking event "120" is sent only for the female choice.
        if (gender == 2) {
            BuriedPointHelper.doBuriedPoint("120");
        }
        // The server receives the field name and value as a pair, for example key=gender,
        // value="2".
        Map<String, String> map = new HashMap<>();
        map.put("key", "gender");
        map.put("value", String.valueOf(gender));
        String apiUserSet = ApiUtils.getApiUserSet();
        NormalPostRequest jsObjectRequest = new NormalPostRequest(apiUserSet, jsonObject -> {
            // The success path runs only when MySingleton.showErrorCode returns false for the
            // response.
            if (!MySingleton.showErrorCode(this, jsonObject)) {
                PreferenceManager.getInstance().setUserGender(gender);
                //已设置过性别
                user.setGender(gender);
                // 2 opens the avatar screen, 3 the nickname screen and 4 the age screen; any other
                // value goes to the main screen as a new user. Every branch ends this activity.
                int verifyUserInfo = user.getVerifyUserInfo();
                switch (verifyUserInfo) {
                    case 2:
                        //用户头像
                        startActivity(new Intent(GenderSelectActivity.this, UploadingAvatarActivity.class));
                        finish();
                        break;
                    case 3:
                        //用户名
                        startActivity(new Intent(this, LoginSetNickNameActivity.class));
                        finish();
                        break;
                    case 4:
                        //设置年龄
                        startActivity(new Intent(this, LoginSetAgeActivity.class));
                        finish();
                        break;
                    default:
                        //跳转到首页
                        toMainActivity(true);
                        break;
                }
            }
        }, volleyError -> MySingleton.showVolleyError(this, volleyError), map);
        // With zero retries Volley does not resend the POST after the 5 s timeout.
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        // Add the request to the RequestQueue.
        MySingleton.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * 获取随机昵称
     */
    @Deprecated
    private void getRandomNickName() {
        PopLoading.getInstance().show(this);
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getRandNickName(), null, response -> {
            try {
                if (!MySingleton.showErrorCode(this, response)) {
                    LogUtil.log("随机姓名 --> " + response.optString("nickname"));
                    PreferenceManager.getInstance().setUserNickName(response.optString("nickname"));
                }
                PopLoading.getInstance().hide(this);
            } catch (Exception ignored) {
            }
            toMainActivity(true);

        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(this);
            toMainActivity(true);
        });
        MySingleton.getInstance().sendRequest(request);
    }


    /**
     * The extras tell MainActivity it came from login and whether the user is new. A true
     * login_dialog extra on this screen's intent is passed on as startSpeedDatingActivity.
     * CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and hands it
     * this intent instead of creating a new one.
     */
    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);

        if (getIntent().getBooleanExtra("login_dialog", false)) {
            intent.putExtra("startSpeedDatingActivity", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
