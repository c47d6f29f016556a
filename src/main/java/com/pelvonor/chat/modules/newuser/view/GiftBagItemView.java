/*
 * Renders one gift-bag entry: an image loaded from a URL built by OtherUtils.getFileUrl, a count
 * and a name. Each constructor runs init, which inflates the child layout into this view and loads
 * a font asset. When this view comes from XML, Android calls onFinishInflate after the
 * constructor, so the font is already loaded when it is applied to the count there.
 */
package com.pelvonor.chat.modules.newuser.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.newuser.model.GiftBagItemInfo;
import com.pelvonor.chat.utils.OtherUtils;

public class GiftBagItemView extends ConstraintLayout {

    private SimpleDraweeView mSdvPic;

    private TextView mTvNumber, mTvDesc;
    private Typeface typeface;


    /**
     * Relies on the child lookups in onFinishInflate; on a view built in code that method is not
     * called, so the child fields stay null.
     */
    public void bindData(GiftBagItemInfo giftBagItemInfo) {
        mSdvPic.setImageURI(OtherUtils.getFileUrl(giftBagItemInfo.getPic()));
        mTvNumber.setText(giftBagItemInfo.getNum());
        mTvDesc.setText(giftBagItemInfo.getName());
    }

    private void init() {
        inflate(getContext(), R.layout.newuser_gift_bag_item_view, this);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSdvPic = findViewById(R.id.iv_pic);
        mTvNumber = findViewById(R.id.tv_number);
        mTvDesc = findViewById(R.id.tv_desc);

        mTvNumber.setTypeface(typeface);
    }

    public GiftBagItemView(Context context) {
        super(context);
        init();
    }

    public GiftBagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftBagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
