/*
 * Builds a bottom dialog where the anchor types a performance text, picks one gift from a paged
 * grid and enters a count, then posts them to the create-skill endpoint. onCreateDialog sets up
 * the window, the text fields and a ViewPager whose adapter serves the RecyclerView pages held in
 * pages, then starts loadGifts. When the gift list arrives, buildPages splits it into grid pages,
 * each covering a slice of the shared gifts list from its own start index. A tap on any page
 * stores the gift's overall index in defaultSelected, and submit checks that index before sending.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.room.adapter.SettingPerformanceAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The anchor adds a performance (skill) to the room's list: its name, the gift a viewer sends to
 * ask for it (picked from the gift pages, eight a page) and how many of it.
 */
public class SettingPerformanceDialog extends AppCompatDialogFragment {
    /**
     * All gifts in server order. The pages show slices of this list, and defaultSelected indexes
     * into it.
     */
    private final List<GiftList.GiftItem> gifts = new ArrayList<>();
    private final List<RecyclerView> pages = new ArrayList<>();
    /**
     * An index across all pages, not within one page.
     */
    private int defaultSelected = -1;
    private PagerAdapter pagerAdapter;

    /**
     * Index of the chosen gift in the gift list, -1 before one is chosen.
     */
    public int getDefaultSelected() {
        return defaultSelected;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Theme 0 lets Dialog use the context's default dialog theme. The window is then made
        // transparent, unpadded, full width and pinned to the bottom.
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setting_performance);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        final EditText content = dialog.findViewById(R.id.et_performance_content);
        final EditText giftNum = dialog.findViewById(R.id.et_performance_gift_num);
        ViewPager viewPager = dialog.findViewById(R.id.vp_performance_gift);
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the RecyclerView itself, so identity is the match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                RecyclerView page = pages.get(position);
                // The same RecyclerView object is handed out again after a rebuild. A View can
                // have only one parent, so it is detached first.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Reporting every page as gone makes notifyDataSetChanged in buildPages drop and
                // re-create all pages instead of keeping stale ones.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Both fields are trimmed, so input made only of spaces counts as empty in submit.
        dialog.findViewById(R.id.btn_performance_submit).setOnClickListener(v ->
                submit(content.getText().toString().trim(), giftNum.getText().toString().trim()));
        loadGifts();
        return dialog;
    }

    private void loadGifts() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE), null, response -> {
            try {
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    return;
                }
                // A parse failure is caught and printed before gifts is touched, so the old pages
                // stay.
                GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                gifts.clear();
                if (giftList != null && giftList.getGift_list() != null) {
                    gifts.addAll(giftList.getGift_list());
                }
                buildPages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(getActivity(), error));
        // One retry, with a 5000 ms first timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void buildPages() {
        // The response can arrive after the fragment has left its activity. The pages need a
        // context, so nothing is built then.
        if (getActivity() == null) {
            return;
        }
        pages.clear();
        // The float factor keeps the partial last page. With 8 gifts a page, 19 gifts give ceil(19
        // / 8.0) = 3 pages starting at 0, 8 and 16. No gifts give 0 pages.
        int pageCount = (int) Math.ceil(gifts.size() / (SettingPerformanceAdapter.GIFT_PER_PAGE * 1.0f));
        for (int i = 0; i < pageCount; i++) {
            final int startIndex = i * SettingPerformanceAdapter.GIFT_PER_PAGE;
            RecyclerView page = new RecyclerView(getActivity());
            // Four columns per page.
            page.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            page.setAdapter(new SettingPerformanceAdapter(this, getActivity(), gifts, startIndex));
            page.addOnItemTouchListener(new OnItemTouchListener(page) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // The position is within the page, so the start index is added. Position 3 on
                    // the page starting at 8 selects gift 11.
                    defaultSelected = startIndex + position;
                    // Every page is redrawn, since the previous choice may sit on another page.
                    for (RecyclerView p : pages) {
                        if (p.getAdapter() != null) {
                            p.getAdapter().notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
                }
            });
            pages.add(page);
        }
        // Tells the pager that the page list changed; with POSITION_NONE all pages are rebuilt.
        pagerAdapter.notifyDataSetChanged();
    }

    private void submit(String content, String giftNum) {
        // The range check also rejects a selection left over from a longer gift list after a
        // reload. One toast covers both missing text and a missing gift.
        if (TextUtils.isEmpty(content) || defaultSelected < 0 || defaultSelected >= gifts.size()) {
            ToastUtils.getInstance().showToast(getActivity(), getString(R.string.performance_need_content));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("gift_id", gifts.get(defaultSelected).getId());
        // An empty count is sent as 1; any other text is sent as typed.
        params.put("gift_num", TextUtils.isEmpty(giftNum) ? "1" : giftNum);
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getApiUserCreateSkill(), response -> {
            if (!MySingleton.showErrorCode(getActivity(), response)) {
                // Closes only when the response carries no error code. dismissAllowingStateLoss
                // also works after the state has been saved.
                dismissAllowingStateLoss();
            }
        }, error -> MySingleton.showVolleyError(getActivity(), error), params);
        // No retries, so Volley sends this post at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
