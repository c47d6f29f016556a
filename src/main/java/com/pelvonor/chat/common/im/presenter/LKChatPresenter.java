/*
 * Drives a one-to-one chat screen. It loads history from the local database and from the server,
 * turns both into LKMessage objects for the view, and sends voice messages and typing notices.
 * Server batches go through addOfflineMessage, which maps them and writes them to the local store.
 * Stored rows go through addLKMessage, and either result goes to the LKChatView. The presenter
 * registers with the LKMessageEvent singleton when built and forwards its events to the view until
 * stop is called. A voice send first publishes a Sending message, then calls the server and
 * uploads the file, and the LkHandler finishes by saving the message and raising follow-up events.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKServerMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.model.ReceiveChatUpedGift;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.ShareDatingMsgModel;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.model.event.ChatUpGiftShowEvent;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.task.UploadVoiceTask;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LKChatPresenter implements Observer {

    private static final String TAG = LKChatPresenter.class.getSimpleName();
    /**
     * Target of all loaded, deleted and read-state results; network callbacks call it directly
     * whenever their response arrives.
     */
    private LKChatView view;
    /**
     * Chat screen used for toasts, string resources, and the bout and load-more flags set from
     * server responses.
     */
    private ChatActivity context;
    /**
     * Peer id as a string; payChat4Sound sends it as the to_uid of the voice request.
     */
    private String identify;
    /**
     * Created on the thread that builds the presenter, so upload results posted to it are handled
     * on that thread's looper.
     */
    private LkHandler mHandler;
    private static final int _HANDLER_UPDATE_AUDIO_ALI_ = 0;//  语音上传结束后保存消息
    private static final int _HANDLER_UPDATE_AUDIO_SUCCESS_ = 1;//  语音上传成功后处理返回的礼物列表

    @Override
    public void update(Observable o, Object arg) {
        // Only LKMessageEvent notifications are handled. An LKMessage argument and a null argument
        // both go to view.showMessage unchanged, and any other argument type is ignored.
        if (o instanceof LKMessageEvent) {
            if (arg instanceof LKMessage) {
                view.showMessage((LKMessage) arg);
            } else if (arg == null) {//  收到消息刷新请求
                view.showMessage((LKMessage) arg);
            }
        }
    }

    /**
     * Registers with the LKMessageEvent singleton at once, so the view receives events from
     * construction until stop is called.
     */
    public LKChatPresenter(ChatActivity context, LKChatView view, String identify) {
        this.context = context;
        this.view = view;
        this.identify = identify;
        mHandler = new LkHandler(context);
        LKMessageEvent.getInstance().addObserver(this);
    }

    /**
     * After this, update is no longer called, but network and upload callbacks already in flight
     * still reach the view.
     */
    public void stop() {
        LKMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * Removing before adding leaves the presenter registered exactly once, whether or not it was
     * still registered.
     */
    public void reObser() {
        stop();
        LKMessageEvent.getInstance().addObserver(this);
    }

    /**
     * Maps a status to the integer stored for it: Sending is 0, SendSucc is 1 and SendFail is 2.
     * Any other value, including null, gives -1.
     */
    public static int getMessageState(LKMessageStatus state) {
        if (state == LKMessageStatus.SendSucc) {//  发送成功
            return 1;
        } else if (state == LKMessageStatus.SendFail) {// 发送失败
            return 2;
        } else if (state == LKMessageStatus.Sending) {// 正在发送
            return 0;
        }
        return -1;
    }

    /**
     * Reverse of the static mapper for stored integers. Any code other than 0, 1 or 2, such as the
     * -1 produced above, is read back as SendSucc.
     */
    private LKMessageStatus getMessageState(int send_status) {
        if (send_status == 1) {//  发送成功
            return LKMessageStatus.SendSucc;
        } else if (send_status == 2) {// 发送失败
            return LKMessageStatus.SendFail;
        } else if (send_status == 0) {// 正在发送
            return LKMessageStatus.Sending;
        }
        return LKMessageStatus.SendSucc;
    }

    /**
     * Asks the server to delete the whole conversation with to_uid and clears the view only after
     * the server confirms. On failure the view is left as is and a network toast is shown.
     */
    public void deleteMessage(long to_uid) {
        LkMessageUtil.sendLKMessage(ApiUtils.getApiChatDelAllText("&to_uid=" + to_uid), new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnContent) {
                view.deleteMessage();
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, " deleteMessage onError  code:" + code);
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.no_network_tips));
            }
        });
    }

    /**
     * Clears the view, then reads this user's stored messages from the repository with 10 as the
     * count argument. Each row is mapped with addLKMessage and all are shown as one list. The
     * repository call returns its list directly, so this runs on the caller's thread.
     */
    public void getLocalMessage(final long user_id) {
        LogUtil.log("getLocalMessage --> ");
        view.clearAllMessage();
        final List<LKMessage> list = new ArrayList<>();
        final List<Message> messageListFromDb = (ChatRepository.getInstance().getMesageList(user_id, 10));
        LogUtil.log("messageListFromDb --> " + messageListFromDb.size());
        for (Message messageFromDb : messageListFromDb) {
            list.add(addLKMessage(messageFromDb));
        }
        view.showMessage(list, false);
    }

    /**
     * Uses the chat_text_id of the row getLastMesage returns as the server cursor and sets
     * isDbhasData to true. With nothing stored it fetches without a cursor and with isDbhasData
     * false, which lets getNewMessage fall back to the full history.
     */
    public void getOfflineMessage(final long user_id) {
        LogUtil.log("getOfflineMessage");
        if (ChatRepository.getInstance().getLastMesage(user_id) != null) {
            getNewMessage(user_id, ChatRepository.getInstance().getLastMesage(user_id).getChat_text_id(), true);
        } else {
            getNewMessage(user_id, null, false);
        }
    }

    /**
     * Fetches with all=0, adding chat_text_id as a cursor when given. There are three outcomes. A
     * non-empty batch is mapped, saved and shown. An empty batch with nothing stored switches to
     * getOldMessage. An empty batch while local data exists only refreshes read state and shows an
     * empty first page. A null server list matches no branch, and nothing is shown.
     */
    private void getNewMessage(final long user_id, final String chat_text_id, final boolean isDbhasData) {
        LogUtil.log("getNewMessage");
        String url = "msg_list&all=0&uid=" + user_id;
        if (chat_text_id != null) {
            url += "&chat_text_id=" + chat_text_id;
        }
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnContent) {
                final List<LKMessage> list = new ArrayList<>();
                final LKServerMessage messages = JSON.parseObject(returnContent.toString(), LKServerMessage.class);
                int is_bout = messages.getMsg_list().getIs_bout();
                // An is_bout of 1 sets the screen's bout flag and any other value clears it; this
                // runs on every response, follow-up pages included.
                context.setBout(is_bout == 1);
                List<LKServerMessage.MsgListBean.PrivateChatBean> list1 = messages.getMsg_list().getList();
                if (list1 != null && list1.size() != 0) {
                    //  先保存到本地数据库
                    list.addAll(addOfflineMessage(messages.getMsg_list().getList(), returnContent, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                            if ("1".equals(messages.getMsg_list().getOver())) {//  当前批次的历史消息被读完，拉取后续消息
                                Message lastMesage = ChatRepository.getInstance().getLastMesage(user_id);
                                if (lastMesage != null) {
                                    getNewMessage(user_id, lastMesage.getChat_text_id(), true);
                                } else {
                                    getNewMessage(user_id, null, true);
                                }
                            } else {//  更新消息已读未读情况
                                view.questMessageRead();
                            }
                        }

                        @Override
                        public void savFail() {
                        }
                    }));
                    // Called as soon as addOfflineMessage returns, while the save and any
                    // follow-up request may still be pending, so each page of a chain is shown by
                    // its own call.
                    view.showFirstMessage(list);
                } else if (list1 != null && list1.size() == 0 && !isDbhasData) {//  本地没有数据，拉取历史消息
                    getOldMessage(user_id);
                    // Checked against the local store right away, without waiting for
                    // getOldMessage's response.
                    if (ChatRepository.getInstance().queryChatMessageHasUnread(user_id)) {
                        view.questMessageRead();
                    }
                } else if (list1 != null && list1.size() == 0 && isDbhasData) {//  数据库没有新消息了
                    view.questMessageRead();
                    view.showFirstMessage(new ArrayList<LKMessage>());
                }
            }

            @Override
            public void onError(int code, String error) {
                // Errors are only logged; no first page reaches the view in this case.
                Log.e(TAG, "getNewMessage onError :" + code);
            }
        });
    }

    /**
     * Requests the full history with all=1 and no cursor. The no-op listener is still needed,
     * because addOfflineMessage writes to the repository only when a listener is given.
     * showFirstMessage is called even when the server list is empty or null, with an empty list.
     */
    public void getOldMessage(final long user_id) {
        LogUtil.log("getOldMessage");
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo("msg_list&all=1&uid=" + user_id), new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject returnContent) {
                final List<LKMessage> list = new ArrayList<>();
                final LKServerMessage messages = JSON.parseObject(returnContent.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> list1 = messages.getMsg_list().getList();
                if (list1 != null && list1.size() != 0) {
                    list.addAll(addOfflineMessage(messages.getMsg_list().getList(), returnContent, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                        }

                        @Override
                        public void savFail() {
                        }
                    }));
                }
                view.showFirstMessage(list);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "getOldMessage onError :" + code);
            }
        });
    }

    /**
     * Loads an older page with all=1, starting from chat_text_id; null requests without a cursor.
     * Only a non-empty result reaches the view, through showMessage with true. An empty or null
     * list leaves the view untouched.
     */
    private void getOldMoreMessage(final long user_id, final String chat_text_id) {
        LogUtil.log("getOldMoreMessage");
        String url = "msg_list&all=1&uid=" + user_id;
        if (chat_text_id != null) {
            url += "&chat_text_id=" + chat_text_id;
        }
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url),  new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnContent) {
                final List<LKMessage> list = new ArrayList<>();
                final LKServerMessage messages = JSON.parseObject(returnContent.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> list1 = messages.getMsg_list().getList();
                if (list1 != null && list1.size() != 0) {
                    list.addAll(addOfflineMessage(messages.getMsg_list().getList(), returnContent, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                        }

                        @Override
                        public void savFail() {
                        }
                    }));
                    view.showMessage(list, true);
                }
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "getOldMessage onError :" + code);
                // Sets the screen's load-more flag back to true after a failed page.
                if (context != null && context instanceof ChatActivity) {
                    context.setIsLoadMore(true);
                }
            }
        });
    }

    /**
     * Converts a stored row into an LKMessage. The shared fields are copied first, then msg_type
     * selects which extra payload is rebuilt, and an unknown type keeps only the shared fields.
     * Any exception is logged and the partly filled message is still returned, so callers get one
     * element per row.
     */
    private LKMessage addLKMessage(Message message) {
        LKMessage lkMessage = new LKMessage();
        try {
            lkMessage.setServer_msg_id(message.getServer_msg_id());
            lkMessage.setChat_text_id(message.getChat_text_id());
            lkMessage.setNickname(message.getNickname());
            lkMessage.setAvatar(message.getAvatar());
            lkMessage.setMsg_type(message.getMsg_type());
            // The stored integer goes through the private mapper, so an unrecognised code comes
            // back as SendSucc.
            lkMessage.setState(getMessageState(message.getState()));
            lkMessage.setTimestamp(message.getTimestamp());
            lkMessage.setFrom_uid(message.getFrom_uid());
            lkMessage.setTo_uid(message.getTo_uid());
            lkMessage.setMsg_uid(message.getMsg_uid());
            lkMessage.setAge(message.getAge());
            lkMessage.setSign(message.getSign());
            lkMessage.setCity(message.getCity());
            lkMessage.setDistance_text(message.getDistance_text());
            switch (message.getMsg_type()) {
                case 1://  文字消息
                    lkMessage.setMsg_content(message.getMsg_content());
                    // Text, photo, voice and gif messages get a Coin_log only when coin, money or
                    // beans is non-zero. Gift, private video and egg messages always get one, even
                    // when all three are zero.
                    if (message.getCoin() != 0 || message.getMoney() != 0 || message.getBeans() != 0) {//  设置付费的相信呢
                        Coin_log coin_log = new Coin_log();
                        coin_log.setCoins(message.getCoin());
                        coin_log.setMoney(message.getMoney());
                        coin_log.setBeans(message.getBeans());
                        lkMessage.setCoin_log(coin_log);
                    }
                    lkMessage.setMsg_target_language(message.getMsg_target_language());
                    lkMessage.setMsg_translate(message.getMsg_translate());
                    lkMessage.setMsg_translate_status(message.getMsg_translate_status());
                    lkMessage.setMsg_language(message.getMsg_language());
                    break;
                case 2://  礼物消息
                    GiftList.GiftItem giftItem = new GiftList.GiftItem();
                    giftItem.setFilename(message.getGift_file_name());
                    giftItem.setName(message.getGift_name());
                    giftItem.setNumber(message.getGift_number());
                    lkMessage.setGift_log(giftItem);
                    Coin_log coin_log = new Coin_log();
                    coin_log.setCoins(message.getCoin());
                    coin_log.setMoney(message.getMoney());
                    coin_log.setBeans(message.getBeans());
                    lkMessage.setCoin_log(coin_log);
                    break;
                case 3://  聊天
                    lkMessage.setAv_chat_type(message.getAv_chat_type());//  音频视频聊天
                    lkMessage.setMsg_content(message.getMsg_content());
                    break;
                case 4://  私密照片
                // Type 22 rows share the photo mapping of type 4, including the conditional
                // Coin_log.
                case 22://  聊天的时候确认关系分割线
                    Photo photo = new Photo();
                    photo.setFilename(message.getPhoto_file_name());
                    photo.setCover(message.getPhoto_cover());
                    photo.setId(message.getPhoto_id());
                    photo.setUid(message.getPhoto_uid());
                    photo.setIs_seen(message.getIs_seen());
                    lkMessage.setPhoto(photo);
                    if (message.getCoin() != 0 || message.getMoney() != 0 || message.getBeans() != 0) {
                        Coin_log coinLog = new Coin_log();
                        coinLog.setCoins(message.getCoin());
                        coinLog.setMoney(message.getMoney());
                        coinLog.setBeans(message.getBeans());
                        lkMessage.setCoin_log(coinLog);
                    }
                    break;
                case 5://  私密视频
                    Video video = new Video();
                    video.setId(message.getVideo_id());
                    video.setUid(message.getVideo_uid());
                    video.setLength(message.getVideo_length());
                    video.setCover_filename(message.getVideo_cover_filename());
                    video.setCover(message.getVideo_cover());
                    video.setFilename(message.getVideo_filename());
                    video.setIs_seen(message.getIs_seen());
                    lkMessage.setVideo(video);
                    Coin_log coinLog = new Coin_log();
                    coinLog.setCoins(message.getCoin());
                    coinLog.setMoney(message.getMoney());
                    coinLog.setBeans(message.getBeans());
                    lkMessage.setCoin_log(coinLog);
                    break;
                case 15://  云音频消息
                    lkMessage.setVoice_path(message.getVoice_path());
                    lkMessage.setVoice_duration(message.getVoice_Duration());
                    if (message.getCoin() != 0 || message.getMoney() != 0 || message.getBeans() != 0) {//  设置付费的相信呢
                        Coin_log coin_log1 = new Coin_log();
                        coin_log1.setCoins(message.getCoin());
                        coin_log1.setMoney(message.getMoney());
                        coin_log1.setBeans(message.getBeans());
                        lkMessage.setCoin_log(coin_log1);
                    }
                    break;
                case 16:    //  表情包消息
                    lkMessage.setGif_file_name(message.getGif_file_name());
                    if (message.getCoin() != 0 || message.getMoney() != 0 || message.getBeans() != 0) {//  设置付费的相信呢
                        Coin_log coin_log1 = new Coin_log();
                        coin_log1.setCoins(message.getCoin());
                        coin_log1.setMoney(message.getMoney());
                        coin_log1.setBeans(message.getBeans());
                        lkMessage.setCoin_log(coin_log1);
                    }
                    break;
                case 17://  自定义消息
                    lkMessage.setCustom_content(message.getCustom_content());
                    break;
                case 18://  服务端返回的图片消息
                    Photo photoMessage = new Photo();
                    photoMessage.setFilename(message.getPhoto_file_name());
                    lkMessage.setPhoto(photoMessage);
                    break;
                case 19://  服务端返回的视频消息
                    Video msgVideo = new Video();
                    msgVideo.setFilename(message.getVideo_filename());
                    msgVideo.setCover(message.getVideo_cover());
                    msgVideo.setCover_filename(message.getVideo_cover_filename());
                    msgVideo.setLength(message.getVideo_length());
                    lkMessage.setVideo(msgVideo);
                    break;
                case 20://  视频聊天消息提示
                    lkMessage.setMsg_content(message.getMsg_content());
                    break;
                case 21://  分享语音房间 图片消息
                    ShareDatingMsgModel shareDatingMsgModel = new ShareDatingMsgModel();
                    shareDatingMsgModel.setRoom_cover(message.getShare_dating_room_cover());
                    shareDatingMsgModel.setDating_id(message.getShare_dating_dating_id());
                    shareDatingMsgModel.setBottom_text_left(message.getShare_dating_bottom_text_left());
                    shareDatingMsgModel.setBottom_text_right(message.getShare_dating_bottom_text_right());
                    lkMessage.setShareDatingMsg(shareDatingMsgModel);
                    break;
                case 23://  搭讪文字消息
                    lkMessage.setMsg_content(message.getMsg_content());
                    lkMessage.setEnd_time(message.getEnd_time());
                    break;
                case 24://  转账消息类型
                    lkMessage.setMsg_content(message.getMsg_content());
                    lkMessage.setEnd_time(message.getEnd_time());
                    lkMessage.setTransfer_money(message.getTransfer_money());
                    break;
                case 25://  礼物彩蛋消息
                    // The egg fields are set after setGift_log. They still reach the message,
                    // because it holds the same GiftItem object by reference.
                    GiftList.GiftItem giftItem259 = new GiftList.GiftItem();
                    giftItem259.setFilename(message.getGift_file_name());
                    giftItem259.setName(message.getGift_name());
                    giftItem259.setNumber(message.getGift_number());
                    lkMessage.setGift_log(giftItem259);
                    Coin_log coin_log2 = new Coin_log();
                    coin_log2.setCoins(message.getCoin());
                    coin_log2.setMoney(message.getMoney());
                    coin_log2.setBeans(message.getBeans());
                    giftItem259.setEgg_filename(message.getEgg_filename());
                    giftItem259.setEgg_name(message.getEgg_name());
                    giftItem259.setEgg_number(message.getEgg_number());
                    lkMessage.setCoin_log(coin_log2);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addLKMessage Exception");
        }
        return lkMessage;
    }

    /**
     * Maps a server batch to LKMessage objects and, when a listener is given, inserts them through
     * the repository, which reports back through that listener. The typed bean list and the raw
     * JSON array msg_list.list are read with the same index i, so both must hold the entries in
     * the same order. An exception anywhere, such as a non-numeric uid or gift number, stops the
     * loop and skips the insert, and the messages built before it are returned unsaved.
     */
    private List<LKMessage> addOfflineMessage(List<LKServerMessage.MsgListBean.PrivateChatBean> messages, JSONObject returnContent, IOnDbSaveListener onDbSaveListener) {
        List<LKMessage> list = new ArrayList<>();
        try {
            for (int i = 0; i < messages.size(); i++) {
                LKMessage message = new LKMessage();
                int is_myself = 0;
                // is_myself is 1 when the sender uid equals the logged-in user, and msg_uid then
                // names the peer either way. Example with logged-in user 100: a message from 100
                // to 200 gives is_myself 1 and msg_uid 200. A message from 200 to 100 gives
                // is_myself 0 and msg_uid 200.
                if (Integer.parseInt(messages.get(i).getUid()) == (PreferenceManager.getInstance().getUserId())) {//  自己
                    is_myself = 1;
                }

                // chat_text_id fills both id fields, and every server message is marked SendSucc.
                message.setServer_msg_id(messages.get(i).getChat_text_id());
                message.setChat_text_id(messages.get(i).getChat_text_id());
                message.setNickname(messages.get(i).getNickname());
                message.setAvatar(messages.get(i).getAvatar());
                message.setState(LKMessageStatus.SendSucc);
                message.setTimestamp(messages.get(i).getCreated_at_ms());
                message.setFrom_uid(Long.parseLong(messages.get(i).getUid()));
                message.setTo_uid(Long.parseLong(messages.get(i).getTo_uid()));
                message.setMsg_uid(is_myself == 1 ? message.getTo_uid() : message.getFrom_uid());
                JSONObject jsonObject = (JSONObject) returnContent.getJSONObject("msg_list").getJSONArray("list").get(i);
                // coin_log in the raw data is keyed by user id, using from_uid for own messages
                // and to_uid otherwise. Example: an own message from 100 with coin_log
                // {"100":{"money":"5","coins":"3"}} gives money 5 and coins 3. A missing key still
                // attaches a Coin_log with nothing set. A missing data object throws here and
                // aborts the batch.
                if (jsonObject.getJSONObject("data").has("coin_log")) {
                    Coin_log coin_log = new Coin_log();
                    if (jsonObject.getJSONObject("data").getJSONObject("coin_log").has(String.valueOf(is_myself == 1 ? message.getFrom_uid() : message.getTo_uid()))) {
                        JSONObject coin_object = jsonObject.getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(is_myself == 1 ? message.getFrom_uid() : message.getTo_uid()));
                        coin_log.setMoney(coin_object.has("money") ? Long.parseLong(coin_object.getString("money")) : 0);
                        coin_log.setCoins(coin_object.has("coins") ? Long.parseLong(coin_object.getString("coins")) : 0);
                    }
                    message.setCoin_log(coin_log);
                }
                // data_type picks the integer msg_type that addLKMessage later switches on, for
                // example text 1, gift 2, audio 15 and chat_egg 25.
                switch (messages.get(i).getData().getData_type()) {
                    case "text":
                        message.setMsg_type(1);
                        message.setMsg_content(messages.get(i).getData().getContent());
                        break;
                    case "gift":
                        message.setMsg_type(2);
                        GiftList.GiftItem giftItem = new GiftList.GiftItem();
                        giftItem.setFilename(messages.get(i).getData().getFilename());
                        giftItem.setName(messages.get(i).getData().getName());
                        giftItem.setNumber(Integer.parseInt(messages.get(i).getData().getNumber()));
                        message.setGift_log(giftItem);
                        break;
                    case "chat_egg":
                        message.setMsg_type(25);
                        GiftList.GiftItem eggGiftItem = new GiftList.GiftItem();
                        eggGiftItem.setFilename(messages.get(i).getData().getFilename());
                        eggGiftItem.setName(messages.get(i).getData().getName());
                        eggGiftItem.setNumber(Integer.parseInt(messages.get(i).getData().getNumber()));
                        eggGiftItem.setEgg_number(messages.get(i).getData().getEgg_number());
                        eggGiftItem.setEgg_name(messages.get(i).getData().getEgg_name());
                        eggGiftItem.setEgg_filename(messages.get(i).getData().getEgg_filename());
                        message.setGift_log(eggGiftItem);
                        break;
                    case "chat":
                        message.setMsg_type(3);
                        // A chat_type of voice gives 0 and any other value gives 1. A missing
                        // chat_type throws and aborts the whole batch.
                        message.setAv_chat_type(messages.get(i).getData().getChat_type().equals("voice") ? 0 : 1);
                        message.setMsg_content(messages.get(i).getData().getContent());
                        // For an answered call, sender and receiver are swapped and msg_uid
                        // becomes the swapped sender. Example: uid 200, to_uid 100, answered gives
                        // from 100, to 200 and msg_uid 100.
                        if (messages.get(i).getData().isAnswer()) {
                            message.setFrom_uid(Long.parseLong(messages.get(i).getTo_uid()));
                            message.setTo_uid(Long.parseLong(messages.get(i).getUid()));
                            message.setMsg_uid(message.getFrom_uid());
                        } else {
                            message.setFrom_uid(Long.parseLong(messages.get(i).getUid()));
                            message.setTo_uid(Long.parseLong(messages.get(i).getTo_uid()));
                            message.setMsg_uid(is_myself == 1 ? message.getTo_uid() : message.getFrom_uid());
                        }
                        break;
                    case "private_photo":
                        message.setMsg_type(4);
                        Photo photo = new Photo();
                        photo.setFilename(messages.get(i).getData().getFilename());
                        photo.setCover(messages.get(i).getData().getCover());
                        photo.setId(Integer.parseInt(messages.get(i).getData().getId()));
                        photo.setIs_seen(messages.get(i).getData().getIs_seen());
                        message.setPhoto(photo);
                        break;
                    case "private_video":
                        message.setMsg_type(5);
                        Video video = new Video();
                        video.setId(Integer.parseInt(messages.get(i).getData().getId()));
                        video.setLength(Integer.parseInt(messages.get(i).getData().getLength()));
                        video.setCover_filename(messages.get(i).getData().getCover_filename());
                        video.setCover(messages.get(i).getData().getCover());
                        video.setFilename(messages.get(i).getData().getFilename());
                        video.setIs_seen(messages.get(i).getData().getIs_seen());
                        message.setVideo(video);
                        break;
                    case "audio":
                        message.setMsg_type(15);
                        message.setVoice_path(messages.get(i).getData().getUrl());
                        message.setVoice_duration(messages.get(i).getData().getDuration());
                        break;
                    case "gif_face":
                        message.setMsg_type(16);
                        message.setGif_file_name(messages.get(i).getData().getFile_name());
                        break;
                    case "custom":
                        if (jsonObject.has("data")) {
                            message.setMsg_type(17);
                            // The whole raw data object is kept as a JSON string in
                            // custom_content.
                            message.setCustom_content(jsonObject.getJSONObject("data").toString());
                        }
                        break;
                    case "picture":
                        message.setMsg_type(18);
                        Photo msgPhoto = new Photo();
                        msgPhoto.setFilename(messages.get(i).getData().getFilename());
                        message.setPhoto(msgPhoto);
                        break;
                    case "video":
                        message.setMsg_type(19);
                        Video msgVideo = new Video();
                        // An empty or non-numeric length is skipped here instead of failing,
                        // leaving the Video's default length. The private_video case parses
                        // without this guard.
                        if (!TextUtils.isEmpty(messages.get(i).getData().getLength())) {
                            try {
                                msgVideo.setLength(Integer.valueOf(messages.get(i).getData().getLength()));
                            } catch (NumberFormatException ne) {
                                ne.printStackTrace();
                            }
                        }
                        msgVideo.setCover_filename(messages.get(i).getData().getCover_filename());
                        msgVideo.setCover(messages.get(i).getData().getCover());
                        msgVideo.setFilename(messages.get(i).getData().getFilename());
                        message.setVideo(msgVideo);
                        break;
                    case "video_chat_tips":
                        message.setMsg_type(20);
                        message.setMsg_content(messages.get(i).getData().getContent());
                        break;
                    case "share_dating":
                        message.setMsg_type(21);
                        ShareDatingMsgModel shareDatingMsgModel = new ShareDatingMsgModel();
                        shareDatingMsgModel.setRoom_cover(messages.get(i).getData().getRoom_cover());
                        shareDatingMsgModel.setDating_id(messages.get(i).getData().getDating_id());
                        shareDatingMsgModel.setBottom_text_left(messages.get(i).getData().getBottom_text_left());
                        shareDatingMsgModel.setBottom_text_right(messages.get(i).getData().getBottom_text_right());
                        message.setShareDatingMsg(shareDatingMsgModel);
                        break;
                    case "strike_up_text":
                        message.setMsg_type(23);
                        message.setMsg_content(messages.get(i).getData().getContent());
                        message.setEnd_time(messages.get(i).getData().getEnd_time());
                        break;
                    case "transfer":
                        message.setMsg_type(24);
                        // The amount is read from the raw JSON rather than the bean; optString
                        // yields an empty string when transfer_money is absent.
                        message.setMsg_content(jsonObject.getJSONObject("data").optString("transfer_money"));
                        break;
                    default:
                        break;
                }
                // Entries whose msg_type is still 0 are left out of both the returned list and the
                // insert.
                if (message.getMsg_type() != 0) {
                    list.add(message);
                }
            }
            // With a null listener the batch is mapped but not saved.
            if (onDbSaveListener != null) {
                ChatRepository.getInstance().insertMessageList(list, onDbSaveListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the page older than the top of the current list, first from the local store and only
     * when that is empty from the server. currentPageMessage must not be empty, since its first
     * element is read without a check.
     */
    public void getMoreMessage(long user_id, List<com.pelvonor.chat.common.im.model.Message> currentPageMessage) {
        List<LKMessage> list = new ArrayList<>();
        com.pelvonor.chat.common.im.model.Message currentOldMesasge = currentPageMessage.get(0);
        long currentPageOldMsgTimestamp = 0;
        // Type 22 entries are skipped when picking the reference timestamp. If every entry is type
        // 22, the value stays 0 and 0 is passed to the repository.
        for (com.pelvonor.chat.common.im.model.Message message : currentPageMessage) {
            if (message.getMessage().getMsg_type() != 22) {
                currentPageOldMsgTimestamp = message.getMessage().getTimestamp();
                break;
            }
        }
        // Example: a page of a type 22 entry at 900 followed by a text at 1000 queries the
        // repository with timestamp 1000 and count 10.
        final List<Message> messageList = ChatRepository.getInstance().getMesageList(user_id, currentPageOldMsgTimestamp, 10);
        if (messageList.size() != 0) {
            for (Message messageFromDb : messageList) {
                list.add(addLKMessage(messageFromDb));
            }
            view.showMessage(list, false);
        } else {
            // An unconfirmed top entry gives no cursor, so the chat_text_id of the first SendSucc
            // entry is used. With none, the server is asked without a cursor.
            if (currentPageMessage.get(0).getMessage().getState() != LKMessageStatus.SendSucc) {//  这个时候是没有缓存数据
                for (com.pelvonor.chat.common.im.model.Message message : currentPageMessage) {
                    if (message.getMessage().getState() == LKMessageStatus.SendSucc) {
                        getOldMoreMessage(user_id, message.getMessage().getChat_text_id());
                        return;
                    }
                }
                getOldMoreMessage(user_id, null);
            } else {
                // A type 22 divider at the top is passed over by using the second entry's id, or
                // null for a one-entry page.
                if (currentPageMessage.get(0).getMessage().getMsg_type() == 22) {
                    getOldMoreMessage(user_id, currentPageMessage.size() > 1 ? currentPageMessage.get(1).getMessage().getChat_text_id() : null);//  当前批次的数据读完,调用后面的数据
                } else {
                    getOldMoreMessage(user_id, currentPageMessage.get(0).getMessage().getChat_text_id());//  当前批次的数据读完,调用后面的数据
                }

            }
        }
    }

    public void sendMessage(final String to_nickname, final String to_avatar, final long duration, String voice_path, final int voice_target_uid) {
        // Only the file name is kept for the server path; a path ending in /rec/a.amr gives a.amr.
        // The full local path is still passed on as the upload source.
        final String filename = new File(voice_path).getName();
        payChat4Sound(to_nickname, to_avatar, duration, voice_path, filename, voice_target_uid);
    }

    /**
     * Marks the whole conversation with uid as read on the server, and the view is updated only on
     * success. The context argument is sent with the request, not the field.
     */
    public void readMessageByUid(final Context context, final long uid) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatRead("&to_uid=" + uid),new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnContent) {
                view.readMessage(uid);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "readMessageByUid onError :" + code);
            }
        });
    }

    /**
     * Marks one message, chosen by chat_text_id, as read for to_uid; the result is only logged and
     * the view is not changed.
     */
    public void setMessageReaded(final Context context, long to_uid, String chat_text_id) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatText("&to_uid=" + to_uid + "&text_id=" + chat_text_id), new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnContent) {
                Log.d(TAG, " setMessageReaded onSuccess ");
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, " setMessageReaded onError " + code);
            }
        });
    }

    /**
     * Same pattern for the staff read endpoint, which takes only to_uid.
     */
    public void setStaffMessageReaded(final Context context, long to_uid) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiStaffRead("&to_uid=" + to_uid), new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject returnContent) {
                Log.d(TAG, " setStaffMessageReaded onSuccess ");
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, " setStaffMessageReaded onError " + code);
            }
        });
    }

    /**
     * A voice_target_uid of 0 stops the send with a toast, and nothing is posted or uploaded.
     * Otherwise the request is made and, once the server accepts it, the file is uploaded from
     * voice_path_temp to voice_path, with the outcome finished on mHandler. The request's to_uid
     * is identify; voice_target_uid goes only into the LKVoiceMessage.
     */
    private void payChat4Sound(final String to_nickname, final String to_avatar, final long duration, final String voice_path_temp, final String filename, final int voice_target_uid) {
        if (voice_target_uid == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
        } else {

            // Remote key for the upload: user 42 and file a.amr give temp/chat/audio/42/a.amr. The
            // same string is built again for the url field below, so the two must stay identical.
            String voice_path = "temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + filename;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "audio");
                jsonObject.put("url", "temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + filename);
                jsonObject.put("duration", duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, String> map = new HashMap<>();
            // The JSON object is sent as a string form field named content.
            map.put("content", "" + jsonObject);
            final LKVoiceMessage customVoiceMessage = new LKVoiceMessage(to_nickname, to_avatar, duration, voice_target_uid);
            final LKMessage tempMessage = customVoiceMessage.getMessage();
            tempMessage.setState(LKMessageStatus.Sending);
            map.put("to_uid", identify + "");

            final String url = ApiUtils.getApiCoinText();
            // The callbacks below run only when this request completes, after the Sending message
            // has already been published at the end of this block.
            LkMessageUtil.sendLKMessage(context, url, map, new LKCallBack<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject jsonObject) {
                    // The upload starts only after the server accepted the message, and its result
                    // is routed through mHandler instead of touching the view here.
                    UploadTaskManager.getInstance().addVoiceUploadTask(new UploadVoiceTask(voice_path, voice_path_temp), new IUploadCallback() {
                        @Override
                        public void onSuccess(int index, ArrayList<UploadFile> successFiles) {
                            LogUtil.log("成了 --> " + voice_path);
                            if (mHandler != null) {
                                // The server response is applied to the message before it is
                                // queued for saving; the second handler message carries the same
                                // response for the gift list.
                                customVoiceMessage.setLKVoiceMessageSuccess(jsonObject);
                                android.os.Message message = android.os.Message.obtain();
                                message.obj = customVoiceMessage;
                                message.what = _HANDLER_UPDATE_AUDIO_ALI_;
                                mHandler.sendMessage(message);
                                // Sent after the save message to the same handler, whose queue
                                // keeps that order, so the message is saved before the gift event
                                // is posted.
                                android.os.Message message1 = mHandler.obtainMessage(_HANDLER_UPDATE_AUDIO_SUCCESS_);
                                message1.obj = jsonObject;
                                mHandler.sendMessage(message1);
                            }
                        }

                        @Override
                        public void onFailure(int index, int errCode, int statusCode) {
                            LogUtil.log("失败了");
                            if (mHandler != null) {
                                // On upload failure only the save path runs, and no gift list is
                                // processed.
                                customVoiceMessage.setLKVoiceMessageFail();
                                android.os.Message message = android.os.Message.obtain();
                                message.obj = customVoiceMessage;
                                message.what = _HANDLER_UPDATE_AUDIO_ALI_;
                                mHandler.sendMessage(message);
                            }
                        }
                    });

                }

                @Override
                public void onError(int code, String error) {
                    // Only CALLBACK_ERROR_ERRORRESPONSE shows a toast, but every error marks the
                    // message failed and saves it.
                    if (code == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                    }
                    // Unlike the upload outcomes, this path saves and notifies directly in the
                    // callback instead of through mHandler.
                    customVoiceMessage.setLKVoiceMessageFail();
                    customVoiceMessage.save();
                    // A null event makes observers such as update refresh the list; the saved form
                    // is then also sent on LKChatMessageEvent.
                    LKMessageEvent.getInstance().onNewMessage(null);
                    LKMessageSave messageSave = new LKMessageSave(tempMessage);
                    LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                }
            });

            // Runs right after the request is queued and before any callback, so observers first
            // see the message in the Sending state.
            LKMessageEvent.getInstance().onNewMessage(tempMessage);
        }
    }

    /**
     * Decodes base64Code with the default flags and writes the bytes to targetPath, replacing any
     * existing file. Decode and I/O errors are thrown to the caller.
     */
    public static void decoderBase64File(String base64Code, String targetPath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(targetPath);
        out.write(buffer);
        out.close();
    }

    /**
     * Finishes voice sends on the looper it was created on. It holds the activity only weakly, so
     * a queued result does not keep a closed screen in memory.
     */
    private class LkHandler extends Handler {
        WeakReference<ChatActivity> chatActivity;

        LkHandler(ChatActivity activity) {
            chatActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ChatActivity activity = chatActivity.get();
            // Once the activity has been collected, queued results are dropped without being
            // handled.
            if (activity == null)
                return;

            switch (msg.what) {
                case _HANDLER_UPDATE_AUDIO_ALI_:
                    // Saves the voice message, asks LKMessageEvent observers to refresh with null,
                    // then passes the saved form to LKChatMessageEvent.
                    if (msg.obj instanceof LKVoiceMessage) {
                        ((LKVoiceMessage) msg.obj).save();
                        LKMessageEvent.getInstance().onNewMessage(null);
                        LKMessageSave messageSave = new LKMessageSave(((LKVoiceMessage) msg.obj).getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                    }
                    break;
                case _HANDLER_UPDATE_AUDIO_SUCCESS_:
                    if (msg.obj instanceof JSONObject) {
                        // optString returns an empty string when gift_list is absent, and then no
                        // event is posted. Otherwise the string is parsed as a JSON array of
                        // ReceiveChatUpedGift and posted on the default EventBus.
                        String gift_list = ((JSONObject) msg.obj).optString("gift_list");
                        if (!TextUtils.isEmpty(gift_list)) {
                            List<ReceiveChatUpedGift> chatUpedGiftList = JSON.parseArray(gift_list, ReceiveChatUpedGift.class);
                            ChatUpGiftShowEvent event = new ChatUpGiftShowEvent(chatUpedGiftList);
                            EventBus.getDefault().post(event);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sends a typing notice to the message's peer as a GET with type=typing and empty content.
     * Both listeners are empty, so success and failure are ignored.
     */
    public void sendOnlineMessage(LKMessage lkMessage) {
        final String to_uid = lkMessage.getMsg_uid() + "";
        String content = "&to_uid=" + to_uid + "&type=typing&content=";
        String msgUrl = ApiUtils.getApiUserSend(content);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(msgUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // 5000 ms initial timeout with up to 3 retries. With multiplier 1.0 the timeout doubles on
        // each retry, so the attempts wait 5, 10, 20 and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
