/*
 * Binds one ad item to a banner page for ConvenientBanner. createView inflates the page and keeps
 * its image and caption views, and UpdateUI fills them from the item. A non-empty caption is laid
 * out according to the item's layout type, while an empty caption is hidden.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.utils.OtherUtils;

public class LocalImageHolderView implements Holder<Ad_list.AdListBean> {

    private SimpleDraweeView imageView;
    private TextView tvContent;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_banner_item_layout, null);
        imageView = (SimpleDraweeView) view.findViewById(R.id.iv_banner_picture);
        tvContent = (TextView) view.findViewById(R.id.tv_banner_desc);
        return view;
    }

    @Override
    public void UpdateUI(Context context, final int position, Ad_list.AdListBean data) {
        // The image URL comes from OtherUtils.getFileUrl applied to the item's content field.
        imageView.setImageURI(OtherUtils.getFileUrl(data.getContent()));
        tvContent.setText(data.getDesc());
        tvContent.setTextColor(data.getColor());
        // Only a caption with text is shown and padded; an empty or null caption is hidden.
        if (TextUtils.isEmpty(data.getDesc())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            setLayoutParams(tvContent, data.getLayout_type());
        }

    }

    /**
     * Layout type 2 centers the text with 16dp on each side; type 3 leaves 80dp on the left and
     * 16dp on the right; any other value leaves 16dp on the left and 80dp on the right. Vertical
     * padding is always 10dp.
     */
    private void setLayoutParams(TextView tvContent, int layoutType) {
        int paddingLeft;
        int paddingRight;
        int paddingTop = OtherUtils.dpToPx(10);
        int paddingBottom = OtherUtils.dpToPx(10);
        switch (layoutType) {
            case 2:
                paddingLeft = OtherUtils.dpToPx(16);
                paddingRight = OtherUtils.dpToPx(16);
                tvContent.setGravity(Gravity.CENTER);
                break;
            case 3:
                paddingLeft = OtherUtils.dpToPx(80);
                paddingRight = OtherUtils.dpToPx(16);
                tvContent.setGravity(Gravity.CENTER_VERTICAL);
                break;
            default:
                paddingLeft = OtherUtils.dpToPx(16);
                paddingRight = OtherUtils.dpToPx(80);
                tvContent.setGravity(Gravity.CENTER_VERTICAL);
                break;
        }
        tvContent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
