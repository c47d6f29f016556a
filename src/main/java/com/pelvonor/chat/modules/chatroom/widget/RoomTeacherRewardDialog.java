/*
 * Shows the room's apprentice-reward panel. On creation it fetches the current reward info for the
 * logged-in user, fills in the join text, tips and last winner, and counts down the seconds left
 * in the round. When the countdown reaches zero it asks the server for the winner, opens
 * RoomTeacherWinDialog with the result and closes itself. Clicks can close the panel, open the
 * rules dialog, the reward activity, the apprentice page or the last winner's homepage, or claim
 * the last winner's prize, which on success opens RoomTeacherWinSuccessDialog. A static flag
 * shared by all instances keeps at most one panel showing at a time.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TeacherBean;
import com.pelvonor.chat.model.TeacherWinBean;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.chatroom.activity.TeacherRewardActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

/**
 * 房间 带徒奖励
 */
public class RoomTeacherRewardDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Chronometer mTime;
    private TeacherBean mTeacherBean;
    private TextView mAccordWithReward, mTips, mLastName, mLastMoney;
    private LinearLayout mLastRewardLayout;
    private SimpleDraweeView mLastAvatar;
    /**
     * Static, so the flag is shared by every instance: while one of these dialogs is showing,
     * show() on any other does nothing. dismiss() or removal of the dialog window clears it.
     */
    private static boolean isShow = false;

    /**
     * The layout is set in the constructor, so the views exist when onCreate looks them up; the
     * context is kept for launching activities and other dialogs.
     */
    public RoomTeacherRewardDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_voice_room_share, null));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTime = (Chronometer) findViewById(R.id.downloadingLayout);
        mAccordWithReward = (TextView) findViewById(R.id.disableHint);
        mTips = (TextView) findViewById(R.id.dragon);
        mLastRewardLayout = (LinearLayout) findViewById(R.id.dislikeStatusView);
        mLastAvatar = (SimpleDraweeView) findViewById(R.id.dislikeClickView);
        mLastName = (TextView) findViewById(R.id.distance_layout);
        mLastMoney = (TextView) findViewById(R.id.distanceAndTime);
        TextView down = (TextView) findViewById(R.id.down);
        // The two text links are drawn underlined by replacing their paint flags with
        // UNDERLINE_TEXT_FLAG.
        down.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        down.setOnClickListener(this);
        TextView divider = (TextView) findViewById(com.warkiz.widget.R.id.divider);
        divider.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        divider.setOnClickListener(this);
        // In onClick these two IDs close the dialog, throw_layout opens the apprentice page and
        // dislikeCount claims the last winner's prize.
        findViewById(R.id.doNotPromptCheckBox).setOnClickListener(this);
        findViewById(R.id.disableHome).setOnClickListener(this);
        findViewById(R.id.throw_layout).setOnClickListener(this);
        findViewById(R.id.dislikeCount).setOnClickListener(this);
        // Loading starts only after the views are bound, because setData writes into them from the
        // response callback.
        initData();
    }

    /**
     * Requests the current reward round for the stored user ID. The response is parsed into
     * mTeacherBean and drawn by setData, while a network error is only logged and leaves the panel
     * as inflated.
     */
    private void initData() {
        String apiPrizeInfo = ApiUtils.getApiRankInviteWinner("&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest request = new JsonObjectRequest(apiPrizeInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Parsing happens only when showErrorCode returns false. Any exception from
                    // parsing or filling the views is caught and logged, so a malformed reply
                    // leaves the dialog showing whatever it already had.
                    if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                        mTeacherBean = JSON.parseObject(jsonObject.toString(), TeacherBean.class);
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // A 5000 ms timeout with 0 retries, so the request is tried once and fails after five
        // seconds without a reply.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fills the views from mTeacherBean. The tips line is hidden when empty and the last-winner
     * block is hidden when there is no last winner. The avatar only gets a click listener when a
     * last winner exists, so onClick's avatar case can only be reached then.
     */
    private void setData() {
        if (mTeacherBean == null)
            return;
        mAccordWithReward.setText(mTeacherBean.getJoin_text());
        mTips.setText(mTeacherBean.getTips());
        mTips.setVisibility(android.text.TextUtils.isEmpty(mTeacherBean.getTips()) ? View.GONE : View.VISIBLE);
        mLastRewardLayout.setVisibility(mTeacherBean.getLast_winner() != null ? View.VISIBLE : View.GONE);
        if (mTeacherBean.getLast_winner() != null) {
            mLastAvatar.setImageURI(OtherUtils.getFileUrl(mTeacherBean.getLast_winner().getAvatar()));
            mLastName.setText(mTeacherBean.getLast_winner().getNickname());
            mLastMoney.setText(mTeacherBean.getLast_winner().getPrize_text());
            mLastAvatar.setOnClickListener(this);
        }
        // end_in is read as a whole number of seconds left. Without it the countdown never starts
        // and the winner fetch never runs on its own.
        if (mTeacherBean.getEnd_in() != null) {
            setTimeStart(Long.parseLong(mTeacherBean.getEnd_in()));
        }
    }

    /**
     * Counts down from timeStart seconds, using the chronometer only as a ticker: the base is set
     * to now, and each tick subtracts the whole seconds elapsed since that base. Example: end_in
     * 3725 gives 3725 at the start, split into 1 hour, (3725 - 3600) / 60 = 2 minutes and 5
     * seconds, shown as 01:02:05. Sixty-one seconds later it shows 01:01:04.
     */
    private void setTimeStart(final long timeStart) {
        mTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                long surplusSecond = (timeStart - (SystemClock
                        .elapsedRealtime() / 1000 - cArg.getBase() / 1000));
                // Clamped at zero, so a countdown that has already passed shows 00:00:00 and still
                // triggers the winner fetch below.
                if (surplusSecond < 0) {
                    surplusSecond = 0;
                }
                int hour = (int) (surplusSecond / 3600);
                int minute = (int) (surplusSecond - hour * 3600) / 60;
                int sec = (int) (surplusSecond - hour * 3600 - minute * 60);
                // Each part is zero-padded to two digits; hours above 99 are printed in full.
                String timeString = (hour < 10 ? "0" + hour : hour + "") + ":" + (minute < 10 ? "0" + minute : minute + "") + ":" + (sec < 10 ? "0" + sec : sec + "");
                mTime.setText(timeString);
                // The chronometer is stopped before fetching, so the zero tick sends the request
                // only once.
                if (hour == 0 && minute == 0 && sec == 0) {
                    mTime.stop();
                    getInviteWinner();
                }
            }
        });
        // The listener is attached before start, so the very first tick already uses it.
        mTime.setBase(SystemClock.elapsedRealtime());
        mTime.start();
    }

    /**
     * Asks the server for the round's result while a loading popup is shown; the popup is hidden
     * on both the success and the error path.
     */
    private void getInviteWinner() {
        PopLoading.getInstance().show(mContext);
        String apiPrizeInfo = ApiUtils.getApiRankGetInviteWinner("&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest request = new JsonObjectRequest(apiPrizeInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(mContext);
                    if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                        TeacherWinBean teacherWinBean = JSON.parseObject(jsonObject.toString(), TeacherWinBean.class);
                        // The result dialog opens only when parsing gives an object, but this
                        // dialog is dismissed either way once the reply carries no error code.
                        if (teacherWinBean != null) {
                            RoomTeacherWinDialog roomTeacherWinDialog = new RoomTeacherWinDialog(mContext, teacherWinBean);
                            roomTeacherWinDialog.show();
                        }
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(mContext);
                // Unlike the other two requests, a network error here is reported to the user
                // through showVolleyError.
                MySingleton.showVolleyError(mContext, volleyError);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doNotPromptCheckBox:
            case R.id.disableHome:
                dismiss();
                break;
            case R.id.dislikeClickView:
                // The winner's uid string is parsed to an int for the HomepageActivity "uid"
                // extra; an empty uid skips navigation.
                if (mTeacherBean != null && mTeacherBean.getLast_winner() != null
                        && !android.text.TextUtils.isEmpty(mTeacherBean.getLast_winner().getUid())) {
                    Intent intent = new Intent(mContext, HomepageActivity.class);
                    intent.putExtra("uid", Integer.parseInt(mTeacherBean.getLast_winner().getUid()));
                    mContext.startActivity(intent);
                }
                break;
            case R.id.throw_layout:
                // The dialog is dismissed before ApprenticeActivity starts.
                if (mContext != null) {
                    dismiss();
                    mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));
                }
                break;
            case R.id.down:
                // Shows the rules text from the reward info in RoomTeacherRuleDialog; before the
                // info has loaded this does nothing.
                if (mTeacherBean != null && mTeacherBean.getIntro() != null) {
                    RoomTeacherRuleDialog roomTeacherRuleDialog = new RoomTeacherRuleDialog(mContext, mTeacherBean.getIntro());
                    roomTeacherRuleDialog.show();
                }
                break;
            case com.warkiz.widget.R.id.divider:
                // Opens TeacherRewardActivity even when the reward info has not loaded.
                Intent intent = new Intent(mContext, TeacherRewardActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.dislikeCount:
                // Claims the last winner's prize by winner_id; nothing is sent without one.
                if (mTeacherBean != null && mTeacherBean.getLast_winner() != null
                        && !android.text.TextUtils.isEmpty(mTeacherBean.getLast_winner().getWinner_id())) {
                    getInviteWinnerPrize(mTeacherBean.getLast_winner().getWinner_id());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the claim for the given winner_id together with the user ID, under a loading popup. On
     * a reply with no error code it opens RoomTeacherWinSuccessDialog with the parsed prize and
     * dismisses this dialog. A network error only hides the popup and logs.
     */
    private void getInviteWinnerPrize(String winner_id) {
        PopLoading.getInstance().show(mContext);
        String apiPrizeInfo = ApiUtils.getApiRankGetInviteWinnerPrize("&uid=" + PreferenceManager.getInstance().getUserId() + "&winner_id=" + winner_id);
        JsonObjectRequest request = new JsonObjectRequest(apiPrizeInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(mContext);
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        TeacherWinSuccessBean teacherWinSuccessBean = JSON.parseObject(jsonObject.toString(), TeacherWinSuccessBean.class);
                        RoomTeacherWinSuccessDialog roomTeacherWinSuccessDialog = new RoomTeacherWinSuccessDialog(mContext, teacherWinSuccessBean);
                        roomTeacherWinSuccessDialog.show();
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(mContext);
                volleyError.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void show() {
        if (!isShow) {
            isShow = true;
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Stopping the chronometer keeps tick callbacks, and with them the winner request, from
        // running after the dialog is gone.
        super.dismiss();
        mTime.stop();
        isShow = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isShow = false;
    }

}
