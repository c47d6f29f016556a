// Stand-in for the GregorianLunarCalendarView date picker (cn.carbs.android.gregorianlunarcalendar):
// three wheels for year (1900-2100), month and day of the Gregorian calendar, the day wheel
// following the length of the picked month. Only the Gregorian display is provided.
package cn.carbs.android.gregorianlunarcalendar.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class GregorianLunarCalendarView extends LinearLayout {

    private static final int YEAR_MIN = 1900;
    private static final int YEAR_MAX = 2100;

    public interface OnValueChangeListener {
        void onValueChange(String year, String month, String day, long timeInMillis);
    }

    /** The picked day: year, month (1-12) and day as text, and its midnight in local time. */
    public static class PickedDate {
        public String year;
        public String month;
        public String day;
        public long time;
    }

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private OnValueChangeListener mListener;

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYearPicker = addPicker(context, YEAR_MIN, YEAR_MAX);
        mMonthPicker = addPicker(context, 1, 12);
        mDayPicker = addPicker(context, 1, 31);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker != mDayPicker) updateDayRange();
                notifyChanged();
            }
        };
        mYearPicker.setOnValueChangedListener(onChange);
        mMonthPicker.setOnValueChangedListener(onChange);
        mDayPicker.setOnValueChangedListener(onChange);
        init(Calendar.getInstance(), true);
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Shows the day of calendar; the wheels show Gregorian dates whatever isGregorian says. */
    public void init(Calendar calendar, boolean isGregorian) {
        int year = Math.max(YEAR_MIN, Math.min(YEAR_MAX, calendar.get(Calendar.YEAR)));
        mYearPicker.setValue(year);
        mMonthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        mDayPicker.setValue(Math.min(calendar.get(Calendar.DAY_OF_MONTH), mDayPicker.getMaxValue()));
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(mDayPicker.getValue(), days);
        mDayPicker.setMaxValue(days);
        mDayPicker.setValue(day);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private void notifyChanged() {
        if (mListener == null) return;
        PickedDate date = getPickedDate();
        mListener.onValueChange(date.year, date.month, date.day, date.time);
    }

    public PickedDate getPickedDate() {
        int year = mYearPicker.getValue();
        int month = mMonthPicker.getValue();
        int day = mDayPicker.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        PickedDate date = new PickedDate();
        date.year = String.valueOf(year);
        date.month = String.valueOf(month);
        date.day = String.valueOf(day);
        date.time = calendar.getTimeInMillis();
        return date;
    }
}
