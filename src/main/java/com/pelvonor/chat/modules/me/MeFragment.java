/*
 * Shows the signed-in user's profile page: avatar, name, ID, gender and age, level, three counters
 * and a menu list whose icons and header block depend on the stored gender. The view is inflated
 * once and kept in rootView, so initView wires listeners and the adapter a single time. loadData
 * starts the first fetch and sets mHasLoad, after which every onResume fetches again. initData
 * requests the user record over Volley, parses it into user with fastjson and hands it to setData,
 * which saves a few fields to preferences and fills the views. Taps on header views and on menu
 * items open other activities, keyed by view id or by the numeric menu type.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.debug.DebugActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.me.dialog.MeMenuAdapter;
import com.pelvonor.chat.modules.me.level.LevelActivity;
import com.pelvonor.chat.modules.me.model.MeMenuItem;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.vip.VipActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener, MeMenuAdapter.MeMenuItemClickListener {
    private SimpleDraweeView sdvAvatar;
    private TextView tvName;
    private TextView tvId;
    private GenderAndAgeView genderView;
    private LevelView levelView;
    private User user;
    private boolean isFirstLoad = true;
    /**
     * Cached root view; it outlives onDestroyView, so later onCreateView calls reuse it rather
     * than inflating again.
     */
    private View rootView;
    private TextView tvFollowingNum;
    private TextView tvFollowerNum;
    private TextView tvVisitorNum;
    private MeMenuAdapter menuAdapter;
    private RecyclerView rvMenu;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate and wire up only on the first call; the view fields set in initView stay bound
        // to this same rootView afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            initView();
        }
        // A reused rootView may still be attached to the container from the previous view
        // creation, and a view with a parent cannot be added again, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        // Sizes the status_bar spacer to the real status bar height so the header content starts
        // below it.
        int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
        rootView.findViewById(R.id.status_bar).getLayoutParams().height = statusBarHeight;
        sdvAvatar = rootView.findViewById(R.id.sdv_avatar);
        tvName = rootView.findViewById(R.id.tv_nickname);
        tvId = rootView.findViewById(R.id.tv_id);
        genderView = rootView.findViewById(R.id.genderview);
        levelView = rootView.findViewById(R.id.levelview);
        tvFollowingNum = rootView.findViewById(R.id.tv_following_count);
        tvFollowerNum = rootView.findViewById(R.id.tv_follower_count);
        tvVisitorNum = rootView.findViewById(R.id.tv_visitor_count);
        rootView.findViewById(R.id.following_layout).setOnClickListener(this);
        rootView.findViewById(R.id.follower_layout).setOnClickListener(this);
        rootView.findViewById(R.id.visitor_layout).setOnClickListener(this);
        rootView.findViewById(R.id.cl_userinfo).setOnClickListener(this);
        rootView.findViewById(R.id.icon_sayhi).setOnClickListener(this);
        rootView.findViewById(R.id.icon_picture).setOnClickListener(this);
        rootView.findViewById(R.id.icon_video).setOnClickListener(this);
        rvMenu = rootView.findViewById(R.id.rv_me_menu);
        // The list sits inside an outer scrolling layout, so its own nested scrolling is turned
        // off and the whole page scrolls as one.
        rvMenu.setHasFixedSize(true);
        rvMenu.setNestedScrollingEnabled(false);
        rvMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        menuAdapter = new MeMenuAdapter(getContext(), getMenus());
        menuAdapter.setMenuItemClickListener(this);
        rvMenu.setAdapter(menuAdapter);
    }

    private List<MeMenuItem> getMenus() {
        // Gender 2 chooses the girl icon set and shows cl_woman instead of cl_man. The method
        // therefore changes header visibility as well as building the list, and setData calls it
        // again after each fetch so both follow the stored gender.
        boolean isGirl = (PreferenceManager.getInstance().getUserGender() == 2);
        rootView.findViewById(R.id.cl_woman).setVisibility(isGirl ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.cl_man).setVisibility(isGirl ? View.GONE : View.VISIBLE);
        List<MeMenuItem> menus = new ArrayList<>();
        // The first argument is the menu type that onMeMenuClick switches on; 1000 opens recharge
        // and 1001 opens beans.
        MeMenuItem diamond = new MeMenuItem(1000, isGirl ? R.drawable.icon_girl_diamond : R.drawable.m_icon_diamond,
                getString(R.string.diamond));
        MeMenuItem beans = new MeMenuItem(1001, isGirl ? R.drawable.icon_girl_beans : R.drawable.m_icon_beans,
                getString(R.string.beans));
        MeMenuItem realAuth = new MeMenuItem(1010, isGirl ? R.drawable.icon_girl_reality : R.drawable.m_icon_auth,
                getString(R.string.my_auth_list));
        // The mall entry is built but not shown in the menu
        MeMenuItem mallAuth = new MeMenuItem(1008, R.drawable.m_icon_mall,
                getString(R.string.mall));
        MeMenuItem feedback = new MeMenuItem(1005, isGirl ? R.drawable.icon_girl_feedback : R.drawable.m_icon_feedback,
                getString(R.string.customer_service));
        MeMenuItem settings = new MeMenuItem(1006, isGirl ? R.drawable.icon_girl_settings : R.drawable.m_icon_settings,
                getString(R.string.settings));
        // List order is display order: diamond, beans, auth list, customer service, settings.
        menus.add(diamond);
        menus.add(beans);
        menus.add(realAuth);
        menus.add(feedback);
        menus.add(settings);
        return menus;
    }

    /**
     * False until the first fetch starts; it keeps onResume from fetching before loadData has been
     * called, and then makes every later resume refresh.
     */
    private boolean mHasLoad = false;

    @Override
    public void onResume() {
        super.onResume();
        // From the second visit onward, returning to the screen pulls fresh user data each time.
        if (mHasLoad) {
            initData();
        }
    }

    public void loadData() {
        // Only the first call does anything; after that, refreshes come from onResume.
        if (!mHasLoad) {
            initData();
        }
    }

    public void initData() {
        // The loading popup shows only on the very first fetch; later refreshes update the page
        // without it.
        if (isFirstLoad) {
            PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(getActivity());
            isFirstLoad = false;
        }
        mHasLoad = true;
        // The pipe-separated string names the user fields the server should return; setData reads
        // avatar, nickname, gender, age, the levels, the three counts and staff_uid from this
        // response.
        String url = ApiUtils.getApiUserInfo("room_id|view_new|today_stat|state|state_at|avatar|nickname|gender|age|wealth_level|live_level|staff_uid|fav_count|follow_count|friend_count|rmb|beans|sys_config");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(getActivity());
                            // Any exception here, in parsing or in setData, is caught and printed,
                            // so a bad response leaves the previous values on screen.
                            user = JSON.parseObject(response.toString(), User.class);
                            UserHelper.getInstance().refreshUserInfo();
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.0, so Volley doubles the
        // timeout on each retry: 5 s, 10 s, 20 s, then 40 s across at most four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData() {
        // Guards the case where parsing produced no user; no view or preference is touched then.
        if (user == null) {
            return;
        }
        // Staff uid, nickname and avatar are written to PreferenceManager so other screens can
        // read them without fetching again.
        PreferenceManager.getInstance().setStaffUid(user.getStaff_uid());
        PreferenceManager.getInstance().setUserNickName(user.getNickname());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        tvName.setText(user.getNickname());
        // The ID comes from the stored user id, not from the fetched record.
        tvId.setText("ID:" + PreferenceManager.getInstance().getUserId());
        genderView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        // Gender 1 shows the wealth level; every other value, including 2, shows the live level.
        if (user.getGender() == 1) {
            levelView.setWealthLevel(user.getWealth_level());
        } else {
            levelView.setLiveLevel(user.getLive_level());
        }
        // The field-to-view mapping is follow_count to the follower view, fav_count to the
        // following view and friend_count to the visitor view.
        tvFollowerNum.setText(String.valueOf(user.getFollow_count()));
        tvFollowingNum.setText(String.valueOf(user.getFav_count()));
        tvVisitorNum.setText(String.valueOf(user.getFriend_count()));
        // Rebuilds the menu so icons and the woman/man header follow the gender stored in
        // preferences.
        menuAdapter.refreshData(getMenus());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.following_layout:
                Intent intent = new Intent(getContext(), FavActivity.class);
                startActivity(intent);
                break;
            case R.id.follower_layout:
                startActivity(new Intent(getContext(), FansActivity.class));
                break;
            case R.id.visitor_layout:
                Intent visitorIntent = new Intent(getContext(), FriendsActivity.class);
                startActivity(visitorIntent);
                break;
            case R.id.cl_userinfo:
                Intent infoIntent = new Intent(getContext(), HomepageActivity.class);
                // Opens the homepage of the signed-in user by passing that user's own id as "uid".
                infoIntent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(infoIntent);
                break;
            case R.id.icon_sayhi:
                Intent newUser = new Intent(getContext(), MassTextingCustomActivity.class);
                startActivity(newUser);
                break;
            case R.id.icon_picture:
                startActivity(new Intent(v.getContext(), EditUserInfoActivity.class));
                break;
            case R.id.icon_video:
                startActivity(new Intent(getContext(), RealVideoAuthActivity.class));
                break;
        }
    }

    @Override
    public void onMeMenuClick(MeMenuItem item, int position) {
        // Types come from the items built in getMenus; a type with no case here does nothing when
        // tapped.
        switch (item.getMenuType()) {
            case 1008:
                startActivity(new Intent(getContext(), MallActivity.class));
                break;
            case 1005:
                startActivity(new Intent(getContext(), ContactUsActivity.class));
                break;
            case 1006:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case 1010:
                // The auth list is refused with a toast while the room controller reports a
                // floating window or an existing room; the method returns before starting any
                // activity.
                if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()){
                    ToastUtils.getInstance().showToast(getContext(),getContext().getResources().getString(R.string.out_room_ann));
                    return;
                }
                startActivity(new Intent(getContext(),  AuthListActivity.class));
                break;
            case 1001:
                startActivity(new Intent(getContext(), BeansActivity.class));
                break;
            case 1000:
                // Recharge opens through the activity's static start helper, tagged with the MAIN
                // entry type value.
                AppRechargeActivity.start(getContext(), CreateInType.MAIN.getValue());
                break;
            case 1002:
                startActivity(new Intent(getContext(), TaskActivity1.class));
                break;
            case 1003:
                startActivity(new Intent(getContext(), RateActivity.class));
                break;
            case 1004:
                gotoLevelAct();
                break;
            case 1007:
                startActivity(new Intent(getContext(), DebugActivity.class));
                break;
            case 1009:
                startActivity(new Intent(getContext(), VipActivity.class));
                break;

        }
    }

    private void gotoLevelAct() {
        startActivity(new Intent(getContext(), LevelActivity.class));
    }
}
