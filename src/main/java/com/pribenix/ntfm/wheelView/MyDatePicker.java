/*
 * Lays out three equal-width wheels side by side and keeps the day wheel's range equal to the
 * chosen month's length. One shared listener rebuilds the days when year or month moves, then
 * reports the full date with its weekday. Years run from ten years before the current year up to
 * it, and the picker starts on today.
 */
package com.pribenix.ntfm.wheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A date picker of three wheels: year, month (1-12) and day. The day wheel follows the month's
 * length; each change is reported to the OnChangeListener.
 */
public class MyDatePicker extends LinearLayout {
    private static final int YEARS_BACK = 10;

    private final WheelView mYearWheel;
    private final WheelView mMonthWheel;
    private final WheelView mDayWheel;
    private final int mMinYear;
    private final int mMaxYear;
    private OnChangeListener mOnChangeListener;

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        mMaxYear = now.get(Calendar.YEAR);
        // With current year Y, the year wheel holds Y-10 to Y, which is 11 items, and index 0 is
        // Y-10.
        mMinYear = mMaxYear - YEARS_BACK;

        mYearWheel = addWheel(context, new NumericAdapter(mMinYear, mMaxYear, "%d年"));
        mMonthWheel = addWheel(context, new NumericAdapter(1, 12, "%d月"));
        mDayWheel = addWheel(context, new NumericAdapter(1, 31, "%d日"));

        // Day wheel changes skip updateDays, since the day count depends only on year and month.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel != mDayWheel) {
                    updateDays();
                }
                notifyChange();
            }
        };
        mYearWheel.addChangingListener(listener);
        mMonthWheel.addChangingListener(listener);
        mDayWheel.addChangingListener(listener);

        // Listeners are attached first, so setting year and month rebuilds the day wheel before
        // today's day is set; mOnChangeListener is still null here, so nothing is reported.
        setYear(now.get(Calendar.YEAR));
        setMonth(now.get(Calendar.MONTH) + 1);
        setDay(now.get(Calendar.DAY_OF_MONTH));
    }

    private WheelView addWheel(Context context, WheelAdapter adapter) {
        WheelView wheel = new WheelView(context);
        wheel.setAdapter(adapter);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, hence the -1; clear() drops the current time fields, and
        // day 1 keeps set() valid for any month.
        calendar.set(getYear(), getMonth() - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A day past the new month's end moves back to its last day: day 31 with a 28-day February
        // becomes 28, index 27.
        int day = Math.min(getDay(), days);
        mDayWheel.setAdapter(new NumericAdapter(1, days, "%d日"));
        mDayWheel.setCurrentItem(day - 1);
    }

    private void notifyChange() {
        if (mOnChangeListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(getYear(), getMonth() - 1, getDay());
            // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
            mOnChangeListener.onChange(getYear(), getMonth(), getDay(), calendar.get(Calendar.DAY_OF_WEEK));
        }
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    public int getYear() {
        return mMinYear + mYearWheel.getCurrentItem();
    }

    public void setYear(int year) {
        // Years outside the range are clamped to its ends, so a year before Y-10 selects index 0.
        mYearWheel.setCurrentItem(Math.max(mMinYear, Math.min(mMaxYear, year)) - mMinYear);
    }

    /** 1 to 12 */
    public int getMonth() {
        return mMonthWheel.getCurrentItem() + 1;
    }

    public void setMonth(int month) {
        // Months outside 1 to 12 are ignored by WheelView.setCurrentItem, which keeps the old
        // month.
        mMonthWheel.setCurrentItem(month - 1);
    }

    public int getDay() {
        return mDayWheel.getCurrentItem() + 1;
    }

    public void setDay(int day) {
        mDayWheel.setCurrentItem(day - 1);
    }

    public interface OnChangeListener {
        void onChange(int year, int month, int day, int day_of_week);
    }

    private static class NumericAdapter implements WheelAdapter {
        private final int mMin;
        private final int mMax;
        private final String mFormat;

        NumericAdapter(int min, int max, String format) {
            mMin = min;
            mMax = max;
            mFormat = format;
        }

        @Override
        public int getItemsCount() {
            return mMax - mMin + 1;
        }

        @Override
        public String getItem(int index) {
            return String.format(mFormat, mMin + index);
        }

        @Override
        public int getMaximumLength() {
            // The last value is taken as the widest text; WheelView uses this character count for
            // its width.
            return getItem(getItemsCount() - 1).length();
        }
    }
}
