/*
 * Hosts the invite screen. On create it offsets a placeholder for the status bar, puts
 * InviteFragment in the main container and requests the current user's share info into four
 * fields. Child fragments call back into it to open a detail or rank fragment in a shared overlay
 * container, to show the rules popup and to open a full-screen share dialog. Back press first
 * hides a visible detail fragment, then a visible rank fragment, and only then leaves the
 * activity.
 */
package com.pelvonor.chat.modules.invite;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private InviteDetailFragment inviteDetailFragment;
    private InviteRankFragment inviteRankFragment;
    /**
     * Built on the first showSharePopWindow call and reused after that; sendInviteLink sets it
     * back to null, so the next share builds a fresh dialog.
     */
    private Dialog mShare_window;
    /**
     * Filled by initData and null until its response arrives. getString throws on a missing key,
     * so any field after the first missing key keeps its previous value.
     */
    private String link, image, title, intro;
    private View ll_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        hideStatusBar();
        View statusbar_fake = findViewById(R.id.fragment_result_left);
        // The placeholder gets a top margin equal to the status bar height, only from API 19 up.
        // The cast requires its parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusbar_fake.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            statusbar_fake.setLayoutParams(layoutParams);
        }
        ll_root = findViewById(R.id.looper_indicator);
        findViewById(R.id.tv_auth_rest_times).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InviteActivity.this.finish();
            }
        });
        setTitle(getString(R.string.invite));
        initFragment();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume rather than onCreate so the style is applied again each time the
        // activity comes back to the foreground.
        setStatusBarStyle(R.color.white, false, true);
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        InviteFragment fragment = new InviteFragment();
        transaction.replace(R.id.genderview_dating, fragment);
        // commitAllowingStateLoss does not throw when the state has already been saved, but the
        // transaction can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvCustom)).setText(title);
    }

    /**
     * Each call creates a new InviteDetailFragment and replaces whatever the overlay container
     * holds, rank fragment included. The type is set before the transaction is committed.
     */
    public void showDetailFragment(int type) {
        inviteDetailFragment = new InviteDetailFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.dialog_nodrift_error_root, inviteDetailFragment);
        if (!inviteDetailFragment.isVisible()) {
            inviteDetailFragment.setType(type);
            transaction.show(inviteDetailFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when a detail fragment exists and is visible, after hiding it. Hide keeps
     * the fragment in the manager instead of removing it.
     */
    public boolean hideDetailFragment() {
        if (inviteDetailFragment == null) {
            return false;
        }
        if (inviteDetailFragment.isVisible()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(inviteDetailFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Works like showDetailFragment and uses the same overlay container, so opening a rank view
     * replaces any detail view.
     */
    public void showRankFragment(int type) {
        inviteRankFragment = new InviteRankFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.dialog_nodrift_error_root, inviteRankFragment);
        if (!inviteRankFragment.isVisible()) {
            inviteRankFragment.setType(type);
            transaction.show(inviteRankFragment).commitAllowingStateLoss();
        }
    }

    public boolean hideRankFragment() {
        if (inviteRankFragment == null) {
            return false;
        }
        if (inviteRankFragment.isVisible()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(inviteRankFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    public void showRuleDetailDialog(String rule) {
        PopInfoView.getInstance().setTitle("详细规则").setText(rule).show(this);
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        boolean hideRank = hideDetailFragment();
        if (hideRank) return;
        boolean hideSearch = hideRankFragment();
        if (hideSearch) return;
        super.onBackPressed();
    }

    private void initData() {
        String params = "inviter_share_info&inviter=" + PreferenceManager.getInstance().getUserId();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject inviter_share_info = response.getJSONObject("inviter_share_info");
                    link = inviter_share_info.getString("link");
                    image = inviter_share_info.getString("image");
                    title = inviter_share_info.getString("title");
                    intro = inviter_share_info.getString("intro");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // With multiplier 1.0, Volley adds the current timeout to itself after each failure. The
        // four attempts therefore wait 5, 10, 20 and 40 seconds, about 75 seconds in all before
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The background is a BitmapDrawable with a null bitmap, which draws nothing, so only the
     * layout's own background shows. A tap on the scrollview view dismisses the dialog.
     */
    public void showSharePopWindow() {
        if (mShare_window == null) {
            View view = LayoutInflater.from(this).inflate(com.lihang.R.layout.select_dialog_singlechoice_material, null);
            View scrollview = view.findViewById(R.id.scrollview);
            scrollview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShare_window.dismiss();
                }
            });
            mShare_window = new Dialog(this, R.style.Dialog_Fullscreen);
            mShare_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShare_window.setContentView(view);
            mShare_window.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mShare_window.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mShare_window.setCanceledOnTouchOutside(true);
        }

        // Skipped while the activity is finishing, so no dialog is shown on a window that is going
        // away.
        if (!isFinishing()) {
            mShare_window.show();
        }
    }

    private void sendInviteLink(int type) {
        if (!isFinishing()) {
            // Requires the dialog to exist already. It is dismissed only while the activity is
            // alive, but always dropped.
            mShare_window.dismiss();
        }
        mShare_window = null;
        getResources().getString(com.lihang.R.string.app_name);
    }

    public View getLl_root() {
        return ll_root;
    }
}
