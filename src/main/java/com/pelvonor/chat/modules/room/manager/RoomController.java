/*
 * Routes every request to open a live or voice room through one shared instance and one room
 * screen, BaseRoomActivity, deciding whether to resume the current room, ask before leaving it,
 * ask for a password, or start fresh. The instance holds the shared state: a RoomManager and
 * BaseRoomHelper created on first use and then reused, flags for whether a room session exists and
 * whether it is closed, cover URLs, the last accepted password, a PK connection and a one-shot
 * extras bundle. The entry methods read those flags and the manager's RoomStateType, call
 * logoutBeforeRoom before joining a different room, and end in startActivity, which re-initialises
 * the manager and fires the Intent. When the room screen is already open, a switch goes through
 * restartRoomIn, which asks the room-in API first and tears down the old room only after the
 * server accepts. Locked rooms keep re-prompting through EnterPasswordDialog while the server
 * reports a password problem.
 */
package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PkConn;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.room.CheckPwdCallBack;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.widgets.EnterPasswordDialog;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class RoomController {
    public static final String TAG = "RoomController";
    /**
     * Used by the push, dating and voice permission checks when the SDK is below R; it matches
     * permissionManifest11 except that READ_PHONE_STATE is left out.
     */
    private static final String[] permissionManifest = {     //Android 11 以下
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * READ_PHONE_STATE is only requested from SDK R upward, which is also why
     * checkReadPhoneStatusPermission returns true below R without asking.
     */
    private static final String[] permissionManifest11 = {   //Android 11 及以上
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Starts as true, meaning no open room session; the entry methods treat !isClose() as "a room
     * may still be running" and only then look at the room screen or the existing session.
     */
    private boolean isClose = true;
    /**
     * Combined with isClose and isAnchor to choose between resuming the current room, refusing a
     * switch, or leaving it first.
     */
    private boolean isExistZegoRoom = false;
    /**
     * Cleared by the private startActivity on every launch of the room screen.
     */
    private boolean needFloat = false;
    private boolean isRoomIn = false;
    private boolean isRoomInSuc = false;
    private boolean isGiftGuide;
    private boolean isMatchingPk;
    /**
     * Kept until it is overwritten; startLiveRoomWithFrom sets it just before launching.
     */
    private int startRoomFrom = 0;
    /**
     * Refreshed from the current user's profile at the start of startLiveRoom and
     * startVoiceRoom(Context); restartRoomIn replaces room_cover with the cover of the room that
     * was joined.
     */
    private String room_cover, room_enter_cover, myRoomCover;
    /**
     * Null until the first five-argument startActivity creates it; after that the same object is
     * reused for every room and re-pointed with initData.
     */
    private RoomManager roomManager;
    private BaseRoomHelper baseRoomHelper;
    /**
     * Written only after the voice-room password check succeeds, before onPwdOK runs, so the room
     * opened next can read it.
     */
    private String roomInPassword;
    private PkConn mPkConn;
    /**
     * One-shot bundle for the next room launch; it is forwarded only when that launch uses the
     * same Context object that registered it.
     */
    private Bundle extraInfo;
    private Context extraInfoContext;

    /**
     * The holder class is loaded on the first call, and JVM class initialisation creates the
     * single instance exactly once.
     */
    public static RoomController getInstance() {
        return RoomProviderHolder.sInstance;
    }

    public void setStartRoomFrom(int startRoomFrom) {
        this.startRoomFrom = startRoomFrom;
    }

    /**
     * 获取进入房间来源
     */
    public int getStartRoomFrom() {
        return startRoomFrom;
    }

    /**
     * Each permission check hands permissionCheck a distinct request code (1 here, then 2, 8, 4
     * and 5 below), so the activity can tell the requests apart when results come back.
     */
    public static boolean checkAudioPermissions(BaseActivity activity) {
        return activity.permissionCheck(new String[]{
                        Manifest.permission.RECORD_AUDIO},
                1);
    }

    public static boolean checkPushPermissions(BaseActivity activity) {
        // Picks the permission list by SDK level; on R and above READ_PHONE_STATE is requested
        // along with camera, microphone and storage.
        return activity.permissionCheck((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? permissionManifest11 : permissionManifest, 2);
    }

    public static boolean checkReadPhoneStatusPermission(BaseActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.permissionCheck(new String[]{
                    Manifest.permission.READ_PHONE_STATE}, 8);
        }
        return true;
    }

    public static boolean checkDatingPushPermissions(BaseActivity activity) {
        return activity.permissionCheck(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? permissionManifest11 : permissionManifest), 4);
    }

    public static boolean checkPushVoicePermissions(BaseActivity activity) {
        return activity.permissionCheck(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? permissionManifest11 : permissionManifest), 5);
    }

    public boolean isMatchingPk() {
        return isMatchingPk;
    }

    public void setMatchingPk(boolean matchingPk) {
        isMatchingPk = matchingPk;
    }

    public PkConn getPkConn() {
        return mPkConn;
    }

    public void setPkConn(PkConn mPkConn) {
        this.mPkConn = mPkConn;
    }

    /**
     * Holder for the lazily created singleton.
     */
    private static class RoomProviderHolder {
        private final static RoomController sInstance = new RoomController();
    }

    /**
     * Private so getInstance is the only way to reach the shared state.
     */
    private RoomController() {

    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getMyRoomCover() {
        return myRoomCover;
    }

    public void setMyRoomCover(String myRoomCover) {
        this.myRoomCover = myRoomCover;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    public boolean isRoomInSuc() {
        return isRoomInSuc;
    }

    public void setRoomInSuc(boolean roomInSuc) {
        isRoomInSuc = roomInSuc;
    }

    public boolean isExistZegoRoom() {
        return isExistZegoRoom;
    }

    public void setExistZegoRoom(boolean existZegoRoom) {
        isExistZegoRoom = existZegoRoom;
    }

    public boolean isNeedFloat() {
        return needFloat;
    }

    public void setNeedFloat(boolean needFloat) {
        this.needFloat = needFloat;
    }

    public boolean isRoomIn() {
        return isRoomIn;
    }

    public void setRoomIn(boolean roomIn) {
        isRoomIn = roomIn;
    }

    /**
     * 记录房间密码
     */
    public void setRoomInPassword(String roomInPassword) {
        this.roomInPassword = roomInPassword;
    }

    public String getRoomInPassword() {
        return roomInPassword;
    }

    public boolean isGiftGuide() {
        return isGiftGuide;
    }

    public void setGiftGuide(boolean giftGuide) {
        isGiftGuide = giftGuide;
    }


    /**
     * Records the entry source before launching; the value stays set for later getStartRoomFrom
     * calls until something overwrites it.
     */
    public void startLiveRoomWithFrom(Context context, int from) {
        this.startRoomFrom = from;
        startLiveRoom(context);
    }

    /**
     * 直接创建直播间
     */
    public void startLiveRoom(Context context) {
        // Covers are taken from the logged-in user before any branch, so even a resumed room sees
        // the user's own covers; room_cover and myRoomCover both get the user's room_cover.
        RoomController.getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        RoomController.getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());
        // An open session whose room id equals the user's id is the user's own room and is simply
        // brought back; any other open room is left first, with a confirmation when the user is on
        // the mic (ROOM_TALK).
        if (isExistZegoRoom() && !isClose()) {
            if (isAnchor()) {
                startActivityFromFloat(context);
            } else {
                if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {    //连麦状态
                    PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Logout has to come first because startActivity re-initialises the
                            // same RoomManager with the new id, so stopping streams afterwards
                            // would act on the wrong room.
                            logoutBeforeRoom();
                            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
                        }
                    }).show(context);
                } else {
                    logoutBeforeRoom();
                    startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
                }
            }
        } else {
            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
        }
    }

    /**
     * Stops all streams and logs out of the room, unsubscribes the helper and calls roomOut, then
     * resets the state type to STATE_UNKNOWN; the manager and helper objects are kept and reused
     * for the next room.
     */
    public void logoutBeforeRoom() {
        if (roomManager != null) {
            roomManager.stopAllStream();
            roomManager.logoutRoom();
        }
        if (baseRoomHelper != null) {
            baseRoomHelper.unsubscribe();
            baseRoomHelper.roomOut();
        }
        // This local shadows the field but getRoomManager returns that same field, so the reset
        // applies to the manager that was just logged out.
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.setRoomStateType(RoomStateType.STATE_UNKNOWN);
        }
    }

    /**
     * 直接创建语聊房
     */
    public void startVoiceRoom(Context context) {
        RoomController.getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        RoomController.getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());

        // Branches by what is still alive. If the room screen exists, reStartActivity decides
        // between resuming and switching. If only the session remains, the user's own room is
        // brought back with start_type "1" and any other room is left first. With no open room,
        // the voice room is opened fresh.
        if (!isClose()) {
            if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
                reStartActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
            } else {
                if (isExistZegoRoom()) {
                    // The user's own room id is their user id as a string, so a match means the
                    // running session is already their own room.
                    if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomManager.getRoomId())) {
                        startActivity(context, "1");
                    } else {
                        if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {    //连麦状态
                            PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    logoutBeforeRoom();
                                    startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
                                }
                            }).show(context);
                        } else {
                            logoutBeforeRoom();
                            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
                        }
                    }
                } else {
                    startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
                }
            }
        } else {
            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
        }
    }

    /**
     * 进入房间
     */
    public void startVoiceRoom(Context context, String roomId) {
        //相亲速配中
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING) {
            ToastUtils.getInstance().showToast(context.getString(R.string.you_are_dating_now));
            return;
        }
        // Opening the user's own room id depends on the current state. STATE_UNKNOWN goes to the
        // three-argument overload, which sends it on to startVoiceRoom(Context). Any other state
        // goes to startLiveRoom. For example, user 1001 opening room "1001" while in ROOM_LIVE
        // ends in startLiveRoom, which resumes the room when the session is open.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomId)) {
            // The states are compared by getValue rather than by identity; a null manager or null
            // state falls through to startLiveRoom.
            if (getRoomManager() != null && getRoomManager().getRoomStateType() != null &&
                    getRoomManager().getRoomStateType().getValue().equals(RoomStateType.STATE_UNKNOWN.getValue())) {
                startVoiceRoom(context, roomId, false);
            } else {
                startLiveRoom(context);
            }
        } else {
            startVoiceRoom(context, roomId, false);
        }
    }

    /**
     * Joins someone else's voice room as audience. For a locked room, the password is checked on
     * the server before anything is torn down, so dismissing the password dialog leaves the
     * current room running.
     */
    public void startVoiceRoom(Context context, String roomId, boolean isLocked) {
        // Redirects the user's own id to the anchor path, so the code below always deals with
        // another user's room.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomId)) {
            startVoiceRoom(context);
            return;
        }
        // An anchor with a live session may not join another room; only a toast is shown.
        if (isAnchor() && isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.perform_other_functions));
            return;
        }
        if (!isClose()) {
            if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
                // isLocked is not passed on here; reStartActivity relies on the server's
                // need_password reply instead.
                reStartActivity(context, roomId, "voice", "audience", null);
            } else {
                if (isExistZegoRoom()) {
                    // Same room as the running session: the screen is brought back with start_type
                    // "1", with no re-init and no password.
                    if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
                        startActivity(context, "1");
                    } else {
                        if (isAnchor() && isVoice()) {
                            PopConfirmView.getInstance().setTitle("当前正在语聊中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    if (isLocked) {
                                        showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                            @Override
                                            public void onPwdOK() {
                                                logoutBeforeRoom();
                                                startActivity(context, roomId, "voice", "audience", null);
                                            }
                                        });
                                    } else {
                                        logoutBeforeRoom();
                                        startActivity(context, roomId, "voice", "audience", null);
                                    }
                                }
                            }).show(context);
                        } else {
                            // The confirmation appears before the password prompt, so the user
                            // first agrees to leave and is then asked for the password.
                            if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {    //连麦状态
                                PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                        if (isLocked) {
                                            showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                                @Override
                                                public void onPwdOK() {
                                                    logoutBeforeRoom();
                                                    startActivity(context, roomId, "voice", "audience", null);
                                                }
                                            });
                                        } else {
                                            logoutBeforeRoom();
                                            startActivity(context, roomId, "voice", "audience", null);
                                        }
                                    }
                                }).show(context);
                            } else {
                                if (isLocked) {
                                    showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                        @Override
                                        public void onPwdOK() {
                                            logoutBeforeRoom();
                                            startActivity(context, roomId, "voice", "audience", null);
                                        }
                                    });
                                } else {
                                    logoutBeforeRoom();
                                    startActivity(context, roomId, "voice", "audience", null);
                                }
                            }
                        }
                    }
                } else {
                    // No session exists to leave, so the room opens without logoutBeforeRoom.
                    if (isLocked) {
                        showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                            @Override
                            public void onPwdOK() {
                                startActivity(context, roomId, "voice", "audience", null);
                            }
                        });
                    } else {
                        startActivity(context, roomId, "voice", "audience", null);
                    }
                }
            }
        } else {
            // A closed session needs no teardown; only the password gate, when locked, stands
            // before the launch.
            if (isLocked) {
                showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                    @Override
                    public void onPwdOK() {
                        startActivity(context, roomId, "voice", "audience", null);
                    }
                });
            } else {
                startActivity(context, roomId, "voice", "audience", null);
            }
        }
    }

    /**
     * 从悬浮窗回到音视频房间
     */
    public void startActivityFromFloat(Context context) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        if (roomManager.getRoomId() == null) {
            return;
        }
        if (roomManager.getRoomId().isEmpty()) {
            return;
        }
        startActivity(context, "1");
    }

    /**
     * 进入直播间
     */
    public void startActivity(Context context, String roomId, String roomType, String roomRole, String extraInfo) {
        if (roomManager == null) {
            roomManager = new RoomManager();
        }
        roomManager.initData(roomId, roomType, roomRole);
        if (baseRoomHelper == null) {
            baseRoomHelper = new BaseRoomHelper();
        }
        startActivity(context, null);
    }

    /**
     * context must be an Activity, because its task id is cast out and sent along as "fromTaskId".
     * Launches use start_type "1" to resume the current room and "2" after a server-confirmed
     * switch, and leave it out for a fresh entry.
     */
    private void startActivity(Context context, String start_type) {
        if (context == null) {
            return;
        }
        if (getRoomManager() == null) {
            return;
        }
        if (getBaseRoomHelper() == null) {
            return;
        }

        // Every launch of the room screen clears needFloat, whichever path called it.
        getInstance().setNeedFloat(false);

        Intent intent = new Intent(context, BaseRoomActivity.class);
        intent.putExtra("fromTaskId", ((Activity) context).getTaskId());
        // The bundle is cleared once it has been attached, so it is delivered a single time; a
        // launch from a different Context leaves it waiting.
        if (extraInfo != null && context == extraInfoContext) {
            intent.putExtra("extraInfo", extraInfo);
            extraInfo = null;
            extraInfoContext = null;
        }
        // A null or empty start_type adds no extra at all rather than an empty one.
        if (start_type != null && !start_type.isEmpty()) {
            intent.putExtra("start_type", start_type);
        }
        context.startActivity(intent);
    }

    /**
     * Call this before a start method and with the same Context that will perform the launch, or
     * the bundle will not be attached.
     */
    public void setExtraInfo(Context context, Bundle extraInfo) {
        this.extraInfoContext = context;
        this.extraInfo = extraInfo;
    }

    /**
     * 已在房间页面时切换到另一个房间
     */
    public void reStartActivity(Context context, String roomId, final String roomType, final String roomRole, String extraInfo) {
        if (isAnchor() && isExistZegoRoom() && !roomId.equalsIgnoreCase(roomManager.getRoomId())) {
            ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
            return;
        }
        if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
            startActivity(context, "1");
        } else {
            if (isAnchor() && isVoice()) {
                PopConfirmView.getInstance().setTitle("当前正在语聊中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The password starts as null; if the room is locked, the server's
                        // need_password reply opens the dialog from inside restartRoomIn.
                        restartRoomIn(context, roomId, roomType, roomRole, null);
                    }
                }).show(context);
            } else {
                if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {    //连麦状态
                    PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            restartRoomIn(context, roomId, roomType, roomRole, null);
                        }
                    }).show(context);
                } else {
                    restartRoomIn(context, roomId, roomType, roomRole, null);
                }
            }
        }
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    public BaseRoomHelper getBaseRoomHelper() {
        return baseRoomHelper;
    }

    /**
     * 主持人
     */
    public boolean isAnchor() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null && roomManager.getRoomId() != null &&
                String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomManager.getRoomId());
    }

    /**
     * 主播正在直播或语聊中
     */
    public boolean isLiving() {
        // True only when the role is "anchor" and the state is ROOM_LIVE or ROOM_VOICE; with no
        // manager, or in any other state such as ROOM_TALK, it is false.
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return false;
        }
        if ("anchor".equals(roomManager.getRoomRole()) && (
                RoomStateType.ROOM_LIVE == roomManager.getRoomStateType()
                        || RoomStateType.ROOM_VOICE == roomManager.getRoomStateType())) {
            return true;
        }
        return false;
    }

    /**
     * 当前是否语聊房
     */
    public boolean isVoice() {
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return false;
        }
        // Room types are compared case-insensitively, so "Voice" also matches.
        if ("voice".equalsIgnoreCase(roomManager.getRoomType())) {
            return true;
        }
        return false;
    }

    /**
     * 当前是否聚会房
     */
    public boolean isParty() {
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return false;
        }
        // Same case-insensitive check as isVoice, for the "party" type.
        if ("party".equalsIgnoreCase(roomManager.getRoomType())) {
            return true;
        }
        return false;
    }

    /**
     * 在不在直播间
     */
    public boolean isInRoom() {
        // In a room means a manager exists, either the room screen or the session is still
        // present, and the session is not closed; any one of these missing gives false.
        if (getRoomManager() == null) {
            return false;
        }
        if (!(MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName()) || isExistZegoRoom())) {
            return false;
        }
        if (!isClose()) {
            return true;
        }
        return false;
    }

    /**
     * 是否能音视频连麦
     */
    public boolean enableAVChat() {
        // With no manager, or no open room, calls are allowed. Inside an open room the anchor is
        // refused, and so is anyone whose state is not STATE_UNKNOWN; an audience member in
        // ROOM_TALK gets false.
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return true;
        }
        if ((MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName()) || isExistZegoRoom()) && !isClose()) {
            if ("anchor".equals(roomManager.getRoomRole())) {
                return false;
            }
            if (RoomStateType.STATE_UNKNOWN != roomManager.getRoomStateType()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Switches rooms only after the server accepts entry, so a refused or locked room leaves the
     * current one running. roomId must be numeric, because Long.valueOf throws on anything else
     * and the request is never sent.
     */
    private void restartRoomIn(final Context context, final String roomId, final String roomType, final String roomRole, String password) {
        roomIn(context, Long.valueOf(roomId), password, null, new BaseRoomHelper.RoomInCallback() {
            @Override
            public void onSuccess(RoomStateInfo roomStateInfo) {
                try {
                    // The old room is torn down only once the new room's state has arrived.
                    logoutBeforeRoom();

                    BaseRoomHelper baseRoomHelper = getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        // Clears the seat, the video-playing flag and the gift picker so nothing
                        // from the old room carries over.
                        baseRoomHelper.seat = 0;
                        baseRoomHelper.isVideoPlaying = false;
                        GiftPickerView.clear();
                    }

                    RoomController.getInstance().setRoom_cover(roomStateInfo.getRoom_cover());
                    // The manager is re-initialised and given the server's room state before the
                    // screen is relaunched with "2", so the screen reads the new room.
                    roomManager.initData(roomId, roomType, roomRole);
                    roomManager.roomIn(roomStateInfo);

                    startActivity(context, "2");

                    // The background is applied after the launch; if the helper or presenter is
                    // missing, the exception is caught below and the switch still stands.
                    if (getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper() != null) {
                        getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                try {
                    String err_code = jsonObject.getString("err_code");
                    String err_msg = jsonObject.getString("err_msg");
                    // Both password codes reopen the dialog and retry with the typed password, so
                    // this loops until the server accepts or the user closes the dialog; any other
                    // error code ends here, with only what showErrorCode displayed.
                    if (err_code.equalsIgnoreCase("need_password")) {
                        new EnterPasswordDialog((Activity) context, err_msg, false, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String password) {
                                restartRoomIn(context, roomId, roomType, roomRole, password);
                            }
                        });
                    } else if (err_code.equalsIgnoreCase("password_error")) {
                        new EnterPasswordDialog((Activity) context, err_msg, false, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String password) {
                                restartRoomIn(context, roomId, roomType, roomRole, password);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the room-in API for entry and passes the parsed RoomStateInfo to onSuccess, or the
     * error JSON to onFail. A network failure only hides the loading popup and shows the error;
     * neither callback runs.
     */
    private void roomIn(final Context context, long room_id, String password, String room_type, final BaseRoomHelper.RoomInCallback roomInCallback) {
        // The query is built by hand: id 42 with password "a b" gives "&id=42&password=a%20b". The
        // password is URL-encoded, but room_type is appended as it is.
        String parms = "&id=" + room_id;
        if (password != null && !password.isEmpty()) {
            parms += "&password=" + Uri.encode(password);
        }
        if (room_type != null && !room_type.isEmpty()) {
            parms += "&room_type=" + room_type;
        }
        String url = ApiUtils.getApiRoomIn(parms);
        Log.w(TAG, "roomIn: id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Log.w(TAG, "roomIn: onResponse: " + jsonObject.toString());
                    // A reply that showErrorCode treats as an error goes to onFail and the user
                    // info is not refreshed.
                    if (MySingleton.showErrorCode(context, jsonObject)) {
                        if (roomInCallback != null) {
                            roomInCallback.onFail(jsonObject);
                        }
                        return;
                    }
                    UserHelper.getInstance().refreshUserInfo();
                    // The whole reply object is mapped onto RoomStateInfo with fastjson.
                    RoomStateInfo roomStateInfo = JSON.parseObject(jsonObject.toString(), RoomStateInfo.class);
                    if (roomInCallback != null) {
                        roomInCallback.onSuccess(roomStateInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
            }
        });
        // 5000 ms timeout and up to 3 retries; Volley adds timeout × multiplier after each failed
        // attempt, so with 1.0 the attempts wait 5 s, 10 s, 20 s and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Opens the password dialog on the top activity; each entry is checked by
     * apiRoomVoiceCheckPwd, which reopens this dialog when the check fails, so the loop ends only
     * on success or when the user closes it.
     */
    private void showPassword(final String roomId, String err_msg, final CheckPwdCallBack checkPwdCallBack) {
        new EnterPasswordDialog(MyApplication.getInstance().getTopActivityStance(), err_msg, false, true, new EnterPasswordDialog.IEnterPasswordCallBack() {
            @Override
            public void onPassword(String password) {
                apiRoomVoiceCheckPwd(roomId, password, checkPwdCallBack);
            }
        });
    }

    /**
     * 语音房验证密码
     */
    private void apiRoomVoiceCheckPwd(final String roomId, final String password, final CheckPwdCallBack checkPwdCallBack) {
        String url = ApiUtils.getApiRoomVoiceCheckPwd("&id=" + roomId + "&password=" + Uri.encode(password));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (MySingleton.showErrorCode(MyApplication.getInstance().getTopActivityStance(), jsonObject)) {
                        // A rejected password prompts again with a new message, and the same
                        // callback is kept for the next try.
                        showPassword(roomId, "密码错误", checkPwdCallBack);
                        return;
                    }
                    setRoomInPassword(password);
                    if (checkPwdCallBack != null) {
                        checkPwdCallBack.onPwdOK();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(MyApplication.getInstance().getTopActivityStance(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 更新房间公屏的未读消息提示
     */
    public void updateUread(long userID, boolean isShow) {
        if (userID == 0) return;
        if (getInstance().getBaseRoomHelper() != null) {
            // With no braces, this condition guards the whole nested if that follows, down to the
            // list update.
            if (getInstance().getBaseRoomHelper().getVoiceRoomPresenter() != null && getInstance().getBaseRoomHelper().getVoiceRoomFragment().getOnActivityCreated())
                if (getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper() != null) {
                    RoomMessageList roomMessageList = getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList();
                    if (roomMessageList != null) {
                        roomMessageList.setUnReadNum(isShow);
                    }
                }
            // Checked separately from the voice branch, so both message lists are updated when
            // both presenters are ready.
            if (getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null && getInstance().getBaseRoomHelper().getLiveRoomFragment().getOnActivityCreated())
                if (getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper() != null) {
                    RoomMessageList roomMessageList = getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
                    if (roomMessageList != null) {
                        roomMessageList.setUnReadNum(isShow);
                    }
                }
        }
    }
}
