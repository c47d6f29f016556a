package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.modules.online.OnlineNoticeActivity;
import com.pelvonor.chat.modules.online.OnlineUsersManager;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

/**
 * Conversation tab of the main screen: a title bar with the online-notice entry above the
 * conversation list, which is a nested ConversationFragment.
 */
public class IndexTabConversationFragment extends BaseFragment {

    private View contentView;
    private View mOnlineRedDot;
    private TextView mTvNoticeUnread;
    private ConversationFragment mConversationFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once and reused; a reused view leaves its old parent first.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_tab_conversation, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    private void initView() {
        // The spacer takes the status bar height so the title sits below the status bar.
        contentView.findViewById(R.id.status_bar).getLayoutParams().height = ScreenUtil.getStatusBarHeight(getContext());
        mOnlineRedDot = contentView.findViewById(R.id.view_online_red_dot);
        mTvNoticeUnread = contentView.findViewById(R.id.tv_notice_unread);
        // Opening the notice list marks the notices as seen, which clears the red dot on return.
        contentView.findViewById(R.id.rl_online_notice).setOnClickListener(v ->
                startActivity(new Intent(getContext(), OnlineNoticeActivity.class)));

        Fragment child = getChildFragmentManager().findFragmentById(R.id.fl_conversation_container);
        if (child instanceof ConversationFragment) {
            mConversationFragment = (ConversationFragment) child;
        } else {
            mConversationFragment = new ConversationFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_conversation_container, mConversationFragment)
                    .commitAllowingStateLoss();
        }
        updateOnlineUserRedDot();
        updateNoticeUnreadCount();
    }

    @Override
    protected void innerLazyLoad() {
        loadConversations();
    }

    /**
     * The nested list can only load once its own view exists; until then the load is retried
     * after the next layout pass.
     */
    private void loadConversations() {
        if (!isAdded() || mConversationFragment == null) {
            return;
        }
        if (mConversationFragment.getView() == null) {
            contentView.post(this::loadConversations);
            return;
        }
        mConversationFragment.loadData();
    }

    /**
     * Called when the chat store has finished loading, so the nested list can build itself.
     */
    public void loadFinish() {
        if (mConversationFragment != null && mConversationFragment.getView() != null) {
            mConversationFragment.loadFinish();
        }
    }

    /**
     * Shows the stored notice unread count next to the title; zero hides it.
     */
    public void updateNoticeUnreadCount() {
        if (mTvNoticeUnread == null) {
            return;
        }
        int count = PreferenceManager.getInstance().getNoticeUnreadCount();
        mTvNoticeUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mTvNoticeUnread.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * The dot shows while an online notice newer than the last visit to the notice list exists.
     */
    public void updateOnlineUserRedDot() {
        if (mOnlineRedDot == null) {
            return;
        }
        mOnlineRedDot.setVisibility(OnlineUsersManager.getInstance().isShowRedDot() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateOnlineUserRedDot();
        updateNoticeUnreadCount();
    }
}
