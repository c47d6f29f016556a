/*
 * Shows the user's faction state by loading squad_detail from the user-info API and swapping one
 * of three fragments into R.id.fragment. A faction list appears when there is no squad, an
 * under-review page when is_checked is 0, and otherwise the user's own faction page, which gets
 * the squad as its "data" argument. The more button is shown only in that last case; it offers
 * disbanding to rank 201 and leaving to everyone else. Each of these asks for confirmation, sends
 * one request and reloads on success. Returning from CreateFactionActivity with its success code,
 * or from request 101 with RESULT_OK, also reloads.
 */
package com.pelvonor.chat.modules.faction;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadDetailModel;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * 我的帮派界面
 */
public class FactionActivity extends BaseActivity {

    /**
     * Request code for the invite flow; a return with RESULT_OK under this code reloads the
     * faction state.
     */
    public final static int AGREE_INVITE_REQUEST_CODE = 101;

    private ImageView loadingImgView;
    private View loadingLayout;
    private TextView titleView;
    private View moreButton;
    /**
     * Squad from the last squad_detail response, or null when the user has none; the more button's
     * menu reads its rank.
     */
    private SquadDetailModel.SquadDetailBean data;
    /**
     * The three fragments are created once in initView and reused on every reload, and one at a
     * time is placed in R.id.fragment.
     */
    private FactionListFragment factionListFragment;
    private FactionUnderReviewFragment factionUnderReviewFragment;
    private MyFactionFragment myFactionFragment;

    @Override
    public void hideStatusBar() {

    }

    @Override
    public void showStatusBar() {

    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    public void setStatusBarColor(int color) {

    }

    @Override
    public void setStatusBarStyle(int color, boolean transparent_bg, boolean font_dark_color) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs, so the base class setup already sees false.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_faction);

        initView();
        getDataFromServer();

    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(com.laolaiyue.dating.R.id.status_bar_height_metrix).getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> FactionActivity.this.onBackPressed());
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingImgView = (ImageView) findViewById(R.id.loadingImg);
        titleView = (TextView) findViewById(com.lihang.R.id.title);
        moreButton = findViewById(R.id.moreButton);
        // getDataFromServer makes this button visible only when data holds a checked squad, and
        // hides it in the other two cases.
        moreButton.setOnClickListener(v -> {
            BSheetDialog.Builder builder = BSheetDialog.Builder(this);
            // 201: 帮主
            if (data.rank == 201) {
                // The ids 2 and 3 passed to addItem are the same values the switch below tests, so
                // rank 201 gets only the disband entry and every other rank gets only the leave
                // entry.
                builder.addItem(2, "解散帮派", 0xffff4d81);
            }else {
                builder.addItem(3, "退出帮派", 0xffff4d81);
            }
            builder.setOnItemClickListener(position -> {
                switch (position){
                    case 2:
                        destroyFaction();
                        break;
                    case 3:
                        exitFaction();
                        break;
                }
            });
            builder.build().show();
        });
        factionListFragment = new FactionListFragment();
        factionUnderReviewFragment = new FactionUnderReviewFragment();
        myFactionFragment = new MyFactionFragment();
    }

    private void exitFaction() {
        // The leave request is sent only from onSelected, after the user confirms the dialog.
        SelectDialog.Builder(this).setTitle("退出帮派").setMessage("您确定要退出帮派吗？(  退出后24小时内无法加入新的帮派)").setOnSelectedListener(new SelectDialog.OnSelectedListener() {

            @Override
            public void onSelected(int selectId, boolean noLonger) {
                // A selectId of 0 returns without a request; any other id sends the leave call.
                if (selectId == 0) {
                    return;
                }
                String url = ApiUtils.getApiSquadExitSquad();
                JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                    if (!MySingleton.showErrorCode(FactionActivity.this, response)) {
                        ToastUtils.getInstance().showToast(FactionActivity.this, "退出帮派成功");
                        // On success the screen reloads so that the displayed fragment matches the
                        // server's new state.
                        FactionActivity.this.getDataFromServer();
                    }
                    PopLoading.getInstance().hide(FactionActivity.this);
                }, error -> {
                    MySingleton.showVolleyError(FactionActivity.this, error);
                    PopLoading.getInstance().hide(FactionActivity.this);
                });
                // Zero retries means the leave request goes out once per confirmation, with a 5000
                // ms timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(request);
            }
        }).build().show();
    }

    private void destroyFaction() {
        SelectDialog.Builder(this).setTitle("解散帮派").setMessage("您确定要解散帮派吗？( 当前帮派成员将不再拥有帮派徽章标识)").setOnSelectedListener(new SelectDialog.OnSelectedListener() {

            @Override
            public void onSelected(int selectId, boolean noLonger) {
                if (selectId == 0) {
                    return;
                }
                // Same flow as exitFaction but against the destroy endpoint, also sent once with
                // no retries.
                String url = ApiUtils.getApiSquadDestroySquad();
                JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                    if (!MySingleton.showErrorCode(FactionActivity.this, response)) {
                        ToastUtils.getInstance().showToast(FactionActivity.this, "解散帮派成功");
                        getDataFromServer();
                    }
                    PopLoading.getInstance().hide(FactionActivity.this);
                }, error -> {
                    MySingleton.showVolleyError(FactionActivity.this, error);
                    PopLoading.getInstance().hide(FactionActivity.this);
                });
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(request);
            }
        }).build().show();
    }

    public void getDataFromServer() {
        // Shows the loading overlay and starts its frame animation; the overlay's visibility also
        // marks that a load is still waiting to be applied.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImgView.setImageResource(R.drawable.loading_img_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImgView.getDrawable();
        animationDrawable.start();
        String url = ApiUtils.getApiUserInfo("squad_detail");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // A response is applied only while the overlay is visible, so once one response has
            // hidden it, a later one is ignored. On a network error the overlay and its animation
            // stay on screen.
            if (!MySingleton.showErrorCode(this, response) && loadingLayout.getVisibility() == View.VISIBLE) {
                SquadDetailModel model = JSONUtil.fromJSON(response, SquadDetailModel.class);
                data = model.squad_detail;
                // With no squad the faction list is shown. A squad with is_checked 0 shows the
                // review page, and any other value shows the member's page with the squad name as
                // the title.
                if (model.squad_detail == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, factionListFragment).commit();
                    titleView.setText(R.string.faction);
                    moreButton.setVisibility(View.GONE);
                } else {
                    if (model.squad_detail.is_checked == 0) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, factionUnderReviewFragment).commit();
                        titleView.setText(R.string.faction);
                        moreButton.setVisibility(View.GONE);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", model.squad_detail);
                        myFactionFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, myFactionFragment).commit();
                        titleView.setText(model.squad_detail.name);
                        moreButton.setVisibility(View.VISIBLE);
                    }
                }
                ((AnimationDrawable) loadingImgView.getDrawable()).stop();
                loadingImgView.setImageBitmap(null);
                loadingLayout.setVisibility(View.GONE);
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a successful create and an accepted invite lead to the same full reload of
        // squad_detail.
        if (requestCode == CreateFactionActivity.CREATE_FACTION_REQUEST_CODE && resultCode == CreateFactionActivity.CREATE_FACTION_SUCCESS_RESULT_CODE) {
            getDataFromServer();
        } else if (requestCode == AGREE_INVITE_REQUEST_CODE && resultCode == RESULT_OK) {
            getDataFromServer();
        }
    }
}
