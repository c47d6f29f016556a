/*
 * A VIP badge that inflates its layout and finds its two children during construction, then shows
 * a level through setLevel.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class VipLevelView extends ConstraintLayout {
    public TextView tv_level;
    public ConstraintLayout cl_level_view;

    /**
     * Only the string "0" gets the zero-level background; any other value, null included, gets the
     * regular one. The text is the level after VIP, so "3" becomes VIP3.
     */
    public void setLevel(String level){
        if (TextUtils.equals(level, "0")){
            cl_level_view.setBackgroundResource(R.drawable.vip_zero_view_bg);
        }else {
            cl_level_view.setBackgroundResource(R.drawable.vip_view_bg);
        }
        tv_level.setText(String.format("VIP%s",level));
    }

    /**
     * Children are found right after inflating, so setLevel works whether the view is created in
     * code or from XML.
     */
    public void initView(Context context) {
        inflate(context, R.layout.layout_vip_level_view, this);
        tv_level = findViewById(R.id.tv_level);
        cl_level_view = findViewById(R.id.cl_level_view);
    }

    public VipLevelView(Context context) {
        this(context, null);
    }

    public VipLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
