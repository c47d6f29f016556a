/*
 * Shows a bottom popup where the user picks a gift and a quantity and sends it to another user,
 * then reports the result. show stores the recipient and type, builds the layout on the first call
 * after each dismiss, hands the gift pager to ChatGiftView, starts a coin-balance request and
 * displays the window at once. sendGift posts a gift-log request through LkMessageUtil. On success
 * it updates the balance, closes the popup and publishes the gift message through the message
 * events. It then plays a full-screen effect fragment, or shows a confirmation popup that closes
 * itself after three seconds.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.CircleWaveRippleView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.me.RechargeDiamondActivity;
import com.pelvonor.chat.modules.session.gift.ChatGiftView;
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.ChatSendListener;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPopWindow implements View.OnClickListener {
    private Activity context;
    private View view;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the constructing
     * thread, which must therefore be the UI thread; it only schedules the confirmation popup's
     * auto-dismiss.
     */
    private Handler mHandler = new Handler();
    private User user;
    private PopupWindow popupWindow;
    private TextView tv_gift_pop_coins;
    private ViewPager vp_gift_pop;
    private TextView mTextViewIntro;
    private CircleWaveRippleView rippleView;
    private ChatGiftView mChatGiftView;
    /**
     * Sent as the hidden request parameter, 1 when true and 0 when false.
     */
    private boolean checkBox = false;
    /**
     * A value above 0 swaps the plain present button for the animated send button when the layout
     * is built; it is also passed to ChatGiftView and reset to 0 by dismiss.
     */
    private int type;
    private PopupWindow msgPop;
    private View mGiftNumLayout;
    private LinearLayout pageNumberLayout;
    /**
     * Shared with the quantity adapter, and cleared each time the layout is rebuilt.
     */
    private List<Integer> mGiftNumberList = new ArrayList<>();
    private View viewAnimateSend;

    private TextView tv_title;
    private ImageView gift_info_image;
    private TextView gift_info_name;
    private TextView gift_info_coins;

    private GiftNumberAdapter mChatGiftNumberAdapter;

    public GiftPopWindow(Activity context, View view) {
        this.context = context;
        this.view = view;
    }

    public void setChatSendListener(ChatSendListener listener) {
        this.mChatSendListener = listener;
    }

    public void show(User user, int type) {
        this.user = user;
        this.type = type;
        // popupWindow is null on the first call and after every dismiss, so the layout is
        // re-inflated then; otherwise only user and type change before the data refresh and show.
        if (popupWindow == null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_popwindow_layout, null);
            tv_gift_pop_coins = viewGroup.findViewById(R.id.tv_gift_pop_coins);
            ConstraintLayout linearLayout_recharge = viewGroup.findViewById(R.id.linearlayout_recharge);
            vp_gift_pop = viewGroup.findViewById(R.id.vp_gift_pop);
            TextView tv_gift_pop_present = viewGroup.findViewById(R.id.tv_gift_pop_present);
            mTextViewIntro = viewGroup.findViewById(R.id.textView_intro);
            viewAnimateSend = viewGroup.findViewById(R.id.cl_g_send);
            rippleView = viewGroup.findViewById(R.id.ripple_view);

            viewAnimateSend.setOnClickListener(this);

            mGiftNumLayout = viewGroup.findViewById(R.id.gift_layout_ll);
            pageNumberLayout = viewGroup.findViewById(R.id.gift_layout_pugin_ll);
            RecyclerView mView = viewGroup.findViewById(R.id.gift_layout_recycler);
            mGiftNumberList.clear();
            mChatGiftNumberAdapter = new GiftNumberAdapter(context, mGiftNumberList);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mView.setLayoutManager(manager);
            mView.setAdapter(mChatGiftNumberAdapter);

            // A background drawable is set so that outside touches can close the window, which
            // PopupWindow needs on older platform versions.
            popupWindow = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.anim.bottom_in);
            popupWindow.setOutsideTouchable(true);

            linearLayout_recharge.setOnClickListener(this);
            tv_gift_pop_present.setOnClickListener(this);
            // A tap on the root layout closes the popup through dismiss.
            viewGroup.findViewById(R.id.ll_gift_pop_root).setOnClickListener(this);

            // Both send controls lead to sendGift; only their visibility and the ripple animation
            // differ.
            if (type > 0) {
                tv_gift_pop_present.setVisibility(View.GONE);
                viewAnimateSend.setVisibility(View.VISIBLE);
                rippleView.startRipple();
            }

            // Forces a new ChatGiftView bound to the newly inflated pager and page indicator; the
            // previous one still points at the discarded layout.
            mChatGiftView = null;
            showChatGiftView();
        }

        initData();
    }

    /**
     * Clears the old description before the gifts are reloaded.
     */
    private void showChatGiftView() {
        mTextViewIntro.setText("");
        if (null == mChatGiftView) {
            mChatGiftView = new ChatGiftView(context, vp_gift_pop, pageNumberLayout, this);
        }
        mChatGiftView.setType(type);
        mChatGiftView.showGifts();
    }

    /**
     * The null check covers calls that arrive before show has built the views; the count is
     * formatted with format3Num.
     */
    public void setData(long has_coins) {
        if (tv_gift_pop_coins != null) {
            tv_gift_pop_coins.setText(OtherUtils.format3Num(has_coins));
        }
    }

    /**
     * A null list is ignored and an empty list hides the quantity row. show must have run first,
     * since the adapter is created there.
     */
    public void setGiftViewReset(List<Integer> mNumberList) {
        if (mNumberList != null) {
            mChatGiftNumberAdapter.setData(mNumberList);
            mChatGiftNumberAdapter.notifyDataSetChanged();
            setGiftNumVisibility(mNumberList.size() == 0 ? View.GONE : View.VISIBLE);
        }

    }

    private void setGiftNumVisibility(int visibility) {
        if (mGiftNumLayout != null) {
            mGiftNumLayout.setVisibility(visibility);
        }
    }

    /**
     * Null or empty text hides the description view; show must have run first.
     */
    public void setGiftIntro(String intro) {
        if (TextUtils.isEmpty(intro)) {
            mTextViewIntro.setVisibility(View.GONE);
        } else {
            mTextViewIntro.setVisibility(View.VISIBLE);
            mTextViewIntro.setText(intro);
        }
    }

    /**
     * The balance request is asynchronous, so the window appears with the previous balance, or
     * none, until the response calls setData.
     */
    private void initData() {
        refreshData();
        show();
    }

    private void refreshData() {
        // The response is parsed with fastjson into User and only its coin count is used;
        // responses that showErrorCode flags as errors leave the balance unchanged.
        String url = ApiUtils.getApiUserInfo("coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(context, response)) {
                                setData(JSON.parseObject(response.toString(), User.class).getCoins());
                            }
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
        // Volley grows the timeout by timeout × multiplier on each retry, so with 1f it doubles: 5
        // s, 10 s, 20 s and 40 s over the first try and three retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * A window cannot be attached to an activity that is finishing, so the show is skipped in that
     * case.
     */
    private void show() {
        if (!context.isFinishing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The window reference is dropped even when the dismiss call is skipped, so the next show
     * always rebuilds the layout.
     */
    public void dismiss() {
        if (popupWindow != null)
            if (popupWindow.isShowing() && !context.isFinishing()) {
                popupWindow.dismiss();
            }
        this.type = 0;
        this.popupWindow = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout_recharge:
                Intent rechargeIntent = new Intent(context, RechargeDiamondActivity.class);
                // The GIFT_CHAT value tells the recharge screen where it was opened from.
                rechargeIntent.putExtra("from", CreateInType.GIFT_CHAT.getValue());
                context.startActivity(rechargeIntent);
                break;
            case R.id.tv_gift_pop_present:
                sendGift();
                break;
            case R.id.cl_g_send:
                sendGift();
                break;
            case R.id.ll_gift_pop_root:
                dismiss();
                break;
        }
    }

    /**
     * Set through setChatSendListener; it is notified before the request is sent, not after it
     * succeeds.
     */
    private ChatSendListener mChatSendListener;

    /**
     * Order of checks: a zero quantity returns silently, the id "-1" means no gift is selected,
     * and a recipient uid of 0 stops with a toast before the listener runs or anything is sent.
     */
    private void sendGift() {
        if (mChatGiftNumberAdapter.getGiftNumber() == 0) {
            return;
        }
        String gift_id = mChatGiftView.getSelectedGiftId();
        if (!"-1".equals(gift_id)) {
            int number = mChatGiftNumberAdapter.getGiftNumber();
            // For example, gift 12 to uid 345 with quantity 3 gives
            // "&gift_id=12&to_uid=345&roomid=0&number=3&created_in=…&created_in_id=0&hidden=0",
            // appended to the gift-log URL.
            StringBuilder params = new StringBuilder();
            params.append("&gift_id=").append(gift_id);
            params.append("&to_uid=").append(user.getUid());
            params.append("&roomid=0");
            params.append("&number=").append(number);
            params.append("&created_in=").append(CreateInType.UNKNOWN.getValue());
            params.append("&created_in_id=0");
            params.append("&hidden=").append(checkBox ? 1 : 0);
            String url = ApiUtils.getApiGiftLogCreate(params.toString());
            // Checked after the URL is built but before any side effect, so a uid of 0 leaves the
            // popup open and sends nothing.
            if (user.getUid() == 0) {
                ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
                return;
            }
            if (null != mChatSendListener) {
                mChatSendListener.onSendGiftSuc();
            }
            // The message carries the recipient's nickname, avatar and uid, and stays in the
            // Sending state until the callback publishes it.
            LKCustomGiftMessage customGiftMessage = new LKCustomGiftMessage(user.getNickname(), user.getAvatar(), user.getUid());
            LKMessage lkMessage = customGiftMessage.getMessage();
            lkMessage.setState(LKMessageStatus.Sending);
            LkMessageUtil.sendLKMessage(this.context, url, new LKCallBack<JSONObject>() {
                @Override
                public void onError(int code, String msg) {
                    // Status-message errors show nothing here; every other error code shows the
                    // network toast, and every error path closes the popup.
                    if (code == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                    } else if (code == LKCallBack.CallBack_ERROR_STATUS_MSG) {

                    } else {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                    }
                    dismiss();
                }

                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        // The new balance sits under coin_log, keyed by the current user's id as a
                        // string. A missing key throws JSONException, which skips the dismiss, the
                        // events and the effect below.
                        JSONObject jsonObject = object.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                        if (jsonObject.has("has_coins")) {
                            long hasCoins = jsonObject.getLong("has_coins");
                            setData(hasCoins);
                            // When hosted in AVChatActivity, the call screen's balance is updated
                            // too.
                            if (context instanceof AVChatActivity) {
                                ((AVChatActivity) context).setCoin(hasCoins);
                            }
                        }
                        dismiss();
                        // The message is published before the gift message takes in the server
                        // response, then a null event follows, and then the saved chat form goes
                        // to the chat event.
                        LKMessageEvent.getInstance().onNewMessage(lkMessage);
                        customGiftMessage.setLKCustomGiftMessageSuccess(object);
                        LKMessageEvent.getInstance().onNewMessage(null);
                        LKMessageSave lkMessageSave = new LKMessageSave(lkMessage, 0);
                        LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
                        // The whole response is also read as a GiftItem, which supplies the
                        // effect, name, image and price used below.
                        GiftList.GiftItem giftItem = JSON.parseObject(object.toString(), GiftList.GiftItem.class);

                        // No effect is played when effect_pic or effect_length is missing or
                        // empty, or when effect_length is "0"; the confirmation popup is then
                        // shown unless the host is ChatActivity.
                        if (!object.has("effect_pic") || TextUtils.isEmpty(object.optString("effect_pic")) || !object.has("effect_length") || TextUtils.isEmpty(object.optString("effect_length")) || TextUtils.equals("0", object.optString("effect_length"))) {
                            //没有特效时显示本地提示
                            if (!(context instanceof ChatActivity)) {
                                showLocalMsg(number, giftItem);
                            }
                        } else {
                            // The effect needs a support FragmentManager, so it is only shown in
                            // an AppCompatActivity. Any fragment already under the tag is removed
                            // first, so at most one effect overlay exists.
                            if (giftItem != null && !TextUtils.isEmpty(giftItem.getEffect_pic()) && context instanceof AppCompatActivity) {
                                //效果礼物的显示
                                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                Fragment dialogFragment = fm.findFragmentByTag("chat_gift_effect");
                                if (dialogFragment != null) {
                                    ft.remove(dialogFragment);
                                }
                                GiftEffectDialogFragment dialog = new GiftEffectDialogFragment();
                                dialog.setGiftItem(giftItem);
                                ft.add(android.R.id.content, dialog, "chat_gift_effect");
                                // The callback can arrive after the activity has saved its state,
                                // where a plain commit would throw.
                                ft.commitAllowingStateLoss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } else {
            ToastUtils.getInstance().showToast(context, "请选择礼物");
        }

    }

    /**
     * Built once and reused. It ignores touches so taps reach the screen beneath, and closing it
     * cancels any pending auto-dismiss.
     */
    private void showLocalMsg(int number, GiftList.GiftItem giftItem) {
        if (msgPop == null) {
            LayoutInflater lif = LayoutInflater.from(context);
            ViewGroup vg = (ViewGroup) lif.inflate(R.layout.avchat_gift_present_success_pop, null);
            tv_title = vg.findViewById(R.id.tv_title);
            gift_info_image = vg.findViewById(R.id.gift_info_image);
            gift_info_name = vg.findViewById(R.id.gift_info_name);
            gift_info_coins = vg.findViewById(R.id.gift_info_coins);
            msgPop = new PopupWindow(vg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            msgPop.setTouchable(false);
            msgPop.setOnDismissListener(() -> mHandler.removeCallbacks(dismissRun));
        }
        tv_title.setText("成功送出");
        OtherUtils.displayImage(context, giftItem.getFilename(), gift_info_image);
        gift_info_name.setText(giftItem.getName());
        // Total cost is unit price × quantity, e.g. price 10 and quantity 3 show "-30" followed by
        // the currency label.
        gift_info_coins.setText("-" + giftItem.getPrice() * number + "金币");
        if (!msgPop.isShowing()) {
            msgPop.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        // Any pending dismiss is cancelled, so a second gift sent within three seconds restarts
        // the full three-second timer.
        if (msgPop.isShowing()) {
            mHandler.removeCallbacks(dismissRun);
        }
        mHandler.postDelayed(dismissRun, 3000);
    }

    private Runnable dismissRun = () -> dismissLocalMsg();

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    private void dismissLocalMsg() {
        if (msgPop != null) {
            if (msgPop.isShowing()) {
                msgPop.dismiss();
            }
        }
    }
}
