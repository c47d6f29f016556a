/*
 * Builds one page of the voice room online dialog: a pull-to-refresh, load-more list of the room's
 * members, fetched from the server one page at a time. The class extends View only to hold things,
 * and the inflated layout returned by getRootView() is what the dialog places in its pager. The
 * room id, the seat and the tap mode are read from the dialog's shared instance, so the dialog
 * must store its room id before constructing this view. A tap either passes the user to the seat
 * view for operations or invites them to the dialog's seat.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineNumberAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

public class VoiceRoomOnlineNumberView extends View {
    private static final String TAG = "VoiceRoomOnlineNumberView";
    private View rootView;
    private LRecyclerView mRecyclerView;
    /**
     * Page most recently requested. Refresh sets it to 1, load-more increments it, and a failed
     * load-more steps it back.
     */
    private int page = 1;
    private StatusView statusView;
    private View mInflate;
    private LinearLayout mBootView;
    private VoiceRoomOnlineNumberAdapter mVoiceRoomOnlineAdapter;

    public VoiceRoomOnlineNumberView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceRoomOnlineNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all constructors; it wires the list, footer and listeners, then starts the first
     * load at its end.
     */
    private void initView(final Context mContext) {
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.room_online_recycler_view, null);
        }
        statusView = rootView.findViewById(R.id.status_view);
        mRecyclerView = rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter captures the room id when it is created.
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineNumberAdapter(mContext, VoiceRoomOnlineDialog.getInstance().getmRoomId());
        // Footer row with a loading indicator, shown only while pages after the first are loading.
        mInflate = LayoutInflater.from(mContext).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) rootView.findViewById(android.R.id.content), false);
        mBootView = mInflate.findViewById(R.id.ll_loading_view);

        LRecyclerViewAdapter mAdapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Turns off change animations, so updated rows are redrawn in place rather than
        // cross-faded.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        //设置adapter
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshOnlineCount();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                refreshOnlineCount();
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    VoiceRoomSeatView mVoiceRoomSeatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    // Without a listener a tap operates on the user; with one, the tap invites
                    // them to the dialog's seat. Exceptions anywhere in the getter chain are
                    // logged, and the tap then does nothing.
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null) {
                        mVoiceRoomSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(position).getId());
                    } else {
                        // Tapping yourself, or the user whose id equals the room id, is refused
                        // with a toast. The item id is cast to int before it is compared with the
                        // current user's id.
                        if ((int) mVoiceRoomOnlineAdapter.getItem(position).getId() == PreferenceManager.getInstance().getUserId() || mVoiceRoomOnlineAdapter.getItem(position).getId() == VoiceRoomOnlineDialog.getInstance().getmRoomId()) {
                            ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.room_speek_up_to_speek_cannot), Toast.LENGTH_LONG).show();
                        } else {
                            // A user already on a seat gets a busy toast; anyone else gets an
                            // invite to the dialog's seat. The listener is notified in both cases.
                            boolean isOnSeat = mVoiceRoomSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(position).getId());
                            if (isOnSeat) {
                                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.to_busy), Toast.LENGTH_LONG).show();
                            } else {
                                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(position).getId(), VoiceRoomOnlineDialog.getInstance().getSeat());
                                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.invitation_has_sent), Toast.LENGTH_LONG).show();
                            }
                            VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Adds the footer before the first load, so the loading indicator is in place when
        // load-more needs it.
        mAdapter.addFooterView(mInflate);
        refreshOnlineCount();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private void refreshOnlineCount() {
        // Shows the full-screen loading view only while the list is empty, so later refreshes keep
        // the old rows visible.
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            statusView.showLoading();
        }

        if (page != 1) {//加载更多时显示底部loading
            mBootView.setVisibility(View.VISIBLE);
        }

        // Remembers which page this request is for. For example, load-more sets page to 2, then a
        // pull-to-refresh sets it to 1 before the page-2 reply arrives; that reply finds 2 != 1
        // and is dropped.
        final int requestPage = page;
        String url = ApiUtils.getApiRoomUserList("&id=" + VoiceRoomOnlineDialog.getInstance().getmRoomId() + "&page=" + page);

        FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<>(url, ChatRoomMemberList.class,
                new HttpListenerWithHeaders<ChatRoomMemberList>() {
                    @Override
                    public void onResponse(ChatRoomMemberList response, Map<String, String> headers) {
                        if (requestPage != page) {
                            return;
                        }
                        // The first page replaces the list, and later pages append to it.
                        if (page == 1) {
                            mVoiceRoomOnlineAdapter.clear();
                        }
                        if (response != null) {
                            // The first entry of page 1 is removed before the rows are added, so
                            // that entry never appears in this list.
                            if (page == 1 && response.getData().size() > 0) {
                                response.getData().remove(0);
                            }
                            mVoiceRoomOnlineAdapter.addAllOnlineNumber(response.getData());
                        }
                        setListLoadComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed load-more steps page back, so the next load-more asks for the same page
                // again: if page 3 fails, page becomes 2 and the next load-more requests 3. A
                // failure of an outdated request leaves page as it is.
                if (requestPage == page && page > 1) {
                    page--;
                }
                setListLoadComplete();
                Log.e(TAG, "-------------refreshOnlineCount--------onErrorResponse------");
            }
        });
        // Uses a 5000 ms timeout and up to 3 retries, with a backoff multiplier of 1.0 so the
        // timeout does not grow between tries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setListLoadComplete() {
        // Called on success and on failure alike; it hides the loading view, ends the list's
        // refresh or load-more state and hides the footer.
        statusView.hide();
        mRecyclerView.refreshComplete();
        if (mBootView.getVisibility() == View.VISIBLE) {
            mBootView.setVisibility(View.GONE);
        }
    }
    /**
     * Lets the dialog remove a user from this list by id after a kick.
     */
    public VoiceRoomOnlineNumberAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }
}
