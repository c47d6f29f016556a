/*
 * Keeps one MQTT connection for the app and turns its incoming payloads into calls on room, chat,
 * call and matching helpers. getChatServer fetches the broker address, credentials and topic list
 * over HTTP. mqttConnect builds a Paho Android client from them, and startConnect and subscribe
 * attach the topics. Most failures end in reTry, which posts a delayed handler message that runs
 * getChatServer again, so the client is torn down and rebuilt. Incoming messages arrive on Paho's
 * callback, where duplicates and hidden messages are dropped. The rest are posted to MqttHandler
 * on the main looper, so all routing runs on the UI thread. topicFilters holds the topics wanted
 * now and is what each reconnect resubscribes. needTopicFilters holds the server-issued topics,
 * which unSubscribe will not drop.
 */
package com.pelvonor.chat.thridparty.LMQ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomAccostMessage;
import com.pelvonor.chat.common.im.model.LKCustomEggMessage;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomShareDatingMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomSystemMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKCustomTipMessage;
import com.pelvonor.chat.common.im.model.LKCustomTransferMessage;
import com.pelvonor.chat.common.im.model.LKCustomVideoChatTipsMessage;
import com.pelvonor.chat.common.im.model.LKNoticeMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.observer.LKNoticeMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ChatServerData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TopicAtMs;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnchorBlockUserEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomOperaEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.online.OnlineNoticeActivity;
import com.pelvonor.chat.modules.online.OnlineUsersManager;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.pelvonor.chat.modules.room.Helper.MsgHelper;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.videodating.helper.VideoDatingMsgHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.pop.MessagePopEntity;
import com.tencent.qcloud.timchat.pop.MessagePopViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @对mqtt接收消息的封装
 */
public class MqttReceiver {
    private static final String TAG = "MqttReceiver";

    /**
     * Stays null until the first chat-server fetch succeeds and mqttConnect runs. Methods that
     * need it call reTry instead of failing when it is still null.
     */
    private MqttAndroidClient mqttAndroidClient;
    /**
     * Built once per fetch in mqttConnect. startConnect reuses it for each reconnect attempt until
     * the next fetch replaces it.
     */
    private MqttConnectOptions connOpts;

    //需要订阅的topic
    private ArrayList<String> needTopicFilters = new ArrayList<>();
    //实际订阅的topic
    private HashSet<String> topicFilters = new HashSet<>();

    /**
     * Handler
     */
    private MqttHandler handler = new MqttHandler(Looper.getMainLooper());

    //房间消息列表
    private LinkedList<String> mTempRoomHasMsgIdList = new LinkedList<>();
    //非房间消息列表
    private LinkedList<String> mTempUserHasMsgIdList = new LinkedList<>();

    /**
     * Maps a topic to the created_at_ms string of the last message seen on it. topicAtMs compares
     * these values with the server's times to detect a stale subscription.
     */
    private HashMap<String, String> topicAtMsList = new HashMap<>();


    /**
     * Registered on the client in mqttConnect. Paho calls these methods off the main thread, which
     * is why messageArrived only filters and then posts to the handler.
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable throwable) {
            // Automatic reconnect is turned off in connOpts, so this callback is the only place a
            // dropped connection gets reopened.
            Log.w(TAG, "connectionLost: begin");
            showLogMsg("mqtt connectionLost");
            // Clears the flag first. Otherwise startConnect would return early, as if an earlier
            // connect were still pending.
            isStartConnect = false;
            startConnect();
            Log.w(TAG, "connectionLost: end");
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            try {
                // The payload is decoded as UTF-8 text. Everything below treats it as a JSON
                // object string.
                String message = new String(mqttMessage.getPayload(), "UTF-8");
                Log.v("Mqtt消息接收", "messageArrived: [ " + topic + " ] -- " + message);
                //记录topicAt
                topicAtMsListPut(topic, message);
                // Routing is by substring and runs in this order. A topic containing both "room"
                // and "user" goes to the room branch, and a topic that matches none of the five
                // words is dropped.
                if (topic.contains("room")) {
                    // Room messages keep their own msg_id window. They are the only kind that also
                    // goes through the hide/show check in isValidMsg before being posted.
                    if (!isRepeatMsg(mTempRoomHasMsgIdList, message)) {
                        if (isValidMsg(message)) {
                            Message message1 = new Message();
                            message1.what = MESSAGE_WHAT_ROOM_MSG;
                            Bundle bundle = new Bundle();
                            bundle.putString("topic", topic);
                            bundle.putString("data", message);
                            message1.setData(bundle);
                            // Hands the work to MqttHandler on the main looper, so the room
                            // helpers are only touched from the UI thread.
                            handler.sendMessage(message1);
                        }
                    }
                } else if (topic.contains("user")) {
                    // The user, dating, group-chat and order branches all share
                    // mTempUserHasMsgIdList. A msg_id already seen on any one of them counts as a
                    // repeat on the others.
                    if (!isRepeatMsg(mTempUserHasMsgIdList, message)) {
                        Message message1 = Message.obtain();
                        message1.what = MESSAGE_WHAT_USER_MSG;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", message);
                        message1.setData(bundle);
                        handler.sendMessage(message1);
                    }
                } else if (topic.contains("dating")) {
                    if (!isRepeatMsg(mTempUserHasMsgIdList, message)) {
                        Message messageAV = Message.obtain();
                        messageAV.what = MESSAGE_WHAT_DATING_MSG;
                        Bundle bundleAV = new Bundle();
                        bundleAV.putString("topic", topic);
                        bundleAV.putString("data", message);
                        messageAV.setData(bundleAV);
                        handler.sendMessage(messageAV);
                    }
                } else if (topic.contains("groupchat")) {
                    if (!isRepeatMsg(mTempUserHasMsgIdList, message)) {
                        Message message1 = new Message();
                        message1.what = MESSAGE_WHAT_GROUPCHAT_MSG;
                        Bundle bundle = new Bundle();
                        bundle.putString("topic", topic);
                        bundle.putString("data", message);
                        message1.setData(bundle);
                        handler.sendMessage(message1);
                    }
                } else if (topic.contains("order")) {
                    if (!isRepeatMsg(mTempUserHasMsgIdList, message)) {
                        Message message1 = new Message();
                        message1.what = MESSAGE_WHAT_ORDER_MATCH_MSG;
                        Bundle bundle = new Bundle();
                        bundle.putString("topic", topic);
                        bundle.putString("data", message);
                        message1.setData(bundle);
                        handler.sendMessage(message1);
                    }
                }

            } catch (Exception e) {
                // Any exception here, including a non-object payload failing the JSONObject cast
                // in the helpers, drops this message without posting it.
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            // Only logs the token id.
            Log.d(TAG, "deliveryComplete: " + iMqttDeliveryToken.getMessageId());
        }
    };

    /**
     * 获取单例
     */
    public static MqttReceiver getInstance() {
        // The instance is created on first call. JVM class initialisation of the holder guarantees
        // a single instance without explicit locking.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final MqttReceiver INSTANCE = new MqttReceiver();
    }

    /**
     * Private, so getInstance is the only way to get the receiver.
     */
    private MqttReceiver() {
    }

    /**
     * True from the start of a chat-server request until its response or error is handled. It
     * makes a second getChatServer call a no-op while one is in flight.
     */
    private boolean isGetChatServer = false;

    /**
     * Default delay of one second, used after connect, subscribe and unsubscribe failures.
     */
    private void reTry() {
        reTry(1000);
    }

