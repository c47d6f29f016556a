/*
 * Builds and runs the gift picker page inside a gift picker dialog: it reads the gift list from
 * the parent fragment, splits it into ViewPager pages of GIFT_PER_PAGE items with a dot indicator,
 * and keeps a count strip in sync with the chosen gift. The parent may be either
 * GiftPickerDialogFragment or AVChatGiftPickerDialogFragment, and every call to the parent
 * branches on that type. The selection is one global index, mDefaultSelected, into mGiftItemList;
 * pages, the indicator and the count list all derive from it. Sending reads the chosen count from
 * GiftNumberAdapter and hands it to the parent's picker view, swapping the send button for a combo
 * button on combo gifts.
 */
package com.pelvonor.chat.modules.session.gift;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {

    /**
     * Replaced, not copied, by the list that showGiftGridView receives, so it is the parent's own
     * list from then on.
     */
    private List<GiftList.GiftItem> mGiftItemList = new ArrayList<>();
    /**
     * Handed to GiftNumberAdapter at construction, so the adapter's setData rewrites this same
     * list.
     */
    private List<Integer> mGiftNumberList = new ArrayList<>();

    private ConstraintLayout mGiftBottomLayout;
    private View button_send;
    private LinearLayout pageNumberLayout;

    public static final int GIFT_PER_PAGE = 8;
    private static final int COUNT_DOWN_NUM = 10;
    private static final int COUNT_DOWN_DURATION = 400;

    private RecyclerView mGiftRecycler;
    private GiftNumberAdapter mGiftAdapter;
    private ViewPager mGiftViewPager;
    private GiftViewPaperAdapter mPagerAdapter;

    /**
     * One RecyclerView per page, built once by setupGiftItem; it being non-empty is what stops
     * showGiftGridView from rebuilding.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private int pageCount;
    /**
     * Global index into mGiftItemList, not a position within a page; page = index / GIFT_PER_PAGE.
     */
    private int mDefaultSelected = 0;
    /**
     * Page whose grid last showed the highlight, so that grid can be redrawn when the selection
     * moves to another page.
     */
    private int mLastSelectedPage = 0;

    @Override
    protected void lazyLoad() {
        // Shares the same path as onStart; show() itself returns early until the fragment is
        // visible and attached to a parent.
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_gift_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mGiftBottomLayout = (ConstraintLayout) rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        pageNumberLayout = (LinearLayout) rootView.findViewById(R.id.layout_scr_bottom);
        mGiftRecycler = (RecyclerView) rootView.findViewById(R.id.gift_layout_recycler);
        mGiftAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(linearLayoutManager);
        mGiftRecycler.setAdapter(mGiftAdapter);

        mGiftViewPager = (ViewPager) rootView.findViewById(R.id.gift_viewpager);
        // Example: if the display is 1080 px and OtherUtils.dpToPx(24) returns 72, the width is
        // 1008 and the pager height below is 504.
        int parentLayoutWidth = ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(12*2);
        int parentLayoutHeight = parentLayoutWidth*2/4;// 约束高度1:2
        mGiftViewPager.getLayoutParams().height = parentLayoutHeight;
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
        // Pages are cached RecyclerViews from mViewList, so the limit only decides how many stay
        // attached, not how many are built.
        mGiftViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; after the first build, showGiftGridView returns early, so later
        // calls only refresh the count strip and intro.
        show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    public void show() {
        if (!isVisible || getParentFragment() == null) {
            return;
        }
        // Restores the send button, which sendGift hides while a combo effect button is shown.
        button_send.setVisibility(View.VISIBLE);
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            showGiftGridView(((GiftPickerDialogFragment) getParentFragment()).getGiftItemList());
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            showGiftGridView(((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftItemList());
        }
        GiftList.GiftItem selectedGift = getSelectedGift();
        if (selectedGift != null) {
            // The count choices come from the selected gift itself, so they are reloaded whenever
            // the selection or visibility changes.
            setGiftViewReset(selectedGift.getSend_number());
            if (selectedGift.getIntro() != null) {
                setGiftIntro(selectedGift.getIntro());
            }
        }
    }

    /**
     * A null list leaves the strip as it is; an empty list clears it and hides the bottom bar with
     * INVISIBLE, so the layout keeps its space.
     */
    public void setGiftViewReset(List<Integer> giftNumbers) {
        if (giftNumbers == null) {
            return;
        }
        mGiftAdapter.setData(giftNumbers);
        mGiftAdapter.notifyDataSetChanged();
        mGiftBottomLayout.setVisibility(giftNumbers.size() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Looks up the gift id the AV parent asked to preselect; with no loop break, if several ids
     * match, the last one wins. Other parents keep the current index.
     */
    private void setupDefaultSelectGift(List<GiftList.GiftItem> giftItems) {
        if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            String defaultSelectGiftId = ((AVChatGiftPickerDialogFragment) getParentFragment()).getInitSelectGiftId();
            if (!TextUtils.isEmpty(defaultSelectGiftId)) {
                for (int i = 0; i < giftItems.size(); i++) {
                    if (defaultSelectGiftId.equalsIgnoreCase(giftItems.get(i).getId())) {
                        mDefaultSelected = i;
                    }
                }
            }
        }
    }

    /**
     * Re-applies the parent's preselected id after the pages exist and rebuilds them; nothing is
     * rebuilt when the id is empty or the parent is not the AV dialog.
     */
    public void updateDefaultSelectGift() {
        if (mGiftItemList == null ||
                mGiftItemList.size() == 0 ||
                mViewList.isEmpty() ||
                getActivity() == null) {
            return;
        }

        if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            String defaultSelectGiftId = ((AVChatGiftPickerDialogFragment) getParentFragment()).getInitSelectGiftId();
            if (!TextUtils.isEmpty(defaultSelectGiftId)) {
                for (int i = 0; i < mGiftItemList.size(); i++) {
                    if (defaultSelectGiftId.equalsIgnoreCase(mGiftItemList.get(i).getId())) {
                        mDefaultSelected = i;
                    }
                }
                // Clearing is required because setupGiftItem only appends; the pager adapter's
                // POSITION_NONE then makes the ViewPager drop and recreate every page.
                mViewList.clear();
                setupGiftItem();
            }
        }
    }

    /**
     * The default index is resolved before mGiftItemList is replaced, and the whole build happens
     * only once per mViewList lifetime.
     */
    public void showGiftGridView(List<GiftList.GiftItem> giftItems) {
        if (giftItems == null ||
                giftItems.size() == 0 ||
                !mViewList.isEmpty() ||
                getActivity() == null) {
            return;
        }
        setupDefaultSelectGift(giftItems);
        mGiftItemList = giftItems;
        setupGiftItem();
    }

    private void setupGiftItem() {
        // Example: 17 gifts give ceil(17 / 8.0) = 3 pages, the last holding one gift.
        pageCount = (int) Math.ceil(mGiftItemList.size() / (GIFT_PER_PAGE * 1.0f));
        for (int i = 0; i < pageCount; i++) {
            RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            // This local shadows the field of the same name; each page gets the full list plus its
            // start offset, here 0, 8, 16 and so on.
            GiftAdapter mGiftAdapter = new GiftAdapter(this, getActivity(), mGiftItemList, i * GIFT_PER_PAGE);
            // Effectively final copy of the page index for the listener below.
            int finalI = i;
            recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Turns a page-local position into a global index, e.g. page 2, position 3
                    // gives 19, and 19 / 8 puts it back on page 2.
                    mDefaultSelected = finalI * GIFT_PER_PAGE + position;
                    int curPage = mDefaultSelected / GIFT_PER_PAGE;
                    if (mViewList.get(curPage).getAdapter() != null) {
                        mViewList.get(curPage).getAdapter().notifyDataSetChanged();
                    }
                    // The old page must also be redrawn or its highlight stays on after the
                    // selection moves to a new page.
                    if (mLastSelectedPage != curPage) {
                        if (mViewList.get(mLastSelectedPage).getAdapter() != null) {
                            mViewList.get(mLastSelectedPage).getAdapter().notifyDataSetChanged();
                        }
                        mLastSelectedPage = curPage;
                    }

                    GiftList.GiftItem selectedGift = getSelectedGift();
                    if (selectedGift != null) {
                        if (!selectedGift.isCombo()) {
                            // Non-combo gifts reset the shared count selection to the first entry
                            // in the count strip.
                            GiftPickerView.selectednumber = 0;
                        }

                        setGiftViewReset(selectedGift.getSend_number());
                        setGiftIntro(TextUtils.isEmpty(selectedGift.getIntro()) ? "" : selectedGift.getIntro());
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            recyclerView.setAdapter(mGiftAdapter);
            mViewList.add(recyclerView);
        }
        // Pages are added only after the loop, so one notify covers all of them.
        mPagerAdapter.notifyDataSetChanged();
        // Scrolls to the page that holds the preselected gift without animation and marks its dot.
        resetGiftPager();
        GiftList.GiftItem selectedGift = getSelectedGift();
        if (selectedGift != null) {
            setGiftViewReset(selectedGift.getSend_number());
        }
    }

    private void setGiftIntro(String intro) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(intro);
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            AVChatGiftPickerView giftPickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(intro);
            }
        }
    }

    /**
     * An index past the end yields null; a negative index is clamped to 0 and written back to the
     * field.
     */
    public String getSelectedGiftId() {
        String GiftId = null;
        if (mDefaultSelected < mGiftItemList.size()) {
            if (mDefaultSelected < 0) {
                mDefaultSelected = 0;
            }
            GiftList.GiftItem giftItem = mGiftItemList.get(mDefaultSelected);
            if (giftItem != null) {
                GiftId = giftItem.getId();
            }
        }
        return GiftId;
    }

    public GiftList.GiftItem getSelectedGift() {
        GiftList.GiftItem giftItem = null;
        if (mDefaultSelected < mGiftItemList.size()) {
            if (mDefaultSelected < 0) {
                mDefaultSelected = 0;
            }
            giftItem = mGiftItemList.get(mDefaultSelected);
        }
        return giftItem;
    }

    /**
     * Example: index 10 gives page 1, so the pager opens on the second page.
     */
    private void resetGiftPager() {
        int curPage = mDefaultSelected / GIFT_PER_PAGE;
        mLastSelectedPage = curPage;
        setCurGiftPage(curPage);
        mGiftViewPager.setCurrentItem(curPage, false);
    }

    private void setCurGiftPage(final int page) {
        setCurPage(page, pageCount);
    }

    /**
     * Reuses existing indicator children and only creates new ones as needed. Example: 5 children
     * and 3 pages show dots 0 to 2 and set 3 and 4 to GONE; 2 children and 3 pages add a third
     * dot.
     */
    private void setCurPage(int curPage, int pages) {
        int childCount = pageNumberLayout.getChildCount();
        int itemCount = Math.max(childCount, pages);
        for (int i = 0; i < itemCount; i++) {
            ImageView imageView;
            if (pages <= childCount) {
                if (i < pages) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
            } else {
                if (i < childCount) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imageView = new ImageView(getActivity());
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector);
                    imageView.setImageDrawable(drawable);
                    pageNumberLayout.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            // Each dot's id is its page index.
            imageView.setId(i);
            imageView.setSelected(i == curPage);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Codes 1 and 4 both send, but only 1 starts the parent's animator first. Code 3 ends a combo
     * by hiding the effect button and showing the send button again. Code 2 and any other value do
     * nothing.
     */
    public void setGiftAction(int action) {
        switch (action) {
            case 1:
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    ((GiftPickerDialogFragment) getParentFragment()).launchAnimator();
                } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                    ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
                }
                sendGift();
                break;
            case 2:
                break;
            case 3:
                GiftEffectButton effectButton;
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    effectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                    if (effectButton != null) {
                        effectButton.setVisibility(View.GONE);
                    }
                } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                    effectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                    if (effectButton != null) {
                        effectButton.setVisibility(View.GONE);
                    }
                }
                button_send.setVisibility(View.VISIBLE);
                break;
            case 4:
                sendGift();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_send_gift:
                sendGift();
                break;
        }
    }

    private void sendGift() {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftEffectButton effectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (effectButton == null) {
                return;
            }
            // This is the count-strip adapter field, not the per-page GiftAdapter.
            int sendNumber = mGiftAdapter.getGiftNumber();
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                boolean isAllMicSelected = giftPickerView.isAllMicSelected();
                GiftList.GiftItem giftItem = getSelectedGift();
                // Sending to all mic seats skips the check against sending to one's own user id.
                if (isAllMicSelected) {
                    if (giftItem == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }

                    // The button is swapped and the progress started only on the first tap; later
                    // taps while it is visible only send again.
                    if (giftItem.isCombo() && effectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        effectButton.setVisibility(View.VISIBLE);
                        effectButton.startProgressAnimation();
                    }
                    giftPickerView.sendAllMicGift(sendNumber, getSelectedGiftId(), null, giftModel -> {
                        // The combo counter is updated from the returned seq only while the effect
                        // button is still showing.
                        if (giftModel != null && effectButton.getVisibility() == View.VISIBLE) {
                            effectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                } else {
                    if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                        return;
                    }
                    if (giftItem == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    if (giftItem.isCombo() && effectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        effectButton.setVisibility(View.VISIBLE);
                        effectButton.startProgressAnimation();
                    }
                    giftPickerView.sendStoreGift(sendNumber, getSelectedGiftId(), giftItem.getPack(), giftModel -> {
                        if (giftModel != null && effectButton.getVisibility() == View.VISIBLE) {
                            effectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                }
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            GiftEffectButton effectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (effectButton == null) {
                return;
            }
            int sendNumber = mGiftAdapter.getGiftNumber();
            AVChatGiftPickerView giftPickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                GiftList.GiftItem giftItem = getSelectedGift();
                if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                if (giftItem == null) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                    return;
                }
                if (giftItem.isCombo() && effectButton.getVisibility() != View.VISIBLE) {
                    button_send.setVisibility(View.GONE);
                    effectButton.setVisibility(View.VISIBLE);
                    effectButton.startProgressAnimation();
                }
                giftPickerView.sendStoreGift(sendNumber, getSelectedGiftId(), giftItem.getPack(), giftModel -> {
                    if (giftModel != null && effectButton.getVisibility() == View.VISIBLE) {
                        effectButton.updateCombo(giftModel.getSeq());
                    }
                });
            }
        }
    }

    @Override
    public void onGiftSelected(int position, String intro, String name) {
        // Only gifts on the currently shown page update the intro; the name argument is not used.
        if (position / GIFT_PER_PAGE == mGiftViewPager.getCurrentItem()) {
            setGiftIntro(intro);
        }
    }

    /**
     * 礼物ViewPaper适配器
     */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports one page while nothing is loaded, so the pager is never empty; that page
            // gets null from instantiateItem.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (mViewList.size() > position) {
                // A cached page may still be attached to an earlier container, and it must be
                // detached before it can be added again.
                ViewGroup parent = (ViewGroup) mViewList.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                RecyclerView pagerView = mViewList.get(position);
                container.addView(mViewList.get(position));
                return pagerView;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged drop and reinstantiate all pages, which rebuilding
            // mViewList relies on.
            return POSITION_NONE;
        }
    }
}
