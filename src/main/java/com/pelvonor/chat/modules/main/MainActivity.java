package com.pelvonor.chat.modules.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.modules.dynamic.dialog.PublishTypeDialog;
import com.pelvonor.chat.modules.index.IndexDynamicFragment2;
import com.pelvonor.chat.modules.index.IndexFragment2;
import com.pelvonor.chat.modules.index.IndexNearbyInTabFragment;
import com.pelvonor.chat.modules.index.IndexTabConversationFragment;
import com.pelvonor.chat.modules.index.IndexTabDatingFragment;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.online.OnlineUsersManager;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.pop.MessagePopService;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.List;

/**
 * Main screen: the tab fragments above a bottom tab bar. Callers reach it with CLEAR_TOP and
 * SINGLE_TOP, so a running instance gets their extras through onNewIntent.
 * <p>
 * Extras: "from" ("login", "dating/popular", "dating/new", "dynamic/create"), "isNewUser" with
 * "login", "startSpeedDatingActivity", and "identify" for a chat opened from a push.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int TAB_INDEX = 0;
    private static final int TAB_DATING = 1;
    private static final int TAB_NEARBY = 2;
    private static final int TAB_MOMENTS = 3;
    private static final int TAB_CONVERSATION = 4;
    private static final int TAB_ME = 5;

    private static final String KEY_CURRENT_TAB = "current_tab";
    private static final int TAB_TEXT_COLOR_NORMAL = 0xFF999999;
    private static final int TAB_TEXT_COLOR_SELECTED = 0xFFFF4D81;

    private final int[] mTabIds = {R.id.tab_index, R.id.tab_dating, R.id.tab_nearby,
            R.id.tab_moments, R.id.tab_conversation, R.id.tab_me};
    private final int[] mTabTextIds = {R.id.tv_tab_index, R.id.tv_tab_dating, R.id.tv_tab_nearby,
            R.id.tv_tab_moments, R.id.tv_tab_conversation, R.id.tv_tab_me};
    private final Fragment[] mFragments = new Fragment[mTabIds.length];
    private TextView[] mTabTexts;
    private int mCurrentTab = -1;

    private View mContainer;
    private View mTabBar;
    private TextView mTvMsgUnread;
    private View mConversationDot;
    private View mMeDot;
    /**
     * New visitors reported by the server in view_new, shown as the dot on the me tab.
     */
    private int mTongchengVisitorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity has already redirected and finished this page when the process was restarted.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        // Each tab fragment pads itself below the status bar, so the base strip is not needed.
        hideStatusBar();
        initView();

        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = fm.findFragmentByTag(tabTag(i));
        }
        selectTab(savedInstanceState != null ? savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_INDEX) : TAB_INDEX);
        // The user's chat store is open (the login or the splash opened it): the conversation
        // list may build from it.
        ChatRepository.getInstance().setLoadingData(true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BroadCastAction.ACTION_LOAD_FINISH));
        // A message that comes while the app is in the background pops up over other apps
        // (MqttReceiver posts it), where the app may draw over them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startService(new Intent(this, MessagePopService.class));
        }

        // A login has already loaded the user info and connected chat; a start from the splash
        // (saved session) has not.
        if (savedInstanceState == null && getIntent().getStringExtra("from") == null) {
            UserHelper.getInstance().getUserInfo();
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * The process was restarted (flag -1): this page is the redirect target of every other page,
     * so it restarts the app from the splash instead.
     */
    @Override
    protected void protectApp() {
        Intent intent = new Intent(this, SplashActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void initView() {
        mContainer = findViewById(R.id.main_container);
        mTabBar = findViewById(R.id.main_tab_bar);
        mTvMsgUnread = findViewById(R.id.tv_msg_unread);
        mConversationDot = findViewById(R.id.view_conversation_dot);
        mMeDot = findViewById(R.id.view_me_dot);
        mTabTexts = new TextView[mTabTextIds.length];
        for (int i = 0; i < mTabIds.length; i++) {
            findViewById(mTabIds[i]).setOnClickListener(this);
            mTabTexts[i] = findViewById(mTabTextIds[i]);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra("from");
        if ("login".equals(from)) {
            MyApplication.getInstance().setNewUser(intent.getBooleanExtra("isNewUser", false));
        } else if ("dating/popular".equals(from)) {
            showDatingPage(false);
        } else if ("dating/new".equals(from)) {
            showDatingPage(true);
        } else if ("dynamic/create".equals(from)) {
            selectTab(TAB_MOMENTS);
            new PublishTypeDialog(this).show();
        }

        if (intent.getBooleanExtra("startSpeedDatingActivity", false)) {
            SpeedDatingActivity.start(this);
        }

        // A chat push carries the peer in "identify"; the chat opens on top of the tabs. Its
        // "type" needs no handling, as every chat here is one-to-one.
        String identify = intent.getStringExtra("identify");
        if (!TextUtils.isEmpty(identify)) {
            ChatActivity.navToChat(this, identify);
        }
    }

    /**
     * Opens the dating tab on its popular or new page. The page switch is posted behind the tab's
     * first load, which builds the pages.
     */
    private void showDatingPage(boolean newPage) {
        selectTab(TAB_DATING);
        mContainer.post(() -> {
            IndexTabDatingFragment dating = (IndexTabDatingFragment) mFragments[TAB_DATING];
            if (dating.getView() == null) {
                return;
            }
            if (newPage) {
                dating.goNew();
            } else {
                dating.goPopular();
            }
        });
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == v.getId()) {
                selectTab(i);
                return;
            }
        }
    }

    private static String tabTag(int tab) {
        return "main_tab_" + tab;
    }

    private Fragment createTab(int tab) {
        switch (tab) {
            case TAB_DATING:
                return IndexTabDatingFragment.newInstance(false);
            case TAB_NEARBY:
                return new IndexNearbyInTabFragment();
            case TAB_MOMENTS:
                return new IndexDynamicFragment2();
            case TAB_CONVERSATION:
                return new IndexTabConversationFragment();
            case TAB_ME:
                return new MeFragment();
            case TAB_INDEX:
            default:
                return IndexFragment2.newInstance(false);
        }
    }

    /**
     * Shows the tab's fragment (created on first use) and hides the others; the fragment loads
     * its data once its view exists.
     */
    private void selectTab(int tab) {
        if (tab < 0 || tab >= mTabIds.length || tab == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i != tab && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        if (mFragments[tab] == null) {
            mFragments[tab] = createTab(tab);
            ft.add(R.id.main_container, mFragments[tab], tabTag(tab));
        } else {
            ft.show(mFragments[tab]);
        }
        ft.commitAllowingStateLoss();
        mCurrentTab = tab;
        for (int i = 0; i < mTabTexts.length; i++) {
            mTabTexts[i].setTextColor(i == tab ? TAB_TEXT_COLOR_SELECTED : TAB_TEXT_COLOR_NORMAL);
        }
        mContainer.post(this::loadCurrentTab);
    }

    /**
     * Lazy loads run once per fragment, so calling this again (on resume) does no repeat work.
     */
    private void loadCurrentTab() {
        if (mCurrentTab < 0) {
            return;
        }
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        if (fragment instanceof MeFragment) {
            ((MeFragment) fragment).loadData();
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).lazyLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCurrentTab();
        updateConversationOnlineUserRedDot();
        refreshVisitorCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
    }

    /**
     * Badge on the conversation tab with the total of unread chat messages; 0 hides it.
     */
    public void setMsgUnread(int count) {
        if (mTvMsgUnread == null) {
            return;
        }
        mTvMsgUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mTvMsgUnread.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * Called from the chat receiver when an online notice arrives, and on resume: the
     * conversation tab and its notice entry show a dot while a notice is unseen.
     */
    public void updateConversationOnlineUserRedDot() {
        runOnUiThread(() -> {
            if (mConversationDot == null) {
                return;
            }
            boolean show = OnlineUsersManager.getInstance().isShowRedDot();
            mConversationDot.setVisibility(show ? View.VISIBLE : View.GONE);
            Fragment fragment = mFragments[TAB_CONVERSATION];
            if (fragment instanceof IndexTabConversationFragment) {
                ((IndexTabConversationFragment) fragment).updateOnlineUserRedDot();
            }
        });
    }

    /**
     * The nearby list's group-send bar takes the place of the tab bar while it is shown.
     */
    public void toggleMass(boolean isShow) {
        if (mTabBar != null) {
            mTabBar.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The visitors have been seen: the count and the dot on the me tab are cleared.
     */
    public void clearTonchengVisitorCount() {
        mTongchengVisitorCount = 0;
        if (mMeDot != null) {
            mMeDot.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the new-visitor count (view_new) and shows the dot on the me tab while it is above 0.
     */
    private void refreshVisitorCount() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("view_new"), null, response -> {
            try {
                User user = JSON.parseObject(response.toString(), User.class);
                if (user == null || user.getView_new() == null || user.getView_new().getCount() == null) {
                    return;
                }
                mTongchengVisitorCount = Integer.parseInt(user.getView_new().getCount().trim());
                mMeDot.setVisibility(mTongchengVisitorCount > 0 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        MySingleton.getInstance().sendRequest(request);
    }

    @Override
    protected void readAllMessage() {
        setMsgUnread(0);
    }

    /**
     * A conversation's row was written (LKMessageSave): the badge sums the stored rows' unreads,
     * as the conversation list does, so it follows new messages on any tab.
     */
    @Override
    protected void refreshUnread(Intent intent) {
        int count = 0;
        List<LKChatMessage> rows = ChatRepository.getInstance().getChatMesageListByUnread();
        if (rows != null) {
            for (LKChatMessage row : rows) {
                count += row.getUnreads();
            }
        }
        setMsgUnread(count);
    }

    @Override
    protected void loadFinish() {
        Fragment fragment = mFragments[TAB_CONVERSATION];
        if (fragment instanceof IndexTabConversationFragment) {
            ((IndexTabConversationFragment) fragment).loadFinish();
        }
    }

    /**
     * The menu config changed: the nearby tab, whose tabs come from it, rebuilds them, loading
     * again only if it had loaded. The index tab's pages are fixed; the config only feeds its rank
     * list, which it reads on its next load.
     */
    @Override
    protected void reloadMenuConfig() {
        Fragment nearby = mFragments[TAB_NEARBY];
        if (nearby instanceof IndexNearbyInTabFragment && nearby.getView() != null) {
            ((IndexNearbyInTabFragment) nearby).reloadMenuConfig(((IndexNearbyInTabFragment) nearby).isLazyLoaded);
        }
    }
}
