/*
 * Manages three continuous-gift slots (gift_one, gift_two, gift_three) and receives gift callbacks
 * from a RoomContinueGiftsManager that it creates and listens to. A styled attribute chooses which
 * layout supplies the slots. showGift sends each gift to the visible slot of the same sender, or
 * else to the first slot that is not visible. If every slot is busy, only the user's own gift
 * takes one over. A slot's visibility is the only record of whether it is busy, for routing and
 * for the space checks.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.helper.RoomContinueGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;

public class RoomContinueGiftContainerView extends CustomBaseViewLinear implements RoomContinueGiftsManager.ContinueGiftListener {

    private RoomContinueGiftsManager roomContinueGiftsManager;
    private RoomContinueGiftView roomContinueGiftView;
    private RoomContinueGiftView roomContinueGiftView1;
    private RoomContinueGiftView roomContinueGiftView2;
    /**
     * getLayoutId branches on this value, so it must already be set when the layout is chosen.
     */
    private int mRoomType;//决定布局：0直播间，1语音房，3私聊，其余为交友房

    public RoomContinueGiftContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each container owns its own manager, and registering here sends that manager's listener
        // callbacks to this view.
        roomContinueGiftsManager = RoomContinueGiftsManager.newInstance();
        roomContinueGiftsManager.setContinueGiftListener(this);
    }

    /**
     * Slots that are still null are skipped, so this has no effect on slots that initView has not
     * yet found.
     */
    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        if (roomContinueGiftView != null) {
            roomContinueGiftView.setRoomPresenter(roomPresenter);
        }
        if (roomContinueGiftView1 != null) {
            roomContinueGiftView1.setRoomPresenter(roomPresenter);
        }
        if (roomContinueGiftView2 != null) {
            roomContinueGiftView2.setRoomPresenter(roomPresenter);
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftContainerView);
        // Index 0 of the styleable array; if the attribute is absent it defaults to 0, which
        // selects the first layout branch.
        mRoomType = a.getInt(0, 0);
        a.recycle();

    }


    private RoomContinueGiftView getGiftViewBySender(GiftModel giftModel) {
        // A from_uid of 0 is treated as having no sender, so such gifts never join an existing
        // slot. Matching checks only visible slots, in the order one, two, three.
        if (giftModel != null && giftModel.getFrom_uid() != 0) {
            if (roomContinueGiftView != null && roomContinueGiftView.getVisibility() == VISIBLE && roomContinueGiftView.isSelft(giftModel))
                return roomContinueGiftView;
            else if (roomContinueGiftView1 != null && roomContinueGiftView1.getVisibility() == VISIBLE && roomContinueGiftView1.isSelft(giftModel))
                return roomContinueGiftView1;
            else if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() == VISIBLE && roomContinueGiftView2.isSelft(giftModel))
                return roomContinueGiftView2;
        }
        return null;
    }


    /**
     * Returns the first slot that is not VISIBLE, or null if all present slots are showing.
     */
    private RoomContinueGiftView getNotShowingGiftView() {
        if (roomContinueGiftView != null && roomContinueGiftView.getVisibility() != VISIBLE)
            return roomContinueGiftView;
        else if (roomContinueGiftView1 != null && roomContinueGiftView1.getVisibility() != VISIBLE)
            return roomContinueGiftView1;
        else if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() != VISIBLE)
            return roomContinueGiftView2;
        else return null;
    }


    @Override
    protected void initView() {
        roomContinueGiftView = findViewById(R.id.gift_one);
        roomContinueGiftView1 = findViewById(R.id.gift_two);
        roomContinueGiftView2 = findViewById(R.id.gift_three);
    }


    private boolean isCleanMode() {
        // If there is no room manager, clean mode is treated as off, so all gifts can show.
        if (RoomController.getInstance().getRoomManager() != null)
            return RoomController.getInstance().getRoomManager().isCleanMode();
        else
            return false;
    }

    @Override
    public void showGift(GiftModel gift, boolean isMyGift) {
        if (gift == null) return;
        // In clean mode only gifts the user sent are displayed.
        if (isCleanMode() && !isMyGift)
            return;
        RoomContinueGiftView existsSpace = getGiftViewBySender(gift);
        if (existsSpace != null) {
            // Gifts are ordered by created_at and then by id. If the shown gift has created_at 100
            // and id 7, an incoming gift with 100/5 or 99/any is dropped, and 100/9 or 101/any
            // continues the slot.
            if (existsSpace.getGiftModel() != null) {
                // skip gifts older than the one already shown
                if (gift.getCreated_at() == existsSpace.getGiftModel().getCreated_at() && gift.getId() < existsSpace.getGiftModel().getId())
                    return;
                if (gift.getCreated_at() < existsSpace.getGiftModel().getCreated_at())
                    return;
            }
            // The same sender's slot is reused, so the run continues in place instead of opening a
            // second slot.
            existsSpace.onceMore(gift);
        } else {
            RoomContinueGiftView voidSpace = getNotShowingGiftView();
            if (voidSpace != null) {
                // A free slot takes only type 0 gifts; other types fall through and nothing is
                // shown.
                if (gift.getType() == 0) {
                    // A combo of 1 starts a new run; any other combo value is shown once.
                    if (gift.getCombo() == 1)
                        voidSpace.start(gift);
                    else
                        voidSpace.showForOnce(gift);
                }
            } else {
                // With every slot busy, other users' gifts are dropped, while the user's own gift
                // clears a chosen slot and starts there.
                if (isMyGift) {
                    RoomContinueGiftView giftSpace = getMyGiftSpace();
                    giftSpace.reset();
                    giftSpace.start(gift);
                }
            }
        }

    }

    private RoomContinueGiftView getMyGiftSpace() {
        // Picks the first slot that has no gift model or whose gift type is not 0; if none
        // qualifies, it falls back to the first slot.
        if (roomContinueGiftView != null && roomContinueGiftView.getGiftModel() == null
                || roomContinueGiftView.getGiftModel().getType() != 0)
            return roomContinueGiftView;
        else if (roomContinueGiftView1 != null && roomContinueGiftView1.getGiftModel() == null
                || roomContinueGiftView1.getGiftModel().getType() != 0)
            return roomContinueGiftView1;
        else if (roomContinueGiftView2 != null && roomContinueGiftView2.getGiftModel() == null
                || roomContinueGiftView2 != null && roomContinueGiftView2.getGiftModel().getType() != 0)
            return roomContinueGiftView2;
        else
            return roomContinueGiftView;


    }


    /**
     * True if any slot is free, or if this sender already has a visible slot to join.
     */
    public boolean hasVoidSpace(GiftModel giftModel) {
        if (giftModel == null) return false;
        if (hasVoidSpace())
            return true;
        return getGiftViewBySender(giftModel) != null;
    }


    @Override
    public boolean hasAnSpace(GiftModel giftModel) {
        if (giftModel == null) return false;
        // Unlike hasVoidSpace(GiftModel), this ignores free slots and reports only whether the
        // sender already has a visible slot.
        return getGiftViewBySender(giftModel) != null;
    }

    /**
     * 判断是否有连送礼物正在播放
     */
    public boolean isPlaying() {
        // A slot counts as playing only while its visibility is VISIBLE.
        if ((roomContinueGiftView != null && roomContinueGiftView.getVisibility() == VISIBLE))
            return true;
        else if (roomContinueGiftView1 != null && roomContinueGiftView1.getVisibility() == VISIBLE)
            return true;
        else if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() == VISIBLE)
            return true;
        else
            return false;
    }

    @Override
    public boolean hasVoidSpace() {
        // A null slot never counts as free, so a layout missing slots reports less space.
        if (roomContinueGiftView != null && roomContinueGiftView.getVisibility() != VISIBLE)
            return true;
        else if (roomContinueGiftView1 != null && roomContinueGiftView1.getVisibility() != VISIBLE)
            return true;
        else if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() != VISIBLE)
            return true;
        else
            return false;

    }

    @Override
    public void reset() {
        // Resetting the container means resetting every slot that exists.
        stopAll();
    }

    public void stopAll() {
        if (roomContinueGiftView != null)
            roomContinueGiftView.reset();
        if (roomContinueGiftView1 != null)
            roomContinueGiftView1.reset();
        if (roomContinueGiftView2 != null)
            roomContinueGiftView2.reset();
    }

    @Override
    protected int getLayoutId() {
        // The value comes from init; 0, 1 and 3 have their own layouts, and every other value uses
        // the last one.
        if (mRoomType == 0) {
            return R.layout.room_continue_gift_container;
        } else if (mRoomType == 1) {
            return R.layout.voice_room_continue_gift_container;
        } else if (mRoomType == 3) {
            return R.layout.chat_continue_gift_container;
        } else {
            return R.layout.dating_room_continue_gift_container;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Always the instance created in the constructor, with this view already registered as its
     * listener.
     */
    public RoomContinueGiftsManager getRoomGiftsManager() {
        return roomContinueGiftsManager;
    }

}
