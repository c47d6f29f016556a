/*
 * Lists a room's administrators in a pull-to-refresh list, where a tap either opens seat
 * operations for that user or invites them to a seat. The list lives in a layout inflated apart
 * from this view and exposed through getRootView, while the adapter is exposed through its getter.
 * The room id, the invite seat and the close listener all come from the VoiceRoomOnlineDialog
 * singleton, and whether that listener is set decides which tap mode applies. Construction,
 * refresh and load-more all fetch the same admin list and hand it to the adapter.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomAdmin;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineAdminAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Map;

/**
 * Only the one-argument constructor builds the list; the attribute constructors leave every field
 * null.
 */
public class VoiceRoomOnlineAdminView extends View {
    private View rootView;
    private LRecyclerView mRecyclerView;
    private StatusView statusView;
    private VoiceRoomOnlineAdminAdapter mVoiceRoomOnlineAdapter;


    public VoiceRoomOnlineAdminView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineAdminView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRoomOnlineAdminView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(final Context mContext) {
        if (rootView == null) {
            // The layout is inflated without a parent, so nothing is attached to this view; the
            // layout must be placed by whoever calls getRootView.
            rootView = LayoutInflater.from(mContext).inflate(R.layout.room_online_recycler_view, null);
        }
        statusView = rootView.findViewById(R.id.status_view);
        mRecyclerView = rootView.findViewById(R.id.activity_voice_room_online_ry);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineAdminAdapter(mContext);
        final LRecyclerViewAdapter rvAdapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Turning off change animations stops rows from flashing when the adapter reports item
        // changes.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(rvAdapter);
        mRecyclerView.setHasFixedSize(true);

        rvAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                try {
                    VoiceRoomSeatView voiceSeatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    // With no listener on the dialog, a tap opens seat operations for that user;
                    // with a listener set, the dialog is in invite mode.
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null) {
                        voiceSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(i).getUid());
                    } else {
                        // Invite mode refuses the current user and any uid equal to the room id,
                        // showing the room_speek_up_to_speek_cannot toast instead.
                        if (mVoiceRoomOnlineAdapter.getItem(i).getUid() != PreferenceManager.getInstance().getUserId() &&
                                mVoiceRoomOnlineAdapter.getItem(i).getUid() != VoiceRoomOnlineDialog.getInstance().getmRoomId()) {
                            // A user already on a seat gets the busy toast instead of an invite.
                            // Either way the dialog is then closed through onDistoryView.
                            if (voiceSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(i).getUid())) {
                                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.to_busy), Toast.LENGTH_LONG).show();
                            } else {
                                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(i).getUid(),
                                        VoiceRoomOnlineDialog.getInstance().getSeat());
                                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.invitation_has_sent), Toast.LENGTH_LONG).show();
                            }

                            VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();
                        } else {
                            ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.room_speek_up_to_speek_cannot), Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    // Any exception, such as a null in the helper chain, is printed and the tap is
                    // ignored.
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
                // Refresh and load-more send the same request with no page parameter, so both
                // fetch the whole admin list again.
                initOnlineAdminData();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initOnlineAdminData();
            }
        });

        initOnlineAdminData();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    //网络获取数据
    public void initOnlineAdminData() {
        // The loading state shows only on an empty list, so a refresh keeps existing rows visible.
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            statusView.showLoading();
        }

        // The room id is read from the dialog singleton, so the dialog must hold its room before
        // this view loads.
        String api = ApiUtils.getApiUserInfo("room_admin&id=" + VoiceRoomOnlineDialog.getInstance().getmRoomId());
        FastJsonRequest<RoomAdmin> jsonRequest = new FastJsonRequest<RoomAdmin>(api, RoomAdmin.class,
                new HttpListenerWithHeaders<RoomAdmin>() {
                    @Override
                    public void onResponse(RoomAdmin response, Map<String, String> responseHeaders) {
                        // A null response adds nothing but still ends the loading state.
                        if (response != null) {
                            mVoiceRoomOnlineAdapter.addAllOnlineAdmin(response.getRoom_admin());
                        }
                        setListLoadComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed; the indicators are still stopped so the list is not
                // stuck loading.
                error.printStackTrace();
                setListLoadComplete();
            }
        });
        // 5000 ms first timeout with up to 3 retries; with multiplier 1 each retry doubles the
        // timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Called on both success and error, so the status spinner and the pull-to-refresh indicator
     * always stop.
     */
    private void setListLoadComplete() {
        statusView.hide();
        mRecyclerView.refreshComplete();
    }

    public VoiceRoomOnlineAdminAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }

}
