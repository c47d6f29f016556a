/*
 * Inflates a layout that holds a container, an icon and a text label, and sizes the icon and sets
 * the label from XML attributes. The constructors read the attributes into public fields, and
 * onFinishInflate later copies those fields onto the icon's layout params, image and the label
 * text. After that, setStatus dims or restores the whole container, and setStatue shows either the
 * icon or the label, never both at once.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class ButtonView extends ConstraintLayout {
    public ButtonView(@NonNull Context context) {
        this(context, null);
    }
    public String mTextContent;
    public int mIconWidth;
    public int mMarginStart;
    public int mMarginEnd;

    /**
     * True gives full opacity and false gives half opacity; only the look changes, since no click
     * or enabled state is touched.
     */
    public void setStatus(boolean mStatus) {
        View cl_view = findViewById(R.id.cl_view);
        if (mStatus) {
            cl_view.setAlpha(1.0f);
        } else {
            cl_view.setAlpha(0.5f);
        }
    }

    public int mIconHeight;

    /**
     * True shows the icon and hides the label, false the reverse; GONE also frees the hidden
     * child's layout space.
     */
    public void setStatue(boolean status) {
        TextView tvContent = findViewById(R.id.tv_content);
        ImageView ivIcon = findViewById(R.id.iv_icon);
        if (status) {
            ivIcon.setVisibility(VISIBLE);
            tvContent.setVisibility(GONE);
        } else {
            ivIcon.setVisibility(GONE);
            tvContent.setVisibility(VISIBLE);
        }
    }

    public ButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public int mIconImg;

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.follow_view_layout, this);
        if (attrs != null) {
            // The literal indices below are positions in the ButtonView styleable array, so they
            // must follow that array's attribute order.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);
            //宽度
            mIconWidth = typedArray.getDimensionPixelOffset(4, OtherUtils.dpToPx(20));
            //高度
            mIconHeight = typedArray.getDimensionPixelOffset(0, OtherUtils.dpToPx(20));
            // Margins default to 0 px when the attribute is absent.
            mMarginEnd = typedArray.getDimensionPixelOffset(2, OtherUtils.dpToPx(0));
            mMarginStart = typedArray.getDimensionPixelOffset(3, OtherUtils.dpToPx(0));
            mTextContent = typedArray.getString(5);
            // When no icon attribute is given, the icon_follow drawable is used.
            mIconImg = typedArray.getResourceId(1, R.drawable.icon_follow);
            // Recycling must come after every read, since the array is returned to a shared pool.
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView ivIcon = findViewById(R.id.iv_icon);
        TextView tvContent = findViewById(R.id.tv_content);

        // The cast needs iv_icon's parent in the inflated layout to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) ivIcon.getLayoutParams();
        layoutParams.width = mIconWidth;
        layoutParams.height = mIconHeight;
        ivIcon.setImageResource(mIconImg);
        // The start and end values go straight into the left and right margins.
        layoutParams.leftMargin = mMarginStart;
        layoutParams.rightMargin = mMarginEnd;
        tvContent.setText(mTextContent);
    }
}
