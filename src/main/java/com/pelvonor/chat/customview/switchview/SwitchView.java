/*
 * A horizontally scrolling row of tab items that a SwitchViewAdapter builds into an inner
 * LinearLayout. setAdapter clears the row, rebuilds it and resets the focus to position 0. Each
 * item's click goes to onSwitchClick, which restyles the previous and the new item and then
 * notifies the listener. Items must be TextViews, because onSwitchClick casts them to TextView.
 */
package com.pelvonor.chat.customview.switchview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class SwitchView extends HorizontalScrollView {

    public interface OnSwitchItemClickListener {
        void onSwitchItemClick(int position);
    }

    private OnSwitchItemClickListener listener;
    private LinearLayout switchContainer;
    private SwitchViewAdapter adapter;
    /**
     * Child index of the highlighted item; reset to 0 on every rebuild.
     */
    private int currentFocusPos = 0;
    /**
     * Stays 0 until setSelectedColor is called, so it should be set before the first click.
     */
    private int selectedColor;

    /**
     * The other two constructors chain here, and init creates the container that later calls rely
     * on.
     */
    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setOnSwitchItemClickListener(OnSwitchItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(SwitchViewAdapter adapter) {
        this.adapter = adapter;

        buildSwitchItem();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    private void buildSwitchItem() {
        switchContainer.removeAllViews();
        currentFocusPos = 0;
        if (adapter.getItemCount() == 0)
            return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = adapter.getView(i, switchContainer);
            // A final copy of the index, so each click listener reports its own position.
            final int position = i;
            view.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSwitchClick(position);
                        }
                    }
            );
            // Adds an 8 dp gap after every item except the last. getView must return a view that
            // already carries LinearLayout.LayoutParams, because the code casts them here.
            if (i < adapter.getItemCount() - 1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.setMarginEnd(OtherUtils.dpToPx(8));
            }

            switchContainer.addView(view);
        }
    }

    private void onSwitchClick(int position) {
        // Clicking the item that is already focused changes nothing and does not notify the
        // listener.
        if (currentFocusPos == position)
            return;
        TextView lastView = (TextView) switchContainer.getChildAt(currentFocusPos);
        TextView currentView = (TextView) switchContainer.getChildAt(position);
        lastView.setTextColor(Color.WHITE);
        lastView.setBackgroundResource(R.drawable.sub_tab_normal_bg);

        currentView.setTextColor(selectedColor);
        currentView.setBackgroundResource(R.drawable.sub_tab_checked_bg);

        // The listener runs before currentFocusPos is updated, so during the callback the field
        // still holds the old position.
        if (listener != null)
            listener.onSwitchItemClick(position);
        currentFocusPos = position;
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        switchContainer = new LinearLayout(getContext());

        // WRAP_CONTENT width lets the row grow wider than the view so that it can scroll; its
        // height follows the view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(switchContainer, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
