/*
 * Shows a bottom sheet holding a calendar picker that starts at the time given to setTime, and
 * hands the picked date to a listener when the done button is pressed. The views are built in
 * onCreate, so setTime and the listener must be set before the dialog is first shown. Without
 * setTime, mTime stays 0 and the picker opens at the epoch in the device's time zone. initWindow
 * clips the content view so only its top corners look rounded.
 */
package com.pelvonor.chat.modules.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;

import java.util.Calendar;

/**
 * 日期选择对话框
 */
public class SelectDateDialog extends AppCompatDialog {
    /**
     * Starting point in milliseconds since the epoch; read once in onCreate.
     */
    private long mTime;

    public SelectDateDialog(Context context) {
        super(context);
    }

    public SelectDateDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SelectDateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setTime(long time) {
        this.mTime = time;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes first, then the layout. Only after inflation can initWindow find the
        // content view to clip.
        setWindowAttributes();
        setContentView(R.layout.dialog_calendar);
        initWindow();
        final GregorianLunarCalendarView mGLCView = findViewById(R.id.calendar_view);
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(mTime);
        mGLCView.init(instance, true);


        mGLCView.setOnValueChangedListener(new GregorianLunarCalendarView.OnValueChangeListener() {
            @Override
            public void onValueChange(String year, String month, String day, long timeInMillis) {

            }
        });

        // Without a listener, pressing done does nothing and does not close the dialog. With one,
        // it sends the picked year, month and day strings plus the time in milliseconds, then
        // dismisses.
        findViewById(R.id.tv_done).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                if (mOnValueChangeListener != null) {
                    final GregorianLunarCalendarView.PickedDate pickedDate = mGLCView.getPickedDate();
                    mOnValueChangeListener.onValueChange(pickedDate.year, pickedDate.month,
                            pickedDate.day, pickedDate.time);
                    dismiss();
                }
            }
        });

    }

    /**
     * Receiver for the picked date; null until setOnValueChangedListener is called.
     */
    private SelectDateDialog.OnValueChangeListener mOnValueChangeListener;

    public interface OnValueChangeListener {

        void onValueChange(String year, String month, String day, long time);
    }

    public void setOnValueChangedListener(SelectDateDialog.OnValueChangeListener valueChangedListener) {
        mOnValueChangeListener = valueChangedListener;
    }


    private void initWindow() {
        // Outline clipping needs API 21; on earlier versions the corners stay square.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(final View view, final Outline outline) {
                    float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
                    // The outline reaches one radius below the view's bottom edge, so only the top
                    // corners show rounded. For example, at density 3 the 10dp radius is 30 px,
                    // and a 400 px tall view gets a rect from 0 to 430 px, pushing the bottom
                    // corners outside the visible area.
                    outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + radius), radius);
                }
            };
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.setOutlineProvider(viewOutlineProvider);
                contentView.setClipToOutline(true);
            }
        }
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Bottom gravity with MATCH_PARENT width and zero decor padding makes the sheet span the
        // full screen width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BSheetDialog);
        window.setDimAmount(0.4f);
    }
}
