/*
 * Turns a Back key release into onBackPressed on the Activity found from its context, intercepting
 * it before the input method sees it. The event is then still passed on to normal pre-IME
 * dispatch.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelvonor.chat.utils.OtherUtils;

public class BackHiddenEditText extends EditText {
    public BackHiddenEditText(Context context) {
        super(context);
    }

    public BackHiddenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackHiddenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Acting only on ACTION_UP makes one press call onBackPressed once, not twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Activity activity = OtherUtils.scanForActivity(getContext());
            if (activity != null) activity.onBackPressed();
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
