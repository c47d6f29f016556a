/*
 * Hosts a gift picker (gift and egg tabs) in a dialog anchored to the bottom of the screen, sized
 * to the picker's measured height. Gift and egg lists are fetched from the server when the
 * fragment is created. They are pushed into whichever tab fragment is already visible. Callers
 * open it through the show overloads, which store the recipient. The first call adds the fragment;
 * later calls reuse the hidden dialog and refresh coins and gift data. Touches outside the dialog
 * only hide it; onPause dismisses it. The shared field showGift decides both which tab giftShow
 * selects and which tab fragment receives the effect button's actions.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.leonids.ParticleSystem;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.Interface.ChatSendListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AVChatGiftPickerDialogFragment extends DialogFragment {
    private AVChatGiftPickerView giftPickerView;
    private long uid;
    private String nick_name;
    private String avator;
    private GiftEffectButton mGiftEffectButton;
    /**
     * Values for showGift. In this class only GIFT and EGG change behaviour (tab selection and
     * action routing); the other two values just leave both unchanged.
     */
    public static final int SHOW_Gift_Picker_GIFT = 0x01;
    public static final int SHOW_Gift_Picker_BAG = 0x02;
    public static final int SHOW_Gift_Picker_BOX = 0x03;
    public static final int SHOW_Gift_Picker_EGG = 0x04;
    /**
     * Values for from. The shortest show overload uses FROM_DATING, and isFromChat tests for
     * FROM_CHAT.
     */
    public static final int FROM_DATING = 0x02;
    public static final int FROM_CHAT = 0x01;
    private int from;
    private int showGift = SHOW_Gift_Picker_GIFT;

    /**
     * -1 means not yet measured. In that case onStart leaves the window's default height alone.
     */
    private int mHeight = -1;
    private TextView tvGiftInfo;

    private FrameLayout mParticleParentView;
    private View mEmitter;
    private ChatSendListener mChatSendListener;

    public void setChatSendListener(ChatSendListener chatSendListener) {
        mChatSendListener = chatSendListener;
    }

    /**
     * Set by each show call. The shorter overloads pass an empty id.
     */
    private String mSelectGiftId;

    public String getInitSelectGiftId() {
        return mSelectGiftId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.gift_dialog_fragment);
        // The fetch starts here, before any view exists. It uses whatever uid the show call stored
        // just before the fragment was added.
        initGiftData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_avchat_gift_picker, null);
        giftPickerView = (AVChatGiftPickerView) view.findViewById(R.id.giftPickView);
        giftPickerView.setAVChatGiftPickerDialogFragment(this);
        // measure(0,0) passes UNSPECIFIED for both sides, so the result is the picker's natural
        // height. onStart then uses it as the dialog height.
        giftPickerView.measure(0,0);
        mHeight = giftPickerView.getMeasuredHeight();
        mParticleParentView = view.findViewById(R.id.particleParentView);
        mEmitter = view.findViewById(R.id.emitter);
        mGiftEffectButton = view.findViewById(R.id.giftEffectButton);
        // Each effect action is sent only to the fragment matching the current showGift. For any
        // other value it is dropped.
        mGiftEffectButton.setActionListener(action -> {
            if (giftPickerView != null) {
                if (showGift == SHOW_Gift_Picker_GIFT) {
                    GiftFragment giftFragment = giftPickerView.getGiftFragment();
                    if (giftFragment != null) {
                        giftFragment.setGiftAction(action);
                    }
                } else if (showGift == SHOW_Gift_Picker_EGG) {
                    EggFragment eggFragment = giftPickerView.getEggFragment();
                    if (eggFragment != null) {
                        eggFragment.setGiftAction(action);
                    }
                }
            }
        });
        tvGiftInfo = view.findViewById(R.id.gift_intro);

        giftShow();
        return view;
    }

    @Override
    public void onStart() {
        // The dialog spans the full screen width in pixels.
        getDialog().getWindow().getAttributes().width = getResources()
                .getDisplayMetrics().widthPixels;
        if(mHeight != -1){
            getDialog().getWindow().getAttributes().height = mHeight;
        }
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        View dialogView = getDialog().getWindow().getDecorView();
        if (dialogView != null) {
            // A touch outside the decor view's on-screen rectangle hides the dialog and consumes
            // the event; inside it returns false so child views handle it. For example, with the
            // decor at top 1200 and height 600, a rawY of 1000 is above 1200 and hides the dialog.
            dialogView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    int[] dialogLocation = new int[2];
                    dialogView.getLocationOnScreen(dialogLocation);
                    if (x < dialogLocation[0] || x > (dialogLocation[0] + dialogView.getWidth())) {
                        hideGiftDialog();
                        return true;
                    }
                    if (y < dialogLocation[1] || y > (dialogLocation[1] + dialogView.getHeight())) {
                        hideGiftDialog();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Called after the window attributes are set, because DialogFragment.onStart is where the
        // dialog is shown.
        super.onStart();
    }

    private void giftShow() {
        // Registers the picker with the shared manager now that it exists. The call in show may
        // have run before onCreateView.
        RoomGiftsManager.getInstance().setAVChatGiftPickerView(giftPickerView);
        if (giftPickerView != null) {
            giftPickerView.show(uid, nick_name, avator);
            if (showGift == SHOW_Gift_Picker_GIFT) {
                giftPickerView.selectStore();
            } else if (showGift == SHOW_Gift_Picker_EGG) {
                giftPickerView.selectEgg();
            }
        }
    }

    public GiftEffectButton getGiftEffectButton() {
        return mGiftEffectButton;
    }

    public void launchAnimator() {
        // Does nothing until onCreateView has found both views.
        if (mEmitter == null || mParticleParentView == null)
            return;
        ParticleSystem ps = new ParticleSystem(mParticleParentView, getResources(), 100, new int[]{R.drawable.hd_xiaobaitu, R.drawable.hd_xiaogou, R.drawable.hd_xiaolaohu, R.drawable.hd_zhaocaimao}, 1000);
        ps.setScaleRange(0.7f, 1.3f);//缩放范围[0.7,1.3)
        ps.setSpeedModuleAndAngleRange(0.1f, 0.5f, 180, 285);//速度[0.1f, 0.5f)，角度[180, 285]
        ps.setAcceleration(0.0001f, 90);
        ps.setRotationSpeedRange(90, 180);//围绕中心旋转：角度/s
        ps.setFadeOut(200, new AccelerateInterpolator());//粒子透明度在200ms内从100 - 0%变化
        // Fires a single burst of 10 particles from the emitter view, slowing down through the
        // decelerate interpolator.
        ps.oneShot(mEmitter, 10, new DecelerateInterpolator());
    }

    public void show(FragmentManager manager, String tag, long uid, String nick_name, String avatar) {
        show(manager, tag,uid, nick_name, avatar, FROM_DATING);
    }

    public void show(FragmentManager manager, String tag, long uid, String nick_name, String avatar, int from) {
        show(manager, tag,uid, nick_name, avatar, from,"");
    }

    /**
     * A uid of 0 keeps the recipient from the previous call, while from and mSelectGiftId are
     * always overwritten.
     */
    public void show(FragmentManager manager, String tag, long uid, String nick_name, String avatar, int from, String selectGiftId) {
        this.from = from;
        // 点击礼物图标后的显示，这样uid等的值均为0，需要特殊处理一下
        if (uid != 0) {
            this.uid = uid;
            this.nick_name = nick_name;
            this.avator = avatar;
        }
        mSelectGiftId = selectGiftId;
        // Before the first onCreateView, giftPickerView is still null here. giftShow registers it
        // again once it exists.
        if (RoomGiftsManager.getInstance().getAvChatGiftPickerView() == null){
            RoomGiftsManager.getInstance().setAVChatGiftPickerView(giftPickerView);
        }
        // On the first call the fragment is added, and onCreate and onCreateView run later. On
        // later calls the already added dialog is shown again after a coin refresh and gift fetch,
        // and the stored recipient and default selection are pushed into the picker.
        if (!isAdded()){
            show(manager, tag);
        }else {
            if (getDialog() != null) {
                initCoins();
                // This returns at once when the gift list is already loaded and non-empty, so in
                // practice it only retries after an empty or failed fetch.
                initGiftData();
                getDialog().show();
                if (giftPickerView != null) {
                    giftPickerView.updateUserInfo(this.uid, this.nick_name, this.avator);
                    giftPickerView.updateDefaultSelectGift();
                }
            }
        }
    }

    /**
     * Unlike show, this overwrites the recipient even when uid is 0.
     */
    public void setData(long uid, String nick_name, String avator) {
        this.uid = uid;
        this.nick_name = nick_name;
        this.avator = avator;
    }

    // 显示礼物包，1-礼物，2-礼物包，3-宝箱，4-蛋
    public void showGiftBag(int showGift) {
        // Only stores the value and resets the effect button. The tab itself is not reselected
        // here.
        this.showGift = showGift;
        restEffectButton();
    }

    public boolean isFromChat() {
        return this.from == FROM_CHAT;
    }

    private void restEffectButton() {
        if (mGiftEffectButton != null) {
            mGiftEffectButton.rest();
            mGiftEffectButton.setVisibility(View.GONE);
        }
    }

    public void updateMycoins(long coins, long updated_at) {
        // Skips the update before the view exists or once it has no context.
        if (giftPickerView != null && giftPickerView.getContext() != null) {
            giftPickerView.updateMycoins(coins, updated_at);
        }
    }

    /**
     * Both lists start empty and are replaced by the server response. If the response lacks a
     * list, the field becomes null, and the null check in initGiftData then lets the next call
     * fetch again.
     */
    private List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    private List<GiftList.GiftItem> eggItemList = new ArrayList<>();

    private void initGiftData() {
        if (this.giftItemList != null && !this.giftItemList.isEmpty()) {
            return;
        }
        // The uid read here is the recipient stored at the time of the call.
        String getgiftlist = "egg_list&type=0&created_from=chat&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + uid;
        String API = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "|" + getgiftlist);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                    giftItemList = giftList.getGift_list();
                    eggItemList = giftList.getEgg_list();
                    // Lists are pushed only into a tab fragment that is already added and visible.
                    // Hidden tabs can read them later through getGiftItemList or getEggItemList.
                    if (giftItemList != null && giftItemList.size() > 0 && giftPickerView != null) {
                        GiftFragment giftFragment = giftPickerView.getGiftFragment();
                        if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                            giftFragment.showGiftGridView(giftItemList);
                        }
                    }
                    if (eggItemList != null && eggItemList.size() > 0 && giftPickerView != null) {
                        EggFragment eggFragment = giftPickerView.getEggFragment();
                        if (eggFragment != null && eggFragment.isAdded() && eggFragment.isVisible()) {
                            eggFragment.showGiftGridView(eggItemList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored. The lists keep their previous values, so an empty gift list
            // makes the next initGiftData fetch again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Allows a 5000 ms first attempt plus up to 3 retries. With multiplier 1.0, Volley doubles
        // the timeout each time: 5000, 10000, 20000, then 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void initCoins() {
        String coins = "coins&from_track=gift_card";
        String API = ApiUtils.getApiUserInfo(coins);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When the key is missing, both the cached user coins and the picker stay
                    // unchanged.
                    if (response.has("coins")) {
                        long coins = response.getLong("coins");
                        UserHelper.getInstance().getUser().setCoins(coins);
                        if (giftPickerView != null) {
                            giftPickerView.updateMyCoinsByShow(coins);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Zero retries: one attempt with a 5000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public List<GiftList.GiftItem> getGiftItemList() {
        return giftItemList;
    }

    public List<GiftList.GiftItem> getEggItemList() {
        return eggItemList;
    }

    public AVChatGiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    /**
     * Hides instead of dismissing, so the fragment stays added and the next show call takes the
     * reuse branch. Any running effect on the button is stopped.
     */
    public void hideGiftDialog() {
        if (getDialog() != null)
            getDialog().hide();
        if (mGiftEffectButton != null) {
            mGiftEffectButton.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen removes the fragment. Once the removal completes, the next show call
        // adds it again through the first-call path.
        dismiss();
    }

    public boolean isDialoghide() {
            // Dialog.hide sets the decor view to GONE, so this reports true after hideGiftDialog
            // and false while the dialog is showing or has no window.
            return getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null && getDialog().getWindow().getDecorView().getVisibility() == View.GONE;
    }
}
