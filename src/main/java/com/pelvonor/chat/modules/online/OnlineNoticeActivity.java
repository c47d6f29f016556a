package com.pelvonor.chat.modules.online;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.online.adapter.OnlineNoticeAdapter;
import com.pelvonor.chat.modules.online.model.OnlineUsers;

import java.util.List;

/**
 * Lists the online notices held by OnlineUsersManager, newest last. Opening it records the view
 * time, which clears the red dot.
 */
public class OnlineNoticeActivity extends BaseActivity {
    public RecyclerView mRecyclerView;
    private TitleBarLayout mTitlebarLayout;

    private OnlineNoticeAdapter adapter;
    private StatusView status_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_notice);
        initView();
    }


    private void initView() {
        mTitlebarLayout = findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.room_speek_activity_title_online));
        mTitlebarLayout.setOnBarClickListener(this);
        status_view=findViewById(R.id.status_view);
        List<OnlineUsers> onlineUsersList = OnlineUsersManager.getInstance().getOnlineUsersList();
        // Marks everything as seen, so isShowRedDot stays false until a notice created after this
        // time is added.
        OnlineUsersManager.getInstance().setLastSeenTime(System.currentTimeMillis());
        mRecyclerView = findViewById(R.id.rl_top_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter keeps the manager's own list, so later appends show up after a notify.
        // clearOnlineUser swaps in a new list, which this adapter will not see.
        adapter = new OnlineNoticeAdapter(this, onlineUsersList);
        mRecyclerView.setAdapter(adapter);
        // The newest notice is last, so the screen opens on it.
        mRecyclerView.scrollToPosition(onlineUsersList.size() - 1);
        setShowEmptyStatus();
    }
    /**
     * Call after a notice is appended. It refreshes only the last row, scrolls to it and marks it
     * seen.
     */
    public void updateData(){
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        setShowEmptyStatus();
        OnlineUsersManager.getInstance().setLastSeenTime(System.currentTimeMillis());
    }
    private void setShowEmptyStatus(){
        if (adapter.getItemCount()==0){
            status_view.showEmptyStatus();
        }else{
            status_view.hide();
        }
    }
}
