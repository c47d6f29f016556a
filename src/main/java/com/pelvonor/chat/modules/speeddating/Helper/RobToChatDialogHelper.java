/*
 * Queues incoming video-match offers and shows them one at a time in a RobToChatDialog on the
 * current top activity. addData parses a JSON offer, filters it by dating state and top screen,
 * queues it unless it is already queued or on screen, then calls show, which takes the next offer
 * only while no dialog is flagged as showing. A cancel or failed accept moves on to the next offer
 * through next, while a successful accept empties the queue, dismisses the dialog and stops any
 * timer. removeMatch drops an offer by id from the queue and from the open dialog, and all of this
 * state lives in one lazily created instance.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.dialog.RobToChatDialog;
import com.pelvonor.chat.modules.speeddating.listener.RobToChatDialogListener;
import com.pelvonor.chat.modules.speeddating.model.VideoMatchBean;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class RobToChatDialogHelper {
    /**
     * Created on the first getInstance call and then reused, so the queue, flag and dialog are
     * shared by every caller.
     */
    private static RobToChatDialogHelper _instance;
    private LinkedList<VideoMatchBean> mVideoMatches = new LinkedList<>();
    /**
     * While true, new offers are only queued; it is cleared by a cancel, a failed accept, a clear,
     * the dialog's dismiss callback or a failed show.
     */
    private boolean mIsDialogShowing = false;

    private RobToChatDialog mDialog;
    private Timer mTimer;
    private FindSpeedDatingActivityTask mTimerTask;

    public static RobToChatDialogHelper getInstance() {
        if (_instance == null) {
            _instance = new RobToChatDialogHelper();
        }
        return _instance;
    }

    /**
     * 判断Match对话框是否在显示
     */
    public boolean isVideoMatchShowing() {
        return mIsDialogShowing;
    }

    /**
     * 删除Match消息
     */
    public void removeMatch(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        if (mVideoMatches != null && mVideoMatches.size() > 0) {
            Iterator<VideoMatchBean> iterator = mVideoMatches.iterator();
            while (iterator.hasNext()) {
                VideoMatchBean bean = iterator.next();
                // Every queued entry is checked, so all entries with this id are removed, not just
                // the first.
                if (id.equals(bean.getId())) {
                    iterator.remove();
                }
            }
        }

        // Only a dialog that is showing the same id is cancelled; a different offer on screen is
        // left alone.
        if (mDialog != null && mDialog.isShowing() && mDialog.getData() != null && id.equals(mDialog.getData().getId())) {
            mDialog.cancelMatch();
        }
    }

    public void addData(String data) {

        // Offers are dropped unless the dating state is STATE_START_DATING.
        if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_START_DATING) {
            return;
        }

        Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
        // Offers that arrive while the call screen is on top are discarded, not queued.
        if (topActivityStance != null && topActivityStance instanceof AVChatActivity) {
            return;
        }

        // Without the floating window, only SpeedDatingActivity or a null top activity lets the
        // offer through; with it, any top activity other than the call screen passes.
        if (!MyApplication.getInstance().mIsSpeedDatingFloatWindow) {
            if (topActivityStance != null && !(topActivityStance instanceof SpeedDatingActivity)) {
                return;
            }
        }

        if (TextUtils.isEmpty(data)) {
            return;
        }

        VideoMatchBean beanData = JSON.parseObject(data, VideoMatchBean.class);

        // 处理返回的数据
        if (beanData != null && beanData.isIntegrity()) {
            if (mVideoMatches == null) {
                mVideoMatches = new LinkedList<VideoMatchBean>();
            }

            // The second check skips the offer already on screen, since getCurrentShowStreamId
            // returns the visible dialog's id.
            if (!mVideoMatches.contains(beanData) && !getCurrentShowStreamId().equals(beanData.getId())) {
                mVideoMatches.add(beanData);
            }
        }

        // show runs even when this offer was rejected, so an earlier queued offer can still
        // appear.
        show();
    }

    // 显示加入视频连接的dialog
    private void show() {
        // This guard keeps at most one dialog open; queued offers wait until next clears the flag.
        if (mIsDialogShowing)
            return;
        if (mVideoMatches == null || mVideoMatches.size() == 0) {
            return;
        }

        checkShowDialog();
    }

    private void checkShowDialog() {

        // poll removes the head, so the offer is used up even if showDialog returns early with no
        // top activity.
        VideoMatchBean model = mVideoMatches.poll();
        if (model == null) {
            return;
        }

        showDialog(model);
    }

    private void showDialog(VideoMatchBean videoMatch) {
        Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
        if (topActivityStance == null) {
            return;
        }

        // A new dialog is built for each offer and replaces mDialog, so removeMatch and
        // getCurrentShowStreamId only see the latest one.
        mDialog = new RobToChatDialog(topActivityStance, R.style.CommonDialogStyle);
        mDialog.setOnShowListener(dialog -> {
            // The flag is set again once the window has really been shown.
            mIsDialogShowing = true;
        });

        mDialog.setRobToChatDialogListener(new RobToChatDialogListener() {
            @Override
            public void onCancelClick() {
                // next clears the flag and shows the next queued offer, if any.
                next();
            }

            @Override
            public void onAcceptSucceed() {
                // A successful accept ends matching, and every queued offer is dropped.
                clearMatches();
            }

            @Override
            public void onAcceptFailed() {
                next();
            }

            @Override
            public void onDialogDismiss() {
                // A dismiss only clears the flag; it does not bring up the next offer.
                mIsDialogShowing = false;
            }
        });

        if (topActivityStance != null && !topActivityStance.isFinishing() && !topActivityStance.isDestroyed()) {
            try {
                // The flag is set before show so that a nested addData queues its offer instead of
                // opening a second dialog; it is reset if show throws.
                mIsDialogShowing = true;
                mDialog.show();
                mDialog.setData(videoMatch);
                // Runs only after show and setData have both succeeded.
                OtherUtils.playSupeiVideo();
            } catch (Exception e) {
                e.printStackTrace();
                mIsDialogShowing = false;
            }
        } else {
            mIsDialogShowing = false;
        }
    }

    private void next() {
        mIsDialogShowing = false;
        show();
    }

    /**
     * 清空所有视频连接
     */
    private void clearMatches() {
        mIsDialogShowing = false;
        mVideoMatches.clear();
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("异常了");
        }

        // mDialog is nulled again outside the try, so it is cleared even when dismiss throws.
        mDialog = null;

        if (mTimer != null) {
            // cancel stops the timer, purge drops the cancelled tasks, and the field is nulled so
            // a later timer starts fresh.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
    }


    /**
     * Public entry that runs the same teardown as a successful accept.
     */
    public void clearVideoMatches() {
        clearMatches();
    }

    /**
     * 获取当前正在显示的主播ID
     */
    private String getCurrentShowStreamId() {
        // Returns an id only while the dialog is actually showing; otherwise it returns an empty
        // string.
        if (mDialog != null && mDialog.isShowing() && mDialog.getData() != null) {
            return mDialog.getData().getId();
        }
        return "";
    }

    /**
     * run executes on the timer's thread, so findActivity hands the dialog work back to the UI
     * thread.
     */
    class FindSpeedDatingActivityTask extends TimerTask {
        @Override
        public void run() {
            findActivity();
        }
    }


    private void findActivity() {
        Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
        // Once SpeedDatingActivity is on top, the timer stops itself and the next queued offer is
        // shown.
        if (topActivityStance != null && topActivityStance instanceof SpeedDatingActivity) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer.purge();

            mTimer = null;
            mTimerTask = null;

            // Calls checkShowDialog directly, bypassing the showing-flag check in show.
            topActivityStance.runOnUiThread(() -> checkShowDialog());
        }
    }
}
