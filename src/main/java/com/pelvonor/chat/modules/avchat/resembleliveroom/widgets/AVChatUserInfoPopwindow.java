/*
 * Shows a full-width popup anchored to the bottom of the screen with a chat room member's profile
 * card, plus report, blacklist and homepage actions. One PopupWindow is reused: show() stores the
 * target ids, inflates the views on the first call, blanks them behind a loading animation, shows
 * the window and calls initData(), whose response reaches setData() to fill the card. The loaded
 * Room_User_Info is kept in user_info and read by showMenu(), blacklist(), black() and
 * showRemarks(). A single NoDoubleClickListener, built with 1000, routes clicks by view id.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Map;

public class AVChatUserInfoPopwindow {
    private PopupWindow popupWindow;
    private Activity activity;
    private NoDoubleClickListener noDoubleClickListener;
    private SimpleDraweeView civ_avatar;
    private LevelView iv_level;
    private TextView tv_nickname;
    private GenderAndAgeView genderAndAgeView;
    private TextView tv_location;
    private TextView tv_sign;
    private LottieAnimationView animationLoading;
    private View view;
    /**
     * Set by show(); setData() then replaces avatar and, when non-null, user_nickname from the
     * response, while user_id stays as passed and is used for every request, the report and the
     * homepage intent.
     */
    private String avatar,user_id,user_nickname;
    private String room_id;
    private TextView tv_uid;
    private View viewContent1;
    private View viewContent2;
    private View btn_report;
    private View iv_popmenu;

    /**
     * Null from each show() until the profile response arrives, so showMenu() does nothing for a
     * user whose data has not loaded yet.
     */
    private Room_User_Info user_info;

    /**
     * Only read by showGiftView(), which checks it for null first.
     */
    private OnMenuClickListener onMenuClickListener;

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    public interface OnMenuClickListener {
        void onClickFav();
        void onShowGiftView(String uid,String nick_name,String avatar);
    }

    /**
     * view is the fallback anchor when show() gets a null parent; the click listener is built here
     * so it already exists when show() attaches it to the inflated views.
     */
    public AVChatUserInfoPopwindow(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        initListener();
    }

    private void initListener() {
        // show() attaches this listener to the avatar, report button and menu icon only.
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.btn_close:
                    case R.id.root:
                        dismiss();
                        break;

                    case R.id.btn_report:
                        // The reported user's id is passed both as the report target id and as the
                        // recipient; the popup is dismissed right after the report view is shown.
                        PopReportView.getInstance()
                                .setType("user")
                                .setType_id(user_id)
                                .setTo_uid(user_id)
                                .show(activity);
                        dismiss();
                        break;

                    case R.id.iv_popmenu:
                        showMenu();
                        break;

                    case R.id.civ_avatar:
                        dismiss();
                        // 个人主页
                        Intent intent = new Intent(activity, HomepageActivity.class);
                        intent.putExtra("uid", user_id);
                        intent.putExtra("created_in", "dating");
                        activity.startActivity(intent);
                        break;


                }
            }
        };
    }

    /**
     * 显示popmenu
     */
    private void showMenu() {

        // The builder is created before the null check, but nothing is shown when the profile is
        // not loaded.
        BSheetDialog.Builder builder = BSheetDialog.Builder(activity);

        if (user_info == null) {
            return;
        }
        // The item under key 4 reads "add" when is_black is 0 and "delete" for any other value.
        builder.addItem(4, user_info.getIs_black() == 0 ?  R.string.blacklist_add :R.string.blacklist_delete);
        builder.setOnItemClickListener(new BSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int key) {
                switch (key){
                    case 0:
                        showRemarks();
                        break;

                    case 4:
                        blacklist();
                        break;
                }
            }
        });
        builder.build().show();
    }

    private void blacklist() {
        // Confirms before changing the blacklist; the prompt text follows is_black, while the yes
        // button always reads "block". Confirming runs black().
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview2)
                .setText(user_info.getIs_black() == 0 ? activity.getResources().getString(R.string.add_to_blacklist) : activity.getResources().getString(R.string.remove_from_blacklist))
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.block))
                .setYesClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View view) {
                        black();
                    }
                })
                .show(activity);
    }

    private void black() {
        PopLoading.getInstance()
                .setText(getString(R.string.pop_loading))
                .show(activity);

        // The endpoint is chosen from is_black at the moment of the call: 0 goes to the create
        // endpoint, any other value to the delete endpoint.
        String params = "&uid=" + user_id;
        String url = user_info.getIs_black() == 0 ? ApiUtils.getApiUserBlacklistCreate(params) : ApiUtils.getApiUserBlacklistDelete(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(activity, jsonObject)) {
                // Flips the local flag so the next menu shows the opposite action: 1 - 0 = 1 and 1
                // - 1 = 0.
                user_info.setIs_black(1 - user_info.getIs_black());
                ToastUtils.getInstance().showToast(activity, getString(R.string.succeed));
                dismiss();
            }
            // The loading view is hidden whether or not the server reported an error code.
            PopLoading.getInstance().hide(activity);
        }, volleyError -> {
            MySingleton.showVolleyError(activity, volleyError);
            PopLoading.getInstance().hide(activity);
        });
        // Volley retry policy: a 5000 ms first timeout, up to 3 retries, and a backoff multiplier
        // of 1.0 that doubles the timeout on each retry (5000, 10000, 20000, 40000 ms).
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * Returns an empty string when there is no activity, instead of throwing.
     */
    private String getString(int r) {
        return activity != null ? activity.getString(r) : "";
    }

    /**
     * 显示备注名输入框
     */
    private void showRemarks() {
        // A remark counts as present only if it is non-null and not just whitespace, so "  " opens
        // the dialog with the plain remark title and an empty field.
        boolean isExistRemark = user_info.getRemark_name() != null && !user_info.getRemark_name().trim().isEmpty();

        SetRemarksDialog editRemarkDialog = new SetRemarksDialog(activity,
                user_id,
                R.layout.dialog_live_remark_name_edit);
        editRemarkDialog.setTitle(activity.getResources().getString(isExistRemark ? R.string.remarks_modify : R.string.remark));
        if (isExistRemark) {
            editRemarkDialog.setEditText(user_info.getRemark_name());
        }
        editRemarkDialog.setOnRemarksSuccessListener(new SetRemarksDialog.RemarksSuccessListener() {
            @Override
            public void remarksResult(String remarkName) {
                // After a successful save the popup is just dismissed; the card is not refreshed
                // with the new name.
                dismiss();
            }
        });
        editRemarkDialog.show();
    }

    /**
     * Can be called again while the popup object exists; each call resets the state to the new
     * user and starts a new fetch.
     */
    public void show(String user_id, String user_nickname, String avatar,String room_id,View parent) {
        this.user_id = user_id;
        this.user_nickname = user_nickname;
        this.avatar = avatar;
        this.room_id = room_id;
        this.user_info = null;
        // Views are inflated and wired only on the first call; later calls reuse the same window
        // and view references.
        if (popupWindow == null) {
            View viewPopup = LayoutInflater.from( this.activity).inflate(R.layout.room_user_info_popwindow_layout, null);
            civ_avatar = viewPopup.findViewById(R.id.civ_avatar);
            iv_level = viewPopup.findViewById(R.id.iv_level);
            tv_nickname = viewPopup.findViewById(R.id.tv_nickname);
            genderAndAgeView = viewPopup.findViewById(R.id.gender_age_view);
            tv_location = viewPopup.findViewById(R.id.tv_location);
            tv_sign = viewPopup.findViewById(R.id.tv_sign);
            tv_sign.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv_uid = viewPopup.findViewById(R.id.tv_uid);
            // Width is the screen width, height wraps the content, and the last argument makes the
            // window focusable.
            popupWindow = new PopupWindow(viewPopup, OtherUtils.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            // Setting a background drawable is what lets a PopupWindow be dismissed by touches
            // outside it on older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.beautyDialogAnim);

            civ_avatar.setOnClickListener(noDoubleClickListener);
            btn_report =  viewPopup.findViewById(R.id.btn_report);
            iv_popmenu = viewPopup.findViewById(R.id.iv_popmenu);
            btn_report.setOnClickListener(noDoubleClickListener);
            iv_popmenu.setOnClickListener(noDoubleClickListener);

            animationLoading = viewPopup.findViewById(R.id.animation_view);
            viewContent1 = viewPopup.findViewById(R.id.content_1);
            viewContent2 = viewPopup.findViewById(R.id.content_2);
        }
        // Blanks every field and hides the content so the previous user's data is not visible
        // while the new profile loads.
        tv_nickname.setText("");
        tv_location.setText("");
        tv_uid.setText("");
        tv_sign.setText("");
        civ_avatar.setImageURI((String) null);
        iv_level.setVisibility(View.INVISIBLE);
        genderAndAgeView.setVisibility(View.GONE);
        viewContent1.setVisibility(View.GONE);
        viewContent2.setVisibility(View.GONE);
        animationLoading.setVisibility(View.VISIBLE);
        animationLoading.playAnimation();
        // Viewing your own card hides the menu and report buttons; INVISIBLE keeps their space in
        // the layout.
        if (isMe()){
            iv_popmenu.setVisibility(View.INVISIBLE);
            btn_report.setVisibility(View.INVISIBLE);
        }else {
            iv_popmenu.setVisibility(View.VISIBLE);
            btn_report.setVisibility(View.VISIBLE);
        }
        // The window is not shown for a finishing activity, but initData() still runs.
        if (!activity.isFinishing()){
            popupWindow.showAtLocation(parent == null ? this.view : parent, Gravity.BOTTOM, 0, 0);
        }

        initData();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing() && !activity.isFinishing())
                popupWindow.dismiss();
    }

    private void initData() {
        // Requests a named list of profile fields; uid, to_uid and created_in_id all carry the
        // viewed user's id.
        String url = ApiUtils.getApiUserInfo("in_room|avatar|state|vip_data|nickname|remark_name|gender|age|wealth_level|live_level|province|city|distance_text|sign|can_kick|is_admin|room_in_talk|is_black|is_fav|can_shut_up|shut_up_state|has_club|club_name|club_pick|club_is_join&uid=" + this.user_id + "&to_uid=" + this.user_id +"&created_in="+ CreateInType.DATING.getValue()+"&created_in_id="+this.user_id);
        FastJsonRequest<Room_User_Info> request = new FastJsonRequest<>(url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
            @Override
            public void onResponse(Room_User_Info user, Map<String, String> headers) {
                setData(user);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed profile fetch reports the error and closes the popup, so it is never
                // left showing only the loading animation.
                MySingleton.showVolleyError(activity, error);
                dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        // Queued directly on the request queue, unlike black(), which goes through sendRequest().
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Every step runs inside one try block; any exception while filling the views stops the
     * animation and dismisses the popup rather than leaving a half-filled card.
     */
    private void setData(Room_User_Info user) {
        try {
            this.user_info = user;
            // A state of -1 shows a fixed image from the asset host in place of the user's avatar.
            if (user.getState() == -1) {
                this.civ_avatar.setImageURI(ApiUtils.getAssetHost() + "/img/title_mark.png");
            } else {
                this.civ_avatar.setImageURI(OtherUtils.getFileUrl(this.user_info.getAvatar()));
            }
            this.avatar = this.user_info.getAvatar();
            int liveLevel = this.user_info.getLive_level();
            int wealthLevel = this.user_info.getWealth_level();
            // Gender 1 shows the live level badge; any other gender shows the wealth level.
            if (user.getGender() == 1)
                this.iv_level.setLiveLevel(liveLevel);
            else
                this.iv_level.setWealthLevel(wealthLevel);
            this.iv_level.setVisibility(View.VISIBLE);

            // A non-blank remark name is shown in place of the nickname.
            if (this.user_info.getRemark_name() != null && !this.user_info.getRemark_name().trim().isEmpty()) {
                this.tv_nickname.setText(this.user_info.getRemark_name());
            } else {
                this.tv_nickname.setText(this.user_info.getNickname());
            }
            if (this.user_info.getNickname() != null)
                this.user_nickname = this.user_info.getNickname();

            // A negative age hides the gender/age badge entirely.
            if (this.user_info.getAge() < 0) {
                genderAndAgeView.setVisibility(View.GONE);
            } else {
                genderAndAgeView.setVisibility(View.VISIBLE);
                genderAndAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
            }

            // Province and city are joined with no separator, and distance_text is used only when
            // both are empty. For example, "A" and "B" give "AB"; with both empty and a distance
            // of "3km", the text is "3km".
            if (TextUtils.isEmpty(this.user_info.getProvince()) && TextUtils.isEmpty(this.user_info.getCity()) && TextUtils.isEmpty(this.user_info.getDistance_text())) {
                this.tv_location.setVisibility(View.GONE);
            } else {
                this.tv_location.setVisibility(View.VISIBLE);
                String location = "";
                if (!TextUtils.isEmpty(this.user_info.getProvince())) {
                    location = this.user_info.getProvince();
                }
                if (!TextUtils.isEmpty(this.user_info.getCity())) {
                    location += this.user_info.getCity();
                }
                if (TextUtils.isEmpty(location)) {
                    location = this.user_info.getDistance_text();
                }
                this.tv_location.setText(location);
            }
            // An empty sign hides its view.
            if (this.user_info.getSign().isEmpty()) {
                this.tv_sign.setVisibility(View.GONE);
            } else {
                this.tv_sign.setText(this.user_info.getSign());
                this.tv_sign.setVisibility(View.VISIBLE);
            }

            // The id label uses the user_id passed to show(), not a value from the response.
            String uid = "ID:" + this.user_id;
            this.tv_uid.setText(uid);
            // Swaps the loading animation for the two content blocks once every field is set.
            animationLoading.pauseAnimation();
            animationLoading.setVisibility(View.GONE);
            viewContent1.setVisibility(View.VISIBLE);
            viewContent2.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            animationLoading.pauseAnimation();
            dismiss();
        }
    }

    /**
     * Forwards the gift request to the host's listener when one is set.
     */
    private void showGiftView(String uid,String nick_name,String avatar) {
        if(onMenuClickListener != null)
            onMenuClickListener.onShowGiftView(uid,nick_name,avatar);
    }

    private boolean isMe() {
        // Compares the viewed id with the logged-in user's id as text; a null user_id never
        // matches, so the menu and report buttons stay visible for it.
        return TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()));
    }
}
