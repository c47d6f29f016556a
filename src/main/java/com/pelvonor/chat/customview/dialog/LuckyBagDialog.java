/*
 * Bottom-sheet style fragment for buying and opening lucky bags. On creation it fetches the coin
 * balance and bag list, builds one LuckyBagFragment page per bag, and restores the bag and
 * quantity last used from PreferenceManager. Page changes update mCurrentBag and the price. The
 * quantity popup sets mNumberSelectPos, and buy() posts the bag id, quantity and price, then shows
 * a LuckyBagAwardDialog with the result and the new balance. Returning from the rule web page
 * refreshes the balance through mIsClickLink and onResume.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.LuckyBag;
import com.pelvonor.chat.model.LuckyBagGift;
import com.pelvonor.chat.modules.room.fragments.LuckyBagFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LuckyBagDialog extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String NUMBER_FORMAT = "数量：%s个";

    private TextView mTvPrice, mTvCoins, mTvNumber, mTvLink;
    private View mNumContainer;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private VpAdapter mVpAdapter;

    private List<LuckyBag> mData;
    private String mCoins;
    /**
     * Bag of the selected page; it is null until fillContent runs, and buy() and popNumber() do
     * nothing while it is null.
     */
    private LuckyBag mCurrentBag;        //当前福袋
    /**
     * Index into mCurrentBag.getNum(); it is kept across page changes, so it may be out of range
     * for another bag, and buy() checks it.
     */
    private int mNumberSelectPos = 0;    //当前数量的position
    private int mPopWindowWidth = OtherUtils.dpToPx(108);
    private EmptyDialog mBuyingDialog;   //购买方法时的弹窗
    private String mRuleUrl;            //规则提示的链接
    /**
     * Set only when the rule link is opened, so onResume refreshes coins only after returning from
     * that page.
     */
    private boolean mIsClickLink = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mIsClickLink = false;
        View view = inflater.inflate(R.layout.lucky_bag_dialog_layout, container);
        mTvPrice = view.findViewById(R.id.tv_price);
        mTvCoins = view.findViewById(R.id.tv_coins);
        mTvNumber = view.findViewById(R.id.tv_number);
        mTabLayout = view.findViewById(R.id.tablayout);
        mViewPager = view.findViewById(R.id.viewpager);
        // Keeps up to five pages on each side alive, so the fragments held by VpAdapter stay
        // attached while their animations are driven.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.setupWithViewPager(mViewPager);
        // Tab selection jumps straight to the page without a smooth scroll; the page change then
        // arrives in onPageSelected.
        mTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Stops the scale animation of the page being left; any failure, such as a cast
                // error, is ignored because it only affects the animation.
                try {
                    ((LuckyBagFragment) mVpAdapter.getItem(tab.getPosition())).scaleBagAnimation(false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mTabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#FFFF07"));
        mNumContainer = view.findViewById(R.id.ll_num_container);
        mNumContainer.setOnClickListener(this);
        view.findViewById(R.id.ll_buy_container).setOnClickListener(this);
        view.findViewById(R.id.rl_outside).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        // ll_content has no case in onClick, so a tap on the content does nothing instead of
        // closing the dialog.
        view.findViewById(R.id.ll_content).setOnClickListener(this);

        // Popup width is half of the screen width less two 10dp margins, minus three 18dp and one
        // 3dp; for example, with a screen width of 1080 and dpToPx giving 30, 54 and 9, the result
        // is (1080-60)/2 - 162 - 9 = 339.
        mPopWindowWidth = (OtherUtils.getScreenWidth(getContext()) - OtherUtils.dpToPx(10) * 2) / 2 - OtherUtils.dpToPx(18) * 3 - OtherUtils.dpToPx(3);

        mTvLink = view.findViewById(R.id.tv_link);
        mTvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvLink.getPaint().setAntiAlias(true);
        mTvLink.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mIsClickLink = false;
        request();
    }

    public void setRuleUrl(String url) {
        mRuleUrl = url;
    }

    /**
     * Runs after request() has filled mData and mCoins; an empty or missing list shows a toast and
     * closes the dialog.
     */
    private void fillContent() {
        if (mData == null || mData.size() == 0) {
            ToastUtils.getInstance().showToast("数据没空");
            dismiss();
            return;
        }
        mVpAdapter = new VpAdapter(getChildFragmentManager(), mData);
        mViewPager.setAdapter(mVpAdapter);

        mTvCoins.setText("拥有：" + mCoins + "金币");

        // Restores the bag opened last time by a case-insensitive name match; with no saved title
        // or no match it falls back to page 0.
        String title = PreferenceManager.getInstance().getLuckyBagOpenTitle();
        int selectPosition = 0;
        if (!TextUtils.isEmpty(title)) {
            for (int i = 0; i < mData.size(); ++i) {
                if (title.equalsIgnoreCase(mData.get(i).getName())) {
                    selectPosition = i;
                    break;
                }
            }
        }
        mCurrentBag = mData.get(selectPosition);
        // The price is set here directly, because the pager starts on page 0 and no page-selected
        // callback runs for it.
        mTvPrice.setText("价格：" + mCurrentBag.getPrice() + "金币/个");

        // Only a non-zero position needs a page change; for example, if the saved title matches
        // mData[2], the pager jumps to page 2 and onPageSelected sets the same bag and price again
        // and starts its animation.
        if (selectPosition > 0)
            mViewPager.setCurrentItem(selectPosition, false);

        //头部数量默认选择
        mNumberSelectPos = PreferenceManager.getInstance().getLuckyBagOpenIndex();
        // The saved quantity index is shown only if it exists in this bag's list; otherwise the
        // label keeps its layout text and buy() refuses until a quantity is picked.
        if (mNumberSelectPos < mCurrentBag.getNum().size())
            mTvNumber.setText(String.format(NUMBER_FORMAT, mCurrentBag.getNum().get(mNumberSelectPos)));
    }

    private void request() {
        // Requests the bag list and coin balance in one call; an error code, a parse failure or a
        // network error all close the dialog, because it cannot work without the data.
        String url = ApiUtils.getApiUserInfo("lucky_bag_data|coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {

            try {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    mCoins = response.optString("coins");
                    mData = JSON.parseArray(response.optString("lucky_bag_data"), LuckyBag.class);
                    fillContent();
                } else {
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismiss();
            }

        }, error -> {
            MySingleton.showVolleyError(getActivity(), error);
            dismiss();
        });
        // Volley policy with a 5000 ms timeout, up to 3 retries and no backoff growth; this is
        // acceptable because the request only reads data.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // Translucent status bar is requested only on API 19 and later; the window is then made
        // full width and centred, with its height following the content.
        if (Build.VERSION.SDK_INT >= 19 && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Override
    public void onPageSelected(int position) {
        // Follows the visible page so that the price label and buy() use the bag the user is
        // looking at; the quantity index is left as it is.
        mCurrentBag = mData.get(position);
        mTvPrice.setText("价格：" + mCurrentBag.getPrice() + "金币/个");
        ((LuckyBagFragment) mVpAdapter.getItem(position)).scaleBagAnimation(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.rl_outside:
                dismiss();
                break;
            case R.id.ll_num_container:
                popNumber();
                break;
            case R.id.ll_buy_container:
                buy();
                break;
            case R.id.tv_link:
                mIsClickLink = true;
                AppChromeActivity.showWebView(getContext(), "福袋概率公示", mRuleUrl);
                break;
        }
    }

    /**
     * Saves the chosen bag name and quantity index first, so the next opening of the dialog
     * restores them even if the purchase fails.
     */
    private void buy() {
        if (mCurrentBag == null || mNumberSelectPos >= mCurrentBag.getNum().size()) return;
        //记录入缓存
        PreferenceManager.getInstance().setLuckyBagOpenTitle(mCurrentBag.getName());
        PreferenceManager.getInstance().setLuckyBagOpenIndex(mNumberSelectPos);

        // The shake animation and the blocking wait dialog run until either callback stops them;
        // both callbacks stop both.
        shake(true);
        String url = ApiUtils.openLuckyBag("");
        showBuyingDialog(true);

        Map<String, String> params = new ArrayMap<>();
        params.put("type_id", mCurrentBag.getId());
        params.put("open_num", mCurrentBag.getNum().get(mNumberSelectPos));
        params.put("coin_price", mCurrentBag.getPrice());
        NormalPostRequest request = new NormalPostRequest(url, response -> {
            showBuyingDialog(false);
            shake(false);
            try {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    // On success the award dialog is shown before setData, because its views only
                    // exist after show(); the balance then comes from has_coin.
                    List<LuckyBagGift> data = JSON.parseArray(response.optString("list"), LuckyBagGift.class);
                    LuckyBagAwardDialog dialog = new LuckyBagAwardDialog(getContext(), R.style.dialog);
                    dialog.show();
                    dialog.setData(data);
                    mCoins = response.optString("has_coin");
                    mTvCoins.setText("拥有：" + mCoins + "金币");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            shake(false);
            MySingleton.showVolleyError(getActivity(), error);
            showBuyingDialog(false);
        }, params);
        // Zero retries, so a timed-out purchase post is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Drives the page currently shown; buy() only reaches this after fillContent has created
     * mVpAdapter.
     */
    private void shake(boolean isStart) {
        ((LuckyBagFragment) mVpAdapter.getItem(mViewPager.getCurrentItem())).shake(isStart);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsClickLink) {
            refreshCoins();
        }
        mIsClickLink = false;
    }

    /**
     * Reads only the balance; the response is used only when its status is "ok", and all errors
     * are silently ignored because the old balance stays valid.
     */
    private void refreshCoins() {
        String url = ApiUtils.getApiUserInfo("coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {

            try {
                if (!response.has("status")) return;
                if (!response.getString("status").equals("ok")) return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                mCoins = response.optString("coins");
                mTvCoins.setText("拥有：" + mCoins + "金币");
            } catch (Exception ignored) {
            }

        }, error -> {

        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Builds a new popup each time, listing the current bag's quantities and highlighting
     * mNumberSelectPos.
     */
    private void popNumber() {
        if (mCurrentBag == null) return;
        PopupWindow popupWindow = new PopupWindow(getContext());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.lucky_bag_number_selecte_layout, null);
        ListView listView = v.findViewById(R.id.lv_number);
        NumberAdapter adapter = new NumberAdapter(mCurrentBag.getNum());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the index before redrawing the rows so the highlight moves, then shows
                // the picked quantity in the header label.
                mNumberSelectPos = position;
                ((NumberAdapter) listView.getAdapter()).notifyDataSetChanged();
                mTvNumber.setText(String.format(NUMBER_FORMAT, ((NumberAdapter) listView.getAdapter()).getItem(position)));
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(v);
        popupWindow.setWidth(mPopWindowWidth);
        popupWindow.setHeight(OtherUtils.dpToPx(140));
        // Focusable and touchable outside, so a tap elsewhere closes the popup; the transparent
        // background drawable is needed for outside taps to dismiss a PopupWindow on older
        // platform versions.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(mTvNumber);
    }

    /**
     * Creates one LuckyBagFragment per bag up front and always returns those same instances, which
     * lets other methods cast getItem results and call the page's animation methods; tab titles
     * come from each fragment's bag name.
     */
    class VpAdapter extends FragmentPagerAdapter {
        private List<LuckyBagFragment> fragments;

        public VpAdapter(FragmentManager fm, List<LuckyBag> data) {
            super(fm);
            fragments = new ArrayList<>();
            for (LuckyBag bag : data) {
                fragments.add(LuckyBagFragment.newInstance(bag));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getData().getName();
        }
    }

    /**
     * Content-less themed dialog, shown only to block input while a purchase is pending.
     */
    class EmptyDialog extends Dialog {

        public EmptyDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }
    }

    /**
     * 显示或者关闭购买时的等待弹窗
     */
    private void showBuyingDialog(boolean isShow) {
        // Created once and reused; show and dismiss errors are swallowed, since the host may
        // already be gone when a response arrives.
        if (mBuyingDialog == null) {
            mBuyingDialog = new EmptyDialog(getContext(), R.style.Dialog_Not_Fullscreen);
        }
        try {
            if (isShow) {
                mBuyingDialog.show();
            } else {
                mBuyingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 数量选择列表的适配器
     */
    class NumberAdapter extends BaseAdapter {

        private List<String> data;

        public NumberAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lucky_bag_number_select_item, parent, false);
            }
            TextView tvNum = convertView.findViewById(R.id.tv_number_item);
            tvNum.setText(getItem(position) + "个");
            // The last row gets bottom-shaped backgrounds; for example, with three quantities and
            // index 1 selected, row 0 is white, row 1 uses pop_item_selected_bg and row 2 uses
            // pop_bottom_normal_bg.
            if (mNumberSelectPos == position) {
                if (position == data.size() - 1)
                    convertView.setBackgroundResource(R.drawable.pop_bottom_selected_bg);
                else
                    convertView.setBackgroundResource(R.drawable.pop_item_selected_bg);
            } else {
                if (position == data.size() - 1)
                    convertView.setBackgroundResource(R.drawable.pop_bottom_normal_bg);
                else
                    convertView.setBackgroundResource(R.color.white);
            }
            return convertView;
        }
    }
}