    private void reTry(int delayMillis) {
        // Removing the pending retry first keeps at most one retry queued. For example,
        // reTry(5000) followed by reTry() within those five seconds leaves only the one-second
        // retry to fire.
        handler.removeMessages(MESSAGE_WHAT_RETRY);
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_RETRY, delayMillis);

    }

    /**
     * 重试次数
     */
    private int reTryCount = 0;
    /**
     * reTry消息类型
     */
    private static final int MESSAGE_WHAT_RETRY = 100;
    /**
     * The handler message codes for each topic kind, matched in MqttHandler.handleMessage. They
     * are distinct from MESSAGE_WHAT_RETRY.
     */
    private static final int MESSAGE_WHAT_ROOM_MSG = 101;
    private static final int MESSAGE_WHAT_USER_MSG = 102;
    private static final int MESSAGE_WHAT_DATING_MSG = 103;
    private static final int MESSAGE_WHAT_GROUPCHAT_MSG = 104;
    private static final int MESSAGE_WHAT_ORDER_MATCH_MSG = 105;

    /**
     * 拉取聊天服务器参数
     */
    public void getChatServer() {
        // Prevents overlapping fetches and the double reset and reconnect they would cause.
        if (isGetChatServer) {
            return;
        }
        isGetChatServer = true;
        //重置上次保留的数据
        reset();
        // The URL comes from ApiUtils under the chat_server_data key. The response is read as a
        // JSON object with status, err_code and chat_server_data fields.
        String url = ApiUtils.getApiUserInfo("chat_server_data");
        showLogMsg("getChatServer start:");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The error path is taken only when status is present and not "ok" and
                    // err_code is present. A non-ok status without err_code falls through and
                    // still tries to parse chat_server_data. A response without status is treated
                    // as success.
                    if (response.has("status") && !response.getString("status").equals("ok")) {
                        if (response.has("err_code")) {
                            isGetChatServer = false;
                            reTryCount++;
                            // Error responses are retried at one-second intervals up to ten times.
                            // On the eleventh, reTryCount becomes 11 and no further retry is
                            // scheduled here. Only a successful parse sets the count back to zero.
                            if (reTryCount <= 10) {
                                reTry();
                            }
                            return;
                        }
                    }
                    // fastjson maps the nested string into ChatServerData. A missing key throws
                    // from getString and lands in the catch below.
                    ChatServerData chatServerData = JSON.parseObject(response.getString("chat_server_data"), ChatServerData.class);
                    showLogMsg("getChatServer : " + chatServerData.toString());
                    // Cleared before connecting, so a later retry triggered from inside
                    // mqttConnect can start a new fetch.
                    isGetChatServer = false;
                    reTryCount = 0;
                    mqttConnect(chatServerData);
                } catch (Exception e) {
                    // Parse or connect-setup failures retry after five seconds. They do not count
                    // against the ten-attempt limit.
                    e.printStackTrace();
                    isGetChatServer = false;
                    reTry(5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors also retry after five seconds, again without touching
                // reTryCount.
                error.printStackTrace();
                isGetChatServer = false;
                reTry(5000);
            }
        });
        // Five-second timeout with zero Volley-level retries. Retrying is left to reTry so that
        // each attempt also resets the MQTT state.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        // Queued on the shared Volley request queue, whose callbacks run on the main thread.
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * mqtt连接
     *
     * @param chatServerData
     */
    private void mqttConnect(ChatServerData chatServerData) {
        String serverUri = "tcp://" + chatServerData.getServer();
        String client_id = chatServerData.getClient_id();
        connOpts = new MqttConnectOptions();
        connOpts.setUserName(chatServerData.getUsername());
        connOpts.setServerURIs(new String[]{serverUri});
        // A missing password makes toCharArray throw. The exception reaches the catch in
        // onResponse, which schedules a five-second retry.
        connOpts.setPassword(chatServerData.getPassword().toCharArray());
        // With a clean session the broker keeps no subscriptions across connects. That is why each
        // successful connect runs subscribe() over the whole topicFilters set.
        connOpts.setCleanSession(true);
        connOpts.setKeepAliveInterval(20);    //设置心跳时间为20s
        connOpts.setConnectionTimeout(2);   //设置mqtt超时时间
        connOpts.setAutomaticReconnect(false);  //是否自动重连，false需要手动
        // A new client is built for every fetch. The previous one was disconnected and closed in
        // reset(), which getChatServer runs before the request. MemoryPersistence keeps in-flight
        // state in memory only.
        mqttAndroidClient = new MqttAndroidClient(MyApplication.applicationContext, serverUri, client_id, new MemoryPersistence());
        Log.d(TAG, "mqttConnect to broker=" + serverUri + " client_id=" + client_id);
        mqttAndroidClient.setCallback(mqttCallback);
        // Timestamps from the old connection are cleared and the server-issued topic list is
        // replaced wholesale.
        topicAtMsList.clear();
        needTopicFilters.clear();
        // A null topic list from the server would throw from addAll and be retried after five
        // seconds by the caller's catch.
        needTopicFilters.addAll(chatServerData.getTopic());
        //订阅服务器下发的topic
        subscribe(needTopicFilters);
    }

    /**
     * 订阅消息每次成功时间
     *
     * @param topic
     * @param msg
     */
    private void topicAtMsListPut(String topic, String msg) {
        // Reads the first JSON value of the payload. Payloads without created_at_ms leave the map
        // unchanged.
        JSONTokener jsonTokener = new JSONTokener(msg);
        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject != null) {
                if (jsonObject.has("created_at_ms")) {
                    // Stored as a string. topicAtMs parses it with Long.valueOf, so it must be a
                    // decimal integer.
                    topicAtMsList.put(topic, jsonObject.optString("created_at_ms"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 长时间没登录订阅消息错误
     *
     * @param topicAtBean
     */
    public void topicAtMs(String topicAtBean) {
        // Takes a JSON array of topic and at_ms pairs reporting the server's latest message time
        // per topic. Entries with an empty or "0" at_ms are skipped. A topic not yet seen locally
        // takes the server value as its baseline.
        List<TopicAtMs> topicAtMs = JSON.parseArray(topicAtBean, TopicAtMs.class);
        for (TopicAtMs topic : topicAtMs) {
            String at_ms = topic.getAt_ms();
            if (!TextUtils.isEmpty(at_ms) && !"0".equals(at_ms)) {
                String topicstring = topic.getTopic();
                String local_created_at_s = "0";
                if (topicAtMsList.containsKey(topicstring)) {
                    // An empty stored value falls back to "0", so any at_ms above 10000 then
                    // counts as a gap.
                    if (!TextUtils.isEmpty(topicAtMsList.get(topicstring))) {
                        local_created_at_s = topicAtMsList.get(topicstring);
                    }
                    if (local_created_at_s != null) {
                        long lcat = Long.valueOf(local_created_at_s);
                        long atms = Long.valueOf(at_ms);
                        // A gap of more than ten seconds means local messages lag the server. For
                        // example, at_ms 50000 against a local 35000 gives 15000, which is over
                        // 10000, so every topic is resubscribed. Both values must parse as longs,
                        // or NumberFormatException propagates to the caller.
                        if (atms - lcat > 10000) {
                            Log.w(TAG, "topicAt: 超时 topic: " + topicstring + " topicAt: " + atms + " local_created_at_s: " + lcat);
                            // Clearing the whole map means every topic starts again from the next
                            // message it receives.
                            topicAtMsList.clear();
                            //通知重新订阅
                            subscribe();
                        }
                    }
                } else {
                    topicAtMsList.put(topicstring, at_ms);
                }

            }
        }
    }


    /**
     * 验证消息的合法性
     */
    private boolean isValidMsg(String message) {
        // Starts as true, so a payload that fastjson cannot map, or one without hide fields, is
        // shown.
        boolean result = true;
        try {
            ValidMsgBean validMsgBean = JSON.parseObject(message, ValidMsgBean.class);
            if (validMsgBean != null) {
                // With hide == 1 a message is shown only to ids listed in show_uid. For example,
                // show_uid {"42"} shows it for user 42 and hides it for user 7. An empty or
                // missing show_uid hides it from everyone.
                if (validMsgBean.getHide() == 1) {
                    //隐藏的消息只对show_uid中的用户显示
                    result = false;
                    HashSet<String> show_uid = validMsgBean.getShow_uid();
                    if (show_uid != null && !show_uid.isEmpty()) {
                        // The user id is turned into a string by appending "", because the sets
                        // hold string ids.
                        if (show_uid.contains(PreferenceManager.getInstance().getUserId() + "")) {
                            result = true;
                        }
                    }
                } else {
                    // When hide is not 1, the message is shown unless the user is listed in
                    // hide_uid.
                    HashSet<String> hide_uid = validMsgBean.getHide_uid();
                    if (hide_uid != null && !hide_uid.isEmpty()) {
                        if (hide_uid.contains(PreferenceManager.getInstance().getUserId() + "")) {
                            result = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否是重复的消息
     *
     * @param tempHasMsg
     * @param message
     * @return
     */
    private boolean isRepeatMsg(LinkedList<String> tempHasMsg, String message) {
        // Keeps a sliding window of recent msg_ids per list. Payloads without a msg_id, or with an
        // empty one, are never treated as repeats.
        JSONTokener jsonTokener = new JSONTokener(message);
        boolean repeatmsg = false;
        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject != null) {
                if (jsonObject.has("msg_id")) {
                    // Typing events are neither checked nor recorded, so repeated typing notices
                    // all go through.
                    if ("typing".equals(jsonObject.optString("type"))) {//正在输入的消息不需要判断
                        return repeatmsg;
                    }
                    String msg_id = jsonObject.getString("msg_id");
                    if (!TextUtils.isEmpty(msg_id)) {
                        // LinkedList.contains is a linear scan, bounded by the window size of at
                        // most 101 entries.
                        if (tempHasMsg.contains(msg_id)) {
                            repeatmsg = true;
                        } else {
                            tempHasMsg.offer(msg_id);
                            // The oldest id is evicted once the list exceeds 100. When the 101st
                            // distinct id arrives the list briefly holds 101, then polls back to
                            // 100, so that first id can be accepted again later.
                            if (tempHasMsg.size() > 100) {
                                tempHasMsg.poll();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return repeatmsg;
    }

    /**
     * 订阅
     *
     * @param topicList
     */
    public void subscribe(List<String> topicList) {
        // Public entry for adding topics. The topics are recorded first, so they survive any later
        // reconnect or refetch, even if subscribing now is impossible.
        if (topicList == null) {
            return;
        }
        Log.d(TAG, "subscribe: " + topicList.toString());
        if (topicList.isEmpty()) {
            return;
        }
        for (String topic : topicList) {
            // topicFilters is a HashSet, so a topic already present stays a single entry.
            if (!topicFilters.contains(topic)) {
                topicFilters.add(topic);
            }
        }
        // reTry leads to getChatServer and mqttConnect, which connect and subscribe everything
        // recorded in topicFilters, including these topics.
        if (mqttAndroidClient == null) {
            //客户端还没创建，要重新重试
            reTry();
            return;
        }
        try {
            if (mqttAndroidClient.isConnected()) {
                // When connected, this resubscribes the whole topicFilters set through the
                // unsubscribe-then-subscribe cycle, not just the list passed in.
                subscribe();
            } else {
                Log.d(TAG, "subscribe mqttAndroidClient.isConnected() = false");
                startConnect();
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown by isConnected is handled like a disconnected
            // client, by starting a connect.
            startConnect();
        }
    }

    /**
     * 订阅
     *
     * @param topicList
     */
    public void subscribe2(List<String> topicList) {
        // Unlike subscribe(List), this subscribes only the given topics directly, with no prior
        // unsubscribe. Exceptions are printed without a retry.
        if (topicList == null) {
            return;
        }
        Log.d(TAG, "subscribe2: " + topicList.toString());
        if (topicList.isEmpty()) {
            return;
        }

        //为了后面重试
        topicFilters.addAll(topicList);
        if (mqttAndroidClient == null) {
            //客户端还没创建，要重新重试
            reTry();
            return;
        }
        try {
            if (mqttAndroidClient.isConnected()) {
                // Builds one QoS entry per topic, all set to 0, which is at-most-once delivery.
                int[] Qos = new int[topicList.size()];
                for (int i = 0; i < topicList.size(); i++) {
                    Qos[i] = 0;
                }
                // The list is copied into an array for Paho's array-based subscribe.
                String[] topics = topicList.toArray(new String[topicList.size()]);
                Log.d(TAG, "subscribe2: " + topicList.toString());
                if (mqttAndroidClient == null) {
                    //客户端还没创建，要重新重试
                    reTry();
                    return;
                }
                // The private subscribe(String[], int[]) adds the topics to topicFilters again,
                // which has no effect on the set, and does the Paho subscribe.
                subscribe(topics, Qos);
            } else {
                Log.d(TAG, "subscribe2 mqttAndroidClient.isConnected() = false");
                startConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True from the connect call until its success or failure callback. It stops a second connect
     * from starting while one is pending. connectionLost, reset and both callbacks clear it.
     */
    private boolean isStartConnect = false;

    private void startConnect() {
        // Without a client there is no connOpts to connect with, so the whole fetch-and-build
        // cycle is retried.
        if (mqttAndroidClient == null) {
            //客户端还没创建，要重新重试
            reTry();
            return;
        }
        try {
            Log.d(TAG, "startConnect start");
            // A repeated call during a pending connect returns here. The pending attempt's
            // onSuccess then subscribes everything anyway.
            if (isStartConnect) {
                Log.d(TAG, "startConnect 已经正在StartConnect中 return");
                return;
            }
            isStartConnect = true;
            // Asynchronous, so the flag stays set until one of the listener callbacks runs.
            mqttAndroidClient.connect(connOpts, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i(TAG, "startConnect success");
                    isStartConnect = false;
                    //订阅topic
                    subscribe();
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.w(TAG, "startConnect fail");
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    isStartConnect = false;
                    // A failed connect does not just reconnect. reTry runs getChatServer, which
                    // resets the client and fetches fresh server data.
                    reTry();
                }
            });

            Log.d(TAG, "startConnect connecting...");
        } catch (Exception e) {
            Log.e(TAG, "startConnect: Exception" + e.toString());
            e.printStackTrace();
            // A synchronous exception from connect clears the flag itself, because no callback
            // will follow.
            isStartConnect = false;
            reTry();
        }
    }

    /**
     * Reports whether a client exists and says it is connected. It returns false when there is no
     * client or the query throws.
     */
    private boolean isAlreadyConnected() {
        if (mqttAndroidClient != null) {
            try {
                return mqttAndroidClient.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Re-applies the whole topicFilters set. It first unsubscribes every topic, then subscribes
     * them again in the unsubscribe callback. An empty set does nothing.
     */
    private void subscribe() {

        try {
            if (topicFilters.isEmpty()) {
                return;
            }
            // One QoS 0 entry per topic, matching the array built below, since Paho expects equal
            // lengths.
            final int[] Qos = new int[topicFilters.size()];
            for (int i = 0; i < topicFilters.size(); i++) {
                Qos[i] = 0;
            }
            //订阅之前先反订阅,否则会重复
            final String[] strings = topicFilters.toArray(new String[topicFilters.size()]);
            Log.d(TAG, "subscribe: " + topicFilters.toString());
            if (mqttAndroidClient == null) {
                //客户端还没创建，要重新重试
                reTry();
                return;
            }
            // The subscribe step is chained inside onSuccess, so it starts only after the broker
            // confirms the unsubscribe.
            mqttAndroidClient.unsubscribe(strings, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i(TAG, "subscribe before unsubscribe: onSuccess");
                    subscribe(strings, Qos);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.w(TAG, "subscribe before unsubscribe: onFailure: " + iMqttToken + " exception: " + (throwable != null ? throwable.toString() : "null"));
                    // A failed unsubscribe ends in a full refetch and reconnect through reTry, not
                    // a direct subscribe retry.
                    reTry();
                }
            });
            Log.d(TAG, "subscribe before unsubscribe: " + Arrays.toString(strings));
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
            reTry();
        }
    }

    /**
     * @param topicList
     * @param Qos
     */
    private void subscribe(final String[] topicList, final int[] Qos) {
        // Adds the topics to topicFilters before anything else, so a retry or reconnect still
        // includes them. The topicList and Qos arrays must line up one QoS per topic.
        try {
            topicFilters.addAll(Arrays.asList(topicList));
            if (mqttAndroidClient == null) {
                //客户端还没创建，要重新重试
                reTry();
                return;
            }
            // If not connected, startConnect is called. Its onSuccess then subscribes the full
            // topicFilters set, which already contains these topics.
            if (mqttAndroidClient.isConnected()) {
                mqttAndroidClient.subscribe(topicList, Qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        Log.i(TAG, "subscribe onSuccess");
                        // The success text lists each topic on its own line and is passed to
                        // showLogMsg.
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("subscribe succ topics:");
                        for (String topic : topicList) {
                            stringBuilder.append("\n[ ").append(topic).append(" ]");
                        }
                        showLogMsg(stringBuilder.toString());
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        Log.w(TAG, "subscribe onFailure: " + iMqttToken + " exception: " + (throwable != null ? throwable.toString() : "null"));

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("subscribe fail topics:");
                        for (String topic : topicList) {
                            stringBuilder.append("\n[ ").append(topic).append(" ]");
                        }
                        showLogMsg(stringBuilder.toString());

                        // A rejected subscription ends in reTry, which rebuilds the connection and
                        // subscribes again.
                        reTry();
                    }
                });


                Log.d(TAG, "subscribe: subscribing...");
            } else {
                Log.d(TAG, "subscribe mqttAndroidClient.isConnected() = false");
                startConnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
            reTry();
        }
    }

    /**
     * 反订阅
     *
     * @param topicList
     */
    public void unSubscribe(List<String> topicList) {
        // Same as the two-argument form, with a default listener that only logs.
        unSubscribe(topicList, null);
    }


    /**
     * 反订阅
     *
     * @param topicList
     */
    public void unSubscribe(List<String> topicList, IMqttActionListener listener) {
        // Unsubscribes only topics the caller added itself. Any topic in the server-issued
        // needTopicFilters is skipped. For example, with needTopicFilters ["a"] and input
        // ["a","b"], only "b" is removed locally and at the broker.
        if (topicList == null) {
            return;
        }
        try {
            ArrayList<String> unComSubscribetopic = new ArrayList<>();
            //全局需要订阅的topic
            for (String imqttTopic : topicList) {
                if (!needTopicFilters.contains(imqttTopic)) {
                    //这些topic不需要订阅就可以反订阅。
                    unComSubscribetopic.add(imqttTopic);
                }
            }
            Log.e(TAG, "unSubscribe: " + unComSubscribetopic.toString());
            // If every requested topic is server-issued, nothing changes and no broker call is
            // made.
            if (unComSubscribetopic.isEmpty()) {
                return;
            }

            for (String topic : unComSubscribetopic) {
                // Dropping the timestamps keeps topicAtMs from comparing against topics that are
                // no longer followed.
                topicAtMsList.remove(topic);
            }

            // Rebuilds topicFilters without the removed topics, so the next reconnect or full
            // resubscribe does not restore them.
            if (topicFilters != null && !topicFilters.isEmpty()) {
                ArrayList<String> temp = new ArrayList<>();
                for (String s : topicFilters) {
                    if (!unComSubscribetopic.contains(s)) {
                        //不删除就添加到temp
                        temp.add(s);
                    }
                }
                topicFilters.clear();
                topicFilters.addAll(temp);
            }


            final String[] topics = unComSubscribetopic.toArray(new String[unComSubscribetopic.size()]);
            // Local state is already updated at this point. A retry reconnects with the remaining
            // topics only, and the clean session leaves the removed ones unsubscribed.
            if (mqttAndroidClient == null) {
                //客户端还没创建，要重新重试
                reTry();
                return;
            }
            // A caller-supplied listener replaces the default logging one. It receives the
            // broker's result for exactly the topics in the array.
            if (listener != null) {
                mqttAndroidClient.unsubscribe(topics, null, listener);
            } else {
                mqttAndroidClient.unsubscribe(topics, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        Log.e(TAG, "unSubscribe onSuccess:");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        Log.e(TAG, "unSubscribe onFailure:");
                    }
                });
            }
            Log.e(TAG, "unSubscribe: end");
        } catch (Exception e) {
            e.printStackTrace();
            reTry();
        }
    }

    /**
     * 取消其他房间订阅
     */
    public void unsubcribeOtherRoom() {
        // Finds room topics of the form x/room/<digits> whose last segment differs from the
        // current room id, and unsubscribes them. For example, with current room 456, "x/room/123"
        // is removed and "x/room/456" is kept. Topics with any other number of segments are left
        // alone.
        try {
            if (topicFilters != null) {
                if (!topicFilters.isEmpty()) {
                    List<String> topicFiltersList = new ArrayList<>();
                    for (String topicfilter : topicFilters) {
                        String[] split = topicfilter.split("/");
                        // split("/") on "/room/123" gives "", "room", "123", so a leading slash
                        // still counts as three segments. OtherUtils.isDigital gates the
                        // room-number check.
                        if (split.length == 3 && TextUtils.equals(split[1], "room") && OtherUtils.isDigital(split[2])) {
                            // A missing room manager makes getRoomId throw, which ends the whole
                            // scan in the catch below without unsubscribing anything.
                            if (!TextUtils.equals(split[2], RoomController.getInstance().getRoomManager().getRoomId())) {
                                topicFiltersList.add(topicfilter);
                            }
                        }
                    }
                    if (!topicFiltersList.isEmpty()) {
                        Log.e(TAG, "unsubcribeOtherRoom unSubscribe:" + topicFiltersList.toString());
                        unSubscribe(topicFiltersList);
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 反订阅
     */
    public void unSubscribe() {
        // Passes a copy of topicFilters, because unSubscribe(List) rewrites that set.
        // Server-issued topics remain, since that method skips them.
        unSubscribe(new ArrayList<>(topicFilters));
    }

    /**
     * 由于需要重新拉取topic了，所有暂时把上次的topic保留，重新拉取topic后，订阅全部topic。
     * 重置了状态信息
     */
    private void reset() {
        // Prepares for a new fetch. Connection flags, timestamps and server topics are cleared,
        // the current client is torn down and the Paho service is stopped.
        isStartConnect = false;
        topicAtMsList.clear();
        needTopicFilters.clear();
        // topicFilters ends with the same contents, so topics that callers added survive the
        // rebuild and are resubscribed after the next connect.
        HashSet<String> temp = new HashSet<>(topicFilters);
        topicFilters.clear();
        topicFilters.addAll(temp);
        if (mqttAndroidClient != null) {
            try {
                // Disconnect, close and unregisterResources each have their own try. A failure in
                // one still lets the others run.
                mqttAndroidClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mqttAndroidClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mqttAndroidClient.unregisterResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stops Paho's background MqttService so the next client starts with a fresh service
        // binding.
        MyApplication.applicationContext.stopService(new Intent(MyApplication.applicationContext, MqttService.class));
        Log.d(TAG, "reset");
    }

    /**
     * 重置状态,关闭连接
     */
    public void close() {
        // Unlike reset, this also clears topicFilters. A later reconnect has no caller-added
        // topics left to resubscribe until they are added again.
        topicAtMsList.clear();
        needTopicFilters.clear();
        topicFilters.clear();
        // Each teardown step is wrapped separately, so an exception from one does not skip the
        // rest.
        if (mqttAndroidClient != null) {
            try {
                mqttAndroidClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mqttAndroidClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mqttAndroidClient.unregisterResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stops the Paho service the same way reset does.
        MyApplication.applicationContext.stopService(new Intent(MyApplication.applicationContext, MqttService.class));
        Log.d(TAG, "close");
    }


    /**
     * An inner class, so it reads the receiver's topic sets and client directly. Bound to the main
     * looper, every case runs on the UI thread.
     */
    class MqttHandler extends Handler {
        MqttHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_RETRY:
                    // The retry tick runs the full fetch, which first calls reset and so
                    // disconnects any existing client.
                    getChatServer();
                    break;
                case MESSAGE_WHAT_ROOM_MSG:
                    Bundle bundle = msg.getData();
                    String topic = bundle.getString("topic", "");
                    String jsonRoomMsg = bundle.getString("data", "");
                    //本地判断topic是否需要取消订阅
                    boolean needAddIntopicFilters = false;
                    if (topicFilters != null) {
                        for (String s : topicFilters) {
                            if (s != null) {
                                if (s.equals(topic)) {
                                    needAddIntopicFilters = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (needAddIntopicFilters) {
                        handleCustomMsg(topic, jsonRoomMsg);
                    } else {
                        //通过反订阅删除
                        try {
                            Log.d(TAG, "unsubscribe topic: " + topic);
                            if (!topic.isEmpty()) {
                                // Returning here leaves handleMessage entirely, so the message is
                                // dropped when no client exists.
                                if (mqttAndroidClient == null) {
                                    return;
                                }
                                topicAtMsList.remove(topic);
                                // Unsubscribes just this one topic, using Paho's single-topic call
                                // with no listener.
                                mqttAndroidClient.unsubscribe(topic);
                                Log.d(TAG, "unsubscribe topic: end");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reTry();
                        }
                    }
                    break;
                case MESSAGE_WHAT_USER_MSG:
                    // User messages skip the topic check and go straight to handleChatMsg.
                    Bundle bundle1 = msg.getData();
                    String jsonUserMsg = bundle1.getString("data", "");
                    handleChatMsg(jsonUserMsg);
                    break;
                case MESSAGE_WHAT_DATING_MSG:
                    Bundle bundleAV = msg.getData();
                    String topicAV = bundleAV.getString("topic", "");
                    String jsonData = bundleAV.getString("data", "");
                    //本地判断topic是否需要取消订阅
                    boolean needAddAVIntopicFilters = false;
                    if (topicFilters != null) {
                        for (String s : topicFilters) {
                            if (s != null) {
                                if (s.contains(topicAV) || topicAV.contains(s)) {
                                    needAddAVIntopicFilters = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (needAddAVIntopicFilters) {
                        // Wanted call messages are handed to AVChatMsgHelper as the raw payload
                        // string.
                        AVChatMsgHelper.getInstance().onNewMsg(jsonData);
                    } else {
                        //通过反订阅删除
                        try {
                            Log.d(TAG, "unsubscribe topic: " + topicAV);
                            if (!topicAV.isEmpty()) {
                                if (mqttAndroidClient == null) {
                                    return;
                                }
                                topicAtMsList.remove(topicAV);
                                mqttAndroidClient.unsubscribe(topicAV);
                                Log.d(TAG, "unsubscribe topic: end");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reTry();
                        }
                    }
                    break;
                case MESSAGE_WHAT_GROUPCHAT_MSG:
                    Bundle groupchatBundle = msg.getData();
                    String groupChatTopic = groupchatBundle.getString("topic", "");
                    String groupChatMsg = groupchatBundle.getString("data", "");
                    //本地判断topic是否需要取消订阅
                    boolean needAddGroupIntopicFilters = false;
                    if (topicFilters != null) {
                        for (String s : topicFilters) {
                            if (s != null) {
                                if (s.contains(groupChatTopic) || groupChatTopic.contains(s)) {
                                    needAddGroupIntopicFilters = true;
                                    break;
                                }
                            }
                        }
                    }
                    // A group-chat topic that matches nothing in topicFilters is unsubscribed.
                    if (!needAddGroupIntopicFilters) {
                        //通过反订阅删除
                        try {
                            Log.d(TAG, "groupchat unsubscribe topic: " + groupChatTopic);
                            if (!groupChatTopic.isEmpty()) {
                                if (mqttAndroidClient == null) {
                                    return;
                                }
                                topicAtMsList.remove(groupChatTopic);
                                mqttAndroidClient.unsubscribe(groupChatTopic);
                                Log.d(TAG, "groupchat unsubscribe topic: end");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reTry();
                        }
                    }
                    break;
                case MESSAGE_WHAT_ORDER_MATCH_MSG:
                    Bundle orderMatchBundle = msg.getData();
                    // The topic is read but only the payload is used.
                    String orderChatTopic = orderMatchBundle.getString("topic", "");//暂时不用这个数据
                    String orderChatMsg = orderMatchBundle.getString("data", "");
                    //接收订单数据
                    handleOrderMsg(orderChatMsg);
                    break;
            }
        }
    }

    public void showLogMsg(String logMsg) {
    }

    /**
     * 房间内消息
     */
    private void handleCustomMsg(String topic, String jsonRoomMsg) {
        // Room payloads must be JSON objects with a string type field. room_id defaults to "" when
        // absent.
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonRoomMsg);
            JSONObject jsonContext = (JSONObject) jsonTokener.nextValue();
            if (jsonContext.has("type") && jsonContext.get("type") instanceof String) {
                String type = jsonContext.getString("type");
                String roomId = "";
                if (jsonContext.has("room_id")) {
                    roomId = jsonContext.getString("room_id");
                }
                // These two types are acted on even without data. If data is present, the message
                // also continues into the chain below and, unless its type equals a later key,
                // reaches handleRoomCustomMsg as well.
                if (type.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                    handleEndDating(jsonRoomMsg);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_RANK_TOP.getKey())) {
                    // Rank-top messages are passed as the whole re-serialised message, not only
                    // their data field.
                    handleRoomRankTop(jsonContext.toString());
                }
                String dataString = null;
                if (jsonContext.has("data")) {
                    dataString = jsonContext.getString("data");
                }
                // Every type checked below needs a data field. Without one the message ends here.
                if (dataString == null) {
                    return;
                }
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                    handleRoomGiftGroupMsg(type, roomId, dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) {
                    // getInt throws when count is missing. The exception is caught below and the
                    // message is dropped.
                    int count = jsonContext.getInt("count");
                    handleRoomUserList(count, jsonRoomMsg);
                } else if (RoomController.getInstance().getRoomManager() != null && roomId.equals(RoomController.getInstance().getRoomManager().getRoomId()) && type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_LIST.getKey())) {
                    handleRoomMicList(dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_PRAISE.getKey())) {
                    handleRoomPraise(jsonContext);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_INVITE_MIC.getKey())) {
                    // Requires data.uid and data.seat. A missing field throws and the message is
                    // dropped.
                    handleRoomInviteMic(jsonContext.getJSONObject("data").getLong("uid"), jsonContext.getJSONObject("data").getInt("seat"));
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_AGREE.getKey())) {
                    // When data has no seat, the seat defaults to 0.
                    handleRoomMicAgree(jsonContext.getJSONObject("data").getLong("uid"), jsonContext.getJSONObject("data").has("seat") ? jsonContext.getJSONObject("data").getInt("seat") : 0);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN_QUEUE.getKey())) {
                    // Queue open and close pass the topic rather than the room id.
                    handleRoomOpenQueue(topic);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_CLOSE_QUEUE.getKey())) {
                    handleRoomCloseQueue(topic);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_INFO.getKey())) {
                    handleRoomInfo(dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.WISH_PROGRESS_CHANGED.getKey())) {
                    handleWishProgressChangedMsg(roomId, dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.USER_WEALTH_LEVEL_UP.getKey())) {
                    handleUserWealthLevelUpMessage(dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_UPDATE.getKey())) {
                    handleRoomUpdateMessage(dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.GRADE.getKey())) {
                    handleGradeMessage(dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.REVIEW_CLUB_STATUS.getKey())) {
                    handleRoomReviewStatus(jsonContext);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.JOIN_CLUB.getKey())) {
                    handleRoomJoinClub(jsonContext);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())) {
                    handlePKMsg(type, roomId, dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())) {
                    handlePKMsg(type, roomId, dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_CONN.getKey())) {
                    handleInvitePk(dataString);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.PK_INFO.getKey())) {
                    // PK info is applied only if it is newer than the last one applied, which is
                    // held in MyApplication.mPkCreatAtTime. For example, with a stored 1000, a
                    // message at 900 is ignored and one at 1200 is handled and stored. Messages
                    // without created_at_ms are ignored.
                    if (jsonContext.has("created_at_ms")) {
                        long created_at_ms = jsonContext.getLong("created_at_ms");
                        if (created_at_ms > MyApplication.getInstance().mPkCreatAtTime) {
                            handlePKInfoMsg(roomId, dataString, created_at_ms);
                            //赋值
                            MyApplication.getInstance().mPkCreatAtTime = created_at_ms;
                        }
                    }
                } else {
                    // Any type not matched above is handled by handleRoomCustomMsg.
                    handleRoomCustomMsg(type, roomId, dataString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户个人消息
     */
    private void handleChatMsg(String jsonUserMsg) {
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonUserMsg);
            JSONObject jsonContext = (JSONObject) jsonTokener.nextValue();
            if (jsonContext.has("is_pay")) {
                int payAmount = jsonContext.optInt("amount");
                String payNo = jsonContext.optString("pay_no");
                JSONObject data = new JSONObject();
                data.put("value", payAmount);
                data.put("outer_action_id", payNo);
            }
            // opt returns null for a missing key, so payloads without type are ignored instead of
            // throwing.
            if (jsonContext.opt("type") != null && jsonContext.get("type") instanceof String) {
                String type = jsonContext.getString("type");
                // For text messages the inner data.data_type chooses the message class. Each
                // branch wraps the message in LKMessageSave, then notifies LKChatMessageEvent with
                // the saved chat entry and LKMessageEvent with the message itself.
                if (type.equalsIgnoreCase("text")) {
                    try {
                        LKMessageSave messageSave = null;
                        // getJSONObject throws when data is missing or not an object. The inner
                        // catch logs and drops the message.
                        JSONObject dataJson = jsonContext.getJSONObject("data");
                        if (dataJson.getString("data_type").equalsIgnoreCase("text")) {
                            LKCustomTextMessage customTextMessage = new LKCustomTextMessage(jsonContext);
                            messageSave = new LKMessageSave(customTextMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customTextMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("audio")) {
                            LKVoiceMessage customAudioMessage = new LKVoiceMessage(jsonContext);
                            messageSave = new LKMessageSave(customAudioMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customAudioMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("gif_face")) {
                            LKCustomGifFaceMessage customEmojiMessage = new LKCustomGifFaceMessage(jsonContext);
                            messageSave = new LKMessageSave(customEmojiMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customEmojiMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("gift")) {
                            // Gifts are shown only while no audio or video call is active. During
                            // a call they are dropped, and messageSave stays null, so no popup
                            // follows.
                            if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle) {
                                LKCustomGiftMessage customGiftMessage = new LKCustomGiftMessage(jsonContext);
                                messageSave = new LKMessageSave(customGiftMessage.getMessage());
                                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                                LKMessageEvent.getInstance().onNewMessage(customGiftMessage.getMessage());
                            }
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("chat_egg")) {
                            // Chat eggs use the same idle-call condition as gifts.
                            if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle) {
                                LKCustomEggMessage customEggMessage = new LKCustomEggMessage(jsonContext);
                                messageSave = new LKMessageSave(customEggMessage.getMessage());
                                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                                LKMessageEvent.getInstance().onNewMessage(customEggMessage.getMessage());
                            }
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("picture")) {
                            LKCustomStaffPhotoMessage customStaffPhotoMessage = new LKCustomStaffPhotoMessage(jsonContext);
                            messageSave = new LKMessageSave(customStaffPhotoMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customStaffPhotoMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("video")) {
                            LKCustomStaffVideoMessage customStaffVideoMessage = new LKCustomStaffVideoMessage(jsonContext);
                            messageSave = new LKMessageSave(customStaffVideoMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customStaffVideoMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("private_photo")) {
                            LKCustomPrivatePhotoMessage customPrivatePhotoMessage = new LKCustomPrivatePhotoMessage(jsonContext);
                            messageSave = new LKMessageSave(customPrivatePhotoMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customPrivatePhotoMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("private_video")) {
                            LKCustomPrivateVideoMessage customPrivateVideoMessage = new LKCustomPrivateVideoMessage(jsonContext);
                            messageSave = new LKMessageSave(customPrivateVideoMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customPrivateVideoMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("custom")) {
                            LKCustomSystemMessage customSystemMessage = new LKCustomSystemMessage(jsonContext);
                            messageSave = new LKMessageSave(customSystemMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customSystemMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("video_chat_tips")) {
                            LKCustomVideoChatTipsMessage chatTipsMessage = new LKCustomVideoChatTipsMessage(jsonContext);
                            messageSave = new LKMessageSave(chatTipsMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(chatTipsMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("share_dating")) {
                            LKCustomShareDatingMessage shareDatingMessage = new LKCustomShareDatingMessage(jsonContext);
                            messageSave = new LKMessageSave(shareDatingMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(shareDatingMessage.getMessage());
                        } else if (dataJson.getString("data_type").equalsIgnoreCase("strike_up_text")) {
                            LKCustomAccostMessage accostMessage = new LKCustomAccostMessage(jsonContext);
                            messageSave = new LKMessageSave(accostMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(accostMessage.getMessage());
                        }
                        // When the app is in the background, a popup entry is posted through the
                        // MessagePopViewModel LiveData, built from the saved chat entry. A
                        // data_type not listed above leaves messageSave null, so there is no
                        // popup.
                        if (!OtherUtils.isAppOnForeground() && null != messageSave) {
                            LKChatMessage lkChatMessage = messageSave.getLKChatMessage();
                            MessagePopViewModel.INSTANCE.getData().postValue(new MessagePopEntity(String.valueOf(lkChatMessage.getUid()), lkChatMessage.getNickname(), OtherUtils.getFileUrl(lkChatMessage.getAvatar()), lkChatMessage.getLast_msg().getContent()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "handleChatMsg Exception error");
                    }
                } else if (type.equalsIgnoreCase("transfer")) {
                    // Transfers are handled outside the inner try, so their exceptions reach the
                    // outer catch instead.
                    LKCustomTransferMessage customTransferMessage = new LKCustomTransferMessage(jsonContext);
                    LKMessageSave messageSave = new LKMessageSave(customTransferMessage.getMessage());
                    LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                    LKMessageEvent.getInstance().onNewMessage(customTransferMessage.getMessage());
                } else if (type.equalsIgnoreCase("typing")) {
                    // Typing notices only notify LKMessageEvent and are not saved as chat entries.
                    LKCustomMessage lkcustommessage = new LKCustomMessage(jsonContext);
                    LKMessageEvent.getInstance().onNewMessage(lkcustommessage.getMessage());
                } else if (type.equalsIgnoreCase("photo_pay")
                        || type.equalsIgnoreCase("video_pay")
                        || type.equalsIgnoreCase("user_relation")) {
                    // Photo pay, video pay and user relation notices share one notice message
                    // class.
                    LKCustomNoticeMessage lkCustomNoticeMessage = new LKCustomNoticeMessage(jsonContext);
                    LKMessageEvent.getInstance().onNewMessage(lkCustomNoticeMessage.getMessage());
                } else if (type.equalsIgnoreCase("chat_to")) {
                    // Call signalling types go to AVChatController with the full JSON envelope.
                    AVChatController.getInstance().onNewMessageByChatTo(jsonContext);
                } else if (type.equalsIgnoreCase("chat_cancel")) {
                    AVChatController.getInstance().onNewMessageByChatCancel(jsonContext);
                } else if (type.equalsIgnoreCase("chat_refuse")) {
                    AVChatController.getInstance().onNewMessageByChatRefuse(jsonContext);
                } else if (type.equalsIgnoreCase("chat_start")) {
                    AVChatController.getInstance().onNewMessageByChatStart(jsonContext);
                } else if (type.equalsIgnoreCase("chat_end")) {
                    AVChatController.getInstance().onNewMessageByChatEnd(jsonContext);
                } else if (type.equalsIgnoreCase("tip")) {
                    LKCustomTipMessage lKCustomTipMessage = new LKCustomTipMessage(jsonContext);
                    LKMessageEvent.getInstance().onNewMessage(lKCustomTipMessage.getMessage());
                } else if (type.equalsIgnoreCase("like")
                        || type.equalsIgnoreCase("comment")
                        || type.equalsIgnoreCase("message")) {
                    // Like, comment and message notices are parsed from the whole payload by
                    // fastjson, not from a data field.
                    LKNoticeMessage noticeMessage = JSON.parseObject(jsonUserMsg, LKNoticeMessage.class);
                    LKNoticeMessageEvent.getInstance().onNewMessage(noticeMessage);
                } else if (type.equalsIgnoreCase("first_pay")) {
                    // The first-pay events are sent as app-wide broadcasts whose action equals the
                    // type name.
                    MyApplication.getInstance().sendBroadcast(new Intent("first_pay"));
                } else if (type.equalsIgnoreCase("first_pay_prized")) {
                    MyApplication.getInstance().sendBroadcast(new Intent("first_pay_prized"));
                } else if (type.equalsIgnoreCase("video_match")) {
                    //视频交友匹配中消息
                    String dataString = jsonContext.optString("data");
                    handleVideoDating(dataString);
                } else if (type.equalsIgnoreCase("online_notice")) {
                    //上线通知
                    OnlineUsers onlineUsers = JSON.parseObject(jsonContext.optString("data"), OnlineUsers.class);
                    onlineUsers.setCreated_at_ms(jsonContext.optLong("created_at_ms"));
                    onlineUsers.setMsg_id(jsonContext.optString("msg_id"));
                    OnlineUsersManager.getInstance().addOnlineUser(onlineUsers);
                    // Refreshes the online list or the conversation red dot only when that screen
                    // is the top activity.
                    if (MyApplication.getInstance().getTopAct() instanceof OnlineNoticeActivity) {
                        ((OnlineNoticeActivity) MyApplication.getInstance().getTopAct()).updateData();
                    }

                    if (MyApplication.getInstance().getTopAct() instanceof MainActivity) {
                        ((MainActivity) MyApplication.getInstance().getTopAct()).updateConversationOnlineUserRedDot();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 处理速配模式结束
     */
    private void handleEndDating(String jsonRoomMsg) {
        // The full room payload goes to the speed-dating helper.
        SpeedDatingMsgHelper.getInstance().onNewMsg(jsonRoomMsg);
    }

    //处理房间用户列表
    private void handleRoomUserList(int count, String jsonRoomMsg) {
        // getMsgHelper returns null when no room helper exists, so room UI updates are skipped
        // outside a room.
        if (getMsgHelper() != null) {
            getMsgHelper().refreshUserList(count, jsonRoomMsg);
        }
        // The user list is also forwarded to the speed-dating helper, whether or not a room helper
        // exists.
        SpeedDatingMsgHelper.getInstance().onNewMsg(jsonRoomMsg);
    }

    //处理房间麦序列表
    private void handleRoomMicList(String micListString) {
        if (getMsgHelper() != null) {
            getMsgHelper().refreshMicList(micListString);
        }
    }

    //处理房间点赞数
    private void handleRoomPraise(JSONObject jsonContext) {
        try {
            JSONObject praiseJsonContext = jsonContext.getJSONObject("data");
            // A praise message without count counts as one.
            int number = 1;
            if (praiseJsonContext.has("count")) {
                number = praiseJsonContext.getInt("count");
            }
            if (getMsgHelper() != null) {
                getMsgHelper().refreshThumbUp(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收到主持人邀请上麦
    private void handleRoomInviteMic(long uid, int seat) {
        // Invitations addressed to other users are ignored. uid is compared with the stored user
        // id as a number.
        if (uid == PreferenceManager.getInstance().getUserId()) {
            if (getMsgHelper() != null) {
                getMsgHelper().beInvitedMic(seat);
            }
        }
    }

    //处理被同意上麦
    private void handleRoomMicAgree(long uid, int seat) {
        // Only the agreement addressed to this user moves them onto the seat.
        if (uid == PreferenceManager.getInstance().getUserId()) {
            if (getMsgHelper() != null) {
                getMsgHelper().upUserMic(seat);
            }
        }
    }

    //处理开启上麦队列
    private void handleRoomOpenQueue(String topic) {
        // The queue state change is passed along with the topic it arrived on.
        if (getMsgHelper() != null) {
            getMsgHelper().openQueue(topic);
        }

    }

    //处理关闭上麦队列
    private void handleRoomCloseQueue(String topic) {
        if (getMsgHelper() != null) {
            getMsgHelper().closeQueue(topic);
        }
    }

    //处理主播房间信息更改
    private void handleRoomInfo(String roomInfo) {
        // The room info data string is forwarded unchanged.
        if (getMsgHelper() != null) {
            getMsgHelper().updateRoomInfo(roomInfo);
        }
    }

    //处理房间排行置顶信息
    private void handleRoomRankTop(String roomInfo) {
        // Receives the full message, as built in handleCustomMsg.
        if (getMsgHelper() != null) {
            getMsgHelper().updateRoomRankTop(roomInfo);
        }
    }

    //房间礼物批量信息
    private void handleRoomGiftGroupMsg(String type, String roomId, String groupGiftMsgJson) {
        // Group gifts keep their type and room id so the helper can show them as a room message.
        if (getMsgHelper() != null) {
            getMsgHelper().refreshMessage(type, roomId, groupGiftMsgJson);
        }
    }

    private void handleInvitePk(String pkInfoJson) {
        // The PK invitation data is forwarded as received.
        if (getMsgHelper() != null) {
            getMsgHelper().handleInvitePk(pkInfoJson);
        }
    }

    private void handlePKMsg(String type, String roomId, String newMsgJson) {
        // Apply and refuse share this path and are told apart by type.
        if (getMsgHelper() != null) {
            getMsgHelper().handlePKMsg(type, roomId, newMsgJson);
        }
    }

    private void handlePKInfoMsg(String roomId, String newMsgJson, long created_at_ms) {
        // The timestamp is passed along after handleCustomMsg has already filtered it against the
        // last one applied.
        if (getMsgHelper() != null) {
            getMsgHelper().handlePKInfoMsg(roomId, newMsgJson, created_at_ms);
        }
    }

    private void handleWishProgressChangedMsg(String roomId, String newMsgJson) {
        // Wish progress changes are forwarded with their room id.
        if (getMsgHelper() != null) {
            getMsgHelper().handleWishProgressChangedMsg(roomId, newMsgJson);
        }
    }

    //处理用户财富等级提升
    private void handleUserWealthLevelUpMessage(String msgJson) {
        // The wealth level-up data string is forwarded unchanged.
        if (getMsgHelper() != null) {
            getMsgHelper().handleUserWealthLevelUpMessage(msgJson);
        }
    }

    //处理房间更新
    private void handleRoomUpdateMessage(String userJson) {
        // The room update data string is forwarded unchanged.
        if (getMsgHelper() != null) {
            getMsgHelper().handleRoomUpdateMessage(userJson);
        }
    }

    //处理房间等级更新
    private void handleGradeMessage(String gradeJson) {
        // The room grade data string is forwarded unchanged.
        if (getMsgHelper() != null) {
            getMsgHelper().handleGradeMessage(gradeJson);
        }
    }

    //房间公会审核通知
    private void handleRoomReviewStatus(JSONObject jsonContext) {
        try {
            // name, state and number each default to "" when absent. A missing data object throws
            // and is caught below.
            JSONObject reviewClubJsonContext = jsonContext.getJSONObject("data");
            String clubName = "";
            if (reviewClubJsonContext.has("name")) {
                clubName = reviewClubJsonContext.optString("name");
            }
            String reviewStatus = "";
            if (reviewClubJsonContext.has("state")) {
                reviewStatus = reviewClubJsonContext.optString("state");
            }
            String clubID = "";
            if (reviewClubJsonContext.has("number")) {
                clubID = reviewClubJsonContext.optString("number");
            }
            if (getMsgHelper() != null) {
                getMsgHelper().refreshReviewClubNotice(clubName, reviewStatus, clubID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 房间公会申请加入通知
     *
     * @param jsonContext
     */
    private void handleRoomJoinClub(JSONObject jsonContext) {
        try {
            // The club number defaults to "" when absent.
            JSONObject joinClubJsonContext = jsonContext.getJSONObject("data");
            String clubID = "";
            if (joinClubJsonContext.has("number")) {
                clubID = joinClubJsonContext.optString("number");
            }
            if (getMsgHelper() != null) {
                getMsgHelper().refreshJoinClubNotice(clubID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //房间自定义消息
    private void handleRoomCustomMsg(String type, String roomId, String jsonRoomMsg) {
        //对房间礼物的描述
        if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())
                || type.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
            // Award, egg and box logs carry a JSON array. Each element becomes its own
            // refreshMessage call, so an array of three entries produces three room messages.
            try {
                JSONArray awardJsonContext = JSONArray.parseArray(jsonRoomMsg);
                for (int i = 0; i < awardJsonContext.size(); i++) {
                    if (getMsgHelper() != null) {
                        getMsgHelper().refreshMessage(type, roomId, awardJsonContext.get(i).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            //对房间送礼物的描述
            try {
                // Gift data is parsed and re-serialised by fastjson before display. Invalid JSON
                // is caught and skipped.
                com.alibaba.fastjson.JSONObject giftJsonContext = JSON.parseObject(jsonRoomMsg);
                if (getMsgHelper() != null) {
                    getMsgHelper().refreshMessage(type, roomId, giftJsonContext.toJSONString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
            //房间文字信息
            if (getMsgHelper() != null) {
                // Motion messages use their own refresh call instead of refreshMessage.
                getMsgHelper().refreshMotion(type, roomId, jsonRoomMsg);

            }
            return;
        } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_REJECT_WHEAT.getKey())) {
            //房间下麦通知
            if (RoomController.getInstance().getRoomManager() != null) {
                // Only an off-mic notice addressed to this user, with a non-blank text, takes the
                // user off the mic.
                RoomEndTalkEntity roomEndTalkEntity = new RoomEndTalkEntity(CommonChatEntity.UIType.VIDEO, type, roomId, jsonRoomMsg);
                if (roomEndTalkEntity.getTo_id() == PreferenceManager.getInstance().getUserId()) {
                    String msg = roomEndTalkEntity.getMsg();
                    if (msg != null && !msg.trim().isEmpty()) {
                        RoomController.getInstance().getBaseRoomHelper().beOffMic(msg);
                    }
                }
            }
            return;
        } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_JOIN_BLOCK.getKey())) {
            //后台禁言当前主播,退出房间且关闭房间
            try {
                // Acts only when the blocked uid is this user and the room is floating. The room
                // is logged out and closed, and the floating layer is dismissed. This branch has
                // no return, so the message continues to the generic refresh below.
                RoomAnchorBlockUserEntity blockUserEntity = new RoomAnchorBlockUserEntity(CommonChatEntity.UIType.AUDIO, type, roomId, jsonRoomMsg);
                if (blockUserEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    if (RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat()) {
                        RoomController.getInstance().logoutBeforeRoom();
                        RoomController.getInstance().setClose(true);
                        FloatingLayer.getInstance(MyApplication.applicationContext).close();
                        RoomController.getInstance().setNeedFloat(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //小窗口情况下处理的消息类型
        if (RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat()) {
            // These types are handled specially only while the room is floating. When it is not
            // floating, they fall through to refreshMessage like any other type.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey())) {
                //被后台踢出
                RoomOperaEntity roomOperaEntity = new RoomOperaEntity(CommonChatEntity.UIType.AUDIO, type, roomId, jsonRoomMsg);
                // Only a kick aimed at this user closes the floating room.
                if (roomOperaEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    RoomController.getInstance().logoutBeforeRoom();
                    RoomController.getInstance().setClose(true);
                    FloatingLayer.getInstance(MyApplication.applicationContext).close();
                    RoomController.getInstance().setNeedFloat(false);
                }
                return;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                //主播开始视频
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    // A user whose room role is anchor ignores these broadcasts.
                    if ("anchor".equals(roomManager.getRoomRole())) {
                        return;
                    }
                    try {
                        Msg onmicMsg = new Msg();
                        onmicMsg.setData(JSON.parseObject(jsonRoomMsg, Msg.DataBean.class));
                        // Switches the room to live and takes room type, owner id, nickname and
                        // chat topics from the message's user object.
                        RoomController.getInstance().getBaseRoomHelper().beEndedVideo();
                        roomManager.setRoomType("live");
                        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                        roomStateInfo.setRoom_type(onmicMsg.getData().getUser().getRoom_type());
                        roomStateInfo.setId(Long.valueOf(onmicMsg.getData().getUser().getId()));
                        roomStateInfo.setNickname(onmicMsg.getData().getUser().getNickname());
                        // The topics are diffed against the old list before it is replaced, so
                        // only added topics are subscribed and only dropped ones are unsubscribed.
                        reSubscribe(roomStateInfo.getRoom_chat_topic(), onmicMsg.getData().getUser().getRoom_chat_topic());
                        roomStateInfo.setRoom_chat_topic(onmicMsg.getData().getUser().getRoom_chat_topic());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;

            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                //主播结束视频
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    if ("anchor".equals(roomManager.getRoomRole())) {
                        return;
                    }
                    try {
                        Msg onmicMsg = new Msg();
                        onmicMsg.setData(JSON.parseObject(jsonRoomMsg, Msg.DataBean.class));

                        // Mirrors the start-live case, but without beEndedVideo and with the room
                        // type set to voice.
                        roomManager.setRoomType("voice");
                        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                        roomStateInfo.setRoom_type(onmicMsg.getData().getUser().getRoom_type());
                        roomStateInfo.setId(Long.valueOf(onmicMsg.getData().getUser().getId()));
                        roomStateInfo.setNickname(onmicMsg.getData().getUser().getNickname());
                        reSubscribe(roomStateInfo.getRoom_chat_topic(), onmicMsg.getData().getUser().getRoom_chat_topic());
                        roomStateInfo.setRoom_chat_topic(onmicMsg.getData().getUser().getRoom_chat_topic());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                //主播警告通知
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    // The alert is shown only when the current room id equals this user's id as a
                    // string. Without a room manager nothing is shown.
                    if (!String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomManager.getRoomId())) {
                        return;
                    }
                } else {
                    return;
                }
                try {
                    // The text comes from the msg.content field of the payload.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonRoomMsg);
                    if (jsonObject != null) {
                        com.alibaba.fastjson.JSONObject msgJson = jsonObject.getJSONObject("msg");
                        if (msgJson != null) {
                            String content = msgJson.getString("content");
                            showAlert(content);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_VIDEO_OFF.getKey())) {
                //下麦通知
                if (RoomController.getInstance().getRoomManager() != null) {
                    RoomEndTalkEntity roomEndTalkEntity = new RoomEndTalkEntity(CommonChatEntity.UIType.VIDEO, type, roomId, jsonRoomMsg);
                }
                return;
            }
        }
        // Every type not returned above ends up as a plain room message through the room helper.
        if (getMsgHelper() != null) {
            getMsgHelper().refreshMessage(type, roomId, jsonRoomMsg);
        }
    }

    /**
     * Returns null when RoomController has no base room helper. Every handler checks for that
     * before use.
     */
    private MsgHelper getMsgHelper() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getMsgHelper();
        }
        return null;
    }

    /**
     * Diffs the old and new topic lists. For example, old [a,b] and new [b,c] unsubscribe [a] and
     * subscribe [c]. When one side is null, the other must be an ArrayList because of the casts,
     * and it is subscribed or unsubscribed wholesale. Server-issued topics are never unsubscribed,
     * because unSubscribe skips them.
     */
    private void reSubscribe(List<String> oldTopic, List<String> newTopic) {
        try {
            if (oldTopic == null) {
                if (newTopic == null) {
                    return;
                }
                ArrayList<String> needSubscribeTopics = (ArrayList<String>) newTopic;
                MqttReceiver.getInstance().subscribe(needSubscribeTopics);
            } else {
                if (newTopic == null) {
                    ArrayList<String> needUnSubscribeTopics = (ArrayList<String>) oldTopic;
                    MqttReceiver.getInstance().unSubscribe(needUnSubscribeTopics);
                    return;
                }
                ArrayList<String> needUnSubscribeTopics = new ArrayList<>();
                for (String s : oldTopic) {
                    if (!newTopic.contains(s)) {
                        needUnSubscribeTopics.add(s);
                    }
                }
                MqttReceiver.getInstance().unSubscribe(needUnSubscribeTopics);

                ArrayList<String> needSubscribeTopics = new ArrayList<>();
                for (String topic : newTopic) {
                    if (!oldTopic.contains(topic)) {
                        needSubscribeTopics.add(topic);
                    }
                }
                MqttReceiver.getInstance().subscribe(needSubscribeTopics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlert(final String content) {
        try {
            // Uses the top activity as the popup's host. With none, nothing is shown.
            Activity activity = MyApplication.getInstance().getTopActivityStance();
            if (activity != null) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.room_alert_pop_layout, null);
                // A full-screen, focusable popup. The background drawable is set so the window
                // accepts touches outside its content.
                final PopupWindow rejectPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                rejectPop.setFocusable(true);
                rejectPop.setBackgroundDrawable(new BitmapDrawable());
                final TextView tv_content = contentView.findViewById(R.id.tv_content);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Dismisses only if the popup is still showing and its activity is not
                            // finishing.
                            if (rejectPop.isShowing() && !activity.isFinishing()) {
                                rejectPop.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Tapping anywhere on the root view or on the OK button closes the alert.
                contentView.findViewById(R.id.root).setOnClickListener(onClickListener);
                contentView.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
                tv_content.setText(content);
                // Skips showing when the activity is finishing, since the popup needs a live
                // window to attach to.
                if (!activity.isFinishing()) {
                    rejectPop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //交友
    private void handleVideoDating(String jsonRoomMsg) {
        // The video_match data string is forwarded unchanged.
        VideoDatingMsgHelper.getInstance().onNewMsg(jsonRoomMsg);
    }


    //弹出选择通话方式对话框
    private void handleVideoMatchPopDialog(String dialogJson) {
        // The dialog JSON is queued with RobToChatDialogHelper.
        RobToChatDialogHelper.getInstance().addData(dialogJson);

    }

    //移除匹配弹窗
    private void handleVideoMatchRemove(String pop_uid) {
        // Removes the match entry keyed by this id.
        RobToChatDialogHelper.getInstance().removeMatch(pop_uid);
    }

    //处理匹配房间用户列表
    private void handleMatchUserList(String dialogJson) {
        // Match-room user lists reuse the speed-dating helper.
        SpeedDatingMsgHelper.getInstance().onNewMsg(dialogJson);
    }

    private void handleOrderMsg(String dataJson) {
        try {
            JSONTokener orderMsg = new JSONTokener(dataJson);
            // Order payloads must be JSON objects. type and data are read with optString, which
            // yields "" for a missing key.
            JSONObject jsonContext = (JSONObject) orderMsg.nextValue();
            String type = jsonContext.optString("type");
            if (type == null) {
                return;
            }
            String data = jsonContext.optString("data");
            // Unknown types match no case and are ignored.
            switch (type) {
                case "pop_dialog":
                    handleVideoMatchPopDialog(data);
                    break;

                case "video_match_remove":
                    // For video_match_remove, data must be an object holding an id. Otherwise
                    // optJSONObject yields null, and the resulting exception is caught below.
                    JSONObject jsonObject = jsonContext.optJSONObject("data");
                    String pop_uid = jsonObject.optString("id");
                    handleVideoMatchRemove(pop_uid);
                    break;
                case "match_room_user_list": //处理房间用户列表
                    // Receives the full payload, not only its data field.
                    handleMatchUserList(dataJson);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
