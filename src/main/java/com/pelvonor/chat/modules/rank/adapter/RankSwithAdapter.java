/*
 * Supplies the SwitchView with one text tab per MenuConfigModel.Children label, drawing the first
 * tab as selected and all others as unselected.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.switchview.SwitchViewAdapter;
import com.pelvonor.chat.model.MenuConfigModel;

import java.util.List;

public class RankSwithAdapter extends SwitchViewAdapter {

    private LayoutInflater mInflater;
    private List<MenuConfigModel.Children> mData;
    /**
     * Text color used only for the tab drawn as selected.
     */
    private int mSelecteColor;

    public RankSwithAdapter(Context context, List<MenuConfigModel.Children> data, int selecteColor) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mSelecteColor = selecteColor;
    }

    @Override
    protected int getItemCount() {
        // Reads the list the constructor received, so changes to that list show in the count; a
        // null list throws here.
        return mData.size();
    }

    @Override
    protected View getView(int index, ViewGroup parent) {
        View contentView = mInflater.inflate(R.layout.rank_switch_item, parent, false);
        // The cast requires rank_switch_item's root view to be a TextView.
        TextView tv = ((TextView) contentView);
        tv.setText(mData.get(index).getLabel());
        // Only index 0 is styled as selected when the views are built.
        if (index == 0) {
            tv.setTextColor(mSelecteColor);
            tv.setBackgroundResource(R.drawable.sub_tab_checked_bg);
        } else {
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.sub_tab_normal_bg);
        }
        return contentView;
    }


}
