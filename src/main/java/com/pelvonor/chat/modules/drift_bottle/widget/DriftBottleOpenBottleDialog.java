/*
 * Shows a bottle that was picked up: the sender's avatar, nickname, gender badge, age and
 * last-online text, plus the content, over an optional background image. There are three actions.
 * Reply sends a request to the bottle-reply API and, when no error code comes back, opens a chat
 * with the sender. Throw back runs the host DriftBottleActivity's throw animation. Report opens
 * the shared report popup for this bottle. The constructor only accepts a DriftBottleActivity and
 * stores its arguments, onCreate finds the views, and initData then fills them. A null bottle
 * leaves the views unfilled and makes reply and report do nothing.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

public class DriftBottleOpenBottleDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * May be null; every method that reads it returns early in that case.
     */
    private DriftBottle mBootle;
    private boolean isDayTime = true;
    private SimpleDraweeView civ_avatar;
    private TextView textView_nickname;
    private TextView textView_time;
    private TextView textView_content;
    private String url_bg;

    public DriftBottleOpenBottleDialog(DriftBottleActivity context, boolean isDayTime, DriftBottle bottle, String url_bg) {
        super(context, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.activity_drift_bottle_open_bottle, null);
        super.setContentView(view);
        this.mContext = context;
        this.isDayTime = isDayTime;
        this.url_bg = url_bg;
        this.mBootle = bottle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        civ_avatar = (SimpleDraweeView) findViewById(R.id.civ_avatar);
        textView_nickname = (TextView) findViewById(R.id.textView_nickname);
        textView_time = (TextView) findViewById(R.id.textView_time);
        textView_content = (TextView) findViewById(R.id.textView_content);
        findViewById(R.id.textView_replay).setOnClickListener(this);
        findViewById(R.id.textView_throw_back).setOnClickListener(this);
        findViewById(R.id.textView_report).setOnClickListener(this);
        // Night mode swaps only the content background; the other views keep their day styling.
        if (!isDayTime) {
            textView_content.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }
        // The background image is loaded only when a URL was given; otherwise the layout's own
        // background stays.
        if (url_bg != null) {
            ImageView drift_bottle_open_bg = (ImageView) findViewById(R.id.drift_bottle_open_bg);
            OtherUtils.displayImage(mContext, url_bg, drift_bottle_open_bg);
        }

        // Must run after the findViewById calls above, because it writes into those fields.
        initData();
    }

    private void initData() {
        if (mBootle == null) {
            return;
        }
        civ_avatar.setImageURI(OtherUtils.getFileUrl(mBootle.getUser().getAvatar()));
        textView_nickname.setText(mBootle.getUser().getNickname());
        // The gender string is parsed as an int: 2 selects the girl background and icon, and any
        // other number selects the boy ones. A non-numeric value makes parseInt throw.
        if (Integer.parseInt(mBootle.getUser().getGender()) == 2) {
            findViewById(R.id.ll_gender_box).setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            ((ImageView) findViewById(R.id.iv_gender)).setImageResource(R.drawable.dynamic_wumon);
        } else {
            findViewById(R.id.ll_gender_box).setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            ((ImageView) findViewById(R.id.iv_gender)).setImageResource(R.drawable.dynamic_man);
        }
        ((TextView) findViewById(R.id.tv_age)).setText(String.valueOf(mBootle.getUser().getAge()));
        textView_time.setText(mBootle.getUser().getLast_online_at_text());
        textView_content.setText(mBootle.getContent());
    }

    /**
     * Shows the loading popup, sends a GET to the reply URL, and hides the popup in either
     * listener. The chat opens only after the server accepts the reply.
     */
    private void doReply() {
        if (mBootle == null) {
            return;
        }
        // The id string is parsed as an int and then widened to long; for example "42" becomes the
        // query fragment "&id=42".
        long bottleId = Integer.parseInt(mBootle.getId());
        PopLoading.getInstance().setText("正在加载中...").show(mContext);
        String url = ApiUtils.getApiBottleReply("&id=" + bottleId);
        JsonObjectRequest myReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Navigation and dismissal happen only when showErrorCode returns false. When
                    // it returns true, the dialog stays open.
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        ChatActivity.navToChat(mContext, mBootle.getUser().getId(), mBootle.getUser().getNickname(), mBootle.getUser().getAvatar());
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sits in finally, so the popup is hidden even if reading the response or
                    // opening the chat throws.
                    PopLoading.getInstance().setText("正在加载中...").hide(mContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the loading popup; the dialog stays open and no
                // message is shown here.
                PopLoading.getInstance().setText("正在加载中...").hide(mContext);
            }
        });
        // 5 s timeout, no retries, backoff multiplier 1.0, so a failure reaches the error listener
        // after a single attempt.
        myReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(myReq);
    }

    private void doReport() {
        if (mBootle == null) {
            return;
        }
        // The report is typed "bottle", with the bottle id as type_id and the sender's user id as
        // the reported user.
        PopReportView.getInstance().setType("bottle").setType_id(mBootle.getId()).setTo_uid(mBootle.getUser().getId()).show(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_replay:
                doReply();
                break;
            case R.id.textView_throw_back:
                // mContext is only set from the DriftBottleActivity constructor argument, so this
                // branch animates and then closes the dialog.
                if (mContext instanceof DriftBottleActivity) {
                    ((DriftBottleActivity) mContext).throwOneBottleAnimation();
                    dismiss();
                }
                break;
            case R.id.textView_report:
                doReport();
                break;
        }
    }
}
