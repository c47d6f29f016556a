/*
 * Queues incoming gift and award messages for a chat room and feeds them to the room's display
 * views, effect player and sound player. Callers attach views with the setters, then push models
 * through addGiftInfo, addAwardInfo, startMyGiftInfo or startAllMicGift. The continue, luxury,
 * award, local award and effect queues each have a start method. That method shows the head item
 * when its view can take it and, while items remain, posts one delayed message to MyHandler so the
 * same start method runs again. Clean mode and the effect switch prune the queues, and clear()
 * empties everything and detaches all views.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView1;
import com.pelvonor.chat.modules.chatroom.widget.RoomHaliluyaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RoomGiftsManager {

    /**
     * Continue-slot gifts waiting for roomContinueGiftsManager; addGiftInfo keeps at most one
     * entry per sender here by replacing a sender's queued gift instead of adding a second.
     */
    private LinkedList<GiftModel> giftInfoList = new LinkedList<>();
    /**
     * Gifts with a positive effect length waiting for roomLuxuryGiftView, which plays one at a
     * time.
     */
    private LinkedList<GiftModel> luxuryList = new LinkedList<>();
    /**
     * Awards from other rooms, shared between the two common award views.
     */
    private LinkedList<GiftModel> awardList = new LinkedList<>();
    /**
     * Awards for the current room (roomid equal to roomId or to the user's own id); the user's own
     * awards are inserted at the head.
     */
    private LinkedList<GiftModel> localAwardList = new LinkedList<>();
    private LinkedList<GiftModel> haliluyaList = new LinkedList<>();

    private RoomContinueGiftsManager roomContinueGiftsManager;
    private RoomLuxuryGiftView roomLuxuryGiftView;
    private RoomAllMicGiftView roomAllMicGiftView;
    private RoomCommonAwardView roomCommonAwardView1, roomCommonAwardView2;
    private RoomCommonAwardView localRoomCommonAwardView1;
    private RoomHaliluyaView roomHaliluyaView_small, roomHaliluyaView_big;

    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;
    private OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeAnimationView;
    private GiftPickerView giftPickerView;
    private AVChatGiftPickerView avChatGiftPickerView;
    private long roomId;

    /**
     * Effect gifts, one entry per unit of the gift's number, played through giftEffectHelper.
     */
    private LinkedList<GiftModel> effectList = new LinkedList<>();
    private GiftEffectHelper giftEffectHelper;

    /**
     * The last award handed to localRoomCommonAwardView1, read by setCleanMode to tell whose award
     * is on screen.
     */
    private GiftModel mCurrentLocalGiftModel;

    private GiftEffectMusicManager musicManager;

    /**
     * Delays in milliseconds before a queue's start method is polled again; the local award queue
     * polls every 50 ms, the others every second.
     */
    private static final int TIME_QUERY_CONTINUE_NULL_SPACE = 1000;
    private static final int TIME_QUERY_LUXURY_SPACE = 1000;
    private static final int TIME_QUERY_AWARD_SPACE = 1000;
    private static final int TIME_QUERY_AWARD_SPACE_LOCAL = 50;
    private static final int TIME_QUERY_GIFT_EFFECT = 1000;

    /**
     * Message codes for MyHandler; each selects one start or query method to rerun.
     */
    private static final int MESSAGE_WHAT_START_CONTINUE_GIFT = 0;
    private static final int MESSAGE_WHAT_START_LUXURY_GIFT = 1;
    private static final int MESSAGE_WHAT_QUERY_CONTINUE_GIFT = 2;
    private static final int MESSAGE_WHAT_START_AWARD_INFO = 3;
    private static final int MESSAGE_WHAT_START_HALILUYA = 4;
    private static final int MESSAGE_WHAT_START_GIFT_EFFECT = 5;
    private static final int MESSAGE_WHAT_START_AWARD_INFO_LOCAL = 6;

    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and every delayed poll runs on that thread; that thread must have a
     * Looper.
     */
    private Handler handler = new MyHandler(this);

    private static Comparator<GiftModel> comp = new Comparator<GiftModel>() {
        @Override
        public int compare(GiftModel o1, GiftModel o2) {
            // Gifts sort by created_at, then by id; equal created_at and equal id count as
            // equal, so the stable Collections.sort keeps their arrival order. For created_at
            // 10 against 12 the first sorts ahead.
            if (o1.getCreated_at() != o2.getCreated_at()) {
                return o1.getCreated_at() < o2.getCreated_at() ? -1 : 1;
            }
            if (o1.getId() != o2.getId()) {
                return o1.getId() < o2.getId() ? -1 : 1;
            }
            return 0;
        }
    };

    /**
     * Private so getInstance is the only way to obtain the manager; the shared music player is
     * taken once here.
     */
    private RoomGiftsManager() {
        musicManager = GiftEffectMusicManager.getInstance();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static class SingletonHolder {
        private static final RoomGiftsManager INSTANCE = new RoomGiftsManager();
    }

    public static RoomGiftsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * addAwardInfo compares each award's roomid with this value (or the user's own id) to decide
     * whether it belongs to the current room.
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomContinueGiftsManager(RoomContinueGiftsManager roomContinueGiftsManager) {
        this.roomContinueGiftsManager = roomContinueGiftsManager;
    }

    public void setRoomLuxuryGiftView(RoomLuxuryGiftView roomLuxuryGiftView) {
        this.roomLuxuryGiftView = roomLuxuryGiftView;
    }

    public void setRoomAllMicGiftView(RoomAllMicGiftView roomAllMicGiftView) {
        this.roomAllMicGiftView = roomAllMicGiftView;
    }

    public void setLocalRoomCommonAwardView(RoomCommonAwardView localRoomCommonAwardView) {
        this.localRoomCommonAwardView1 = localRoomCommonAwardView;
    }

    public void setRoomCommonAwardView(RoomCommonAwardView roomCommonAwardView1, RoomCommonAwardView roomCommonAwardView2) {
        this.roomCommonAwardView1 = roomCommonAwardView1;
        this.roomCommonAwardView2 = roomCommonAwardView2;
    }

    public void setRoomHaliluyaView(RoomHaliluyaView small, RoomHaliluyaView big) {
        roomHaliluyaView_small = small;
        roomHaliluyaView_big = big;
    }

    public void setOtherRoomGrandPrizeAnimationView(OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeAnimationView) {
        this.otherRoomGrandPrizeAnimationView = otherRoomGrandPrizeAnimationView;
    }

    public void setRoomGrandPrizeAnimationView(RoomGrandPrizeAnimationView roomGrandPrizeAnimationView) {
        this.roomGrandPrizeAnimationView = roomGrandPrizeAnimationView;
    }

    public void setGiftPickerView(GiftPickerView giftPickerView) {
        this.giftPickerView = giftPickerView;
    }

    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    public void setAVChatGiftPickerView(AVChatGiftPickerView avChatGiftPickerView) {
        this.avChatGiftPickerView = avChatGiftPickerView;
    }

    public AVChatGiftPickerView getAvChatGiftPickerView() {
        return avChatGiftPickerView;
    }

    /**
     * Each call builds a new GiftEffectHelper on the given view and replaces the previous helper
     * without resetting it; effects play only while a helper is set.
     */
    public void setAnimationView(ImageView animationView) {
        this.giftEffectHelper = new GiftEffectHelper(animationView);
    }

    /**
     * Tears down for leaving a room: empties every queue, resets and detaches each view, stops
     * award sound and sets roomId to -1. Pending handler messages stay, but their start methods
     * then find empty queues and show nothing. setRoomContinueGiftsManager must be called again
     * before the next type 0 continue gift arrives, since addGiftInfo calls that manager without a
     * null check.
     */
    public void clear() {
        if (giftInfoList != null && giftInfoList.size() > 0) {
            giftInfoList.clear();
        }

        if (luxuryList != null && luxuryList.size() > 0) {
            luxuryList.clear();
        }

        if (awardList != null && awardList.size() > 0) {
            awardList.clear();
        }

        if (localAwardList != null && localAwardList.size() > 0) {
            localAwardList.clear();
        }

        if (haliluyaList != null && haliluyaList.size() > 0) {
            haliluyaList.clear();
        }

        if (effectList != null && effectList.size() > 0) {
            effectList.clear();
        }

        if (roomContinueGiftsManager != null) {
            roomContinueGiftsManager.reset();
            roomContinueGiftsManager = null;
        }

        if (roomLuxuryGiftView != null) {
            roomLuxuryGiftView.reset();
            roomLuxuryGiftView = null;
        }

        if (roomAllMicGiftView != null) {
            roomAllMicGiftView.reset();
            roomAllMicGiftView = null;
        }

        if (localRoomCommonAwardView1 != null) {
            localRoomCommonAwardView1.reset();
            localRoomCommonAwardView1 = null;
        }

        if (roomCommonAwardView1 != null) {
            roomCommonAwardView1.reset();
            roomCommonAwardView1 = null;
        }

        if (roomCommonAwardView2 != null) {
            roomCommonAwardView2.reset();
            roomCommonAwardView2 = null;
        }

        // The haliluya views and picker views are only dropped, not reset.
        if (roomHaliluyaView_small != null) {
            roomHaliluyaView_small = null;
        }

        if (roomHaliluyaView_big != null) {
            roomHaliluyaView_big = null;
        }

        if (otherRoomGrandPrizeAnimationView != null) {
            otherRoomGrandPrizeAnimationView.hide();
            otherRoomGrandPrizeAnimationView = null;
        }

        if (roomGrandPrizeAnimationView != null) {
            roomGrandPrizeAnimationView.hide();
            roomGrandPrizeAnimationView = null;
        }

        if (giftPickerView != null) {
            giftPickerView = null;
        }

        if (avChatGiftPickerView != null) {
            avChatGiftPickerView = null;
        }

        if (giftEffectHelper != null) {
            giftEffectHelper.reset();
            giftEffectHelper = null;
        }
        // musicManager is the shared instance and is kept; only its playback is stopped.
        if (musicManager != null) {
            musicManager.stop();
        }

        roomId = -1;
    }

    /**
     * Only gifts whose is_group is the string "0" are accepted; null and group gifts are ignored.
     * The gift is wrapped in a one-element list so it takes the batch path.
     */
    public void addGiftInfo(GiftModel giftInfo) {
        if (giftInfo == null) return;
        if (!"0".equals(giftInfo.getIs_group())) return;
        List<GiftModel> gifts = new ArrayList<>();
        gifts.add(giftInfo);
        addGiftInfo(gifts);
    }

    /**
     * Same routing as addAwardInfo(GiftModel) with two differences: other-room full-screen awards
     * show only when enableAll is true. For someone else's award above level 2, only roomid equal
     * to roomId counts as the current room, so a roomid equal to the user's id goes to the
     * other-room view.
     */
    @Deprecated
    public void addAwardInfo(GiftModel giftModel, boolean enableAll) {
        if (giftModel == null) return;

        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            if (giftModel.getType() > 2) {
                if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                    if (roomGrandPrizeAnimationView != null) {
                        roomGrandPrizeAnimationView.show(giftModel);  // 自己房间全屏
                    }
                } else {
                    if (otherRoomGrandPrizeAnimationView != null && enableAll) {
                        otherRoomGrandPrizeAnimationView.show(giftModel); // 他人房间全屏
                    }
                }
            } else {
                localAwardList.add(0, giftModel); // 自己房间普通
                startLocalAwardEffect();
            }
            startMyAwardEffect(giftModel);

            if (PreferenceManager.getInstance().getAwardSound() == 1) {
                String effectAudioUrl = giftModel.getEffect_audio();
                if (!TextUtils.isEmpty(effectAudioUrl)) {
                    if (musicManager != null) {
                        musicManager.StartMusic(OtherUtils.getFileDomainUrl(effectAudioUrl), 0);
                    }
                }
            }
        } else {
            int type = giftModel.getAll_draw_effect();
            if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                type = giftModel.getType();
            }
            if (type > 2) {
                if (giftModel.getRoomid() == roomId) {
                    if (roomGrandPrizeAnimationView != null) {
                        roomGrandPrizeAnimationView.show(giftModel);  // 自己房间全屏
                    }
                } else {
                    // 他人房间全屏
                    if (otherRoomGrandPrizeAnimationView != null && enableAll) {
                        otherRoomGrandPrizeAnimationView.show(giftModel);
                    }
                }
            } else {
                // 自己房间普通
                if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                    // 清屏模式下不轮播打赏动画
                    if (RoomController.getInstance() == null || RoomController.getInstance().getRoomManager() == null
                            || !RoomController.getInstance().getRoomManager().isCleanMode()) {
                        localAwardList.add(giftModel); // 自己房间普通
                        startLocalAwardEffect();
                    }
                } else {
                    awardList.add(giftModel); // 他人房间普通
                    startAwardEffect();
                }
            }
        }
    }

    /**
     * For the user's own award, type above 2 plays full screen on the current-room or other-room
     * view; otherwise it goes to the head of the local queue. Either way the picker views show it
     * and, with award sound 1 and an audio path, it plays. For others' awards the level is
     * all_draw_effect unless the award is in the current room, where its type decides; above 2 is
     * full screen, otherwise it joins the local or other-room queue.
     */
    public void addAwardInfo(GiftModel giftModel) {
        if (giftModel == null) return;

        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            if (giftModel.getType() > 2) {
                if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                    if (roomGrandPrizeAnimationView != null) {
                        roomGrandPrizeAnimationView.show(giftModel);  // 自己房间全屏
                    }
                } else {
                    if (otherRoomGrandPrizeAnimationView != null) {
                        otherRoomGrandPrizeAnimationView.show(giftModel); // 他人房间全屏
                    }
                }
            } else {
                // Index 0 puts the user's own award ahead of awards from others already queued.
                localAwardList.add(0, giftModel); // 自己房间普通
                startLocalAwardEffect();
            }
            startMyAwardEffect(giftModel);

            // Sound plays only when getAwardSound() returns 1 and the award has a non-empty audio
            // path, which goes through OtherUtils.getFileDomainUrl first.
            if (PreferenceManager.getInstance().getAwardSound() == 1) {
                String effectAudioUrl = giftModel.getEffect_audio();
                if (!TextUtils.isEmpty(effectAudioUrl)) {
                    if (musicManager != null) {
                        musicManager.StartMusic(OtherUtils.getFileDomainUrl(effectAudioUrl), 0);
                    }
                }
            }
        } else {
            // Example: an award in another room with type 4 and all_draw_effect 1 gets level 1 and
            // joins awardList; the same award in the current room gets level 4 and plays full
            // screen.
            int type = giftModel.getAll_draw_effect();
            if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                type = giftModel.getType();
            }
            if (type > 2) {
                if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                    if (roomGrandPrizeAnimationView != null) {
                        roomGrandPrizeAnimationView.show(giftModel);  // 自己房间全屏
                    }
                } else {
                    // 他人房间全屏
                    if (otherRoomGrandPrizeAnimationView != null) {
                        otherRoomGrandPrizeAnimationView.show(giftModel);
                    }
                }
            } else {
                // 自己房间普通
                if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                    // 清屏模式下不轮播打赏动画
                    if (RoomController.getInstance() == null || RoomController.getInstance().getRoomManager() == null
                            || !RoomController.getInstance().getRoomManager().isCleanMode()) {
                        localAwardList.add(giftModel); // 自己房间普通
                        startLocalAwardEffect();
                    }
                } else {
                    awardList.add(giftModel); // 他人房间普通
                    startAwardEffect();
                }
            }
        }
    }

    /**
     * Sorts the batch, then routes each gift. A gift with a non-blank effect or luxury 1 adds
     * getNumber copies to effectList (only the user's own in clean mode) and returns at once,
     * skipping the rest of the batch and the two kicks at the end. Other gifts are handled only
     * when type is 0: a positive effect length goes to luxuryList unless wtEffect holds, and the
     * rest take a free continue slot or wait in giftInfoList.
     */
    private void addGiftInfo(List<GiftModel> giftInfo) {
        Collections.sort(giftInfo, comp);
        if (giftInfo != null && giftInfo.size() > 0) {
            for (int i = 0; i < giftInfo.size(); i++) {
                GiftModel giftModel = giftInfo.get(i);
                if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1) {
                    // Example: number 3 adds the same model three times, so the effect plays three
                    // times in turn; number 0 adds nothing.
                    for (int count = 0; count < giftModel.getNumber(); count++) {
                        if (isCleanMode()) {
                            if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                                effectList.add(giftModel);
                            }
                        } else {
                            effectList.add(giftModel);
                        }
                    }
                    if (giftEffectHelper != null) {
                        startGiftEffect();
                    }
                    return;
                } else {
                    if (giftModel.getType() == 0) {
                        boolean wtEffect = false;
                        // wtEffect is true only for a video_effect 1 gift when the user is the
                        // anchor and MyApplication.wtEnabled is on; it sends even a gift with an
                        // effect length down the continue path.
                        if (giftModel.getVideo_effect() == 1 && isAnchor() && MyApplication.wtEnabled) {
                            wtEffect = true;
                        }
                        if (giftModel.getEffect_length() > 0 && !wtEffect) {// 大型礼物
                            if (isCleanMode()) {
                                if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                                    luxuryList.add(giftModel);
                                }
                            } else {
                                luxuryList.add(giftModel);
                            }
                        } else {
                            // roomContinueGiftsManager must be non-null here; it is called without
                            // a check.
                            boolean hasContinueSpace = roomContinueGiftsManager.hasAnSpace(giftModel);
                            if (hasContinueSpace) {// 同时显示
                                roomContinueGiftsManager.showGift(giftModel, false);
                            }
                            if (!hasContinueSpace) {
                                boolean hasContain = false;
                                // A sender keeps one queued entry: an equal or newer id replaces
                                // it at the tail, an older id is dropped (queued id 7, new id 9
                                // replaces; new id 5 is discarded). The break right after the
                                // remove and add leaves the for-each before its iterator can
                                // detect the change.
                                for (GiftModel gift : giftInfoList) {
                                    if (giftModel.getFrom_uid() == gift.getFrom_uid()) {
                                        hasContain = true;
                                        if (giftModel.getId() >= gift.getId()) {
                                            giftInfoList.remove(gift);
                                            giftInfoList.add(giftModel);
                                        }
                                        break;
                                    }
                                }
                                if (!hasContain) {
                                    giftInfoList.add(giftModel);
                                }
                            }
                        }
                    }
                }
            }
            // Re-sorted because a replacing entry was appended at the tail, possibly out of
            // created_at order.
            Collections.sort(giftInfoList, comp);
        }

        // Both queues are kicked now rather than waiting for the next poll.
        startContinueGift();
        startLuxuryGift();
    }

    /**
     * While the continue manager reports a void space, walks the queue and takes out each gift for
     * which hasAnSpace returns false. Each such gift is shown along with any same-sender combo
     * follow-ups; gifts for which hasAnSpace returns true stay queued. Anything left schedules one
     * retry a second later.
     */
    private void startContinueGift() {
        if (!giftInfoList.isEmpty()) {
            Iterator<GiftModel> it = giftInfoList.iterator();
            while (it.hasNext() && roomContinueGiftsManager.hasVoidSpace()) {
                GiftModel gift = it.next();
                if (!roomContinueGiftsManager.hasAnSpace(gift)) {
                    it.remove();
                    showContinueGiftInfo(gift);
                }
            }
        }
        // hasMessages keeps at most one pending poll of each kind, so repeated calls do not stack
        // timers; the other start methods use the same guard.
        if (!giftInfoList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_CONTINUE_GIFT)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_CONTINUE_GIFT, TIME_QUERY_CONTINUE_NULL_SPACE);
        }
    }

    /**
     * Shows the gift, then pulls a queued combo gift from the same sender; queryContinueMsg calls
     * back here, so the chain repeats until no match remains.
     */
    private void showContinueGiftInfo(GiftModel giftModel) {
        roomContinueGiftsManager.showGift(giftModel, false);
        if (!giftInfoList.isEmpty()) {
            queryContinueMsg(giftModel);
        }
    }

    /**
     * Matches only when both gifts have combo 1 and the same sender; the first match is removed
     * and shown. Example: showing a combo 1 gift from sender 5 pulls the first queued combo 1 gift
     * from sender 5, which then looks for another.
     */
    private void queryContinueMsg(GiftModel giftModel) {
        for (int i = 0; i < giftInfoList.size(); i++) {
            GiftModel gift = giftInfoList.get(i);
            if (gift.getFrom_uid() == giftModel.getFrom_uid() && gift.getCombo() == 1 && giftModel.getCombo() == 1) {
                showContinueGiftInfo(giftInfoList.remove(i));
                break;
            }
        }
    }

    /**
     * One luxury gift plays at a time: the head is taken only when the view exists, still has a
     * context and is not visible.
     */
    private void startLuxuryGift() {
        if (!luxuryList.isEmpty()) {
            if (roomLuxuryGiftView != null && roomLuxuryGiftView.getContext() != null && roomLuxuryGiftView.getVisibility() != View.VISIBLE) {
                GiftModel gift = luxuryList.poll();
                roomLuxuryGiftView.showGift(gift, false);
            }
        }
        if (!luxuryList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_LUXURY_GIFT)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_LUXURY_GIFT, TIME_QUERY_LUXURY_SPACE);
        }
    }

    /**
     * Unlike awardList, this queue does not wait for the view to hide: each 50 ms poll hands the
     * next award to the same view, so a queue of 4 is handed over within about 150 ms after the
     * first.
     */
    private void startLocalAwardEffect() {
        if (!localAwardList.isEmpty()) {
            if (localRoomCommonAwardView1 != null && localRoomCommonAwardView1.getContext() != null) {
                GiftModel gift = localAwardList.poll();
                // Remembered so setCleanMode can tell whose award is on screen.
                mCurrentLocalGiftModel = gift;
                localRoomCommonAwardView1.showAwardInfo(gift);
            }
        }
        if (!localAwardList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_AWARD_INFO_LOCAL)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_AWARD_INFO_LOCAL, TIME_QUERY_AWARD_SPACE_LOCAL);
        }
    }

    /**
     * 设置为清屏模式
     */
    public void setCleanMode(boolean on) {
        // Turning clean mode on drops queued local awards from other users. If another user's
        // award is on the visible view and the view is a RoomCommonAwardView1, that view is
        // switched to clean mode. Turning it off changes nothing here.
        if (localAwardList == null) return;
        if (on) {
            long myUid = PreferenceManager.getInstance().getUserId();
            // Walks backwards so removing index i does not shift entries still to be checked.
            for (int i = localAwardList.size() - 1; i >= 0; i--) {
                GiftModel giftModel = localAwardList.get(i);
                if (giftModel.getFrom_uid() != myUid) {
                    localAwardList.remove(i);
                }
            }

            if (localRoomCommonAwardView1 != null && localRoomCommonAwardView1.getVisibility() == View.VISIBLE) {
                if (mCurrentLocalGiftModel != null && mCurrentLocalGiftModel.getFrom_uid() != myUid) {
                    if (localRoomCommonAwardView1 instanceof RoomCommonAwardView1) {
                        ((RoomCommonAwardView1) localRoomCommonAwardView1).setCleanMode();
                    }
                }
            }
        }
    }

    /**
     * 关闭礼物动画特效
     */
    public void setEffectOn(boolean on) {
        // Only turning effects off acts: the local award and effect queues are emptied, the luxury
        // view reset, and the grand prize view and effect helper switched off. Passing true does
        // nothing, and giftInfoList and awardList are left as they are.
        if (!on) {
            if (localAwardList != null) {
                localAwardList.clear();
            }

            if (roomLuxuryGiftView != null) {
                roomLuxuryGiftView.reset();
            }

            if (roomGrandPrizeAnimationView != null) {
                roomGrandPrizeAnimationView.setEffectOn(false);
            }

            if (effectList != null) {
                effectList.clear();
            }
            if (giftEffectHelper != null) {
                giftEffectHelper.setEffectOff();
            }

        }
    }

    /**
     * Other-room awards use two views: the head goes to the first one that is hidden, else the
     * second; if both are showing it waits for the next one-second poll.
     */
    private void startAwardEffect() {
        if (!awardList.isEmpty()) {
            if (roomCommonAwardView1 != null && roomCommonAwardView1.getContext() != null && roomCommonAwardView1.getVisibility() != View.VISIBLE) {
                GiftModel gift = awardList.poll();
                roomCommonAwardView1.showAwardInfo(gift);
            } else if (roomCommonAwardView2 != null && roomCommonAwardView2.getContext() != null && roomCommonAwardView2.getVisibility() != View.VISIBLE) {
                GiftModel gift = awardList.poll();
                roomCommonAwardView2.showAwardInfo(gift);
            }
        }

        if (!awardList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_AWARD_INFO)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_AWARD_INFO, TIME_QUERY_AWARD_SPACE);
        }
    }

    /**
     * Sends the user's own award to whichever picker views are attached; either may be null.
     */
    private void startMyAwardEffect(GiftModel giftModel) {
        if (giftPickerView != null) {
            giftPickerView.showMyAwardInfo(giftModel);
        }
        if (avChatGiftPickerView != null) {
            avChatGiftPickerView.showMyAwardInfo(giftModel);
        }
    }

    /**
     * Shown only in voice or party rooms and never queued: when the view is missing or the room is
     * neither, the gift is dropped.
     */
    public void startAllMicGift(GiftModel giftModel) {
        if (roomAllMicGiftView != null && roomAllMicGiftView.getContext() != null) {
            if (isVoice() || isParty()) {
                roomAllMicGiftView.showGift(giftModel);
            }
        }
    }

    /**
     * Plays the head only when the helper reports isCanShow; the effect condition is checked again
     * after polling, and a polled gift failing it is discarded unplayed.
     */
    private void startGiftEffect() {
        if (!effectList.isEmpty()) {
            if (giftEffectHelper != null && giftEffectHelper.isCanShow()) {
                GiftModel gift = effectList.poll();
                if ((gift != null && ((gift.getEffect() != null && !gift.getEffect().trim().isEmpty()) || gift.getLuxury() == 1))) {
                    giftEffectHelper.start(gift.getGift_id());
                }
            }
        }
        if (!effectList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_GIFT_EFFECT)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_GIFT_EFFECT, TIME_QUERY_GIFT_EFFECT);
        }
    }

    /**
     * Shows the user's own sent gift at once, bypassing the queues. An effect gift starts now
     * without checking isCanShow, and number - 1 copies go to the head of effectList. For example,
     * number 3 plays once now and queues two ahead of others' effects. Otherwise, effect length 0
     * or less uses a continue slot and a positive length goes to the luxury view, both with the
     * true flag. All three queues are then kicked.
     */
    public void startMyGiftInfo(GiftModel giftModel) {
        if (giftModel != null) {
            if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1) {
                for (int i = 0; i < giftModel.getNumber() - 1; i++) {
                    effectList.add(0, giftModel);
                }
                startMyGiftEffect(giftModel.getGift_id());
            } else {
                if (giftModel.getEffect_length() <= 0) {
                    startMyContinueGiftInfo(giftModel);
                } else {
                    startMyLuxuryGiftInfo(giftModel);
                }
            }
        }
        startContinueGift();
        startLuxuryGift();
        startGiftEffect();
    }

    private void startMyContinueGiftInfo(GiftModel giftModel) {
        if (roomContinueGiftsManager != null) {
            roomContinueGiftsManager.showGift(giftModel, true);
        }
    }

    private void startMyLuxuryGiftInfo(GiftModel giftModel) {
        if (roomLuxuryGiftView != null) {
            roomLuxuryGiftView.showGift(giftModel, true);
        }
    }

    private void startMyGiftEffect(int gift_id) {
        if (giftEffectHelper != null) {
            giftEffectHelper.start(gift_id);
        }
    }

    /**
     * Static nested class that holds the manager only through a WeakReference, so the handler
     * keeps no strong reference to it; each message code reruns one method of the manager.
     */
    static class MyHandler extends Handler {

        private WeakReference<RoomGiftsManager> weakReference;

        MyHandler(RoomGiftsManager roomGiftsManager) {
            weakReference = new WeakReference<RoomGiftsManager>(roomGiftsManager);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomGiftsManager roomGiftsManager = weakReference.get();
            if (roomGiftsManager == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_WHAT_START_CONTINUE_GIFT:
                    roomGiftsManager.startContinueGift();
                    break;

                case MESSAGE_WHAT_START_LUXURY_GIFT:
                    roomGiftsManager.startLuxuryGift();
                    break;

                // This case expects msg.obj to hold a GiftModel: a null obj is ignored and a cast
                // failure is caught and printed.
                case MESSAGE_WHAT_QUERY_CONTINUE_GIFT:
                    try {
                        GiftModel gift = (GiftModel) msg.obj;
                        if (gift != null) {
                            roomGiftsManager.queryContinueMsg(gift);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_AWARD_INFO:
                    roomGiftsManager.startAwardEffect();
                    break;
                case MESSAGE_WHAT_START_AWARD_INFO_LOCAL:
                    roomGiftsManager.startLocalAwardEffect();
                    break;
                case MESSAGE_WHAT_START_GIFT_EFFECT:
                    roomGiftsManager.startGiftEffect();
                    break;
            }
        }
    }

    private boolean isAnchor() {
        return RoomController.getInstance().isAnchor();
    }

    private boolean isVoice() {
        return RoomController.getInstance().isVoice();
    }

    private boolean isParty() {
        return RoomController.getInstance().isParty();
    }

    /**
     * Clean mode counts as off when RoomController has no room manager.
     */
    private boolean isCleanMode() {
        if (RoomController.getInstance().getRoomManager() != null) {
            return RoomController.getInstance().getRoomManager().isCleanMode();
        }
        return false;
    }
}
