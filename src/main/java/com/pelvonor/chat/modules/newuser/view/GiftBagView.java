/*
 * Draws a gift-bag card from a GiftBagModel: a colored header with rounded top corners, a colored
 * body holding up to four item views, and a buy button whose label and color depend on whether the
 * model allows buying. bindData stores the model in mModel, and the click handlers read it later,
 * so clicks before the first bindData do nothing. Tapping the body or the intro icon opens
 * GiftBagIntroDialog with the model's item list. Tapping an enabled buy button posts a
 * FirstPayEvent on the default EventBus. Child views are found in onFinishInflate, so the card
 * must be inflated from XML before bindData.
 */
package com.pelvonor.chat.modules.newuser.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.event.FirstPayEvent;
import com.pelvonor.chat.modules.newuser.dialog.GiftBagIntroDialog;
import com.pelvonor.chat.modules.newuser.model.GiftBagItemInfo;
import com.pelvonor.chat.modules.newuser.model.GiftBagModel;
import com.pelvonor.chat.modules.newuser.model.GiftBagViewAttrs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftBagView extends ConstraintLayout implements View.OnClickListener{

    private View mViewTop, mViewCenter;
    private TextView mTvTitle, mTvBuy;

    private List<GiftBagItemView> itemViews;

    /**
     * Corner radii in pixels, computed once in init from 14dp and 100dp.
     */
    private int mRadius, mRadiusBottom;

    private GiftBagModel mModel;

    public GiftBagView(Context context) {
        super(context);
        init();
    }

    public GiftBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftBagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        inflate(getContext(), R.layout.newuser_giftbag_box_view, this);
        mRadius = dpToPx(14);
        mRadiusBottom = dpToPx(100);

        itemViews = new ArrayList<>();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewTop = findViewById(R.id.view_top);
        mTvTitle = findViewById(R.id.tv_title);
        mViewCenter = findViewById(R.id.center_container);
        itemViews.clear();
        // Slot order is binding order: list index i goes to item_intro_(i+1).
        itemViews.add(findViewById(R.id.item_intro_1));
        itemViews.add(findViewById(R.id.item_intro_2));
        itemViews.add(findViewById(R.id.item_intro_3));
        itemViews.add(findViewById(R.id.item_intro_4));
        mTvBuy = findViewById(R.id.tv_buy);

        findViewById(R.id.iv_giftbag_intro).setOnClickListener(this);
        mViewCenter.setOnClickListener(this);
        mTvBuy.setOnClickListener(this);
    }

    public void bindData(GiftBagModel model) {
        mModel = model;
        GiftBagViewAttrs viewAttrs = model.getAttr();
        mViewTop.setBackground(getTopRoundDrawable(viewAttrs.getTitle_color()));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // attr colors must be valid color strings such as #RRGGBB.
        mViewCenter.setBackgroundColor(Color.parseColor(viewAttrs.getBg_color()));
        // button_click == 1 is the buyable state, which gets the model's color and a price label.
        // Any other value gets a grey background and a fixed label, and clickBuy checks the same
        // value, so the grey button posts nothing.
        if (model.getButton_click() == 1) {
            mTvBuy.setBackground(getBuyBgDrawable(viewAttrs.getButton_color()));
            mTvBuy.setText("￥" + model.getPrice() + "购买");
        }else {
            mTvBuy.setBackground(getBuyBgDrawable("#C4C4C4"));
            mTvBuy.setText("已购买");
        }

        mTvTitle.setText(model.getTitle());

        List<GiftBagItemInfo> items = model.getList();
        if (items.size() == 0) {
            for (GiftBagItemView itemView : itemViews) {
                itemView.setVisibility(INVISIBLE);
            }
        }
        // Slot i shows item i, and slots past the list's end are INVISIBLE, which keeps their
        // layout space. With 2 items, slots 0–1 show and slots 2–3 hide; items past the fourth are
        // not shown.
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < items.size()) {
                itemViews.get(i).setVisibility(VISIBLE);
                itemViews.get(i).bindData(items.get(i));
            } else {
                itemViews.get(i).setVisibility(INVISIBLE);
            }
        }
    }

    private Drawable getTopRoundDrawable(String colorStr) {
        PaintDrawable paintDrawable = new PaintDrawable(Color.parseColor(colorStr));
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded.
        float[] outerR = new float[]{mRadius, mRadius, mRadius, mRadius, 0, 0, 0, 0};
        paintDrawable.setCornerRadii(outerR);
        return paintDrawable;
    }

    private Drawable getBuyBgDrawable(String colorStr) {
        PaintDrawable paintDrawable = new PaintDrawable(Color.parseColor(colorStr));
        paintDrawable.setCornerRadius(mRadiusBottom);
        return paintDrawable;
    }

    /**
     * Uses the system display density and truncates: at density 2.75, 14dp gives 38.5, which
     * becomes 38px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_container:
            case R.id.iv_giftbag_intro:
                showIntroDialog();
                break;
            case R.id.tv_buy:
                clickBuy();
                break;
        }
    }

    private void clickBuy() {
        if (mModel != null && mModel.getButton_click() == 1) {
            EventBus.getDefault().post(new FirstPayEvent(mModel.getId(), mModel.getPrice(), mModel.getCategory()));
        }
    }

    private void showIntroDialog() {
        if (mModel == null) {
            return;
        }
        GiftBagIntroDialog giftBagIntroDialog = new GiftBagIntroDialog(getContext(), R.style.CommonDialogStyle);
        giftBagIntroDialog.show();
        giftBagIntroDialog.setData(mModel.getList());
    }
}
