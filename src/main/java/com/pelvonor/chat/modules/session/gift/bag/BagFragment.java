/*
 * Loads the user's bag from the server, shows the items in a paged grid, and sends the chosen item
 * through whichever gift picker dialog hosts this fragment. When the fragment is visible and its
 * views exist, show() calls initData(). The Volley response clears old state, keeps only "gift"
 * and "pack" items, and builds one grid page for every eight items, or a single placeholder page
 * if there are none. One flat index, mDefaultSelected, holds the selection and is shared by grid
 * taps, the page indicator, getSelectedGift() and sendGift(). refreshBagItem() takes a sent count
 * off an item and reloads the whole bag once that item runs out.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BagFragment extends BaseLazyFragment implements View.OnClickListener {

    private static final int COUNT_DOWN_DURATION = 400;
    private static final int COUNT_DOWN_NUM = 10;
    private ViewPager mGiftViewPager;
    private View button_send;
    /**
     * Filled by initData() and read through mDefaultSelected; showGiftGridView() replaces it with
     * the list it is given, which initData() passes as this same list.
     */
    public List<BagItemList.BagItem> mBagItemList = new ArrayList<>();
    private RecyclerView mGiftRecycler;
    private ConstraintLayout mGiftBottomLayout;
    private GiftNumberAdapter mGiftAdapter;
    private List<Integer> mGiftNumberList = new ArrayList<>();
    private GiftViewPaperAdapter mPagerAdapter;
    /**
     * One grid RecyclerView per page, indexed by page number. While it is non-empty,
     * showGiftGridView() returns at once, so clear() or setEmpty() must empty it before the pages
     * are rebuilt.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<RecyclerView>();
    private TextView mNumberText;
    /**
     * Flat index across all pages: page = index / 8 and slot = index % 8, so index 11 is slot 3 on
     * page 1. A reload does not reset it, so getSelectedGift() returns null when it points past
     * the end of the new list.
     */
    private int mDefaultSelected = 0;
    /**
     * Page that last drew the selection, so that its highlight can be redrawn away when the
     * selection moves to another page.
     */
    private int mLastSelectedPage = 0;
    private LinearLayout pageNumberLayout;
    public static final int GIFT_PER_PAGE = 8;
    /**
     * Number of grid pages: 0 after clear(), 1 for the empty placeholder, and ceil(items / 8)
     * otherwise.
     */
    private int pageCount;
    private View mIvTipArrowSend;
    /**
     * Set only at the end of initView(), so show() cannot start a request before the views it
     * fills exist.
     */
    private boolean isPrepare;

    @Override
    protected void lazyLoad() {
        // Both lazyLoad() and onStart() go through show(), so each one may send a new bag request.
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_bag_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mIvTipArrowSend = rootView.findViewById(R.id.iv_tip_arrow_send);
        mGiftBottomLayout = (ConstraintLayout) rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        mNumberText = (TextView) rootView.findViewById(R.id.gift_layout_number_text);
        pageNumberLayout = (LinearLayout) rootView.findViewById(R.id.layout_scr_bottom);
        mGiftRecycler = (RecyclerView) rootView.findViewById(R.id.gift_layout_recycler);
        mGiftAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        LinearLayoutManager giftLayoutManager = new LinearLayoutManager(getActivity());
        giftLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mGiftRecycler.setLayoutManager(giftLayoutManager);
        mGiftRecycler.setAdapter(mGiftAdapter);

        mGiftViewPager = (ViewPager) rootView.findViewById(R.id.gift_viewpager);
        //高度是（屏幕宽度减去两边距离）的2/4，也就是两行
        int height = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) * 2 / 4;
        mGiftViewPager.getLayoutParams().height = height;
        mPagerAdapter = new GiftViewPaperAdapter();

        button_send.setOnClickListener(this);
        // Swiping pages only moves the indicator dot; the selected item stays where it was.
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
        isPrepare = true;
    }


    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    private void show() {
        // Needs both the base class's visibility flag and isPrepare, so a hidden fragment or one
        // without views sends no request.
        if (isVisible && isPrepare) {
            button_send.setVisibility(View.VISIBLE);
            initData();
        }
    }

    /**
     * A null list leaves the previous quantity choices in place. An empty list hides the quantity
     * bar with INVISIBLE, so the bar keeps its space in the layout.
     */
    public void setGiftViewReset(List<Integer> numberList) {
        if (numberList != null) {
            mGiftAdapter.setData(numberList);
            mGiftAdapter.notifyDataSetChanged();
            mGiftBottomLayout.setVisibility(numberList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void showGiftGridView(final List<BagItemList.BagItem> giftList) {
        // Returns early if there is nothing to show, if the pages are already built, or if the
        // fragment is detached, because inflating needs the activity.
        if (giftList == null || giftList.size() == 0 || !mViewList.isEmpty() || getActivity() == null)
            return;

        mBagItemList = giftList;
        // Divides by the literal 8, which matches GIFT_PER_PAGE. For example, 17 items give 17 /
        // 8f = 2.125, so 3 pages, and the last page holds one item.
        pageCount = (int) Math.ceil(mBagItemList.size() / 8f);

        for (int i = 0; i < pageCount; i++) {
            RecyclerView view = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            // Each page's adapter gets the whole list plus its starting offset, i * 8, and shows
            // items from that point on.
            BagGiftAdapter bagGiftAdapter = new BagGiftAdapter(this, getActivity(), mBagItemList, i * GIFT_PER_PAGE);
            final int finalI = i;
            view.addOnItemTouchListener(new OnItemTouchListener(view) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int pos) { //点击相应的礼物item,刷新
                    // The tap position counts from the start of its page, so finalI turns it into
                    // a flat index; position 3 on page 2 becomes 19.
                    mDefaultSelected = finalI * GIFT_PER_PAGE + pos;
                    int curPage = mDefaultSelected / GIFT_PER_PAGE;
                    RecyclerView.Adapter adapter = mViewList.get(curPage).getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Redraws the page that held the old selection so that its highlight goes
                    // away. The size check covers a stored page number that is beyond a smaller
                    // rebuilt list.
                    if (mLastSelectedPage != curPage) {
                        RecyclerView.Adapter lastAdapter = mLastSelectedPage < mViewList.size() ? mViewList.get(mLastSelectedPage).getAdapter() : null;
                        if (lastAdapter != null) {
                            lastAdapter.notifyDataSetChanged();
                        }
                        mLastSelectedPage = curPage;
                    }
                    BagItemList.BagItem bagItem = getSelectedGift();
                    if (bagItem != null) {
                        // An item whose combo flag is "0" resets the shared static selected number
                        // in GiftPickerView to 0.
                        if ("0".equalsIgnoreCase(bagItem.getItem().getCombo())) {
                            GiftPickerView.selectednumber = 0;
                        }
                        setGiftViewReset(bagItem.getItem().getSend_number());
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int pos) {

                }
            });
            view.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            view.setAdapter(bagGiftAdapter);
            mViewList.add(view);
        }

        // getItemPosition() returns POSITION_NONE, so this call makes the pager drop its old pages
        // and take the new views from mViewList.
        mPagerAdapter.notifyDataSetChanged();
        // Moves the pager without animation to the page that holds the kept selection, and updates
        // the dots to match.
        resetGiftPager();
        BagItemList.BagItem gift = getSelectedGift();
        if (gift != null) {
            setGiftViewReset(gift.getItem().getSend_number());
        }
        showArrowTip();
    }

    /**
     * 显示箭头提示，用来提示点击送出
     */
    private void showArrowTip() {
        // The guide flag is cleared just after, so the arrow shows once each time RoomController
        // sets the flag again.
        if (RoomController.getInstance().isGiftGuide()) {
            mIvTipArrowSend.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tip_arrow_send);
            mIvTipArrowSend.startAnimation(animation);
        }
        RoomController.getInstance().setGiftGuide(false);
    }

    public void hideArrowTip() {
        mIvTipArrowSend.setVisibility(View.GONE);
        mIvTipArrowSend.clearAnimation();
    }

    public String getSelectedGiftId() {
        if (mDefaultSelected < mBagItemList.size()) {
            BagItemList.BagItem bagItem = mBagItemList.get(mDefaultSelected);
            if (bagItem != null) {
                return bagItem.getId();
            }
        }
        return null;
    }

    public BagItemList.BagItem getSelectedGift() {
        if (mDefaultSelected < mBagItemList.size()) {
            return mBagItemList.get(mDefaultSelected);
        }
        return null;
    }

    private void resetGiftPager() {
        // Integer division maps the flat index to its page, so index 8 opens page 1.
        int curPage = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(curPage);
        mGiftViewPager.setCurrentItem(curPage, false);
    }

    private void setCurGiftPage(int curPage) {
        setCurPage(curPage, pageCount);
    }

    // 设置分页器的信息
    private void setCurPage(int curPage, int pageCount) {
        // Reuses the dot views already present. With 5 dots and 3 pages, dots 0 to 2 show and 3
        // and 4 are set to GONE. With 2 dots and 4 pages, dots 0 and 1 are reused and two new 10dp
        // by 4dp dots are added.
        int oldPageCount = pageNumberLayout.getChildCount();
        ImageView imageView;
        for (int i = 0, count = Math.max(oldPageCount, pageCount); i < count; i++) {
            // 只需要显示前pageCount个
            if (pageCount <= oldPageCount) {
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                }
                // 在旧的中显示，有的话用旧的就好，没有的再新添加
            } else if (i < oldPageCount) {
                imageView = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                imageView = new ImageView(getActivity());
                imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                pageNumberLayout.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
            }
            // The dot's view id is set to its page index and it is marked selected only for the
            // current page, which the selector drawable draws differently.
            imageView.setId(i);
            imageView.setSelected(i == curPage); // 设置当前page
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo(BagItemList.REQUEST_CODE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Clears first, so that stale items are gone and the guard in
                    // showGiftGridView() lets the pages be rebuilt.
                    clear();
                    BagItemList bagItemList = JSON.parseObject(jsonObject.toString(), BagItemList.class);
                    List<BagItemList.BagItem> list = bagItemList.getBag_item_list();
                    if (list == null) {
                        setEmpty();
                        return;
                    }
                    for (BagItemList.BagItem gift : list) {
                        // Only types "gift" and "pack" are kept, in any letter case; other bag
                        // entries are dropped.
                        if ("gift".equalsIgnoreCase(gift.getType()) || "pack".equalsIgnoreCase(gift.getType())) {
                            mBagItemList.add(gift);
                        }
                    }
                    if (!mBagItemList.isEmpty()) {
                        showGiftGridView(mBagItemList);
                    } else {
                        setEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                volleyError.printStackTrace();
                setEmpty();
            }
        });
        // Each attempt has a 5 second timeout, with up to 3 retries. A backoff multiplier of 1
        // keeps every retry at 5 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Even with pageCount at 0, GiftViewPaperAdapter still reports one page.
     */
    private void clear() {
        pageCount = 0;
        mBagItemList.clear();
        mViewList.clear();
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces all pages with one placeholder grid. pageCount is set to 1 before the activity
     * check, so a detached fragment still has a page count of 1 but no page view.
     */
    private void setEmpty() {
        mViewList.clear();
        mPagerAdapter.notifyDataSetChanged();
        pageCount = 1;
        if (getActivity() == null)
            return;

        final RecyclerView view = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
        mViewList.add(view);
        view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        view.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.room_bag_gift_empty, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }

            class ViewHolder extends RecyclerView.ViewHolder {

                public ViewHolder(View itemView) {
                    super(itemView);
                }
            }
        });
        // The second notify, after the first one cleared the pager, makes it pick up the
        // placeholder page added above.
        mPagerAdapter.notifyDataSetChanged();
        resetGiftPager();
        // instantiateItem() sets the dot row back to VISIBLE each time a page is created.
        pageNumberLayout.setVisibility(View.INVISIBLE);
        mGiftBottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Callers pass action codes: 1 starts the parent's launch animation and then sends, 2 does
     * nothing, 3 hides the combo button and brings back the send button, and 4 sends again without
     * the animation.
     */
    public void setGiftAction(int action) {
        switch (action) {
            case 1://点击送出
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    ((GiftPickerDialogFragment) getParentFragment()).launchAnimator();
                } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                    ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
                }
                sendGift();
                break;
            case 2://连送取消
                break;
            case 3://取消连送倒计时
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
                button_send.setVisibility(View.VISIBLE);
                break;
            case 4://连送ok
                sendGift();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The send button hides the guide arrow first, then sends the same way as setGiftAction(1)
        // does.
        if (v.getId() == R.id.button_send_gift) {
            // 用户不管有没有连送，只要点击了送出，提示箭头就不该显示了
            hideArrowTip();
            sendGift();
        }
    }

    /**
     * Acts only when the parent is GiftPickerDialogFragment or AVChatGiftPickerDialogFragment, and
     * needs that parent's combo button and picker view. Only the first branch can send to all mic
     * seats.
     */
    private void sendGift() {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftEffectButton giftEffectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (giftEffectButton == null)
                return;

            // The quantity comes from the number strip filled by setGiftViewReset().
            int itemNumber = mGiftAdapter.getGiftNumber();
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                final boolean allCheck = giftPickerView.isAllMicSelected();
                final BagItemList.BagItem bagItem = getSelectedGift();
                if (allCheck) {
                    if (bagItem == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    //判断背包礼物数量是否足够
                    if (itemNumber > Integer.parseInt(bagItem.getNumber())) {
                        ToastUtils.getInstance().showToast("礼物个数不足");
                        return;
                    }
                    //判断是否有连送礼物，如果有隐藏发送按钮，显示连送按钮，并启动连送动画
                    if (bagItem.getItem().getCombo().equalsIgnoreCase("1") && giftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        giftEffectButton.setVisibility(View.VISIBLE);
                        giftEffectButton.startProgressAnimation();
                    }
                    // The callback updates the combo counter from the returned sequence, but only
                    // while the combo button is still visible.
                    giftPickerView.sendAllMicGift(itemNumber, getSelectedGiftId(), bagItem, giftModel -> {
                        if (giftModel != null && giftEffectButton.getVisibility() == View.VISIBLE) {
                            giftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                } else {
                    // The check against sending to yourself compares the picker's static target
                    // uid with your own id, and runs only when not sending to all mic seats.
                    if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                        return;
                    }
                    if (bagItem == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    //判断背包礼物数量是否足够
                    if (itemNumber > Integer.parseInt(bagItem.getNumber())) {
                        ToastUtils.getInstance().showToast("礼物个数不足");
                        return;
                    }
                    //判断是否有连送礼物，如果有隐藏发送按钮，显示连送按钮，并启动连送动画
                    if (bagItem.getItem().getCombo().equalsIgnoreCase("1") && giftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        giftEffectButton.setVisibility(View.VISIBLE);
                        giftEffectButton.startProgressAnimation();
                    }
                    giftPickerView.sendBagGift(itemNumber, getSelectedGiftId(), bagItem, giftModel -> {
                        if (giftModel != null && giftEffectButton.getVisibility() == View.VISIBLE) {
                            giftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                }
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            GiftEffectButton giftEffectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (giftEffectButton == null)
                return;

            int itemNumber = mGiftAdapter.getGiftNumber();
            AVChatGiftPickerView giftPickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                final BagItemList.BagItem bagItem = getSelectedGift();
                if (AVChatGiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                if (bagItem == null) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                    return;
                }
                //判断是否有连送礼物，如果有隐藏发送按钮，显示连送按钮，并启动连送动画
                if (bagItem.getItem().getCombo().equalsIgnoreCase("1") && giftEffectButton.getVisibility() != View.VISIBLE) {
                    button_send.setVisibility(View.GONE);
                    giftEffectButton.setVisibility(View.VISIBLE);
                    giftEffectButton.startProgressAnimation();
                }
                giftPickerView.sendBagGift(itemNumber, getSelectedGiftId(), bagItem, giftModel -> {
                    if (giftModel != null && giftEffectButton.getVisibility() == View.VISIBLE) {
                        giftEffectButton.updateCombo(giftModel.getSeq());
                    }
                });
            }
        }
    }

    /**
     * Finds the first item whose id matches type_id in any letter case and takes num from its
     * count. "5" minus 2 is stored as "3" and the selected page is redrawn. "2" minus 2 gives 0 or
     * less, which reloads the whole bag through initData().
     */
    public void refreshBagItem(String type_id, long num) {
        for (int i = 0; i < mBagItemList.size(); i++) {
            if (mBagItemList.get(i).getId().equalsIgnoreCase(type_id)) {
                long new_num = Long.valueOf(mBagItemList.get(i).getNumber()) - num;
                if (new_num <= 0) {
                    if (getParentFragment() instanceof GiftPickerDialogFragment) {
                        GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
                        if (giftPickerView != null) {
                            initData();
                        }
                    } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment){
                        if (((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView() != null) {
                            initData();
                        }
                    }
                } else {
                    mBagItemList.get(i).setNumber("" + new_num);
                    if (mBagItemList.size() > 0) {
                        int curPage = mDefaultSelected / GIFT_PER_PAGE;
                        RecyclerView.Adapter adapter = mViewList.get(curPage).getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        setEmpty();
                    }
                }
                break;
            }
        }
    }

    /**
     * Serves the views in mViewList as pager pages.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override

        //得到页面控件数量
        public int getCount() {
            // Never reports zero pages, so the pager always has a page to show, even after
            // clear().
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override

        //判断视图和对象是否对应
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override

        //创建position对应的页面
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            RecyclerView givtRecycler = null;
            // A view can have only one parent, so the cached page is taken out of any old
            // container before it is added to this one.
            if (mViewList.size() > position){
                ViewGroup giftGroup = (ViewGroup)mViewList.get(position).getParent();
                if (null != giftGroup){
                    giftGroup.removeAllViews();
                }
                givtRecycler = mViewList.get(position);
                container.addView(mViewList.get(position));
            }
            // Returns null when mViewList has no page at this position, as it does just after
            // clear().
            return givtRecycler;
        }

        @Override

        //销毁页面数据
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged() destroy and recreate all pages, so
            // a rebuilt mViewList always replaces the old views.
            return POSITION_NONE;
        }
    }


}
