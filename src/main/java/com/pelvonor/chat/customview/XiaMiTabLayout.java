/*
 * Horizontally scrolling tab strip kept in step with a ViewPager: notifyDataSetChanged builds one
 * XiaMiTabView per adapter page, sizes it to its measured title plus padding, and records those
 * widths in mTabWidths. TabPagerChanger then blends text size, colour and weight between the two
 * tabs a swipe straddles, and calls translateIndicator to slide, and optionally resize, an
 * external indicator view using the stored widths. Tabs must be built before any scroll callback
 * or indicator placement, because both index into mTabWidths and the container's children. Size,
 * colour and padding setters only affect tabs built and callbacks run after they are called.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class XiaMiTabLayout extends HorizontalScrollView {

    private LinearLayout mTabContainer;
    private ViewPager viewPager;

    /**
     * Sizes are in pixels, converted from dp once at construction; they are applied with
     * COMPLEX_UNIT_PX.
     */
    private int mSelectTextSize = OtherUtils.dpToPx(20);
    private int mNormalTextSize = OtherUtils.dpToPx(16);
    /**
     * Horizontal space added on each side of a tab title, also used as the indicator's left
     * margin; it is separate from the view's own padding.
     */
    private int padding = OtherUtils.dpToPx(6);
    private int DEFAULT_SELECT_TEXT_COLOR = 0xff4d4d4d;
    private int DEFAULT_NORMAL_TEXT_COLOR = 0xff515151;

    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private View mIndicatorView;

    /**
     * When above zero the indicator keeps its own width and is moved centre to centre; at zero it
     * is stretched to each tab's width.
     */
    private int mIndicatorWidth = 0;



    public void setIndicatorWidth(int width) {
        this.mIndicatorWidth = width;
    }

    public void setNormalTextSize(int mNormalTextSize) {
        this.mNormalTextSize = mNormalTextSize;
    }

    public void setSelectTextSize(int mSelectTextSize) {
        this.mSelectTextSize = mSelectTextSize;
    }

    /**
     * One-argument overload that only stores the tab padding; the four-argument View.setPadding is
     * untouched.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setNormalTextColor(int DEFAULT_NORMAL_TEXT_COLOR) {
        this.DEFAULT_NORMAL_TEXT_COLOR = DEFAULT_NORMAL_TEXT_COLOR;
    }

    public void setSelectTextColor(int DEFAULT_SELECT_TEXT_COLOR) {
        this.DEFAULT_SELECT_TEXT_COLOR = DEFAULT_SELECT_TEXT_COLOR;
    }

    /**
     * Width of the last tab built by notifyDataSetChanged, not of any particular tab.
     */
    public int getTextViewWidth() {
        return mTextViewWidth;
    }

    private int mTextViewWidth;

    /**
     * Returns the live list, so callers see it cleared and refilled on each rebuild.
     */
    public List<Integer> getTabWidths() {
        return mTabWidths;
    }

    /**
     * One entry per tab, in child order, so mTabWidths.get(i) matches mTabContainer.getChildAt(i).
     */
    private List<Integer> mTabWidths = new ArrayList<>();


    public XiaMiTabLayout(Context context) {
        this(context, null);
    }

    public XiaMiTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiaMiTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the tab container grow to at least the scroll view's width when the tabs are
        // narrower than the screen.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        init(context);
    }

    private void init(Context context) {
        mTabContainer = new LinearLayout(context);
        // Bottom gravity keeps tabs with different text sizes aligned on their baseline edge.
        mTabContainer.setGravity(Gravity.BOTTOM);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container is the scroll view's single child; all tabs live inside it.
        addView(mTabContainer, 0, params);
    }


    public void setIndicatorView(View view) {
        mIndicatorView = view;
    }

    /**
     * Builds tabs around the pager's current item, then registers the listener that animates them.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new TabPagerChanger());
    }


    /**
     * This overload attaches no page-change listener; setupViewPagerListener must be called to
     * animate tabs on swipes.
     */
    public void setupWithViewPager(ViewPager viewPager, int initPosition) {
        this.viewPager = viewPager;
        notifyDataSetChanged(initPosition);
        initSetUpIndicator(initPosition);
    }

    public void setupViewPagerListener() {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new TabPagerChanger());
        }
    }

    public void notifyDataSetChanged(int initPosition) {
        mTabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        mTabWidths.clear();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {

                // Variant of the no-argument rebuild that marks initPosition as selected instead
                // of the pager's current item.
                XiaMiTabView xiaMiTabView = createTabView();
                TextView textView = xiaMiTabView.getTextView();
                // The shared Paint copies the tab's text settings but at the selected size, so the
                // measured width fits the largest the title will grow to.
                textPaint.set(textView.getPaint());
                textPaint.setTextSize(mSelectTextSize);
                // Titles must be String instances, since the adapter's CharSequence is cast.
                String tabTitle = (String) adapter.getPageTitle(i);
                textView.setText(tabTitle);
                // The tag carries the page index read back by the click listener below.
                textView.setTag(i);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        viewPager.setCurrentItem(position);
                    }
                });

                if (i == initPosition) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                    textView.setTextColor(DEFAULT_SELECT_TEXT_COLOR);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                    textView.setTextColor(DEFAULT_NORMAL_TEXT_COLOR);
                    textView.setTypeface(Typeface.DEFAULT);
                }

                // Example: a title measuring 60 px with padding 18 px gives a tab 96 px wide.
                int measureTextWidth = (int) textPaint.measureText(tabTitle);
                mTextViewWidth = measureTextWidth + padding * 2;
                mTabWidths.add(measureTextWidth + padding * 2);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTextViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                mTabContainer.addView(xiaMiTabView, params);
            }
        }

    }

    /**
     * Clears and rebuilds every tab from the adapter; with no adapter the strip is left empty.
     */
    public void notifyDataSetChanged() {
        mTabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        mTabWidths.clear();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                XiaMiTabView xiaMiTabView = createTabView();
                TextView textView = xiaMiTabView.getTextView();
                textPaint.set(textView.getPaint());
                textPaint.setTextSize(mSelectTextSize);
                String tabTitle = (String) adapter.getPageTitle(i);
                textView.setText(tabTitle);
                textView.setTag(i);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        viewPager.setCurrentItem(position);
                    }
                });

                // The current item gets the selected style; all others the normal style.
                if (i == viewPager.getCurrentItem()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                    textView.setTextColor(DEFAULT_SELECT_TEXT_COLOR);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                    textView.setTextColor(DEFAULT_NORMAL_TEXT_COLOR);
                    textView.setTypeface(Typeface.DEFAULT);
                }

                int measureTextWidth = (int) textPaint.measureText(tabTitle);
                mTextViewWidth = measureTextWidth + padding * 2;
                mTabWidths.add(measureTextWidth + padding * 2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTextViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                mTabContainer.addView(xiaMiTabView, params);
            }
        }
    }

    private class TabPagerChanger implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int pos, float offset, int offsetPxs) {
            TextView currentItemTextView = getChildTextViewAt(pos);
            TextView nextItemTextView = (pos + 1) < mTabContainer.getChildCount() ? getChildTextViewAt(pos + 1) : null;

            if (currentItemTextView != null) {
                // Linear blend: with select 60 px, normal 48 px and offset 0.25, the current tab
                // shrinks to 57 px while the next grows to 51 px.
                currentItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize - (mSelectTextSize - mNormalTextSize) * offset);
                currentItemTextView.setTextColor((Integer) argbEvaluator.evaluate(offset, DEFAULT_SELECT_TEXT_COLOR, DEFAULT_NORMAL_TEXT_COLOR));

                // Weight flips at the midpoint so exactly one of the pair is bold at a time.
                if (offset > 0.5) {
                    currentItemTextView.setTypeface(Typeface.DEFAULT);
                } else {
                    currentItemTextView.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            if (nextItemTextView != null) {
                nextItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize + ((mSelectTextSize - mNormalTextSize) * offset));
                nextItemTextView.setTextColor((Integer) argbEvaluator.evaluate(offset, DEFAULT_NORMAL_TEXT_COLOR, DEFAULT_SELECT_TEXT_COLOR));

                if (Math.abs(offset) > 0.5) {
                    nextItemTextView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    nextItemTextView.setTypeface(Typeface.DEFAULT);
                }
            }
            translateIndicator(pos, offset);
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the swipe settles, every tab is snapped to its exact final style, correcting
            // any partial values left by the last scroll callback.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                for (int i = 0; i < mTabContainer.getChildCount(); i++) {
                    TextView textView = getChildTextViewAt(i);
                    if (i == viewPager.getCurrentItem()) {
                        textView.setTextColor(DEFAULT_SELECT_TEXT_COLOR);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        textView.setTextColor(DEFAULT_NORMAL_TEXT_COLOR);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                        textView.setTypeface(Typeface.DEFAULT);
                    }
                }
            }
        }
    }

    private Paint textPaint = new Paint();
    float currentTranslatedX = 0;

    /**
     * Places the indicator for a swipe from pos toward pos + 1; it does nothing without an
     * indicator and stops before moving it when pos is the last tab.
     */
    private void translateIndicator(int pos, float offset) {
        if (mIndicatorView == null) return;
        View currentView = mTabContainer.getChildAt(pos);
        int currentViewWidth = currentView.getMeasuredWidth();

        float tratlatedX = 0;
        int measuredWidth;
        if (offset == 0) {
            // Remembers the indicator's settled translation each time a swipe is at a page
            // boundary.
            currentTranslatedX = mIndicatorView.getTranslationX();
        }

        // with a fixed indicator width the indicator is centred, so the distance runs from the first tab's centre to this tab's centre
        for (int i = 0; i < pos; i++) {
            if (mIndicatorWidth > 0) {
                if (i == pos - 1) {
                    // Example widths 100, 80, 120 and pos 2: 100 is added, then 80 − 50 + 60,
                    // giving 190, the gap between the first and third tabs' centres.
                    tratlatedX += mTabWidths.get(i) - mTabWidths.get(0) / 2f;
                    int nextIndex = i + 1;
                    if (nextIndex < mTabWidths.size()) {
                        tratlatedX += mTabWidths.get(i + 1) / 2f;
                    }
                } else {
                    tratlatedX += mTabWidths.get(i);
                }
            } else {
                // Without a fixed width the indicator follows left edges, so the distance is the
                // sum of the widths before pos.
                tratlatedX += mTabWidths.get(i);
            }
        }

        int currentWidth = mTabWidths.get(pos);
        int nextIndex = pos + 1;
        if (nextIndex >= mTabContainer.getChildCount()) {
            nextIndex = -1;
        }
        if (nextIndex == -1) {
            return;
        }
        int nextWidth = mTabWidths.get(nextIndex);

        if (mIndicatorWidth > 0) {
            // Moves by half of each neighbour's width, so at offset 1 it lands on the next tab's
            // centre.
            mIndicatorView.setTranslationX(tratlatedX + (currentViewWidth + nextWidth) / 2f * offset);
        } else {
            // Example widths 100, 80, 120, pos 1, offset 0.5: translation 100 + 40 = 140 and width
            // 80 + 20 = 100 before padding is removed.
            mIndicatorView.setTranslationX(tratlatedX + currentViewWidth * offset);
            measuredWidth = (int) (currentWidth + (nextWidth - currentWidth) * offset);

            // Only ConstraintLayout and LinearLayout params are resized; other parent types keep
            // the indicator's width.
            if (mIndicatorView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                android.view.ViewGroup.LayoutParams layoutParams = mIndicatorView.getLayoutParams();
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
                // Subtracting padding on both sides and offsetting by one padding makes the bar
                // span only the title text.
                constraintLayoutParams.width = measuredWidth - padding * 2;
                constraintLayoutParams.leftMargin = padding;
                mIndicatorView.setLayoutParams(constraintLayoutParams);
            } else if (mIndicatorView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                android.view.ViewGroup.LayoutParams layoutParams = mIndicatorView.getLayoutParams();
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.width = measuredWidth - padding * 2;
                linearLayoutParams.leftMargin = padding;
                mIndicatorView.setLayoutParams(linearLayoutParams);
            }
        }
    }


    /**
     * Places the indicator on initPosition's left edge without animation and makes it visible; it
     * needs tabs already built.
     */
    private void initSetUpIndicator(int initPosition) {
        if (mIndicatorView == null) return;
        currentTranslatedX = mIndicatorView.getTranslationX();

        float tratlatedX = 0;

        for (int i = 0; i < initPosition; i++) {
            tratlatedX += mTabWidths.get(i);
        }

        mIndicatorView.setTranslationX(tratlatedX);
        mIndicatorView.setVisibility(VISIBLE);
        mIndicatorView.setAlpha(1);
        // A fixed-width indicator keeps its size; only the stretched mode is resized to the tab.
        if (mIndicatorWidth > 0) return;

        int measuredWidth = mTabWidths.get(initPosition);

        if (mIndicatorView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            android.view.ViewGroup.LayoutParams layoutParams = mIndicatorView.getLayoutParams();
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
            constraintLayoutParams.width = measuredWidth - padding * 2;
            constraintLayoutParams.leftMargin = padding;
            mIndicatorView.setLayoutParams(constraintLayoutParams);
        } else if (mIndicatorView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            android.view.ViewGroup.LayoutParams layoutParams = mIndicatorView.getLayoutParams();
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.width = measuredWidth - padding * 2;
            linearLayoutParams.leftMargin = padding;
            mIndicatorView.setLayoutParams(linearLayoutParams);
        }
    }

    private TextView getChildTextViewAt(int pos) {
        View view = mTabContainer.getChildAt(pos);
        // Looks up the title by id inside the tab, so it relies on the inflated tab layout.
        return view.findViewById(R.id.textview);
    }

    private XiaMiTabView getChildRedViewAt(int pos) {
        View view = mTabContainer.getChildAt(pos);
        return (XiaMiTabView) view;
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        return textView;
    }

    private XiaMiTabView createTabView() {
        XiaMiTabView xiaMiTabView = new XiaMiTabView(getContext());
        return xiaMiTabView;
    }

    /**
     * An out-of-range pos yields no child; the resulting exception is caught and printed, so the
     * call is ignored.
     */
    public void showRed(boolean isShow, int pos) {
        try {
            XiaMiTabView xiaMiTabView = getChildRedViewAt(pos);
            xiaMiTabView.showRedDot(isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
