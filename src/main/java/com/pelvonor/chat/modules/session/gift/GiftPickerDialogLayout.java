/*
 * A ConstraintLayout that passes each visibility change to an optional callback after the normal
 * handling.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public class GiftPickerDialogLayout extends ConstraintLayout {

    public interface VisibilityChanged {
        void onVisibilityChanged(View changedView, int visibility);
    }
    public VisibilityChanged visibilityChanged;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The callback is optional; without one the layout behaves like a plain ConstraintLayout.
        if (visibilityChanged != null) {
            visibilityChanged.onVisibilityChanged(changedView, visibility);
        }
    }

    public GiftPickerDialogLayout(Context context) {
        super(context);
    }

    public GiftPickerDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftPickerDialogLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibilityChanged(VisibilityChanged visibilityChanged) {
        this.visibilityChanged = visibilityChanged;
    }
}
