/*
 * Shows a room's list of users who want to talk, fetched over HTTP, and turns a tap on one of them
 * into a seat action. The one-argument constructor inflates a separate layout holding a StatusView
 * and a pull-to-refresh list, wires an adapter and listeners, and starts the first fetch. Refresh
 * and load-more rerun that same fetch. Each response is parsed into TalkUserList and handed to the
 * adapter, and every outcome ends by hiding the loading state. Tap handling reads the
 * VoiceRoomOnlineDialog singleton for the room id, the target seat and a listener, and reads
 * RoomController for the seat view.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineOrderAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class VoiceRoomOnlineOrderView extends View {

    private static final String TAG = "VoiceRoomOnlineOrderView";
    private VoiceRoomOnlineOrderAdapter mVoiceRoomOnlineAdapter;
    private LRecyclerView mRecyclerView;
    /**
     * Layout inflated with no parent and never added to this View, so it appears on screen only
     * where a caller places the view returned by getRootView.
     */
    private View rootView;
    private StatusView statusView;

    public VoiceRoomOnlineOrderView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRoomOnlineOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets up statusView, mRecyclerView and the adapter that initOnlineOrderData and the click
     * handler use, so it has to run before either of them; its last step starts the first load.
     */
    private void initView(final Context context) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.room_online_recycler_view, null);
        }
        statusView = rootView.findViewById(R.id.status_view);
        mRecyclerView = rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineOrderAdapter(context);
        // Item clicks are registered on this wrapper rather than on the inner adapter, and the
        // handler reads items back from the inner adapter by the reported position.
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            // 取消change动画
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setHasFixedSize(true);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                try {
                    // Any null along this lookup chain throws and is caught and logged by the
                    // catch below, so the click does nothing.
                    VoiceRoomSeatView mVoiceRoomSeatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    // With no listener set on the dialog, the tap passes the user id to
                    // doOperaUser with true; with a listener, the tap becomes an invitation to the
                    // seat the dialog holds.
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null) {
                        mVoiceRoomSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(i).getId(), true);
                    } else {
                        // Invitations skip the current user and any id equal to the room id, and
                        // either match shows the cannot-speak toast; the cast to int applies only
                        // to the user id comparison.
                        if ((int) mVoiceRoomOnlineAdapter.getItem(i).getId() != PreferenceManager.getInstance().getUserId() && mVoiceRoomOnlineAdapter.getItem(i).getId() != VoiceRoomOnlineDialog.getInstance().getmRoomId()) {
                            // A user who already sits on a seat gets the busy toast instead of a
                            // second invitation.
                            if (mVoiceRoomSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(i).getId())) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.to_busy), Toast.LENGTH_LONG).show();
                            } else {
                                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(i).getId(), VoiceRoomOnlineDialog.getInstance().getSeat());
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.invitation_has_sent), Toast.LENGTH_LONG).show();
                            }
                            // Reached after the busy toast and after the sent toast alike, so the
                            // dialog listener's onDistoryView runs whether or not an invitation
                            // went out.
                            VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();
                        } else {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_cannot), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int i) {

            }
        });
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOnlineOrderData();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initOnlineOrderData();
            }
        });
        initOnlineOrderData();

    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private void initOnlineOrderData() {
        // The full-area loading state appears only while the list is empty; later refreshes show
        // just the list's own refresh indicator.
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            statusView.showLoading();
        }
        // The room id is read from the dialog singleton at each fetch, so a changed id takes
        // effect on the next refresh or load-more.
        String data = "&id=" + VoiceRoomOnlineDialog.getInstance().getmRoomId();
        String url = ApiUtils.getApiRoomTalkUserList(data);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // org.json's get throws when the response has no data key, which lands in the
                    // catch below; both paths call setListLoadComplete, so the loading state is
                    // cleared after any response.
                    if (!MySingleton.showErrorCode(getContext(), result) && result.get("data") != null) {
                        TalkUserList talkUserList = JSON.parseObject(result.getString("data"), TalkUserList.class);
                        if (talkUserList != null) {
                            updateWantTalkUser(talkUserList.getWant_talk_user());
                        }
                    }
                    setListLoadComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    setListLoadComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts finish the same way, with no toast and no change to
                // the list.
                setListLoadComplete();
            }
        });
        // 5000 ms first timeout, up to 3 retries, backoff multiplier 1: Volley adds timeout times
        // multiplier after each failure, so the four attempts wait 5000, 10000, 20000 and 40000 ms
        // before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);

    }


    /**
     * Called on every response path to hide the StatusView and end the refresh or load-more
     * indicator.
     */
    private void setListLoadComplete() {
        statusView.hide();
        mRecyclerView.refreshComplete();
    }

    public VoiceRoomOnlineOrderAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }

    /**
     * Does nothing while no adapter exists, which is the state until initView has run.
     */
    public void updateWantTalkUser(List<TalkUserList.TalkUser> mWantTalkUserList) {
        if (mVoiceRoomOnlineAdapter != null) {
            mVoiceRoomOnlineAdapter.addAllOnlineOrder(mWantTalkUserList);
        }
    }
}
