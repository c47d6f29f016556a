package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.modules.chatroom.model.GiftModel;

/**
 * The combo-gift lane of a room as RoomGiftsManager sees it: whether a gift can be shown now
 * (its sender already has a running slot, or a slot is free), showing it, and clearing the lane.
 * The slots themselves belong to the listener (a RoomContinueGiftContainerView); without one no
 * gift has room.
 */
public class RoomContinueGiftsManager {

    /**
     * The view that owns the combo slots.
     */
    public interface ContinueGiftListener {
        void showGift(GiftModel gift, boolean isMyGift);

        boolean hasAnSpace(GiftModel giftModel);

        boolean hasVoidSpace();

        void reset();
    }

    private ContinueGiftListener continueGiftListener;

    public static RoomContinueGiftsManager newInstance() {
        return new RoomContinueGiftsManager();
    }

    private RoomContinueGiftsManager() {
    }

    public void setContinueGiftListener(ContinueGiftListener continueGiftListener) {
        this.continueGiftListener = continueGiftListener;
    }

    /**
     * Shows the gift in its sender's slot or a free one; the user's own gift may take over a
     * running slot.
     */
    public void showGift(GiftModel gift, boolean isMyGift) {
        if (continueGiftListener != null) {
            continueGiftListener.showGift(gift, isMyGift);
        }
    }

    /**
     * True when the sender of this gift has a slot running right now.
     */
    public boolean hasAnSpace(GiftModel giftModel) {
        return continueGiftListener != null && continueGiftListener.hasAnSpace(giftModel);
    }

    /**
     * True when a slot is free.
     */
    public boolean hasVoidSpace() {
        return continueGiftListener != null && continueGiftListener.hasVoidSpace();
    }

    public void reset() {
        if (continueGiftListener != null) {
            continueGiftListener.reset();
        }
    }
}
