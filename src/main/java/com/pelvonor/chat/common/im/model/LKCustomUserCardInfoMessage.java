/*
 * Renders a user card message with a photo thumbnail, a nickname/age/city line with optional
 * distance, and a signature. It also handles access to a private photo when the card is tapped.
 * showMessage stores the inflated views in fields, so updateIsSeen, loadThumbnailImage and the
 * shared-element launch work on the views from the latest render. A tap is routed by the photo's
 * is_seen value and its owner: "-1" opens the owner's homepage, and the sender's own photo opens
 * the viewer directly. Any other photo goes to the private viewer when
 * MyApplication.seen_burn_switch is on; otherwise photoView runs, which may show a pay prompt
 * leading to consume. A successful purchase stores the coin log on the message, updates balances
 * and posts a new-message event.
 */
package com.pelvonor.chat.common.im.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.me.PrivatePhotoViewerActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class LKCustomUserCardInfoMessage extends Message {

    private SimpleDraweeView thumbnail;
    private View mViewSeeContainer;
    private TextView mTvSeeStatus;
    private TextView mTvSign;
    private TextView mTvDesc;
    /**
     * Description with distance, e.g. "Ann、25、Paris（3km）"; the separators "、", "（" and "）" are
     * each one character, which the span offsets below rely on.
     */
    private static final String DESC_FROMAT = "%s、%s、%s（%s）";
    /**
     * HTML variant used when there is no distance text; the age and the separators around it are
     * wrapped in a grey font tag.
     */
    private static final String DESC_FROMAT_NO_DISTANCE_TEXT = "%s<font color='#929292'>、%s、</font>%s";

    public LKCustomUserCardInfoMessage(LKMessage message) {
        this.message = message;
    }

    public Photo getPhoto() {
        return message.getPhoto();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        // Views are looked up again on each render because the bubble is cleared and re-inflated
        // for whichever message the holder now shows.
        View customView = View.inflate(context, R.layout.nim_message_item_user_syahellow, getBubbleView(viewHolder));
        thumbnail = customView.findViewById(R.id.message_item_thumb_thumbnail);
        mTvSign = (TextView) customView.findViewById(R.id.tv_sign);
        mTvDesc   = (TextView) customView.findViewById(R.id.tv_desc);
        mTvSeeStatus = (TextView) customView.findViewById(R.id.tv_see_status);
        mViewSeeContainer = customView.findViewById(R.id.ll_see_container);
        updateIsSeen();
        String url = "";
        if (getPhoto() != null)
            url = isSelf() ? getPhoto().getFilename() : getPhoto().getCover();
        loadThumbnailImage(url);

        getBubbleView(viewHolder).setOnClickListener(view -> {
            click(context);
        });
        showStatus(viewHolder);
        refreshStatus(viewHolder, context);
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
        // Without distance, values are HTML-escaped before formatting, so a nickname with markup
        // characters is shown literally instead of being parsed.
        if(TextUtils.isEmpty(message.getDistance_text())){
            String desc = String.format(DESC_FROMAT_NO_DISTANCE_TEXT, htmlText(message.getNickname()), htmlText(message.getAge()), htmlText(message.getCity()));
            mTvDesc.setText(Html.fromHtml(desc));
        }else {
            try {
                SpannableString descSpannable = new SpannableString(String.format(DESC_FROMAT, message.getNickname(), message.getAge(), message.getCity(), message.getDistance_text()));
                // Greys "、age、", which starts right after the nickname and spans the age plus two
                // separators: for "Ann", "25" and "Paris" the span is 3 to 7, covering "、25、".
                descSpannable.setSpan(new ForegroundColorSpan( Color.parseColor("#929292")), message.getNickname().length(), message.getNickname().length() + message.getAge().length()+ 2,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Second grey span, from after the city to the end: 3 + 2 + 2 + 5 = 12, which
                // covers "（3km）".
                int start = message.getNickname().length() + message.getAge().length() + 2 + message.getCity().length();
                int end = descSpannable.length();
                descSpannable.setSpan(new ForegroundColorSpan( Color.parseColor("#929292")), start, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mTvDesc.setText(descSpannable);
            }catch (Exception e){
                mTvDesc.setText("");
            }
        }
        mTvSign.setText(message.getSign());
    }

    /**
     * Returns null for null input, which String.format then prints as "null".
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private void loadThumbnailImage(String avatar) {
        if (avatar == null) {
            return;
        }
        thumbnail.setImageURI(OtherUtils.getFileUrl(avatar));
    }

    /**
     * "-1" hides the seen indicator completely. The status text is set only for other users'
     * photos while the burn switch is on: "1" shows the burned label, and any other value shows
     * the invitation to peek.
     */
    private void updateIsSeen() {
        if (getPhoto() == null) {
            return;
        }
        if ("-1".equalsIgnoreCase(getPhoto().getIs_seen())) {
            mViewSeeContainer.setVisibility(View.GONE);
            return;
        }
        mViewSeeContainer.setVisibility(View.VISIBLE);
        if (MyApplication.seen_burn_switch && !isSelf()) {
            if (TextUtils.equals("1", getPhoto().getIs_seen())) {
                mTvSeeStatus.setText("已焚毁");
            } else {
                mTvSeeStatus.setText("悄悄地，偷看她的私照");
            }
        }
    }



    private void click(Context context) {
        if (getPhoto() != null) {
            if ("-1".equalsIgnoreCase(getPhoto().getIs_seen())) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", getPhoto().getUid());
                context.startActivity(intent);
                return;
            }

            // An owner uid of 0 never counts as the current user, even if the stored user id is
            // also 0.
            if (getPhoto().getUid() != 0 && getPhoto().getUid() == PreferenceManager.getInstance().getUserId()) {
                // 点击自己发出去的，直接查看
                startPhotoListActivity(context);
                return;
            }

            if (MyApplication.seen_burn_switch) {
                startViewPrivatePhotoActivity(context);
            } else {
                photoView(context);
            }
        } else {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
        }
    }

    /**
     * Hides the error and sending indicators for this type whatever the message state is.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.error.setVisibility(View.GONE);
        viewHolder.sending.setVisibility(View.GONE);
    }

    /**
     * Requests photo details with their price. If the returned photo has is_seen "1", the viewer
     * opens directly. Otherwise, whether or not the response holds a "photo", a "dialog" object in
     * it produces the same pay prompt: open VIP goes to RechargeActivity page 1, and a non-zero
     * selection buys the photo through consume.
     */
    private void photoView(Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        String url = ApiUtils.getApiPhotoView("&from=old&expand=price&id=" + getPhoto().getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(context);
                // showErrorCode returning true marks an error response; of those, only err_code
                // "404" gets an extra toast here.
                if (!MySingleton.showErrorCode(context, response)) {
                    if (response.has("photo")) {
                        Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);
                        String is_seen = photo.getIs_seen();
                        if (TextUtils.equals("1", is_seen)) {
                            // 已经看过了
                            startPhotoListActivity(context);
                            return;
                        }

                        JSONObject dialog = response.optJSONObject("dialog");
                        if (dialog != null) {
                            String title = dialog.optString("title");
                            String vip_text = dialog.optString("vip_text");

                            PromptPayView.Builder(context).setTitle("温馨提示")
                                    .setMessage(title)
                                    .setNoLongerCheckBoxStatus(false, false)
                                    .setVipMessage(vip_text)
                                    .setOnOpenVipListener(() -> {
                                        Intent intent = new Intent(context, RechargeActivity.class);
                                        intent.putExtra("pagerPosition", 1);
                                        context.startActivity(intent);
                                    })
                                    .setOnSelectedListener((select_id, isNoLongerCheckBoxChecked) -> {
                                        if (select_id == 0)
                                            return;
                                        // 消费
                                        consume(context);
                                    }).build().show();
                        }
                    } else {
                        JSONObject dialog = response.optJSONObject("dialog");
                        if (dialog != null) {
                            String title = dialog.optString("title");
                            String vip_text = dialog.optString("vip_text");

                            PromptPayView.Builder(context).setTitle("温馨提示")
                                    .setMessage(title)
                                    .setNoLongerCheckBoxStatus(false, false)
                                    .setVipMessage(vip_text)
                                    .setOnOpenVipListener(() -> {
                                        Intent intent = new Intent(context, RechargeActivity.class);
                                        intent.putExtra("pagerPosition", 1);
                                        context.startActivity(intent);
                                    })
                                    .setOnSelectedListener((select_id, isNoLongerCheckBoxChecked) -> {
                                        if (select_id == 0)
                                            return;
                                        // 消费
                                        consume(context);
                                    }).build().show();
                        }
                    }
                } else {
                    if ("404".equals(response.optString("err_code"))) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network error only the loading popup is hidden, with no message to the user.
            PopLoading.getInstance().hide(context);
        });
        // 5-second timeout, up to 3 retries, and a backoff multiplier of 1.0, so every retry keeps
        // the 5-second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Buys access to the photo and sends the chat_text_id with the request, using the same loading
     * popup and retry policy as photoView.
     */
    private void consume(Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        String url = ApiUtils.getApiPhotoMai("&from=old&id=" + getPhoto().getId() + "&chat_text_id=" + message.getChat_text_id());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(context);
                if (!MySingleton.showErrorCode(context, response)) {
                    JSONObject coinLogJson = response.optJSONObject("coin_log");
                    // With no coin_log in the response, the balance and event steps are skipped,
                    // but the viewer still opens.
                    Coin_log coin_log = coinLogJson == null ? null : JSON.parseObject(coinLogJson.toString(), Coin_log.class);
                    message.setCoin_log(coin_log);
                    if (coin_log != null) {
                        updateMoneyByDb();
                        updateMoney(coin_log);
                        LKMessageEvent.getInstance().onNewMessage(null);
                    }
                    startPhotoListActivity(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(context));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Opens the full-size viewer on a one-item list holding the photo's file. The uid is the
     * current user's id for their own card and the sender's id otherwise.
     */
    private void startPhotoListActivity(Context context) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);

        ArrayList<String> list = new ArrayList<>();
        list.add(getPhoto().getFilename());
        intent.putStringArrayListExtra("photo_list", list);
        intent.putExtra("id", 0);
        intent.putExtra("uid", isSelf() ? Integer.valueOf(PreferenceManager.getInstance().getUserId()) : Integer.valueOf(getSender()));

        context.startActivity(intent);
    }

    private void startViewPrivatePhotoActivity(Context context) {
        // Registered before launch so the private viewer can report a purchase or a seen-state
        // change back to this message instance.
        PrivatePhotoViewerActivity.setCallBack(new PrivatePhotoViewerActivity.OnCallBack() {
            @Override
            public void onCallBack(Coin_log coin_log) {
                message.setCoin_log(coin_log);
                if (coin_log != null) {
                    // A purchase also marks the photo as seen in memory, so the next tap goes to
                    // the viewer with the new state.
                    getPhoto().setIs_seen("1");
                    updateMoneyByDb();
                    updateMoney(coin_log);
                    LKMessageEvent.getInstance().onNewMessage(null);
                }
            }

            @Override
            public void onIsSeen(String is_seen) {
                getPhoto().setIs_seen(is_seen);
                // The seen state is saved by chat_text_id, then the indicator is refreshed on the
                // views bound in the latest render.
                ChatRepository.getInstance().updateIsSeenOfMessageById(message.getChat_text_id(), getPhoto().getIs_seen());
                updateIsSeen();
            }
        });

        Intent intent = new Intent(context, PrivatePhotoViewerActivity.class);
        intent.putExtra("id", String.valueOf(getPhoto().getId()));
        intent.putExtra("chat_text_id", message.getChat_text_id());
        // A shared-element transition named "thumb" from the thumbnail needs an Activity; any
        // other context gets a plain start.
        if (context instanceof Activity) {
            ActivityOptionsCompat activityOptionsCompat;
            activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, thumbnail, "thumb");
            context.startActivity(intent, activityOptionsCompat.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void repeat(Context context) {

    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    @Override
    public String getSummary() {
        // Fixed summary text for this card type, unlike the empty summaries of the other custom
        // messages.
        return "[名片]";
    }
}
