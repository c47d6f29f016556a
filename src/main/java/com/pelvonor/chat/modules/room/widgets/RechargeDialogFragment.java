/*
 * Shows a bottom-anchored dialog with two swipeable pages, coin recharge first and VIP purchase
 * second, switched by two tab labels under a sliding white pill indicator. show() opens the dialog
 * and starts a user-info request whose parsed result, kept in mUser, later decides where the
 * support button in the top bar leads. Inflating the view wires the tabs, builds the pager and
 * attaches a page listener that moves the indicator and restyles the tabs, while onStart sizes and
 * positions the window. Both pages receive the same created_in value, so purchases made here are
 * tagged with the room origin.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.fragment.OpenVipFragment;
import com.pelvonor.chat.modules.me.fragment.RechargeCoinsFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Host activity used for the fragment manager, the loading popup, screen height and chat
     * navigation; set by the context constructor and again on every attach.
     */
    private AppCompatActivity activity;
    private String created_in = CreateInType.ROOM.getValue();
    //vip充值切换
    private NoScrollViewPager viewPagerVipRecharge;
    private TextView rechargeTabView, openVipTabView;
    private View indicatorView;
    /**
     * Page the pager opens on after its first layout; the value 1 selects the VIP page.
     */
    private int pagerPosition = 1;
    /**
     * Horizontal distance in pixels the indicator moves per page, matching one tab's width of
     * 122dp.
     */
    private int tabSize = OtherUtils.dpToPx(122);
    /**
     * Null until the user-info request succeeds; the support button does nothing while it is null.
     */
    private User mUser;

    public RechargeDialogFragment(Context context){
      activity = (AppCompatActivity)context;
    }

    /**
     * No-argument constructor the framework uses when it recreates the fragment; onAttach then
     * supplies the activity.
     */
    public RechargeDialogFragment(){
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    /**
     * Relies on activity already being set, so it is meant for instances built with the context
     * constructor; the request starts right after the show transaction is queued, not after the
     * view exists.
     */
    public void show() {
        this.show(activity.getSupportFragmentManager(), "RechargeDialogFragment");
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.layout_recharge_dialog_fragment, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        inflate.findViewById(R.id.topBarRightBtnTxt).setOnClickListener(this);
        viewPagerVipRecharge = inflate.findViewById(R.id.viewpager_charge_and_openVip);
        rechargeTabView = inflate.findViewById(R.id.rechargeTab);
        // Tab taps animate the pager, and the resulting page-selected callback restyles the tabs,
        // so tab styling lives only in the listener.
        rechargeTabView.setOnClickListener(v -> viewPagerVipRecharge.setCurrentItem(0, true));
        openVipTabView = inflate.findViewById(R.id.openVipTab);
        openVipTabView.setOnClickListener(v -> viewPagerVipRecharge.setCurrentItem(1, true));
        // Starting style for the recharge tab before any page-selected callback has fired.
        rechargeTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherUtils.dpToPx(18));
        rechargeTabView.getPaint().setFakeBoldText(true);
        indicatorView = inflate.findViewById(R.id.indicator);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        // A radius larger than half the indicator's height makes its ends fully round.
        shape.setCornerRadius(100);
        indicatorView.setBackground(shape);
        initPager();
        // Added after the adapter is set so the listener sees every page change that follows,
        // including the posted initial selection.
        viewPagerVipRecharge.addOnPageChangeListener(new MyPageChangeListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here because the dialog window is only ready once the
        // dialog has started.
        setWindowAttributes();
    }

    private void setWindowAttributes() {
        Window window = getDialog().getWindow();
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: on a 2000px-tall screen at 3x density, the height is 2000 - 360 = 1640px,
        // leaving a 120dp gap above the sheet.
        windowLayoutParams.height = OtherUtils.getScreenHeight(activity) - OtherUtils.dpToPx(120);
        window.setAttributes(windowLayoutParams);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(RechargeCoinsFragment.newInstance(created_in, true));
        fragments.add(OpenVipFragment.newInstance(created_in, true));
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments);

        viewPagerVipRecharge.setAdapter(adapter);
        // Posting delays the selection until the pager has been laid out with its adapter; any
        // value other than 0 or 1 falls back to the first page.
        viewPagerVipRecharge.post(() -> {
            if (pagerPosition == 0) {
                viewPagerVipRecharge.setCurrentItem(0);
            } else if (pagerPosition == 1) {
                viewPagerVipRecharge.setCurrentItem(1);
            } else {
                viewPagerVipRecharge.setCurrentItem(0);
            }
        });
    }

    public void initData() {
        // The popup is hidden on both success and error, so it never stays up after the request
        // ends.
        PopLoading.getInstance().setText("加载中").show(activity);
        String url = ApiUtils.getApiUserInfo("staff_uid");
        JsonObjectRequest userRequest = new JsonObjectRequest(url, null, (Response.Listener<JSONObject>) response -> {
            try {
                PopLoading.getInstance().hide(activity);
                mUser = JSON.parseObject(response.toString(), User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(activity));
        // Each attempt waits 5 seconds; with up to 3 retries and a multiplier of 1.0 the timeout
        // never grows between attempts.
        userRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(userRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                dismiss();
                break;

            case R.id.topBarRightBtnTxt://联系客服
                // Skips the action when the user info has not arrived or carries no staff id.
                if (mUser == null || mUser.getStaff_uid() == null || mUser.getStaff_uid().isEmpty())
                    break;

                // Ids shorter than 9 characters open the in-app chat with a fixed title and logo;
                // longer ids go to OtherUtils.openQQ instead.
                if (mUser.getStaff_uid().length() < 9) {
                    ChatActivity.navToChat(activity, mUser.getStaff_uid(), "官方客服", ApiUtils.getAssetHost() + "assets/logo/512.png");
                } else {
                    OtherUtils.openQQ(activity, mUser.getStaff_uid());
                }
                break;
        }
    }

    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;

        MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // An empty or missing list yields no page, and getCount reports zero, so the pager
            // shows nothing.
            if (fragmentList == null || fragmentList.size() == 0)
                return null;
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null || fragmentList.size() == 0 ? 0 : fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so a data-set
            // refresh rebuilds both fragments.
            return POSITION_NONE;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int mNormalTextSize, mSelectTextSize;

        MyPageChangeListener() {
            mSelectTextSize = OtherUtils.dpToPx(16);
            mNormalTextSize = OtherUtils.dpToPx(14);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Tracks the finger: at page 0 with offset 0.5, the indicator sits half a tab (61dp in
            // pixels) to the right.
            indicatorView.setTranslationX(position * tabSize + tabSize * positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 is treated as the VIP tab, which is enough for a two-page
            // pager.
            if (position == 0) {
                rechargeTabView.setTypeface(Typeface.DEFAULT_BOLD);
                rechargeTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                openVipTabView.setTypeface(Typeface.DEFAULT);
                openVipTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            } else {
                openVipTabView.setTypeface(Typeface.DEFAULT_BOLD);
                openVipTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                rechargeTabView.setTypeface(Typeface.DEFAULT);
                rechargeTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
