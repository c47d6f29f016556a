/*
 * Shows the "egg" gifts as a paged grid inside a parent gift picker dialog, lets the user pick one
 * gift and a quantity, and passes sends on to the parent's picker view. show() takes the item list
 * from either supported parent dialog, and showGiftGridView builds one RecyclerView page per eight
 * items, which GiftViewPaperAdapter then serves to the ViewPager. A tap on an item sets the shared
 * global index mDefaultSelected, redraws the old and new pages, refills the quantity row and
 * updates the intro text. sendGift and setGiftAction read that index and the quantity adapter to
 * send, switching to the parent's combo button for combo gifts.
 */
package com.pelvonor.chat.modules.session.gift.egg;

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
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.GiftSelectedListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class EggFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {
    /**
     * Eight items per page, which the 4-column GridLayoutManager lays out as two rows.
     */
    public static final int GIFT_PER_PAGE = 8;
    private static final int COUNT_DOWN_NUM = 10;
    private static final int COUNT_DOWN_DURATION = 400;// 倒计时时长

    private LinearLayout button_send;
    private LinearLayout pageNumberLayout;
    private GiftNumberAdapter mGiftAdapter;
    private RecyclerView mGiftRecycler;
    private ConstraintLayout mGiftBottomLayout;
    private ViewPager mGiftViewPager;
    private GiftViewPaperAdapter mPagerAdapter;
    /**
     * Replaced by the list reference the parent returns, the first time showGiftGridView receives
     * a non-empty list.
     */
    private List<GiftList.GiftItem> mGiftItemList = new ArrayList<>();
    private List<Integer> mGiftNumberList = new ArrayList<>();
    /**
     * Stays 0 until the grid is built; the pager adapter then reports one placeholder page.
     */
    private int pageCount;//总的底部页数
    /**
     * One RecyclerView per page; once this is non-empty, showGiftGridView will not build the grid
     * again.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    /**
     * Index into the whole item list, not into a page: position 3 on page 1 gives 1 * 8 + 3 = 11.
     */
    private int mDefaultSelected = 0;
    /**
     * Page that last showed the selection highlight, kept so that page can be redrawn to clear it
     * when the selection moves to another page.
     */
    private int mLastSelectedPage = 0;

    @Override
    protected void lazyLoad() {
        // Both lazyLoad and onStart call show; show builds nothing until the fragment is visible
        // and hosted by a parent fragment.
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_egg_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mGiftBottomLayout = rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        pageNumberLayout = rootView.findViewById(R.id.layout_scr_bottom);
        //底部支持的礼物数
        mGiftRecycler = rootView.findViewById(R.id.gift_layout_recycler);
        mGiftAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mGiftRecycler.setLayoutManager(manager);
        mGiftRecycler.setAdapter(mGiftAdapter);
        //可滑动礼物列表
        mGiftViewPager = rootView.findViewById(R.id.gift_viewpager);
        // Pager height is half of the screen width minus 24dp: a 1080px width at 3x density gives
        // (1080 - 72) * 2 / 4 = 504px.
        int height = ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24);
        height = height * 2 / 4;
        mGiftViewPager.getLayoutParams().height = height;
        mPagerAdapter = new GiftViewPaperAdapter();
        button_send.setOnClickListener(this);
        // Moving to another page only updates the indicator dots; the selection stays where it
        // was.
        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                setCurGiftPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mGiftViewPager.setAdapter(mPagerAdapter);
        mGiftViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    /**
     * A null list leaves the quantity row as it is; an empty list hides the bottom bar with
     * INVISIBLE, so its space in the layout is kept.
     */
    public void setGiftViewReset(List<Integer> numberList) {
        if (numberList != null) {
            mGiftAdapter.setData(numberList);
            mGiftAdapter.notifyDataSetChanged();
            mGiftBottomLayout.setVisibility(numberList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    private void show() {
        // isVisible comes from the base class; only the two parent dialog types below supply
        // items, and any other parent gets only the send button shown.
        if (isVisible && getParentFragment() != null) {
            button_send.setVisibility(View.VISIBLE);
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                showGiftGridView(((GiftPickerDialogFragment) getParentFragment()).getEggItemList());
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                showGiftGridView(((AVChatGiftPickerDialogFragment) getParentFragment()).getEggItemList());
            }
            // The intro is pushed only when the current selection has a non-null intro.
            GiftList.GiftItem item = getSelectedGift();
            if (item != null && item.getIntro() != null) {
                setGiftIntro(item.getIntro());
            }
        }
    }

    /**
     * 显示可选礼物
     */
    public void showGiftGridView(List<GiftList.GiftItem> giftItemList) {
        if (giftItemList == null || giftItemList.size() == 0) {
            return;
        }
        // Later calls are ignored once pages exist, even if they bring a different list.
        if (!mViewList.isEmpty() || getActivity() == null) {
            return;
        }

        mGiftItemList = giftItemList;

        // Rounds up so a partial last page still gets a page: 17 items give ceil(2.125) = 3 pages,
        // the last holding 1 item.
        pageCount = (int) Math.ceil(mGiftItemList.size() / (float) GIFT_PER_PAGE);
        for (int i = 0; i < pageCount; i++) {
            RecyclerView view = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            // Each page adapter gets the full list and its page's start offset, i * 8.
            final EggAdapter adapter = new EggAdapter(this, getActivity(), mGiftItemList, i * GIFT_PER_PAGE);
            // The listener keeps the page index it was created for and uses it to turn a
            // page-local position into a global index.
            final int finalI = i;
            view.addOnItemTouchListener(new OnItemTouchListener(view) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    mDefaultSelected = finalI * GIFT_PER_PAGE + position;
                    // This always equals finalI, because the index was built from finalI.
                    final int page = mDefaultSelected / GIFT_PER_PAGE;
                    // Redraws the page of the new selection so the highlight appears there.
                    RecyclerView.Adapter rvAdapter = mViewList.get(page).getAdapter();
                    if (rvAdapter != null) {
                        rvAdapter.notifyDataSetChanged();
                    }

                    // When the old selection was on another page, that page is redrawn too so its
                    // highlight clears, and then it becomes the remembered page.
                    if (mLastSelectedPage != page) {
                        rvAdapter = mViewList.get(mLastSelectedPage).getAdapter();
                        if (rvAdapter != null) {
                            rvAdapter.notifyDataSetChanged();
                        }
                        mLastSelectedPage = page;
                    }

                    GiftList.GiftItem item = getSelectedGift();
                    if (null != item) {
                        // The quantity choices are replaced with the numbers the tapped gift
                        // allows.
                        setGiftViewReset(item.getSend_number());
                        // Passes an empty string rather than null when the gift has no intro.
                        String gift_intro = TextUtils.isEmpty(item.getIntro()) ? "" : item.getIntro();
                        setGiftIntro(gift_intro);
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
                }
            });
            view.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            view.setAdapter(adapter);
            mViewList.add(view);
        }
        // Once the pages exist, this makes the pager drop its placeholder, because getItemPosition
        // returns POSITION_NONE.
        mPagerAdapter.notifyDataSetChanged();
        // Moves the pager to the page that holds the current selection, which is page 0 on first
        // build.
        resetGiftPager();
        GiftList.GiftItem item = getSelectedGift();
        if (null != item) {
            setGiftViewReset(item.getSend_number());
        }
    }

    /**
     * Returns null when the index is past the end of the list or the item there is null.
     */
    public String getSelectedGiftId() {
        if (mDefaultSelected < mGiftItemList.size()) {
            GiftList.GiftItem item = mGiftItemList.get(mDefaultSelected);
            if (null != item) {
                return item.getId();
            }
        }
        return null;
    }

    public GiftList.GiftItem getSelectedGift() {
        if (mGiftItemList.size() > 0 && mDefaultSelected < mGiftItemList.size()) {
            return mGiftItemList.get(mDefaultSelected);
        }
        return null;
    }

    /**
     * For index 11 this gives page 1. The indicator is updated first, then the pager jumps without
     * animation. That jump may fire onPageSelected, which draws the same dot state again.
     */
    private void resetGiftPager() {
        int page = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(page);
        mGiftViewPager.setCurrentItem(page, false);
    }

    /**
     * 设置底部页数显示
     */
    private void setCurGiftPage(final int pageNum) {
        getSelectedGift();
        setCurPage(pageNum, pageCount);
    }

    /**
     * 设置选中第几页
     *
     * @param pageNum   选中第几页
     * @param pageCount 总页数
     */
    private void setCurPage(int pageNum, int pageCount) {
        // Indicator dots are 10dp by 4dp. Existing children are reused and extra ones hidden: with
        // 2 children and 3 pages, children 0 and 1 are reused and a third is added; a later call
        // with 1 page sets children 1 and 2 to GONE.
        final int HEIGHT = OtherUtils.dpToPx(4);
        final int WIDTH = OtherUtils.dpToPx(10);
        int childCount = pageNumberLayout.getChildCount();
        int maxCount = Math.max(childCount, pageCount);
        for (int i = 0; i < maxCount; i++) {
            ImageView imageView;
            if (pageCount <= childCount) {
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                }
            } else {
                if (i < childCount) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imageView = new ImageView(getActivity());
                    imageView.setImageDrawable(getActivity().getResources().
                            getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imageView, WIDTH, HEIGHT);
                }
            }
            imageView.setId(i);
            // Only the dot at pageNum is marked selected, for the state selector drawable to show.
            imageView.setSelected(i == pageNum);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the intro to the parent's picker view; with any other parent, or a null picker view,
     * nothing happens.
     */
    public void setGiftIntro(String intro) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView pickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView != null) {
                pickerView.setGiftIntro(intro);
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            AVChatGiftPickerView pickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView != null) {
                pickerView.setGiftIntro(intro);
            }
        }
    }

    /**
     * Action codes: 1 starts the parent's animator and then sends; 2 calls giftButtonClicked; 3
     * hides the parent's combo button and brings the send button back; 4 sends without the
     * animator. Any other id does nothing.
     */
    public void setGiftAction(int id) {
        if (id == 1) {
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                ((GiftPickerDialogFragment) getParentFragment()).launchAnimator();
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
            }
            sendGift();
            giftButtonClicked();
            return;
        }
        if (id == 2) {
            giftButtonClicked();
            return;
        }
        if (id == 3) {
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                GiftEffectButton giftEffectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (giftEffectButton != null) {
                    giftEffectButton.setVisibility(View.GONE);
                }
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                GiftEffectButton giftEffectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (giftEffectButton != null) {
                    giftEffectButton.setVisibility(View.GONE);
                }
            }
            // Brings back the send button that sendGift hid when the combo started.
            button_send.setVisibility(View.VISIBLE);
            return;
        }
        if (id == 4) {
            sendGift();
            giftButtonClicked();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.button_send_gift:
                sendGift();
                break;
        }
    }

    /**
     * Stops quietly if the parent has no combo button. Otherwise it reads the quantity from the
     * number adapter, checks the recipient and the selection, starts the combo UI for combo gifts
     * and sends through the parent's picker view. The callback updates the combo count with the
     * returned seq only while the combo button is still visible.
     */
    private void sendGift() {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftEffectButton giftEffectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (null == giftEffectButton) return;
            int number = mGiftAdapter.getGiftNumber();
            GiftPickerView pickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView != null) {
                // In all-mic mode there is no single recipient, so the send-to-self check is
                // skipped.
                boolean isAllMicSelect = pickerView.isAllMicSelected();
                GiftList.GiftItem item = getSelectedGift();
                if (isAllMicSelect) {
                    if (item == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    // The combo starts only if its button is not already showing, so repeated taps
                    // during a combo send again without restarting the progress animation.
                    if (item.isCombo() && giftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        giftEffectButton.setVisibility(View.VISIBLE);
                        giftEffectButton.startProgressAnimation();
                    }
                    pickerView.sendAllMicGift(number, getSelectedGiftId(), null, giftModel -> {
                        if (giftModel != null && giftEffectButton.getVisibility() == View.VISIBLE) {
                            giftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                } else {
                    // The static to_uid is compared with the logged-in user id, and sending a gift
                    // to oneself is blocked with a toast.
                    if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                        return;
                    }
                    if (item == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    if (item.isCombo() && giftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        giftEffectButton.setVisibility(View.VISIBLE);
                        giftEffectButton.startProgressAnimation();
                    }
                    pickerView.sendEggGift(number, getSelectedGiftId(), giftModel -> {
                        if (giftModel != null && giftEffectButton.getVisibility() == View.VISIBLE) {
                            giftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                }
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            // The video-chat parent has no all-mic mode. It checks the recipient before the
            // selection, and it also reads the static GiftPickerView.to_uid.
            GiftEffectButton giftEffectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (null == giftEffectButton) return;
            int number = mGiftAdapter.getGiftNumber();
            AVChatGiftPickerView pickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView != null) {
                GiftList.GiftItem item = getSelectedGift();
                if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                if (item == null) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                    return;
                }
                if (item.isCombo() && giftEffectButton.getVisibility() != View.VISIBLE) {
                    button_send.setVisibility(View.GONE);
                    giftEffectButton.setVisibility(View.VISIBLE);
                    giftEffectButton.startProgressAnimation();
                }
                pickerView.sendEggGift(number, getSelectedGiftId(), giftModel -> {
                    if (giftModel != null && giftEffectButton.getVisibility() == View.VISIBLE) {
                        giftEffectButton.updateCombo(giftModel.getSeq());
                    }
                });
            }

        }

    }

    private void giftButtonClicked() {
    }


    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    /**
     * The intro is updated only if the gift sits on the page now shown: position 9 is on page 9 /
     * 8 = 1.
     */
    @Override
    public void onGiftSelected(int position, String intro, String name) {
        if ((position / GIFT_PER_PAGE == mGiftViewPager.getCurrentItem())) {
            setGiftIntro(intro);
        }
    }

    /**
     * Serves the prebuilt page views from mViewList instead of inflating new ones.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports one page before the grid exists so the pager is never empty; instantiateItem
            // returns null for that page.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The dot row is made visible each time a page is instantiated.
            pageNumberLayout.setVisibility(View.VISIBLE);
            RecyclerView view;
            if (mViewList.size() > position) {
                // A View cannot be added while it still has a parent, so a page still attached
                // elsewhere is detached by clearing that parent.
                ViewGroup parent = (ViewGroup) mViewList.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                view = mViewList.get(position);
                container.addView(mViewList.get(position));
            } else {
                return null;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
