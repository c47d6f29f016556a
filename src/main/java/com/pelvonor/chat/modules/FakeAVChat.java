/*
 * Runs a repeating cycle that fetches data for a fake video-chat screen and then opens that
 * screen. start posts a delayed query message to a Handler. The query fetches JSON through Volley,
 * fills fakeAvchatInfo, and posts a display message after first_at seconds. The display step opens
 * FakeChatActivity only when the top activity allows it, retrying every 10 seconds otherwise;
 * after opening the screen, it queues the next query refresh_time + 20 seconds later. The Handler
 * and the Volley listeners share the fakeAvchatInfo field, and each call to start begins a
 * separate cycle.
 */
package com.pelvonor.chat.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FakeAVChatInfo;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class FakeAVChat {

    public static final String TAG = "FakeAVChat";
    /**
     * Used to launch FakeChatActivity and as the context passed to the Volley error reporting
     * helpers.
     */
    private Context context;
    /**
     * Replaced on every query response and read later by the display message; once any response
     * has arrived it is non-null, even when showErrorCode rejected that response.
     */
    private FakeAVChatInfo fakeAvchatInfo;

    /**
     * Message codes for the two steps of the cycle: 100 shows the screen, and 101 fetches new
     * data.
     */
    private static final int MESSAGE_WHAT_FAKE_AVCHAT_INFO = 100;
    private static final int MESSAGE_WHAT_QUERY_FAKE_INFO = 101;

    public FakeAVChat(Context context) {
        this.context = context;
    }

    /**
     * Inner class, so it can reach context, fakeAvchatInfo and queryFakeInfo; its messages run on
     * the Looper of the thread that created it.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_FAKE_AVCHAT_INFO:
                    Log.w(TAG, "handleMessage: MESSAGE_WHAT_FAKE_AVCHAT_INFO");
                    // The screen is shown only if a top activity exists, it is not the recharge
                    // screen or either chat screen, and the app reports no existing room.
                    Activity topActivity = MyApplication.getInstance().getTopActivityStance();
                    if (topActivity != null && !(topActivity instanceof RechargeActivity) && !(topActivity instanceof AVChatActivity) && !(topActivity instanceof FakeChatActivity) && !MyApplication.getInstance().getExistRoom()) {
                        Intent intent = new Intent(context, FakeChatActivity.class);
                        intent.putExtra("fake_avchat_data", fakeAvchatInfo);
                        context.startActivity(intent);
                        // Queues the next fetch (refresh_time + 20) seconds ahead, in
                        // milliseconds; for example, refresh_time 40 gives (40 + 20) * 1000 =
                        // 60000 ms.
                        sendEmptyMessageDelayed(MESSAGE_WHAT_QUERY_FAKE_INFO, (fakeAvchatInfo.getRefresh_time() + 20) * 1000);
                    } else {
                        // 当前页面不适合弹出，稍后重试
                        sendEmptyMessageDelayed(MESSAGE_WHAT_FAKE_AVCHAT_INFO, 10000);
                    }
                    break;
                case MESSAGE_WHAT_QUERY_FAKE_INFO:
                    Log.w(TAG, "handleMessage: MESSAGE_WHAT_QUERY_FAKE_INFO");
                    // Fetches only while the stored preference allows it; when it returns false
                    // the cycle stops, because nothing else reschedules a message.
                    if (PreferenceManager.getInstance().getNeedQueryAvchatInfo()) {
                        queryFakeInfo();
                    }
                    break;
            }
        }

    }

    /**
     * Created during construction, so FakeAVChat must be constructed on a thread that has a
     * Looper, such as the main thread.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Starts the cycle with a fetch 10 seconds from now; every call adds another independent chain
     * of messages.
     */
    public void start() {
        myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_QUERY_FAKE_INFO, 10 * 1000);
    }

    private void queryFakeInfo() {
        // Passing a null body makes this Volley request a GET.
        String url = ApiUtils.getApiAdSysVideoChat();
        JsonObjectRequest request =
                new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The held info is replaced before the error check, so an error
                            // response leaves an empty FakeAVChatInfo in place and queues no
                            // display.
                            fakeAvchatInfo = new FakeAVChatInfo();
                            // On a reported error the method returns without rescheduling, so the
                            // cycle ends until start is called again.
                            if (MySingleton.showErrorCode(context, response))
                                return;
                            // A missing key or wrong type throws JSONException, caught below,
                            // which also ends the cycle without a display.
                            JSONObject ad = response.getJSONObject("ad");
                            String content = ad.getString("content");
                            int refresh_time = ad.getInt("refresh_time");
                            int first_at = ad.getInt("first_at");
                            JSONObject user = response.getJSONObject("user");
                            long uid = user.getLong("uid");
                            String nickname = user.getString("nickname");
                            String avatar = user.getString("avatar");
                            int live_level = user.getInt("live_level");
                            int video_chat_price = user.getInt("video_chat_price");
                            fakeAvchatInfo.setAvatar(avatar);
                            fakeAvchatInfo.setLive_level(live_level);
                            fakeAvchatInfo.setNickname(nickname);
                            fakeAvchatInfo.setUid(uid);
                            fakeAvchatInfo.setVideo_chat_price(video_chat_price);
                            fakeAvchatInfo.setRefresh_time(refresh_time);
                            fakeAvchatInfo.setContent(content);
                            fakeAvchatInfo.setFirst_at(first_at);

                            // 假视频显示
                            myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_FAKE_AVCHAT_INFO, fakeAvchatInfo.getFirst_at() * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only reports the error and schedules nothing, so the
                        // cycle stops here as well.
                        MySingleton.showVolleyError(context, error);
                    }
                });
        // Sets a 5000 ms timeout and up to 3 retries; the backoff multiplier of 1.0 keeps the same
        // timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        // Volley delivers the response or the error to the listeners above on the main thread,
        // which is also where the Handler posts run when it was created there.
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
