/*
 * Drives a live room's PK presentation from incoming PKInfo snapshots. pkInfo compares each
 * snapshot's stage with the last stage it stored and picks a transition between idle, PK and
 * punish. Each transition ends in switchPkMode or switchLiveMode, which toggle the PK flag, show
 * or hide the PK widgets and the PKRoomFragment, and start or stop the opponent stream through the
 * RoomManager singleton. Opponent topics are subscribed over MQTT once per PK and unsubscribed on
 * idle. A handler owned by the helper retries the opponent connection on a fixed delay, and the
 * invite and answer dialogs are closed when a PK begins.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.PKInviteDialog;
import com.pelvonor.chat.modules.room.widgets.PkAnswerDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class PkRoomHelper {
    private static final String TAG = "PkRoomHelper";
    private Activity mActivity;
    private boolean isPKMode;
    /**
     * Last stage applied by this helper. The transition methods compare it with the incoming
     * snapshot's stage before pkInfo or initPKInfo overwrite it, so it must not be updated any
     * earlier.
     */
    private PKInfo.PKStageEnum pkStageEnum = PKInfo.PKStageEnum.UNKNOWN;
    private BaseRoomHelper mBaseRoomHelper;
    private PKRoomFragment mPkRoomFragment;
    /**
     * MQTT topics of the opponent room. A non-empty list works as the "already subscribed" guard
     * in subcrible.
     */
    private ArrayList<String> mTopic = new ArrayList<>();
    private PKInviteDialog mPKInviteDialog;
    private PkAnswerDialog mPkAnswerDialog;
    /**
     * One-shot flag: when it equals "1", the next switchPkMode skips startPkAnimation, and the
     * flag is then reset to null.
     */
    private String startType = null;
    private Handler mHandler;
    /**
     * Number of delayed reconnect attempts queued since the last reset, capped by
     * retryConnectOtherRoom.
     */
    private int mPkRetryConnectCount;
    private static final int RETRY_CONNECTOTHREROOM_WHAT = 101;  //重试连接对方直播数据
    private static final long RETRY_CONNECTOTHREROOM_DELAY_MILLIS = 2000;  //重试连接对方直播数据间隔时间

    public boolean isPKMode() {
        return isPKMode;
    }

    private void setPKMode(boolean PKMode) {
        isPKMode = PKMode;
    }

    public void setStartType(String startType) {
        this.startType = startType;
    }

    private PKInfo.PKStageEnum getPkStageEnum() {
        return pkStageEnum;
    }

    /**
     * True only while the stored stage is PUNISH; UNKNOWN, PK and any other stage give false.
     */
    public boolean isPkPunish() {
        return getPkStageEnum() == PKInfo.PKStageEnum.PUNISH ? true : false;
    }

    private void setPkStageEnum(PKInfo.PKStageEnum pkStageEnum) {
        this.pkStageEnum = pkStageEnum;
    }

    public PKRoomFragment getPkRoomFragment() {
        return mPkRoomFragment;
    }

    public void clearTopic() {
        mTopic.clear();
    }

    public PkRoomHelper(BaseRoomHelper baseRoomHelper, PKRoomFragment pkRoomFragment, Activity mActivity) {
        this.mBaseRoomHelper = baseRoomHelper;
        this.mPkRoomFragment = pkRoomFragment;
        this.mActivity = mActivity;
        // The handler holds this helper weakly, and the Handler's no-argument constructor binds it
        // to the Looper of the thread that builds the helper, so retries and posted topic removals
        // run on that thread.
        this.mHandler = new MyHandler(this);
    }

    /**
     * Entry point for each PK update. Dispatch uses the new snapshot's stage, while the helpers it
     * calls read the previous stage from the field, which is overwritten only afterwards.
     */
    public void pkInfo(PKInfo pkInfo) {
        //更新pk人气值
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null && pkRoomFragment.getOnActivityCreated()) {
            pkRoomFragment.updatePkStarNumber(pkInfo);
        }

        // Both PK and punish subscribe first, and subcrible does nothing while topics are already
        // stored. For example, a second PK snapshot during a running PK reaches updatePK only.
        if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {//pk
            subcrible(pkInfo);
            updatePKInfo(pkInfo);
        } else if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {//惩罚
            subcrible(pkInfo);
            pkInfoSetPunish(pkInfo);
        } else {//空闲
            updateIdle();
        }

        // For an idle snapshot, switchLiveMode has already set UNKNOWN, and this line then stores
        // the snapshot's own stage.
        setPkStageEnum(pkInfo.getPkStageEnum());

        //控制压麦
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo.PkInfoBean pk_info = roomManager.getRoomStateInfo().getPk_info();
            if (pk_info != null) {
                pk_info.setData(pkInfo);
            }
            // The audio control always targets info2's user. A positive stop_audio value shields
            // that anchor's audio; otherwise the remote stream is muted or unmuted to match the
            // room manager's shield setting.
            if (pkInfo.getInfo2() != null && pkInfo.getInfo2().getUser() != null) {
                String uid = pkInfo.getInfo2().getUser().getUid();
                if (pkInfo.getInfo2().getStop_audio() > 0) {
                    roomManager.operateShieldAnchorAudio(uid, true);
                } else {
                    if (roomManager.isShieldPkHostAudio()) {
                        roomManager.muteRemoteAudioStream(uid, true);
                    } else {
                        roomManager.muteRemoteAudioStream(uid, false);
                    }
                }
            }
        }
    }

    //设置pk信息到ｕｉ上
    private void updatePKInfo(PKInfo pkInfo) {
        // Worked case: stored PUNISH and incoming PK goes to punishToPK, which first leaves PK
        // mode through pkComplete and then starts the PK again, so the fragment, stream and
        // dialogs are set up fresh.
        if (getPkStageEnum() == PKInfo.PKStageEnum.PK) {//之前是pk
            updatePK(pkInfo);
        } else if (getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {//之前是惩罚
            punishToPK(pkInfo);
        } else {//之前是空闲
            idleToPK(pkInfo);
        }
    }

    //空闲转pk
    private void idleToPK(PKInfo pkInfo) {
        // Starting from idle only needs pkStart, since no PK UI is showing yet.
        pkStart(pkInfo);
    }

    //惩罚转pk
    private void punishToPK(PKInfo pkInfo) {
        //关闭pk　模式
        pkComplete();
        //打开ｐk模式
        pkStart(pkInfo);
    }

    //更新pk
    private void updatePK(PKInfo pkInfo) {
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null && pkRoomFragment.getOnActivityCreated()) {
            pkRoomFragment.updateRoomInfo(pkInfo);
        }
    }

    //信息设置为惩罚
    private void pkInfoSetPunish(PKInfo pkInfo) {
        // Incoming punish snapshot. Stored PK switches to the result view; stored PUNISH only
        // refreshes the timer and winner; any other stage goes through initPKInfo, which builds
        // the whole PK UI.
        if (getPkStageEnum() == PKInfo.PKStageEnum.PK) {//之前是pk
            pkToPunish(pkInfo);
        } else if (getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {//之前是惩罚
            updatePunishTime(pkInfo);
            // A missing fragment makes the winner-cache update throw, and that exception is
            // swallowed, so the timer refresh above still takes effect.
            try {
                String win_uid = pkInfo.getWin_uid();
                PKRoomFragment pkRoomFragment = getPkRoomFragment();
                if (!TextUtils.equals(win_uid, pkRoomFragment.getCacheWinUid())) {
                    pkRoomFragment.setCacheWinUid(win_uid);
                }
            } catch (Exception ignored) {

            }

        } else {//之前是空闲
            idleToPunish(pkInfo);
        }
    }

    //pk转惩罚
    private void pkToPunish(PKInfo pkInfo) {
        // The fragment is used here without a null check, so the PK-to-punish path expects the PK
        // fragment to exist.
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        pkRoomFragment.setCacheWinUid(pkInfo.getWin_uid());
        pkResultView(pkInfo);
        updatePunishTime(pkInfo);
        updatePK(pkInfo);
    }

    //更新惩罚时间
    private void updatePunishTime(PKInfo pkInfo) {
        // Restarts the countdown from punish_time and refreshes the level, avatar and award views,
        // but only once the fragment's activity has been created.
        if (pkInfo == null) return;
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null && pkRoomFragment.getOnActivityCreated()) {
            pkRoomFragment.setCountDownTimeStart(pkInfo.getPunish_time());
            pkRoomFragment.updatePkLevelAndAvatar(pkInfo);
            pkRoomFragment.updatePkAward(pkInfo);
        }
    }

    //空闲转惩罚
    private void idleToPunish(PKInfo pkInfo) {
        // A null snapshot leaves everything unchanged; otherwise the full init path builds the
        // punish UI.
        if (pkInfo != null) {
            initPKInfo(pkInfo);
        }
    }

    //更新空闲
    private void updateIdle() {
        //关闭pk　模式
        pkComplete();
        //清除
        clearSbucrible();
    }

    //关闭pk　模式
    public void pkComplete() {
        // Guarded by the PK flag, so repeated idle snapshots tear down the PK UI only once.
        if (isPKMode()) {
            switchLiveMode();
        }
    }

    //显示胜利样式
    private void pkResultView(PKInfo pkInfo) {
        //显示胜利者
        String win_uid = pkInfo.getWin_uid();
        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null && pkRoomFragment.getOnActivityCreated()) {
            // Switches the countdown display to its result form before the winner is shown and the
            // award is refreshed.
            pkRoomFragment.updateCountDownTimeInfo(true);
            pkRoomFragment.showPkResultView(win_uid);
            pkRoomFragment.updatePkAward(pkInfo);
        }
    }

    //邀请pk被拒绝
    public void pkRefuse(String to_uid) {
        // The toast appears only when to_uid equals the logged-in user's id in string form, so
        // refusals addressed to other users are ignored.
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), to_uid)) {
            ToastUtils.getInstance().showToast(mActivity, "对方正忙");
        }
    }

    //订阅
    private void subcrible(PKInfo pkInfo) {
        // Subscribes only when no topics are stored and info2 carries a topic list. Other-room
        // subscriptions are dropped before the new topics are subscribed, and the cast needs the
        // list to be an ArrayList at run time.
        if (mTopic.isEmpty()) {
            if (pkInfo != null && pkInfo.getInfo2() != null && pkInfo.getInfo2().getTopic() != null) {
                mTopic.addAll(pkInfo.getInfo2().getTopic());
                MqttReceiver.getInstance().unsubcribeOtherRoom();
                MqttReceiver.getInstance().subscribe((ArrayList<String>) pkInfo.getInfo2().getTopic());
            }
        }
    }

    //清除订阅
    private void clearSbucrible() {
        if (mTopic != null && !mTopic.isEmpty()) {
            // A copy is sent, so the success callback removes exactly the topics that were
            // unsubscribed, even if mTopic changes in the meantime.
            final ArrayList<String> topics = new ArrayList<>(mTopic);
            MqttReceiver.getInstance().unSubscribe(topics,
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(TAG, "clearSbucrible onSuccess");
                            // The unsubscribed topics are removed from the list, on the handler's
                            // thread, only when the unsubscribe succeeds. If it fails,
                            // the topics stay and subcrible will not subscribe again until
                            // clearTopic or switchPkMode empties the list.
                            mHandler.post(() -> mTopic.removeAll(topics));
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(TAG, "clearSbucrible onFailure:");
                        }
                    });
        }
        // Runs whether or not any topics were stored, so other-room subscriptions are always
        // dropped when the PK ends.
        MqttReceiver.getInstance().unsubcribeOtherRoom();
    }

    //显示收到pk对话框
    public void showAnswerPKDialog(PKApplyEntity entity) {
        if (entity == null) {
            return;
        }
        // Voice rooms never show the answer dialog.
        if (RoomController.getInstance().isVoice()) {
            return;
        }
        // The dialog is shown only to the invited user. It is attached to the application's top
        // activity instead of mActivity, and its info is set after show.
        if (TextUtils.equals(entity.getTo_user().getUid(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            mPkAnswerDialog = new PkAnswerDialog(MyApplication.getInstance().getTopActivityStance());
            mPkAnswerDialog.show();
            mPkAnswerDialog.setInfo(entity);
        }
    }

    public void showInvitePKDialog() {
        if (mActivity == null) {
            return;
        }
        // A new dialog replaces any earlier reference on each call. The chosen pk_type starts
        // matching through the room user list, but only if the live fragment's activity has been
        // created.
        mPKInviteDialog = new PKInviteDialog(mActivity, pk_type -> {
            LiveRoomFragment liveRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
            if (liveRoomFragment == null || !liveRoomFragment.getOnActivityCreated()) {
                return;
            }
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().startMatching(pk_type);
        });
        // The invite dialog is not shown while PK mode is on.
        if (!isPKMode && !mPKInviteDialog.isShowing()) {
            mPKInviteDialog.show();
        }

    }

    //关闭收到pk对话框
    private void dismissAnswerPKDialog() {
        if (mPkAnswerDialog != null && mPkAnswerDialog.isShowing()) {
            mPkAnswerDialog.dismiss();
        }
    }

    //关闭邀请pk对话框
    public void dismissPKDialog() {
        // Nulling the reference lets a later dismiss skip this step; the room user list's PK image
        // is then updated with 2.
        if (mPKInviteDialog != null) {
            mPKInviteDialog.dismiss();
            mPKInviteDialog = null;
        }

        // Exceptions from the presenter and widget chain are caught and not rethrown, so closing
        // the dialog never interrupts a mode switch.
        try {
            LiveRoomFragment liveRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
            if (liveRoomFragment == null || !liveRoomFragment.getOnActivityCreated()) {
                return;
            }
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updatePkImage(2);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    public void initPKInfo(PKInfo pkInfo) {
        initPKInfo(pkInfo, false);
    }

    //初始化pk信息
    public void initPKInfo(PKInfo pkInfo, boolean isNeedAni) {
        // An UNKNOWN snapshot tears down the PK only if a PK or punish stage had been stored; a
        // snapshot without info1's user changes only the stored stage.
        if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.UNKNOWN) {//直接端开
            if (getPkStageEnum() != PKInfo.PKStageEnum.UNKNOWN) {//以前是pk或者惩罚
                pkComplete();
            }

        } else if (pkInfo.getInfo1() != null && pkInfo.getInfo1().getUser() != null) {
            // The opponent is recorded before the mode switch, because switchPkMode and
            // connectOtherRoom read the PK host's server and uid from the room manager.
            setPkUser(pkInfo);
            switchPkMode(pkInfo, isNeedAni, true);
            //更新pk信息
            updatePK(pkInfo);
            //是惩罚时　显示胜利者
            if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                //显示胜利者
                pkResultView(pkInfo);
                //更新惩罚时间
                updatePunishTime(pkInfo);
            }
        }
        // Stored last, so updatePK, pkResultView and updatePunishTime above still run against the
        // previous stage.
        setPkStageEnum(pkInfo.getPkStageEnum());
    }

    public void setPkUser(PKInfo pkInfo) {
        if (pkInfo == null) {
            return;
        }
        String stream_id;
        String to_uid;
        String room_server;
        String roomId = String.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
        // The opponent is the side whose uid differs from the current room id. For example, with
        // room id 100 and info1 uid "100", info2's live code, uid and server are used. info1,
        // info2 and their users must be non-null here.
        if (TextUtils.equals(roomId, pkInfo.getInfo1().getUser().getUid())) {
            stream_id = pkInfo.getInfo2().getUser().getLive_code();
            to_uid = pkInfo.getInfo2().getUser().getUid();
            room_server = pkInfo.getInfo2().getUser().getRoom_server();
        } else {
            stream_id = pkInfo.getInfo1().getUser().getLive_code();
            to_uid = pkInfo.getInfo1().getUser().getUid();
            room_server = pkInfo.getInfo1().getUser().getRoom_server();
        }
        RoomController.getInstance().getRoomManager().setPkHostStreamId(stream_id);
        RoomController.getInstance().getRoomManager().setPkHostUid(to_uid);
        RoomController.getInstance().getRoomManager().setPkHostRoomServer(room_server);
    }

    //pk开始
    private void pkStart(PKInfo pkInfo) {
        // Without a helper or activity, the PK start is skipped entirely, including dialog
        // dismissal and the opponent setup.
        if (mBaseRoomHelper != null && mActivity != null) {
            //关闭发起pk对话框
            dismissPKDialog();
            //关闭收到pk对话框
            dismissAnswerPKDialog();
            PKInfo.InfoBean info1 = pkInfo.getInfo1();
            PKInfo.InfoBean info2 = pkInfo.getInfo2();

            String stream_id;
            String to_uid;
            String room_server;
            String roomId = String.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
            if (TextUtils.equals(roomId, info1.getUser().getUid())) {
                stream_id = info2.getUser().getLive_code();
                to_uid = info2.getUser().getUid();
                room_server = info2.getUser().getRoom_server();
            } else {
                stream_id = info1.getUser().getLive_code();
                to_uid = info1.getUser().getUid();
                room_server = info1.getUser().getRoom_server();
            }
            RoomController.getInstance().getRoomManager().setPkHostStreamId(stream_id);
            RoomController.getInstance().getRoomManager().setPkHostUid(to_uid);
            RoomController.getInstance().getRoomManager().setPkHostRoomServer(room_server);

            // If this user holds a positive seat and video is playing, that video is ended before
            // the PK layout takes over.
            int seat = mBaseRoomHelper.getSeat();
            if (seat > 0) {
                if (mBaseRoomHelper.isVideoPlaying()) {
                    mBaseRoomHelper.endVideo(seat);
                }
            }

            //切换ui模式
            switchPkMode(pkInfo, true, false);
        }
    }

    //切换到直播样式
    private void switchLiveMode() {
        if (mActivity == null || mBaseRoomHelper == null) {
            return;
        }
        // The flag is cleared first, so queued connectOtherRoom retries return early and
        // pkComplete will not repeat the teardown.
        setPKMode(false);

        dismissPKDialog();

        setPkStageEnum(PKInfo.PKStageEnum.UNKNOWN);

        ImageView pkBg = mBaseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getPkBg();
        if (pkBg != null) {
            pkBg.setVisibility(View.GONE);
        }

        // Topic unsubscription happens here, as the PK UI is torn down, in addition to the call
        // from updateIdle.
        clearSbucrible();
        hidePkBothBg();

        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        //如果还有别的pk的状态。清除掉
        if (pkRoomFragment != null && pkRoomFragment.getOnActivityCreated()) {
            pkRoomFragment.pkEnd();
        }

        if (mActivity instanceof BaseRoomActivity) {
            ((BaseRoomActivity) mActivity).hidePKRoomFragment();
        }

        // Stops the opponent stream for the current mic list; the live presenter then restores the
        // live layout if its fragment's activity has been created.
        RoomController.getInstance().getRoomManager().stopPlayPKStream(mBaseRoomHelper.getMicList());

        //更新ui
        LiveRoomFragment liveRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
        if (liveRoomFragment.getOnActivityCreated()) {
            mBaseRoomHelper.getLiveRoomPresenter().switchLiveMode();
        }
    }


    //切换到pk样式
    private void switchPkMode(PKInfo pkInfo, boolean isNeedAni, boolean isNeedDelay) {
        if (mActivity == null || mBaseRoomHelper == null) {
            return;
        }
        // Topics are emptied when entering PK mode, which re-arms subcrible for the next snapshot
        // that carries topics.
        mTopic.clear();

        setPKMode(true);

        dismissPKDialog();

        ImageView pkBg = mBaseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getPkBg();
        if (pkBg != null) {
            pkBg.setVisibility(View.VISIBLE);
        }

        showPkBothBg(pkInfo);

        PKRoomFragment pkRoomFragment = getPkRoomFragment();
        if (pkRoomFragment != null) {
            // Fragment ready: the countdown starts from pk_time or punish_time according to the
            // stage, and the opponent stream starts at once. The cast assumes mActivity is a
            // BaseRoomActivity.
            if (pkRoomFragment.getOnActivityCreated()) {
                ((BaseRoomActivity) mActivity).showPKRoomFragment();
                if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                    pkRoomFragment.setCountDownTimeStart(pkInfo.getPk_time());
                } else if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                    pkRoomFragment.setCountDownTimeStart(pkInfo.getPunish_time());
                }

                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    roomManager.startPlayPKStream(mBaseRoomHelper.getMicList());
                    // When the PK host's room server equals "qq", trtcOnUserEnter is also called
                    // with the host uid.
                    if (TextUtils.equals("qq", roomManager.getPkHostRoomServer())) {
                        roomManager.trtcOnUserEnter(roomManager.getPkHostUid());
                    }
                }

                // Only a PK stage animates, and only if startType is not "1". The third
                // switchPkMode argument is passed on as startPkAnimation's delay flag.
                if (!"1".equals(startType) && pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                    pkRoomFragment.startPkAnimation(isNeedDelay, pkInfo);
                }
                setStartType(null);
            } else {
                // Fragment not ready: the same setup is deferred to a callback that runs after
                // showPKRoomFragment creates it. startType is read when the callback fires, not
                // when it is registered.
                pkRoomFragment.setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                    @Override
                    public void onActivityCreated() {
                        if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                            int pk_time = pkInfo.getPk_time();
                            pkRoomFragment.setCountDownTimeStart(pk_time);
                        } else if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                            int punish_time = pkInfo.getPunish_time();
                            pkRoomFragment.setCountDownTimeStart(punish_time);
                        }

                        // Connecting here, rather than calling startPlayPKStream directly, adds
                        // the check that PK mode is still on when the callback fires.
                        connectOtherRoom();

                        if (!"1".equals(startType) && pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                            pkRoomFragment.startPkAnimation(isNeedDelay, pkInfo);
                        }
                        setStartType(null);
                    }
                });
                ((BaseRoomActivity) mActivity).showPKRoomFragment();
            }
        }

        LiveRoomFragment liveRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
        if (liveRoomFragment.getOnActivityCreated()) {
            mBaseRoomHelper.getLiveRoomPresenter().switchPkMode();
        }
    }

    private void showPkBothBg(PKInfo pkInfo) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Any missing snapshot side or background view makes this a no-op. Otherwise info1's room
        // cover goes to the anchor background and info2's cover to the opposite side.
        if (pkInfo == null || pkInfo.getInfo1() == null || pkInfo.getInfo2() == null || roomManager == null || roomManager.getSdvPkAnchorBg() == null || roomManager.getSdvPkNegativeSideBg() == null) {
            return;
        }
        roomManager.getSdvPkAnchorBg().setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo1().getUser().getRoom_cover()));
        roomManager.getSdvPkNegativeSideBg().setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo2().getUser().getRoom_cover()));
    }

    private void hidePkBothBg() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && roomManager.getLlPkBothBg() != null) {
            roomManager.getLlPkBothBg().setVisibility(View.GONE);
        }
    }

    //建造球
    public void showDragonBall(RoomStateInfo roomStateInfo) {
        DragonBall2 dragonBall = getPkRoomFragment().getDragonBall();
        // Only ball_type 1 shows the ball. Images are replaced only when both the dragon and wave
        // images are present, and the progress is always set. getPkRoomFragment must not return
        // null here.
        if (roomStateInfo.getBall_type() == 1) {
            //龙珠　设置图片
            if (roomStateInfo.getBall_dragon_img() != null && roomStateInfo.getBall_wave_img() != null) {
                dragonBall.setImage(roomStateInfo.getBall_dragon_img(), roomStateInfo.getBall_wave_img());
            }
            dragonBall.setProgress(roomStateInfo.getBall_percent());
            dragonBall.setVisibility(View.VISIBLE);
        } else {
            dragonBall.setVisibility(View.GONE);
        }
    }

    /**
     * Holding the helper through a WeakReference lets queued retry messages run without keeping a
     * discarded helper alive; after collection they are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PkRoomHelper> mPkRoomHelper;

        private MyHandler(PkRoomHelper pkRoomHelper) {
            mPkRoomHelper = new WeakReference<>(pkRoomHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            PkRoomHelper pkRoomHelper = mPkRoomHelper.get();
            if (pkRoomHelper != null) {
                if (msg != null) {
                    if (msg.what == RETRY_CONNECTOTHREROOM_WHAT) {
                        pkRoomHelper.connectOtherRoom();
                    }
                }
            }
        }
    }

    private void connectOtherRoom() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Reads the helper registered on RoomController, not this instance, and connects only
        // while that helper is in PK mode.
        if (roomManager == null || baseRoomHelper == null || baseRoomHelper.getPkRoomHelper() == null || !baseRoomHelper.getPkRoomHelper().isPKMode()) {
            return;
        }
        roomManager.startPlayPKStream(baseRoomHelper.getMicList());
        if (TextUtils.equals("qq", roomManager.getPkHostRoomServer())) {
            roomManager.trtcOnUserEnter(roomManager.getPkHostUid());
        }
    }

    public void retryConnectOtherRoom() {
        if (mHandler != null) {
            // At most six delayed attempts, two seconds apart. For example, calls one to six queue
            // retries with the count going from 0 to 6; the seventh call resets the count and
            // clears the queue, and the eighth queues again.
            if (mPkRetryConnectCount < 6) {
                mHandler.sendEmptyMessageDelayed(RETRY_CONNECTOTHREROOM_WHAT, RETRY_CONNECTOTHREROOM_DELAY_MILLIS);
                mPkRetryConnectCount++;
            } else {
                restyConnectOtherRoom();
            }
        }
    }

    private void restyConnectOtherRoom() {
        mPkRetryConnectCount = 0;
        if (mHandler != null) {
            // Removing with a null token drops every pending message and callback on this handler,
            // including posted topic removals.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void updatePkImage() {
        // Sets the room user list's PK image with 2, like dismissPKDialog does, but without its
        // null checks or exception handling.
        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updatePkImage(2);
    }
}
