/*
 * A bottom-sheet menu with a hint line, a vertical list of text items added at runtime, and a
 * cancel button. It is pinned to the bottom of the screen, with only the top corners rounded on
 * API 21 and above. Each item keeps its integer id in its view tag. Clicking any item dismisses
 * the sheet and passes that id to OnItemClickListener, while the cancel button dismisses and calls
 * its own listener. The Builder forwards each call immediately, so items appear in addItem order.
 * setHint must come before the first addItem for a divider to separate the hint from the first
 * item.
 */
package com.pelvonor.chat.modules.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;

public class BSheetDialog extends AppCompatDialog {

    private TextView hintView, cancelButton;
    private LinearLayout itemLayout;
    /**
     * Rows are full width (-1 is MATCH_PARENT) and 50 dp tall. Dividers are full width and 0.5 dp
     * tall.
     */
    private LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(-1, ScreenUtil.dip2px(50f));
    private LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, ScreenUtil.dip2px(0.5f));

    private Context context;
    private View.OnClickListener cancelButtonClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * One listener is shared by every row. It dismisses the sheet, then reads back the Integer tag
     * set by addItem to identify the row.
     */
    private View.OnClickListener onClickListener = (view) -> {
        this.dismiss();

        int id = (int) view.getTag();
        if (onItemClickListener != null) onItemClickListener.onItemClick(id);
    };

    private BSheetDialog(Context context) {
        super(context, 0);
        this.context = context;

        setWindowAttributes();
        setContentView(R.layout.dialog_bsheet);
        View root_view = findViewById(R.id.root_view);
        // Outline clipping exists only from API 21, so older devices show the sheet with square
        // corners.
        if (Build.VERSION.SDK_INT >= 21) {
            root_view.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(value = 21)
                @Override
                public void getOutline(final View view, final Outline outline) {
                    // The radius is 10 dp converted to pixels. At density 3 this is 30 px, and the
                    // rectangle is drawn 30 px taller than the view.
                    final float topCorners = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());

                    // extend below the bottom so only the top corners are rounded
                    outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + topCorners), topCorners);
                }
            });
            // Clipping to the outline makes the rounded shape cut the children and their
            // backgrounds as well.
            root_view.setClipToOutline(true);
        }

        hintView = findViewById(R.id.hint);
        itemLayout = findViewById(R.id.itemLayout);
        cancelButton = findViewById(R.id.cancelButton);
        // The sheet is dismissed before the optional listener runs. The listener receives the
        // cancel button view.
        cancelButton.setOnClickListener(view -> {
            this.dismiss();

            if (cancelButtonClickListener != null) cancelButtonClickListener.onClick(view);
        });

    }

    private void setWindowAttributes() {
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Zero decor padding with MATCH_PARENT width makes the sheet span the full screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BSheetDialog);
        window.setDimAmount(0.4f);
    }

    public void addItem(int id, int nameResId) {
        // The overloads without a color share this default text color and delegate to the
        // four-argument form.
        addItem(id, context.getString(nameResId), 0xFF2F3172);
    }

    public void addItem(int id, CharSequence name) {
        addItem(id, name, 0xFF2F3172);
    }

    public void addItem(int id, int nameResId, int textColor) {
        addItem(id, context.getString(nameResId), textColor);
    }

    public void addItem(int id, CharSequence name, int textColor) {
        // A divider goes in front of every item except the first. The first item gets one only
        // when the hint is visible. For example, with a visible hint, adding A then B yields
        // divider, A, divider, B; without the hint it yields A, divider, B.
        if ((itemLayout.getChildCount() == 0 && hintView.getVisibility() == View.VISIBLE) || itemLayout.getChildCount() != 0) {
            View view = new View(context);
            view.setBackgroundResource(R.color.line_pop_color);
            itemLayout.addView(view, lineParams);
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(name);
        // The id is boxed to an Integer tag, which onClickListener unboxes. Duplicate ids are
        // allowed, and such rows report the same id.
        textView.setTag(id);
        // The row is made focusable and clickable so it takes focus and accepts clicks on its own.
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setOnClickListener(onClickListener);
        textView.setBackgroundResource(R.drawable.bsheet_dialog_item_bg);
        itemLayout.addView(textView, itemViewParams);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setHint(int resId) {
        setHint(context.getString(resId));
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
        // An empty hint is hidden. addItem checks this visibility only when an item is added, so
        // changing the hint later does not add or remove the first divider.
        hintView.setVisibility(hint.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setCancelButtonText(int resId) {
        setCancelButtonText(context.getString(resId));
    }

    public void setCancelButtonText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void setOnCancelButtonClickListener(View.OnClickListener cancelButtonClickListener) {
        this.cancelButtonClickListener = cancelButtonClickListener;
    }

    /**
     * Static factory named like the nested class, because the Builder constructor is private.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    /**
     * Each method applies its change to the dialog created in the constructor and returns this.
     * build returns that same instance.
     */
    public static class Builder {
        private BSheetDialog dialog;

        private Builder(Context context) {
            this.dialog = new BSheetDialog(context);
        }

        public Builder setCancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        public Builder addItem(int id, int nameResId) {
            dialog.addItem(id, nameResId);
            return this;
        }

        public Builder addItem(int id, CharSequence name) {
            dialog.addItem(id, name);
            return this;
        }

        public Builder addItem(int id, int nameResId, int textColor) {
            dialog.addItem(id, nameResId, textColor);
            return this;
        }

        public Builder addItem(int id, CharSequence name, int textColor) {
            dialog.addItem(id, name, textColor);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            dialog.setOnItemClickListener(onItemClickListener);
            return this;
        }

        public Builder setHint(int resId) {
            dialog.setHint(resId);
            return this;
        }

        public Builder setHint(CharSequence hint) {
            dialog.setHint(hint);
            return this;
        }

        public Builder setCancelButtonText(int resId) {
            dialog.setCancelButtonText(resId);
            return this;
        }

        public Builder setCancelButtonText(CharSequence text) {
            dialog.setCancelButtonText(text);
            return this;
        }

        public Builder setOnCancelButtonClickListener(View.OnClickListener cancelButtonClickListener) {
            dialog.setOnCancelButtonClickListener(cancelButtonClickListener);
            return this;
        }

        public BSheetDialog build() {
            return dialog;
        }
    }

    public interface OnItemClickListener {
        /**
         * id is the value given to addItem for the row that was clicked.
         */
        void onItemClick(int id);
    }
}
