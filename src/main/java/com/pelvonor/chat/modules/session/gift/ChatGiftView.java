/*
 * Builds a paged gift picker: gifts are fetched once over HTTP and kept in a full list and a
 * filtered list. The filtered list is split into GridView pages of GIFT_PER_PAGE inside a
 * ViewPager, with a row of dot indicators. Selection lives in ChatGiftAdapter's static index,
 * which this class reads to find the current page and gift and writes on clicks, refreshing the
 * old and new page adapters. The pop-up window receives the chosen gift's send quantities and
 * intro text. setType should be called before the first showGifts, since the type decides whether
 * an initial gift is preselected after loading.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.GiftPopWindow;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatGiftView implements GiftSelectedListener {

    private LinearLayout pageNumberLayout;
    private GiftPopWindow mGiftPopWindow;
    /**
     * Each page is a 4-column grid, so 8 items fill two rows.
     */
    public static final int GIFT_PER_PAGE = 8;
    private Context context;

    /**
     * The list currently shown, either all gifts or a price-filtered subset; selection indexes
     * refer to this list.
     */
    private List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    private List<GiftList.GiftItem> allGiftItemList = new ArrayList<>();
    private List<GridView> gridViews = new ArrayList<>();
    private ViewPager emotPager;
    private GiftViewPaperAdapter pagerAdapter = new GiftViewPaperAdapter();
    private int pageCount;

    private int type;
    private boolean isDataInitialized = false;
    /**
     * Index to preselect after the first load, or -1; it is consumed once in showGiftGridView.
     */
    private int mInitSelected = -1;

    public ChatGiftView(Context context, ViewPager mCurPage, LinearLayout pageNumberLayout, GiftPopWindow popwindow) {
        this.context = context.getApplicationContext();
        this.pageNumberLayout = pageNumberLayout;
        this.emotPager = mCurPage;
        this.mGiftPopWindow = popwindow;
        this.emotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        emotPager.setAdapter(pagerAdapter);
        emotPager.setOffscreenPageLimit(1);

    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * The first call starts the network load, which builds the grids in its callback; later calls
     * rebuild the grids from the data already held.
     */
    public void showGifts() {
        if (!isDataInitialized) {
            initData();
        } else {
            showGiftGridView();
        }
    }

    /**
     * Returns "-1" when the stored selection is negative or outside the shown list, e.g. after a
     * filter shrinks the list below the stored index.
     */
    public String getSelectedGiftId() {
        int selected = ChatGiftAdapter.getSelected();
        if (selected >= 0 && selected < giftItemList.size()) {
            return giftItemList.get(selected).getId();
        }
        return "-1";
    }

    private GiftList.GiftItem getSelectedGift() {
        int selected = ChatGiftAdapter.getSelected();
        if (selected >= 0 && selected < giftItemList.size()) {
            return giftItemList.get(selected);
        }
        return null;
    }

    private void showGiftGridView() {
        gridViews = new ArrayList<GridView>();
        // E.g. 19 gifts give ceil(19 / 8) = 3 pages. An empty list gives 0 and returns before the
        // pager is refreshed.
        pageCount = (int) Math.ceil(giftItemList.size() * 1.0f / GIFT_PER_PAGE);
        if (pageCount == 0) {
            return;
        }
        // Uses > 0, so a preselection at index 0 is not applied here; the default below selects 0
        // anyway.
        if (mInitSelected > 0) {
            ChatGiftAdapter.setSelected(mInitSelected);
            mInitSelected = -1;
        }
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new GridView(context);
            gridView.setOnItemClickListener(giftListener);
            // Every page shares the same list and differs only by its start offset i * 8.
            ChatGiftAdapter adapter = new ChatGiftAdapter(context, giftItemList, i * GIFT_PER_PAGE);
            adapter.setGiftSelectedListener(this);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(0);
            gridView.setGravity(Gravity.CENTER);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setVerticalScrollBarEnabled(false);
            gridViews.add(gridView);
        }
        pagerAdapter.notifyDataSetChanged();

        // Moves the pager to the page holding the current selection before the default below is
        // applied.
        resetGiftPager();
        //如果第一个没有设置为选中，则首次进入需要设置一下，避免后面报错
        if (ChatGiftAdapter.getSelected() == -1) {
            ChatGiftAdapter.setSelected(0);
            if (gridViews.size() > 0)
                ((ChatGiftAdapter) gridViews.get(0).getAdapter()).notifyDataSetChanged();
        }
        // The stored selection may fall outside a newly filtered list; in that case it is reset to
        // the first gift, and that gift's quantities go to the pop-up.
        GiftList.GiftItem giftItem = getSelectedGift();
        if (giftItem != null) {
            mGiftPopWindow.setGiftViewReset(giftItem.getSend_number());
        } else {
            ChatGiftAdapter.setSelected(0);
            resetGiftPager();
            ((ChatGiftAdapter) gridViews.get(0).getAdapter()).notifyDataSetChanged();
            mGiftPopWindow.setGiftViewReset(giftItemList.get(0).getSend_number());
        }
    }


    private void resetGiftPager() {
        // Integer division maps an absolute index to its page, e.g. selection 13 is on page 1.
        int curPageIndex = ChatGiftAdapter.getSelected() / GIFT_PER_PAGE;
        setCurGiftPage(curPageIndex);
        emotPager.setCurrentItem(curPageIndex, false);
    }

    private void setCurGiftPage(final int position) {
        setCurPage(position, pageCount);
        // Intro text is cleared on every page change; onGiftSelected fills it back only when the
        // selected gift is on the visible page.
        mGiftPopWindow.setGiftIntro("");
    }

    private void setCurPage(int position, int totalPage) {
        int childCount = pageNumberLayout.getChildCount();
        // Indicators are reused and added but never removed. With 5 existing dots and 3 pages,
        // dots 3 and 4 are hidden; with 2 dots and 3 pages, one new dot is added.
        int maxPage = Math.max(childCount, totalPage);
        for (int i = 0; i < maxPage; i++) {
            ImageView imageView;
            if (totalPage <= childCount) {
                if (i >= totalPage) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                imageView = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                if (i < childCount) {
                    imageView = ((ImageView) pageNumberLayout.getChildAt(i));
                } else {
                    imageView = new ImageView(context);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            imageView.setId(i);
            imageView.setSelected(i == position);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener giftListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid reports a position within its page, so the current pager item converts it
            // to an absolute index, e.g. page 2 cell 1 becomes 17.
            position = position + emotPager.getCurrentItem() * GIFT_PER_PAGE;
            if (position < giftItemList.size()) {
                List<Integer> list = new ArrayList<>();
                ChatGiftAdapter adapter = ((ChatGiftAdapter) parent.getAdapter());
                // Clicking the gift that is already selected does nothing.
                if (ChatGiftAdapter.getSelected() != position) {
                    if (mGiftPopWindow != null) {
                        mGiftPopWindow.setGiftIntro(giftItemList.get(position).getIntro());//礼物描述
                        list.clear();
                    }
                    List<Integer> send_number = giftItemList.get(position).getSend_number();
                    ChatGiftAdapter.setPre_selected(ChatGiftAdapter.getSelected());
                    ChatGiftAdapter.setSelected(position);
                    // When the old selection was on another page, that page's adapter is refreshed
                    // too so its highlight is cleared; the current page is refreshed below.
                    if (ChatGiftAdapter.getPre_selected() != -1 && ChatGiftAdapter.getPre_selected() / GIFT_PER_PAGE != ChatGiftAdapter.getSelected() / GIFT_PER_PAGE) {
                        int preGridViewIndex = ChatGiftAdapter.getPre_selected() / GIFT_PER_PAGE;
                        if (gridViews.size() > preGridViewIndex)
                            ((ChatGiftAdapter) gridViews.get(preGridViewIndex).getAdapter()).notifyDataSetChanged();
                    }
                    mGiftPopWindow.setGiftViewReset(send_number);
                    adapter.notifyDataSetChanged();

                }
            }
        }
    };

    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports one page when there are none, so the pager still has an item;
            // instantiateItem returns null for it because no grid exists.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which
            // showGiftGridView relies on when it replaces all grids.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup v, final int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (gridViews.size() > position) {
                GridView gridView = gridViews.get(position);
                v.addView(gridView);
                return gridView;
            } else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup v, int position, Object arg2) {
            v.removeView((View) arg2);
        }
    }

    /**
     * 0 restores every gift. 1, 2 and 3 keep gifts priced below 10000, from 10000 to 100000
     * inclusive, and above 100000; any other value leaves the list empty. showGifts then rebuilds
     * the pages, or loads the data first if none is held.
     */
    public void resetData(int i) {
        giftItemList.clear();
        if (i == 0) {
            giftItemList.addAll(allGiftItemList);
            showGifts();
            return;
        }

        List<GiftList.GiftItem> tempGiftList = new ArrayList<>();//i = 1 < 10000   i = 2 = 10000 - 100000   i = 3 > 100000
        for (GiftList.GiftItem giftItem : allGiftItemList) {
            if (i == 1) {
                if (giftItem.getPrice() < 10000) {
                    tempGiftList.add(giftItem);
                }
            } else if (i == 2) {
                if (giftItem.getPrice() >= 10000 && giftItem.getPrice() <= 100000) {
                    tempGiftList.add(giftItem);
                }
            } else if (i == 3) {
                if (giftItem.getPrice() > 100000) {
                    tempGiftList.add(giftItem);
                }
            }
        }
        giftItemList.addAll(tempGiftList);
        tempGiftList.clear();
        showGifts();
    }

    private void initData() {
        if (isDataInitialized)
            return;
        pageCount = 0;
        // The request URL is built from GiftList's request code with fixed type and source
        // parameters.
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "&type=0&created_from=chat");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                // giftItemList becomes the parsed list object itself, while allGiftItemList
                // receives a copy of its items, so later clears of the shown list leave the full
                // list intact.
                giftItemList = giftList.getGift_list();

                allGiftItemList.clear();
                allGiftItemList.addAll(giftList.getGift_list());
                isDataInitialized = true;
                // When a positive type was set, the position of the gift whose id is "6" is
                // remembered for preselection.
                if (isShowGuide()) {
                    for (int i = 0; i < allGiftItemList.size(); i++) {
                        if ("6".equals(allGiftItemList.get(i).getId())) {
                            mInitSelected = i;
                            break;
                        }
                    }
                }

                // Runs inside the response callback, so the grids appear only after the request
                // succeeds. Parse failures are only printed, and request errors are ignored.
                showGiftGridView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // Sets a 5000 ms timeout with up to 3 retries and a backoff multiplier of 1.0, so the
        // timeout does not grow between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private boolean isShowGuide() {
        return type > 0;
    }

    @Override
    public void onGiftSelected(int pos, String intro, String name) {
        // Reports from a page that is not on screen are ignored, because offscreen pages are also
        // bound.
        if (pos / GIFT_PER_PAGE == emotPager.getCurrentItem()) {
            mGiftPopWindow.setGiftIntro(intro);

        }
    }
}
