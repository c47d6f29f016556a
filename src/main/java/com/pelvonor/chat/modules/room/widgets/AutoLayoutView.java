/*
 * ViewGroup that places TextView children side by side in equal-width columns, or puts each on its
 * own full-width row when any visible child's text is wider than one column. onMeasure chooses the
 * mode and stores it in isNewLine together with the column width inLineWidth. onLayout positions
 * the children from those two fields, so it depends on a measure pass having run first. A shared
 * text watcher on the inflated children calls requestLayout on every text change, so the choice is
 * recomputed.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;

// 自定义布局，子TextView默认平分两列并排显示；任一过宽时全部改为每项单独一行
public class AutoLayoutView extends ViewGroup {

    private boolean isNewLine = false; // 是否有必要换行
    private int inLineWidth; // 在一行里展示的最大宽度
    /**
     * verMargin is the horizontal gap between the columns and horMargin the vertical gap between
     * stacked rows; both stay 0 unless read from XML attributes.
     */
    private int horMargin = 0, verMargin = 0;
    private MyTextWatcher mMyTextWatcher;

    public AutoLayoutView(Context context) {
        this(context, null);
    }

    public AutoLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    /**
     * This constructor skips initAttrs, so both margins stay 0.
     */
    public AutoLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void initAttrs(Context context, AttributeSet attr) {
        if (null != attr) {
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.AutoLayoutView);
            // Attribute index 0 feeds horMargin (default 14 dp) and index 1 feeds verMargin
            // (default 5 dp).
            horMargin = typedArray.getDimensionPixelOffset(0, OtherUtils.dpToPx(14));
            verMargin = typedArray.getDimensionPixelOffset(1, OtherUtils.dpToPx(5));
            typedArray.recycle();
        }
    }

    private void init() {
        mMyTextWatcher = new MyTextWatcher(this);
    }

    // 获取一个textview需要的实际宽度，文本长度加上padding
    private int getTextViewWidth(TextView textView) {
        // Measures the pixel bounds of the whole text in the view's paint and adds start and end
        // padding; the width the view is actually given plays no part.
        String content = textView.getText().toString();
        Rect rect = new Rect();
        textView.getPaint().getTextBounds(content, 0, content.length(), rect);
        return rect.width() + textView.getPaddingStart() + textView.getPaddingEnd();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        int childCount = getChildCount();
        // 平分为2列，如果某一个超过父视图的一半，就全部换行显示
        inLineWidth = (width - verMargin -  getPaddingStart() - getPaddingEnd()) / 2;

        // The first visible child wider than a column sets true and ends the scan, and any fitting
        // child before it sets false. If every child is GONE, the flag keeps its previous value.
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) getChildAt(i);
            if (textView.getVisibility() == View.GONE) continue;
            if (getTextViewWidth(textView) > inLineWidth) {
                isNewLine = true;
                break;
            }
            isNewLine = false;
        }

        // Every child, GONE ones included, gets a fixed lp.width: the full inner width in row
        // mode, otherwise one column. measureChild turns that width into an EXACTLY spec.
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) getChildAt(i);
            ViewGroup.LayoutParams lp = textView.getLayoutParams();
            if (isNewLine) {
                lp.width = width - getPaddingStart() - getPaddingEnd();
            } else {
                lp.width = inLineWidth;
            }
            measureChild(textView, widthMeasureSpec, heightMeasureSpec);
            // Gravity is forced to CENTER on every measure, overriding any gravity set in XML.
            textView.setGravity(Gravity.CENTER);
        }
        // Height comes from the first child only. In row mode it is childCount rows of that height
        // plus horMargin between them, e.g. 3 rows of 60 px with a 42 px margin give 180 + 84 =
        // 264 px plus vertical padding; otherwise it is one row.
        setMeasuredDimension(width, (isNewLine ? (childCount * getChildAt(0).getMeasuredHeight() + (childCount - 1) * horMargin) : getChildAt(0).getMeasuredHeight()) + (getPaddingTop() + getPaddingBottom()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (isNewLine) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int cl = 0, ct = 0, cr = 0, cb = 0;
                cl = getPaddingStart();
                // Row i starts i child heights plus i margins below the top padding and spans the
                // full inner width, matching the height onMeasure reported.
                ct = (i * child.getMeasuredHeight()) + getPaddingTop();
                if (i > 0) {
                    ct += i * horMargin;
                }
                cr = (r - l) - getPaddingEnd();
                cb = ct + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int cl = 0, ct = 0, cr = 0, cb = 0;
                // Column i starts i column widths in, plus verMargin after the first. With the 473
                // px example, child 0 spans 20–493 and child 1 spans 507–980, ending exactly at
                // the right padding; any further children continue rightward in the same row.
                cl = (i * inLineWidth) + getPaddingStart();
                if (i > 0) {
                    cl += verMargin;
                }
                ct = getPaddingTop();
                cr = cl + inLineWidth;
                cb = getPaddingTop() + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present after inflation get the watcher, and every child must be a
        // TextView or the cast throws.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).addTextChangedListener(mMyTextWatcher);
        }
    }

    static class MyTextWatcher implements TextWatcher {

        /**
         * The layout is held only weakly, so once it has been collected a text change does
         * nothing.
         */
        private WeakReference<AutoLayoutView> weakReference;

        public MyTextWatcher(AutoLayoutView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every finished edit calls requestLayout, which reruns onMeasure and may switch
            // between columns and stacked rows.
            if (weakReference.get() != null) {
                weakReference.get().requestLayout();
            }
        }
    }

}
