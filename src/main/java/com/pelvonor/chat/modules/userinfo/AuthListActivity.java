/*
 * Shows whether the user's avatar (real-person), mobile and real-name checks are done, and opens
 * the screen for each. request fetches real_person_state, phone and is_auth and stores them in the
 * inherited user field. setStatus then maps them onto the three AuthItemLayout rows. The first
 * request comes from onCreate. onResume fetches again only after that first one has completed, so
 * returning from a verification screen refreshes the rows.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.AuthItemLayout;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.BindPhoneActivity;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class AuthListActivity  extends BaseActivity implements View.OnClickListener {
    private static final int QC_FACE_AUTH = 1;

    private TitleBarLayout mTitleBar;

    // 头像认证
    private AuthItemLayout mAvatarAuthLayout;

    // 手机认证
    private AuthItemLayout mMobileAuthLayout;

    // 实名认证
    private AuthItemLayout mNameAuthLayout;

    /**
     * Made visible only after a successful response.
     */
    private View mViewContent;

    private ProgressBar mProgressBar;

    /**
     * True until the first request finishes with either a response or an error; onResume uses it
     * to skip a duplicate fetch right after onCreate. If the user leaves and comes back before
     * that, no extra request is made.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_list);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(R.string.my_auth_list);
        mTitleBar.setOnBarClickListener(this);
        findViewById(R.id.card_avatar_auth).setOnClickListener(this);
        findViewById(R.id.card_name_auth).setOnClickListener(this);
        findViewById(R.id.card_mobile_auth).setOnClickListener(this);
        mAvatarAuthLayout = findViewById(R.id.avatar_auth);
        mMobileAuthLayout = findViewById(R.id.mobile_auth);
        mNameAuthLayout = findViewById(R.id.name_auth);
        mViewContent = findViewById(R.id.ll_content);
        mProgressBar = findViewById(R.id.progress_bar);

        request();
    }

    private void setStatus() {
        // An is_auth value above 0 counts as name-verified.
        mNameAuthLayout.updateStatus(user.getIs_auth() > 0);

        String desc = getString(R.string.unverified);
        // A real_person_state of 1 marks the avatar as verified, 2 shows the pending text, and any
        // other value shows the unverified text.
        if (user.getReal_person_state() == 2) {
            desc = getString(R.string.pending);
        }

        mAvatarAuthLayout.updateStatus(user.getReal_person_state() == 1, desc);
        // Mobile counts as verified when a phone number is present; an empty or null phone means
        // not bound.
        mMobileAuthLayout.updateStatus(!TextUtils.isEmpty(user.getPhone()));
    }

    private void request() {
        String url = ApiUtils.getApiUserInfo("real_person_state|phone|is_auth");
        JsonObjectRequest objRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mProgressBar.setVisibility(View.GONE);
                mIsFirst = false;

                try {
                    // The content is shown and user replaced only when showErrorCode returns
                    // false. A parse exception is printed and leaves the previous status in place.
                    if (!MySingleton.showErrorCode(AuthListActivity.this, jsonObject)) {
                        mViewContent.setVisibility(View.VISIBLE);
                        user = JSON.parseObject(jsonObject.toString(), User.class);
                        setStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the spinner is removed, but the content stays hidden and no
                // message is shown.
                volleyError.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                mIsFirst = false;
            }
        });
        objRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(objRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_avatar_auth:
                startAuthAvatar();
                break;
            case R.id.card_mobile_auth:
                // Passes the literal 1 and the phone number from the last fetched user.
                BindPhoneActivity.start(this, 1, user.getPhone());
                break;
            case R.id.card_name_auth:
                startActivity(new Intent(this, AuthNameActivity2.class));
                break;
            default:
                break;
        }
    }

    // 开始头像认证
    private void startAuthAvatar() {
        Intent intent = new Intent(this, RealCertificationActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsFirst) {
            request();
        }
    }
}
