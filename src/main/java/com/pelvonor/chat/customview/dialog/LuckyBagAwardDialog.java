/*
 * Shows the gifts won from opening lucky bags. setData picks the layout by list size: one gift
 * shows its picture and a coloured name-and-count line, and several gifts show a list built by
 * AwardAdapter. Views are only looked up in onCreate, which Dialog runs on the first show(), so
 * callers must show the dialog before calling setData. The "i know" button is the only control,
 * and it dismisses.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.LuckyBagGift;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class LuckyBagAwardDialog extends Dialog implements View.OnClickListener {
    /**
     * HTML template with the gift name first, in quotes inside a coloured font tag, then "x" and
     * the count; for example, name "Rose" and count "3" render as a coloured "Rose" followed by
     * x3.
     */
    private static final String SINGLE_GIFT_FORMAT = "<font color='#FB396F'>\"%s\"</font>x%s";

    private SimpleDraweeView mSdvPic;
    private TextView mTvSingleGift;
    private ListView mLvAward;
    private View mViewSingle, mViewMult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_bag_award_dialog_layout);
        mViewSingle = findViewById(R.id.ll_single_container);
        mSdvPic = findViewById(R.id.sdv_gift_pic);
        mTvSingleGift = findViewById(R.id.tv_single_gift);
        mViewMult = findViewById(R.id.ll_mult);
        mLvAward = findViewById(R.id.lv_award);
        findViewById(R.id.tv_i_know).setOnClickListener(this);
        // Widens the window to the full screen width and lets its height follow the content; this
        // is done after setContentView so it overrides the theme's size.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * A null or empty list closes the dialog at once, because there is nothing to show; exactly
     * one gift uses the single layout and two or more use the list.
     */
    public void setData(List<LuckyBagGift> data) {
        if (data == null || data.size() == 0) {
            dismiss();
            return;
        }

        if (data.size() == 1) {
            showSingle(data.get(0));
        } else {
            showMult(data);
        }
    }

    private void showMult(List<LuckyBagGift> data) {

        // For more than five gifts, the list container is fixed at five 52dp rows so the rest
        // scroll; for five or fewer, the layout's own height is kept.
        if (data.size() > 5) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewMult.getLayoutParams();
            lp.height = OtherUtils.dpToPx(52) * 5;
        }

        // Only one of the two containers is visible at a time; showSingle sets the same pair the
        // opposite way.
        mViewSingle.setVisibility(View.GONE);
        mViewMult.setVisibility(View.VISIBLE);
        mLvAward.setAdapter(new AwardAdapter(data));
    }

    private void showSingle(LuckyBagGift award) {
        mViewSingle.setVisibility(View.VISIBLE);
        mViewMult.setVisibility(View.GONE);
        mTvSingleGift.setText(Html.fromHtml(String.format(SINGLE_GIFT_FORMAT, award.getGift_name(), award.getGift_num())));
        mSdvPic.setImageURI(OtherUtils.getFileUrl(award.getImage()));
    }

    public LuckyBagAwardDialog(Context context) {
        super(context);
    }

    public LuckyBagAwardDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LuckyBagAwardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_i_know:
                dismiss();
                break;
        }
    }

    /**
     * Binds each LuckyBagGift to one row of lucky_bag_award_item_layout, using the list position
     * as its id.
     */
    class AwardAdapter extends BaseAdapter {

        private List<LuckyBagGift> data;

        public AwardAdapter(List<LuckyBagGift> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public LuckyBagGift getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view; every field is rebound on
            // each call, so recycled rows never show stale data.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lucky_bag_award_item_layout, parent, false);
            }
            SimpleDraweeView sdvPic = convertView.findViewById(R.id.sdv_pic);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView tvNum = convertView.findViewById(R.id.tv_num);
            LuckyBagGift item = getItem(position);
            sdvPic.setImageURI(OtherUtils.getFileUrl(item.getImage()));
            tvName.setText("\"" + item.getGift_name() + "\"");
            tvNum.setText("x" + item.getGift_num());
            return convertView;
        }
    }
}
