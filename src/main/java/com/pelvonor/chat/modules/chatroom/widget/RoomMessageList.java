package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.share.GalaShareDialog;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.module.TContainer;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.FansGroupDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * The lower part of a live or voice room: the public chat list (a ChatRoomMsgListPanel) over the
 * bottom bar with the chat input, the mic switch, the fans-club entry, private messages, gifts
 * and the "more" popup. It relays the room's messages and local effects to the chat list and the
 * text input to the room's InputTextMsgDialog.
 */
public class RoomMessageList extends LinearLayout {

    private ARoomPresenter roomPresenter;
    private ChatRoomMsgListPanel msgListPanel;
    private View bottomBar;
    private CheckBox cbMic;
    private View btnFans;
    private View vMessageDot;
    private View moreButton;
    private View voiceMoreButton;
    private int bulletPrice;
    private int broadcastBulletPrice;
    private int speakerPrice;

    public RoomMessageList(Context context) {
        this(context, null);
    }

    public RoomMessageList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomMessageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.room_message_list, this, true);
        bottomBar = findViewById(R.id.room_bottom_bar);
        cbMic = (CheckBox) findViewById(R.id.cb_room_mic);
        btnFans = findViewById(R.id.btn_room_fans);
        vMessageDot = findViewById(R.id.v_room_message_dot);
        moreButton = findViewById(R.id.moreButton);
        voiceMoreButton = findViewById(R.id.voiceMoreButton);

        findViewById(R.id.tv_room_input).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                initBulletPrice();
                showInputWindow("", "", "");
            }
        });
        cbMic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch reflects the mic state the helper reports, not the tap alone.
                BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                if (helper == null) {
                    return;
                }
                boolean on = !helper.isMicOn();
                helper.toggleMic(on);
                helper.setUserMicToggle(on);
                helper.onMicChecked(helper.isMicOn());
            }
        });
        btnFans.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Activity activity = getActivity();
                if (activity != null && RoomController.getInstance().getRoomManager() != null) {
                    new FansGroupDialog(activity).show(RoomController.getInstance().getRoomManager().getRoomId(), activity);
                }
            }
        });
        findViewById(R.id.btn_room_message).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) activity).showRoomMessageBoxView();
                }
            }
        });
        findViewById(R.id.btn_room_gift).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                if (roomPresenter != null && roomStateInfo != null) {
                    roomPresenter.getWidgetsHelper().showGiftView(roomStateInfo.getId(), roomStateInfo.getNickname(), roomStateInfo.getAvatar());
                }
            }
        });
        moreButton.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    new LiveRoomBottomPopupWindow().showPopUp(activity, moreButton, () ->
                            new GalaShareDialog().show(((BaseRoomActivity) activity).getSupportFragmentManager(), "share"));
                }
            }
        });
        voiceMoreButton.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    new VoiceRoomBottomPopupWindow().showPopUp(activity, voiceMoreButton);
                }
            }
        });
    }

    /**
     * The presenters size the list to the room's free space (under the PK video, under the party
     * seats), which on a short screen is less than the bottom bar; the list is then as tall as the
     * bar, growing upward from its bottom anchor, so the input and the gift button stay whole.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int least = bottomBar.getLayoutParams().height;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(heightMeasureSpec) < least) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(least, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Activity getActivity() {
        if (roomPresenter != null && roomPresenter.getActivity() != null) {
            return roomPresenter.getActivity();
        }
        return OtherUtils.scanForActivity(getContext());
    }

    private RoomStateInfo getRoomStateInfo() {
        if (RoomController.getInstance().getRoomManager() == null) {
            return null;
        }
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
        boolean voice = roomPresenter instanceof VoiceRoomPresenter;
        moreButton.setVisibility(voice ? GONE : VISIBLE);
        voiceMoreButton.setVisibility(voice ? VISIBLE : GONE);
    }

    /**
     * Builds the chat list for the room just entered (or rebinds it to the current activity).
     */
    public void init() {
        TContainer container = new TContainer(getActivity());
        if (msgListPanel == null) {
            msgListPanel = new ChatRoomMsgListPanel(container, this, roomPresenter);
        } else {
            msgListPanel.updateMsgList(container, this, roomPresenter);
        }
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        setFavOrFans(roomStateInfo != null && roomStateInfo.is_fav());
    }

    /**
     * Fills the chat list with the room's message history.
     */
    public void initData() {
        if (msgListPanel != null) {
            msgListPanel.initData();
        }
    }

    /**
     * A room message: type, room id and the message's json, as the room channel delivered them.
     */
    public void refreshMessage(String type, String roomId, String data) {
        if (msgListPanel != null) {
            msgListPanel.refreshTextListView(type, roomId, data);
        }
    }

    public void showLocalRoomIn(RoomInEntity entity) {
        if (msgListPanel != null) {
            msgListPanel.showLocalRoomInEffect(entity);
        }
    }

    public void showLocalGiftEffect(GiftChatEntity entity) {
        if (msgListPanel != null) {
            msgListPanel.showLocalGiftEffect(entity);
        }
    }

    public void showAllMicGiftEffect(GiftChatEntity entity) {
        if (msgListPanel != null) {
            msgListPanel.showAllMicGiftEffect(entity);
        }
    }

    /**
     * Opens the chat input; a user id and name start the text with "@name ".
     */
    public void showInputWindow(String userId, String nickname, String avatar) {
        if (roomPresenter == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        InputTextMsgDialog dialog = roomPresenter.getWidgetsHelper().getInputTextMsgDialog();
        dialog.setContainer(new TContainer(getActivity()));
        dialog.setBulletPrice(bulletPrice, broadcastBulletPrice, speakerPrice);
        dialog.init(userId == null ? "" : userId, nickname, avatar);
        dialog.show();
    }

    public void hideInputWindow() {
        if (roomPresenter == null) {
            return;
        }
        InputTextMsgDialog dialog = roomPresenter.getWidgetsHelper().getInputTextMsgDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the chat input (and its keyboard) if it is open. True when it was.
     */
    public boolean hideRoomMessageView() {
        if (roomPresenter == null) {
            return false;
        }
        InputTextMsgDialog dialog = roomPresenter.getWidgetsHelper().getInputTextMsgDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The chat list's own back handling (e.g. its filters).
     */
    public boolean onBackPressed() {
        return msgListPanel != null && msgListPanel.onBackPressed();
    }

    /**
     * Prices of the bullet, world bullet and horn items in the user's bag, shown by the chat
     * input when one of them is chosen.
     */
    public void initBulletPrice() {
        String url = ApiUtils.getApiUserInfo(BagItemList.REQUEST_CODE);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                BagItemList bagItemList = JSON.parseObject(response.toString(), BagItemList.class);
                List<BagItemList.BagItem> list = bagItemList == null ? null : bagItemList.getBag_item_list();
                if (list == null) {
                    return;
                }
                for (BagItemList.BagItem item : list) {
                    if (item.getItem() == null || item.getItem().getEffect() == null) {
                        continue;
                    }
                    int price = parsePrice(item.getPrice());
                    String effect = item.getItem().getEffect();
                    if ("room_bullet".equalsIgnoreCase(effect)) {
                        bulletPrice = price;
                    } else if ("broadcast_bullet".equalsIgnoreCase(effect)) {
                        broadcastBulletPrice = price;
                    } else if ("speaker".equalsIgnoreCase(effect)) {
                        speakerPrice = price;
                    }
                }
                if (roomPresenter != null) {
                    roomPresenter.getWidgetsHelper().getInputTextMsgDialog().setBulletPrice(bulletPrice, broadcastBulletPrice, speakerPrice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private static int parsePrice(String price) {
        try {
            return (int) Double.parseDouble(price);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The mic switch is offered only while the user may speak.
     */
    public void setMicEnabled(boolean enabled) {
        cbMic.setEnabled(enabled);
        cbMic.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setMicChecked(boolean checked) {
        cbMic.setChecked(checked);
        cbMic.setAlpha(checked ? 1f : 0.5f);
    }

    /**
     * On a mic: the mic switch shows.
     */
    public void upMicChangeLayout() {
        cbMic.setVisibility(VISIBLE);
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            setMicChecked(helper.isMicOn());
        }
    }

    /**
     * Off the mic: no mic switch.
     */
    public void downMicChangeLayout() {
        cbMic.setVisibility(GONE);
    }

    /**
     * After following the anchor the fans-club entry is offered (where the room shows its club).
     */
    public void setFavOrFans(boolean fav) {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        boolean showClub = roomStateInfo != null && roomStateInfo.getShow_club() == 1;
        btnFans.setVisibility(fav && showClub && !RoomController.getInstance().isAnchor() ? VISIBLE : GONE);
    }

    /**
     * Red dot on the private-message button while there are unread messages.
     */
    public void setUnReadNum(boolean isShow) {
        vMessageDot.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showCleanMode(boolean show) {
        if (msgListPanel != null) {
            msgListPanel.setCleanMode(show);
        }
    }

    public void setCleanModeDistance(float distance) {
        if (msgListPanel != null) {
            msgListPanel.setCleanModeDistance(distance);
        }
    }

    public void resetCleanMode() {
        if (msgListPanel != null) {
            msgListPanel.resetCleanMode();
        }
    }

    public void onDestroy() {
        if (msgListPanel != null) {
            msgListPanel.onDestroy();
        }
    }
}
