/*
 * Runs a paged carousel of room activity icons taken from the room state, with a row of indicator
 * dots below it. init() copies the icon list, sets a fresh adapter and returns to page 0. A
 * Handler tick every 2 seconds moves to the next page, wrapping to the first. A tapped icon is
 * routed by its custom action to a ward dialog, a lucky-bag dialog or a web dialog.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.pelvonor.chat.customview.webview.RoomActivityDialog;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallHelpDialog;
import com.pelvonor.chat.modules.protect.WardDialogFragment;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomActivityList implements View.OnClickListener {
    private Activity activity;
    private List<RoomIcon> iconList = new ArrayList<>();
    private ViewPager vp_activity;
    private DragonBall2 dragonBall;
    private LinearLayout pageNumberLayout;
    /**
     * The first tick is posted here, before init has filled iconList. With no icons it just resets
     * to page 0.
     */
    public RoomActivityList(final Activity activity, View view) {
        this.activity = activity;
        dragonBall = view.findViewById(R.id.dragonBall);
        dragonBall.setOnClickListener(v ->{
            new DragonBallHelpDialog(activity).show();
        });
        vp_activity = view.findViewById(R.id.vp_activity);
        pageNumberLayout = view.findViewById(R.id.layout_scr_bottom);
        vp_activity.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                   @Override
                   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                   }

                   @Override
                   public void onPageSelected(int position) {
                       setCurGiftPage(position);
                       // Removing before posting means a manual swipe restarts the 2-second wait
                       // instead of stacking extra ticks. The runnable never reposts itself, so
                       // this callback is what keeps the cycle going.
                       mHandler.removeCallbacks(mTaskRunnable);
                       mHandler.postDelayed(mTaskRunnable, 2000);
                   }

                   @Override
                   public void onPageScrollStateChanged(int state) {

                   }
               }

        );
        // Handler() binds to the calling thread's Looper, so the object must be built on a thread
        // that has one, such as the UI thread.
        mHandler = new Handler();
        mHandler.postDelayed(mTaskRunnable, 2000);
    }
    /**
     * mTaskRunnable, declared below, is created by a field initializer that runs before the
     * constructor body, so it already exists when the constructor posts it.
     */
    public Handler mHandler;
    // auto-advances the banner to the next page, wrapping back to the first
    final Runnable mTaskRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the step once the activity is finishing or destroyed, so the pager is not
            // touched after teardown.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Steps one page forward and wraps to 0 past the last icon.
                int page = vp_activity.getCurrentItem() + 1;
                // With 3 icons and the current page at 2, page becomes 3, which is at least the
                // size, so it wraps to 0.
                if (page >= iconList.size()) {
                    page = 0;
                }
                resetGiftPager(page);
            }
        }
    };

    /**
     * Dots are updated before the page changes. setCurrentItem can also fire onPageSelected, which
     * sets the dots again and schedules the next tick.
     */
    private void resetGiftPager(int page) {
        setCurGiftPage(page);
        vp_activity.setCurrentItem(page);
    }

    private void setCurGiftPage(final int page) {
        setCurPage(page, iconList.size());
    }

    /**
     * Reuses existing dot views, adds new ones only when there are more pages than children, and
     * hides the extras otherwise. With 3 children and 5 pages, dots 0–2 are reused and 3–4 are
     * created at 10×4 dp. With 5 children and 2 pages, dots 2–4 are hidden. The one dot whose
     * index equals page is selected; a page outside the range selects none.
     */
    private void setCurPage(int page, int pageCount) {
        int children = pageNumberLayout.getChildCount();
        ImageView mImageView;
        int count = Math.max(children, pageCount);
        for (int i = 0; i < count; i++) {
            if (pageCount <= children) { //still need to hide something
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    mImageView = (ImageView) pageNumberLayout.getChildAt(i);
                }
            } else { // still need to add item
                if (i < children) {
                    mImageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    mImageView = new ImageView(activity);
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(mImageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            mImageView.setId(i);
            mImageView.setSelected(i == page);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The room state and its icon list must be non-null, because addAll throws on a null list.
     * Zero or one icon hides the dots. Each call replaces the adapter so the pager reflects the
     * new list.
     */
    public void init(){
        iconList.clear();
        iconList.addAll(getRoomStateInfo().getRoom_icon_list());
        if(iconList.size()<=1){
            pageNumberLayout.setVisibility(View.GONE);
        }else {
            pageNumberLayout.setVisibility(View.VISIBLE);
        }
        showActivityList();
        RoomActivityAdapter roomActivityAdapter = new RoomActivityAdapter();
        vp_activity.setAdapter(roomActivityAdapter);
        roomActivityAdapter.notifyDataSetChanged();
        resetGiftPager(0);
    }

    /**
     * Visibility changes only when the whole helper chain exists and the room user list is loaded;
     * otherwise the pager keeps its current state.
     */
    public void showActivityList() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
            if (liveRoomPresenter != null) {
                WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    if (widgetsHelper.getRoomUserList() != null) {
                        if (getRoomStateInfo().getRoom_icon_list().size()>0) {
                            vp_activity.setVisibility(View.VISIBLE);
                        } else {
                            vp_activity.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
    /**
     * The effect lasts only until init or showActivityList runs again, since both can make the
     * views visible.
     */
    public void hideWhileParty() {
        pageNumberLayout.setVisibility(View.GONE);
        vp_activity.setVisibility(View.GONE);
    }
    /**
     * With custom data, an empty or null action or either rank action does nothing. "ward/index"
     * opens the ward dialog for the room, and "game/lucky-bag" opens the lucky-bag dialog with the
     * entry URL as its rule page. Any other action is ignored. Entries without custom data open
     * the web dialog with their URL unless their title matches the one excluded here.
     */
    private void imageBtn(RoomIcon entry) {
        if (entry.getCustom() != null) {
            // rank actions and the wheel game are ignored here
            if (entry.getCustom().getAction() != null && !entry.getCustom().getAction().isEmpty()
                    && !"rank/diamond".equalsIgnoreCase(entry.getCustom().getAction())
                    && !"rank/invite-winner".equalsIgnoreCase(entry.getCustom().getAction())) {
                if ("ward/index".equalsIgnoreCase(entry.getCustom().getAction())) {
                    RoomStateInfo mStateInfo = getRoomStateInfo();
                    if (mStateInfo != null) {
                        new WardDialogFragment(activity)
                                .show(String.valueOf(mStateInfo.getId()), getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar(), "");
                    }
                } else if (!"game/wheel".equalsIgnoreCase(entry.getCustom().getAction())
                        && "game/lucky-bag".equalsIgnoreCase(entry.getCustom().getAction())) {
                    LuckyBagDialog dialog = new LuckyBagDialog();
                    dialog.setRuleUrl(entry.getUrl());
                    // The activity must be an AppCompatActivity; the cast throws
                    // ClassCastException otherwise.
                    dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "luckybag");
                }
            }
        } else if (!"幸运转盘".equals(entry.getTitle())) {
            String url = entry.getUrl();

            RoomActivityDialog dialog = RoomActivityDialog.getInstance();
            dialog.setUrl(url).show(activity);
        }
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }
    @Override
    public void onClick(View v) {

    }

    public DragonBall2 getDragonBall() {
        return dragonBall;
    }
    /**
     * Reads iconList live, so the page count follows the list, and init swaps in a new adapter
     * after changing it.
     */
    private class RoomActivityAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return iconList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Only the image view goes into the pager. It is first detached from its inflated
            // parent because a view with a parent cannot be added elsewhere. That same view is the
            // page object that isViewFromObject matches and destroyItem removes.
            View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.room_activity_item, container, false);
            SimpleDraweeView mImageView = layout.findViewById(R.id.sdv_activity);
            mImageView.setImageURI(OtherUtils.getFileUrl(iconList.get(position).getIcon()));
            mImageView.setOnClickListener(v -> {
                // Each listener captures its own page position and looks up the current icon at
                // that index when tapped.
                imageBtn(iconList.get(position));
            });
            if (mImageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mImageView.getParent()).removeView(mImageView);
            }
            container.addView(mImageView);

            return mImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
