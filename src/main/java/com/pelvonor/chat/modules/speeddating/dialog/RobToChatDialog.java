/*
 * A dialog that offers a video match. setData shows the match's cover, an optional HTML
 * description and a pulsing accept button, and it plays the match's stream when open_magisk is 0.
 * Cancel closes the dialog and tells the listener. Accept sends the match id to the
 * connect-video-match API and reports success or failure to the listener. Every dismiss goes
 * through onDismiss, which stops the stream, forgets the match and notifies the listener. Views
 * are created in onCreate, which Android runs when the dialog is first shown or created, so
 * setData must be called after that point.
 */
package com.pelvonor.chat.modules.speeddating.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.listener.RobToChatDialogListener;
import com.pelvonor.chat.modules.speeddating.model.VideoMatchBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class RobToChatDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private RobToChatDialogListener mListener;
    public FrameLayout mVideo;
    public SimpleDraweeView mAvatar;
    private VideoMatchBean mVideoMatch;
    private SpeedDatingPullHelper mPlayHelper;
    private TextView mTvCancel;
    private TextView mTvTakeIn;
    private TextView mTvDesc;

    public void setRobToChatDialogListener(RobToChatDialogListener l) {
        mListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_rob_to_chat_dialog);
        // Touches outside the dialog do not close it; cancel, accept or a back press are the ways
        // out.
        setCanceledOnTouchOutside(false);
        adaptiveWindow();
        initView();
        // The dialog listens to its own dismiss, so every close path runs the cleanup in
        // onDismiss.
        setOnDismissListener(this);

    }

    private void initView() {
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvTakeIn = (TextView) findViewById(R.id.tv_take_in);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mVideo = findViewById(R.id.speed_dating_vedio);
        mPlayHelper = new SpeedDatingPullHelper();
        // Code 0 means video is showing, so the cover avatar is hidden. Code -1 leaves the cover
        // as it is, and any other code shows it again. mAvatar is set just below, which is in time
        // because the lambda reads the field only when it runs.
        mPlayHelper.setOnPlayCallback(stateCode -> {
            if (stateCode == 0) {
                mAvatar.setVisibility(View.GONE);
            } else if (stateCode != -1) {
                mAvatar.setVisibility(View.VISIBLE);
            }
        });
        mAvatar = findViewById(R.id.avatar);
        mTvCancel.setOnClickListener(this);
        mTvTakeIn.setOnClickListener(this);
    }

    /**
     * Builds a new dialog with CommonDialogStyle on each call; no instance is shared.
     */
    public static RobToChatDialog getInstance(Context context) {
        return new RobToChatDialog(context, R.style.CommonDialogStyle);
    }

    /**
     * A null match is ignored and the previous match is kept.
     */
    public void setData(VideoMatchBean matchbBean) {
        if (matchbBean == null) {
            return;
        }
        mVideoMatch = matchbBean;
        // When open_magisk is not 0, no stream starts and only the cover shows.
        if (matchbBean.getOpen_magisk() == 0) {
            playVideo(matchbBean.getId(), matchbBean.getDating_play_url());
        }
        mAvatar.setImageURI(OtherUtils.getFileUrl(matchbBean.getCover()));
        if (TextUtils.isEmpty(matchbBean.getVideo_match_text())) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(Html.fromHtml(matchbBean.getVideo_match_text()));
        }
        // Clears the scale animation before starting it again, so repeated setData calls restart
        // the pulse.
        mTvTakeIn.clearAnimation();
        mTvTakeIn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale));

    }

    public VideoMatchBean getData() {
        return mVideoMatch;
    }

    private void playVideo(String id, String playUrl) {
        mPlayHelper.startPlay(getContext(), mVideo, id, playUrl);
    }

    private void stopPlay(String id) {
        if (mPlayHelper != null) {
            mPlayHelper.stopPlay(id);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                cancelMatch();
                break;
            case R.id.tv_take_in:
                acceptMatch();
                break;
        }
    }

    /**
     * Requests the dismiss and then sends onCancelClick. The listener's onDialogDismiss also fires
     * through onDismiss.
     */
    public void cancelMatch() {
        dismiss();
        if (mListener != null) {
            mListener.onCancelClick();
        }
    }

    /**
     * Does nothing once onDismiss has cleared the match.
     */
    private void acceptMatch() {
        if (mVideoMatch == null) {
            return;
        }
        PopLoading.getInstance()
                .setText("处理中...")
                .show(getContext());
        String params = "&uid=" + mVideoMatch.getId();
        String url = ApiUtils.getApiConnectVideoMatch(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                PopLoading.getInstance().hide(getContext());
                // showErrorCode returning false counts as success. On success the listener hears
                // about it before the dialog closes.
                if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                    if (mListener != null) {
                        mListener.onAcceptSucceed();
                    }
                    dismiss();
                } else {
                    // On an error code the dialog closes and onAcceptFailed is sent. acceptFaile
                    // calls dismiss again, and a second dismiss on a closed dialog does nothing.
                    dismiss();
                    acceptFaile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                acceptFaile();
                dismiss();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(getContext(), volleyError);
            PopLoading.getInstance().hide(getContext());
        });
        // 5000 ms timeout, no retries and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void acceptFaile() {
        dismiss();
        if (mListener != null) {
            mListener.onAcceptFailed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Stops the stream for this match id, then clears the match so a later accept does nothing
        // until setData is called again.
        if (mVideoMatch != null) {
            stopPlay(mVideoMatch.getId());
        }
        if (mTvTakeIn != null) {
            mTvTakeIn.clearAnimation();
        }
        mVideoMatch = null;
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
    }

    /**
     * Stretches the window to full width with its height set by the content.
     */
    private void adaptiveWindow() {
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
    }

    /**
     * Creates the dialog with the default theme, while getInstance uses CommonDialogStyle.
     */
    public RobToChatDialog(Context context) {
        super(context);
    }

    public RobToChatDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RobToChatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
