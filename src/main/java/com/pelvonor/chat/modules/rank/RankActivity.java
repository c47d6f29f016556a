/*
 * Hosts the ranking screen. It reads the rank_config extra as a list of JSON strings, parses each
 * into a MenuConfigModel.Rank, and adds an IndexRankFragment for them in fl_container. A missing
 * or empty list finishes the activity at once. The from extra decides whether a room id is passed
 * on, and current_item is forwarded as the starting page.
 */
package com.pelvonor.chat.modules.rank;

import android.os.Build;
import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {
    public static final int FROM_NORMAL = 1;
    public static final int FROM_ROOM = 2;
    /**
     * These key strings match the literals read from the intent in onCreate.
     */
    public static final String RANK_CONFIG = "rank_config";
    public static final String CURRENT_ITEM = "current_item";//当前显示的item

    private List<MenuConfigModel.Rank> mRankList = new ArrayList<>();
    private int mFrom = FROM_NORMAL;
    private String current_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_rank);

        hideStatusBar();
        initView();
        mFrom = getIntent().getIntExtra("from", FROM_NORMAL);
        current_item = getIntent().getStringExtra("current_item");
        List<String> rankList = getIntent().getStringArrayListExtra("rank_config");
        if (rankList == null || rankList.isEmpty())
            finish();
        else {
            setData(rankList);
        }
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
    }

    private void setData(List<String> rankList) {
        mRankList.clear();
        for (String s : rankList) {
            MenuConfigModel.Rank rank = JSONUtil.fromJSON(s, MenuConfigModel.Rank.class);
            mRankList.add(rank);
        }
        if (mRankList != null) {
            String roomId = "";
            // A room id is sent only when the screen was opened with FROM_ROOM and a room is
            // active. Otherwise it stays empty and the fragment uses the taller non-room header.
            if (mFrom == FROM_ROOM) {
                if (RoomController.getInstance().isInRoom() && RoomController.getInstance().getRoomManager() != null) {
                    roomId = RoomController.getInstance().getRoomManager().getRoomId();
                }
            }

            LogUtil.log("room id --> " + roomId);

            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, IndexRankFragment.newInstance(mRankList, roomId, current_item)).commitAllowingStateLoss();
        }
    }
}
