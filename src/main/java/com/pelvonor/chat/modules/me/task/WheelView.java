package com.pelvonor.chat.modules.me.task;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the items scroll past a centre row, and the item that comes to rest in
 * the centre is the selection. offset rows of blank padding above and below let the first and
 * last items reach the centre.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int ITEM_HEIGHT_DP = 40;
    /** Time without movement after which a scroll or fling counts as finished. */
    private static final int SCROLL_CHECK_DELAY = 50;

    private LinearLayout mContainer;
    private final List<String> mItems = new ArrayList<>();
    private int mOffset = 1;
    private int mItemHeight;
    private int mSelectedIndex = 0;
    private int mLastScrollY = -1;
    private OnWheelViewListener mListener;

    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            if (scrollY != mLastScrollY) {
                mLastScrollY = scrollY;
                postDelayed(this, SCROLL_CHECK_DELAY);
                return;
            }
            snapToNearest();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
    }

    /**
     * Number of rows shown above and below the centre row.
     */
    public void setOffset(int offset) {
        mOffset = Math.max(offset, 0);
        rebuild();
    }

    public void setItems(List<String> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        rebuild();
    }

    /**
     * Scrolls so the item at position sits in the centre; a position out of range selects the
     * first item.
     */
    public void setSeletion(int position) {
        mSelectedIndex = (position < 0 || position >= mItems.size()) ? 0 : position;
        updateColors();
        // Before layout the scroll range is still 0, so the jump waits for the next frame.
        post(() -> scrollTo(0, mSelectedIndex * mItemHeight));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private void rebuild() {
        mContainer.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        for (String item : mItems) {
            mContainer.addView(createItemView(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        updateColors();
        requestLayout();
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(text);
        return textView;
    }

    private void updateColors() {
        for (int i = 0; i < mItems.size(); i++) {
            TextView textView = (TextView) mContainer.getChildAt(i + mOffset);
            if (textView != null) {
                textView.setTextColor(i == mSelectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly the visible rows tall, whatever height the layout gives.
        int height = mItemHeight * (mOffset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A fling keeps scrolling after the finger lifts; the check waits until it stops.
            mLastScrollY = getScrollY();
            removeCallbacks(mScrollCheck);
            postDelayed(mScrollCheck, SCROLL_CHECK_DELAY);
        }
        return handled;
    }

    private void snapToNearest() {
        if (mItems.isEmpty() || mItemHeight == 0) {
            return;
        }
        int index = Math.round(getScrollY() / (float) mItemHeight);
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        smoothScrollTo(0, index * mItemHeight);
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            updateColors();
            if (mListener != null) {
                mListener.onSelected(index, mItems.get(index));
            }
        }
    }
}
