/*
 * Shows a paged gift picker inside a gift dialog and sends the chosen gift through that dialog's
 * picker view. showGiftGridView builds one four-column RecyclerView per eight gifts and hands them
 * to a ViewPager, with a row of indicator dots kept in step with the current page.
 * mDefaultSelected is the absolute index of the selected gift; grid touches update it, refresh the
 * affected pages and load that gift's send quantities into the horizontal number list. initView
 * must run before show, showGiftGridView or sendGift, since they use the views and adapters it
 * creates. The grid is built only once, because later calls return early when pages already exist.
 */
package com.pelvonor.chat.modules.session.gift.box;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.GiftSelectedListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class BoxFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {
    public static final int GIFT_PER_PAGE = 8;
    private static final int COUNT_DOWN_DURATION = 400;
    private static final int COUNT_DOWN_NUM = 10;

    private ConstraintLayout mGiftBottomLayout;
    private Button button_send;

    private RecyclerView mGiftRecycler;
    private GiftNumberAdapter mGiftAdapter;
    private ImageView mTiShiYuView;

    private List<GiftList.GiftItem> mGiftItemList = new ArrayList<>();
    private List<Integer> mGiftNumberList = new ArrayList<>();

    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private ViewPager mGiftViewPager;
    private GiftViewPaperAdapter mPagerAdapter;
    private int pageCount;

    private int mDefaultSelected = 0;
    private LinearLayout pageNumberLayout;
    private int mLastSelectedPage = 0;

    /**
     * lazyLoad and onStart both call show; repeat calls do no harm because showGiftGridView
     * returns once pages exist.
     */
    @Override
    protected void lazyLoad() {
        show();
    }

    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_box_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mGiftBottomLayout = rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        pageNumberLayout = rootView.findViewById(R.id.layout_scr_bottom);

        mGiftRecycler = rootView.findViewById(R.id.gift_layout_recycler);
        mGiftAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(linearLayoutManager);
        mGiftRecycler.setAdapter(mGiftAdapter);

        mGiftViewPager = (ViewPager) rootView.findViewById(R.id.gift_viewpager);
        // Sizes the pager to two rows of quarter-width cells, e.g. with 1008px of usable width the
        // pager is 1008 * 2 / 4 = 504px tall.
        int itemSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24));
        int realWidth = itemSize * 2 / 4;
        mGiftViewPager.getLayoutParams().height = realWidth;
        mPagerAdapter = new GiftViewPaperAdapter();
        button_send.setOnClickListener(this);


        // Keeps the indicator dots in step when the user swipes between pages.
        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mGiftViewPager.setAdapter(mPagerAdapter);

        mGiftViewPager.setOffscreenPageLimit(1);

        mTiShiYuView = (ImageView) rootView.findViewById(R.id.tishiyu);
    }

    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports one page while no gifts are loaded, so the pager still has a page before
            // data arrives.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Nullable
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Pages are fetched from mViewList, which showGiftGridView fills; before that, null is
            // returned for the placeholder page.
            pageNumberLayout.setVisibility(View.VISIBLE);

            if (mViewList.size() > position) {
                // A view can have only one parent, so a grid still attached elsewhere is detached
                // before being added to the container.
                ViewGroup mViewGroup = (ViewGroup) mViewList.get(position).getParent();
                if (mViewGroup != null) {
                    mViewGroup.removeAllViews();
                }
                RecyclerView recyclerView = mViewList.get(position);
                container.addView(mViewList.get(position));
                return recyclerView;
            }
            return null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup view, int position, @NonNull Object object) {
            view.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so the
            // grids built in showGiftGridView replace the placeholder.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * A null list is ignored; an empty list hides the bottom quantity layout with INVISIBLE, which
     * keeps its space.
     */
    public void setGiftViewReset(List<Integer> giftNumber) {
        if (giftNumber != null) {
            mGiftAdapter.setData(giftNumber);
            mGiftAdapter.notifyDataSetChanged();
            mGiftBottomLayout.setVisibility(giftNumber.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    /**
     * Builds the grid only while the fragment is visible and hosted in a parent fragment, and only
     * takes gift data from a GiftPickerDialogFragment parent.
     */
    private void show() {
        if (isVisible && getParentFragment() != null) {
            button_send.setVisibility(View.VISIBLE);
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                showGiftGridView(((GiftPickerDialogFragment) getParentFragment()).getBoxItemList());
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {

            }
        }
    }

    public void showGiftGridView(List<GiftList.GiftItem> giftItemList) {
        // Returns early on an empty list, once pages already exist, or when the fragment is
        // detached from its activity.
        if (giftItemList == null || giftItemList.size() == 0) return;
        if (!mViewList.isEmpty()) return;
        if (getActivity() == null) return;
        mGiftItemList = giftItemList;
        // Rounds up so a partial last page is kept, e.g. 17 gifts give ceil(2.125) = 3 pages, and
        // page 2's adapter starts at index 16.
        pageCount = (int) Math.ceil(mGiftItemList.size() / 8f);
        for (int i = 0; i < pageCount; i++) {
            RecyclerView gridView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            GiftBoxAdapter adapter = new GiftBoxAdapter(this, getActivity(), mGiftItemList, i * 8);
            int finalI = i;
            gridView.addOnItemTouchListener(new OnItemTouchListener(gridView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Converts the grid-local position into the absolute selection, e.g. position
                    // 3 on page 1 gives 11, and 11 / 8 = page 1.
                    mDefaultSelected = finalI * 8 + position;
                    int page = mDefaultSelected / 8;
                    RecyclerView recyclerView = mViewList.get(page);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // When the selection moves to another page, the old page is refreshed too so
                    // its highlight is cleared.
                    if (mLastSelectedPage != page) {
                        adapter = mViewList.get(mLastSelectedPage).getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        mLastSelectedPage = page;
                    }
                    // Loads the new gift's allowed send quantities into the number list.
                    GiftList.GiftItem giftItem = getSelectedGift();
                    if (giftItem != null) {
                        setGiftViewReset(giftItem.getSend_number());
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });
            gridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            gridView.setAdapter(adapter);
            mViewList.add(gridView);
        }
        // Forces the pager to replace its placeholder with the new grids, then shows the page that
        // holds the current selection.
        mPagerAdapter.notifyDataSetChanged();
        resetGiftPager();
        GiftList.GiftItem giftItem = getSelectedGift();
        if (giftItem != null) {
            setGiftViewReset(giftItem.getSend_number());
        }
    }

    /**
     * Returns null when the index is past the end of the list, e.g. before any gifts are loaded,
     * when index 0 on an empty list fails the check.
     */
    public String getSelectedGiftId() {
        if (mDefaultSelected < mGiftItemList.size()) {
            GiftList.GiftItem giftItem = mGiftItemList.get(mDefaultSelected);
            if (giftItem != null) {
                return giftItem.getId();
            }
        }
        return null;
    }

    public GiftList.GiftItem getSelectedGift() {
        if (mDefaultSelected < mGiftItemList.size()) {
            return mGiftItemList.get(mDefaultSelected);
        }
        return null;
    }

    //设置ViewPager的默认选中
    private void resetGiftPager() {
        // Jumps without animation to the page holding the selection, e.g. index 11 opens page 1.
        int page = mDefaultSelected / 8;
        setCurGiftPage(page);
        mGiftViewPager.setCurrentItem(page, false);
    }


    private void setCurGiftPage(final int position) {
        setCurPage(position, pageCount);
    }

    /**
     * Reconciles the indicator row with count: children past count are hidden, and missing ones
     * are created at 10x4 dp. For example, 5 dots with 3 pages shows 3 and hides 2, while 2 dots
     * with 3 pages reuses 2 and adds 1.
     */
    private void setCurPage(int position, int count) {
        int pageNumberChildCount = pageNumberLayout.getChildCount();
        int max = Math.max(pageNumberChildCount, count);
        for (int i = 0; i < max; i++) {
            ImageView indicator;
            if (count <= pageNumberChildCount) {
                if (i >= count) {
                    View childAt = pageNumberLayout.getChildAt(i);
                    childAt.setVisibility(View.GONE);
                    continue;
                }
                indicator = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                if (i < pageNumberChildCount) {
                    indicator = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    indicator = new ImageView(getActivity());
                    indicator.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(indicator, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            // Dot ids follow page order, and only the dot at position is selected, which drives
            // its selector drawable.
            indicator.setId(i);
            indicator.setSelected(position == i);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 弹幕按钮的各种点击
     */
    private void giftButtonClicked() {
        // Dismissing the combo hint also clears its saved flag, and sendGift checks that flag
        // before showing the hint again.
        if (mTiShiYuView.getVisibility() == View.VISIBLE) {
            PreferenceManager.getInstance().setLianSongTiShiYu(false);
            mTiShiYuView.setImageDrawable(null);
            mTiShiYuView.setVisibility(View.GONE);
        }
    }

    /**
     * Any action code other than 1 to 4 is ignored.
     */
    public void setGiftAction(int giftNum) {
        if (giftNum == 1) {//连续送礼
            // Code 1 starts the parent's animator before sending, for either kind of parent
            // dialog.
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                ((GiftPickerDialogFragment) getParentFragment()).launchAnimator();
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
            }
            sendGift();
            giftButtonClicked();
        } else if (giftNum == 2) {//弹幕点击了
            giftButtonClicked();
        } else if (giftNum == 3) { //倒计时结束
            if (mTiShiYuView == null) {
                return;
            }
            // Code 3 hides the hint and the parent's combo button and brings back the normal send
            // button.
            mTiShiYuView.setVisibility(View.GONE);
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                GiftEffectButton mGiftEffectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (mGiftEffectButton != null) {
                    mGiftEffectButton.setVisibility(View.GONE);
                }
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                GiftEffectButton mGiftEffectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (mGiftEffectButton != null) {
                    mGiftEffectButton.setVisibility(View.GONE);
                }
            }
            button_send.setVisibility(View.VISIBLE);
        } else if (giftNum == 4) {//单独点击发送后，倒计时还没有结束，再次点击发送弹幕按钮了
            sendGift();
            giftButtonClicked();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_send_gift) {
            sendGift();
        }
    }

    /**
     * The send path depends on the parent type, and every branch returns without sending when the
     * parent's combo button is missing.
     */
    private void sendGift() {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {

            GiftEffectButton mGiftEffectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();

            if (mGiftEffectButton == null) {
                return;
            }

            // The quantity comes from the number list's current choice.
            int number = mGiftAdapter.getGiftNumber();

            GiftPickerView mGiftPicker = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (mGiftPicker != null) {
                boolean selectAll = mGiftPicker.isAllMicSelected();
                GiftList.GiftItem giftItem = getSelectedGift();
                // All-mic sends skip the self-send check used for single targets, but still need a
                // selected gift.
                if (selectAll) {
                    if (giftItem == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    // The first send of a combo gift swaps the send button for the combo button
                    // and starts its progress. The hint appears only if its saved flag is still
                    // set.
                    if (giftItem.isCombo() && mGiftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        mGiftEffectButton.setVisibility(View.VISIBLE);
                        mGiftEffectButton.startProgressAnimation();
                        if (PreferenceManager.getInstance().getLianSongTiShiYu()) {
                            mTiShiYuView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The callback raises the combo count only while the combo button is showing,
                    // so non-combo sends leave it unchanged.
                    mGiftPicker.sendAllMicGift(number, getSelectedGiftId(), null, giftModel -> {
                        if (giftModel != null && mGiftEffectButton.getVisibility() == View.VISIBLE) {
                            mGiftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                } else {

                    // Sending to one target is refused when that target is the current user, and
                    // this check runs before the selection check.
                    if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                        return;
                    }

                    if (giftItem == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }

                    if (giftItem.isCombo() && mGiftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        mGiftEffectButton.setVisibility(View.VISIBLE);
                        mGiftEffectButton.startProgressAnimation();
                        if (PreferenceManager.getInstance().getLianSongTiShiYu()) {
                            mTiShiYuView.setVisibility(View.VISIBLE);
                        }
                    }

                    mGiftPicker.sendBoxGift(number, getSelectedGiftId(), giftModel -> {
                        if (giftModel != null && mGiftEffectButton.getVisibility() == View.VISIBLE) {
                            mGiftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                }
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            int number = mGiftAdapter.getGiftNumber();
            AVChatGiftPickerView mGiftPicker = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (mGiftPicker != null) {
                GiftEffectButton mGiftEffectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (mGiftEffectButton == null) {
                    return;
                }
                GiftList.GiftItem giftItem = getSelectedGift();
                if (AVChatGiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }

                if (giftItem == null) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                    return;
                }
                // In the AVChat dialog the combo button is never shown here, so the combo count
                // changes only if it is already visible.
                mGiftPicker.sendBoxGift(number, getSelectedGiftId(), giftModel -> {
                    if (giftModel != null && mGiftEffectButton.getVisibility() == View.VISIBLE) {
                        mGiftEffectButton.updateCombo(giftModel.getSeq());
                    }
                });
            }
        }
    }

    @Override
    public void onGiftSelected(int position, String giftId, String chargePrice) {

    }
}
