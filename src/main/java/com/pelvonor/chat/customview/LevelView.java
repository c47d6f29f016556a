/*
 * Shows a numeric level next to an icon on a rounded, coloured pill, in either a wealth or a charm
 * style. init reads the LevelView styleable, inflates the chosen layout into this horizontal
 * LinearLayout and finds the icon and text views. onFinishInflate then applies text colour, size,
 * gap and icon height, but only for the default layout. setLevel picks the style from mType, maps
 * the level onto a band index and takes that band's background colour and icon from ImageRes;
 * level 0 hides the view.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.utils.OtherUtils;

public class LevelView extends LinearLayout {
    private int mType; // 1: 财富等级; 2: 魅力等级
    private int mLayoutRes; // 布局文件
    private int mRadius; // 背景圆角 px
    private int mGap; // 中间间距 px
    private int mLevelTextColor; // 字体颜色
    private float mLevelTextSize; // 字体大小 px
    private int mLevelIconHeight; // 等级图标高度 px

    private TextView mTvLevel;
    private ImageView mIvLevelIcon;

    /**
     * Uses the type stored from XML or from an earlier call; any value other than 2, including the
     * default 0, gives the wealth style.
     */
    public void setLevel(int level) {
        if (mType == 2) {
            setLiveLevel(level);
        } else {
            setWealthLevel(level);
        }
    }

    /**
     * Stores the type first, so later calls to setLevel(int) keep this style.
     */
    public void setLevel(int level, int type) {
        mType = type;
        if (type == 2) {
            setLiveLevel(level);
        } else {
            setWealthLevel(level);
        }
    }

    public void setLiveLevel(int level) {
        // Returns before mType is set, so hiding a charm level leaves the stored type unchanged,
        // while setWealthLevel stores its type before this check.
        if (level == 0) {
            setVisibility(View.GONE);
            return;
        }

        mType = 2;

        // Bands are 10 wide below 50, 50 wide up to 499 and 100 wide up to 999, and anything
        // higher uses the last entry. Level 37 gives 3, level 120 gives 120/50+4 = 6, and level
        // 650 gives (650-500)/100+14 = 15. Levels below -9 give a negative index, and the array
        // lookup throws.
        int pos;
        if (level < 50) {
            pos = level / 10;
        } else if (level > 49 && level < 500) {
            pos = level / 50 + 4;
        } else if (level > 499 && level < 1000) {
            pos = (level - 500) / 100 + 14;
        } else {
            pos = ImageRes.CHARM_LEVEL_ICON.length - 1;
        }
        int bgColor = ImageRes.CHARM_LEVEL_BG_COLOR[pos];
        int levelIcon = ImageRes.CHARM_LEVEL_ICON[pos];

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), bgColor));
        // A radius of 100 px fully rounds the ends of any view up to 200 px tall.
        gradientDrawable.setCornerRadius(100);
        setBackground(gradientDrawable);

        mTvLevel.setText(level + "");
        mIvLevelIcon.setImageResource(levelIcon);
    }

    public void setWealthLevel(int level) {
        mType = 1;
        if (level == 0) {
            setVisibility(View.GONE);
            return;
        }
        int pos;
        if (level < 50) {
            pos = level / 10;
        } else if (level > 49 && level < 500) {
            pos = level / 50 + 4;
        } else if (level > 499 && level < 1000) {
            pos = (level - 500) / 100 + 14;
        } else {
            // The top band's index comes from the length of the colour array, and the icon below
            // is read from a second array at that same index.
            pos = ImageRes.WEALTH_LEVEL_BG_COLOR.length - 1;
        }
        int bgColor = ImageRes.WEALTH_LEVEL_BG_COLOR[pos];
        int levelIcon = ImageRes.WEALTH_LEVEL_ICON[pos];
        mTvLevel.setText(String.valueOf(level));
        mIvLevelIcon.setImageResource(levelIcon);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), bgColor));
        gradientDrawable.setCornerRadius(100);
        setBackground(gradientDrawable);
    }

    @Override
    protected void onFinishInflate() {
        // Android calls this only after inflation from XML. init has already looked up these
        // fields, so a LevelView created in code can also use setLevel.
        super.onFinishInflate();
        mIvLevelIcon = findViewById(R.id.iv_level_icon);
        mTvLevel = findViewById(R.id.tv_level_text);
        // Custom layouts keep their own styling; only the default level_view layout gets the
        // attribute values applied.
        if (mLayoutRes != R.layout.level_view) return;
        mTvLevel.setTextColor(mLevelTextColor);
        // Zero means the attribute was absent, so the layout's own size, margin or height stays.
        if (mLevelTextSize != 0) {
            mTvLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLevelTextSize);
        }
        if (mGap != 0) {
            // The cast holds only while the text view's layout params are LinearLayout params, as
            // they are for a direct child of this view.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mTvLevel.getLayoutParams();
            llp.leftMargin = mGap;
        }
        if (mLevelIconHeight != 0) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mIvLevelIcon.getLayoutParams();
            llp.height = mLevelIconHeight;
        }
    }

    /**
     * Attributes are read before inflating because mLayoutRes decides which layout is inflated.
     * That layout must contain iv_level_icon and tv_level_text, or the level setters throw on a
     * null view.
     */
    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by their index in the LevelView styleable
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LevelView);
        mType = a.getInt(6, 0);
        mLayoutRes = a.getResourceId(0, R.layout.level_view);
        mRadius = a.getDimensionPixelOffset(5, OtherUtils.dpToPx(3));
        mGap = a.getDimensionPixelOffset(1, 0);
        mLevelTextColor = a.getColor(3, Color.WHITE);
        mLevelTextSize = a.getDimension(4, 0);
        mLevelIconHeight = a.getDimensionPixelOffset(2, 0);
        a.recycle();
        inflate(context, mLayoutRes, this);
        mIvLevelIcon = findViewById(R.id.iv_level_icon);
        mTvLevel = findViewById(R.id.tv_level_text);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public LevelView(Context context) {
        // The shorter constructors chain to the three-argument one with a null attribute set or a
        // zero default style, so every constructor ends in init.
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Fills its bounds with a rounded rectangle of one colour and radius; calls to set alpha or a
     * colour filter are ignored, and opacity is reported as UNKNOWN.
     */
    private class RoundDrawable extends Drawable {

        private int color;

        private int radius;

        private RectF drawRect;

        private Paint paint;

        public RoundDrawable(int color, int radius) {
            this.color = color;
            this.radius = radius;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            drawRect = new RectF();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The rectangle is rebuilt whenever the bounds change, so draw fills the current
            // bounds.
            drawRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(drawRect, radius,radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }

}
