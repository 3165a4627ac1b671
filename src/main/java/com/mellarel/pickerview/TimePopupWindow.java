/*
 * Builds a popup date and time picker from the pw_time layout with five numeric wheels, showing
 * either year, month and day or month, day, hour and minute depending on the Type fixed at
 * construction. Every path that preselects a date (the constructor, setTime and showAtLocation)
 * goes through select, which moves the wheels and refits the day wheel to the chosen month. Year
 * and month wheel changes refit the day wheel through a shared listener. Submit turns the wheel
 * positions back into a Date for the listener, and either button dismisses the popup.
 */
package com.mellarel.pickerview;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mellarel.R;
import com.mellarel.pickerview.lib.NumericWheelAdapter;
import com.mellarel.pickerview.lib.OnWheelChangedListener;
import com.mellarel.pickerview.lib.WheelView;

/**
 * 时间选择弹窗: YEAR_MONTH_DAY 选年月日, MONTH_DAY_HOUR_MIN 选月日时分(年份取 setYear/setTime 的值或今年).
 * 确定时把选中的时间交给 OnTimeSelectListener 并关闭.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type {
        YEAR_MONTH_DAY, MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        public void onTimeSelect(Date date);
    }

    /**
     * Default year range for new popups; each instance copies the start year into mStartYear and
     * reads the end year only when it builds the year wheel.
     */
    private static int sStartYear = 1990;
    private static int sEndYear = 2100;

    /** 年份范围, 静态: 对之后创建的弹窗生效 */
    public static void setTime(int startYear, int endYear) {
        sStartYear = startYear;
        sEndYear = endYear;
    }

    private final Type mType;
    /**
     * Year at index 0 of the year wheel, so index i means year mStartYear + i; it stays fixed for
     * this instance even if setTime(int, int) later changes the static range.
     */
    private final int mStartYear;
    private final WheelView wvYear, wvMonth, wvDay, wvHour, wvMin;
    /** setYear/setTime 指定的年份, 0 表示未指定 */
    private int mYear;
    private OnTimeSelectListener mListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        mType = type;
        mStartYear = sStartYear;
        View root = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets the outside-touch setting dismiss the popup when the user
        // taps outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        root.findViewById(R.id.pw_btn_submit).setOnClickListener(this);
        root.findViewById(R.id.pw_btn_cancel).setOnClickListener(this);

        wvYear = (WheelView) root.findViewById(R.id.pw_wheel_year);
        wvMonth = (WheelView) root.findViewById(R.id.pw_wheel_month);
        wvDay = (WheelView) root.findViewById(R.id.pw_wheel_day);
        wvHour = (WheelView) root.findViewById(R.id.pw_wheel_hour);
        wvMin = (WheelView) root.findViewById(R.id.pw_wheel_min);

        wvYear.setAdapter(new NumericWheelAdapter(mStartYear, sEndYear));
        wvYear.setLabel(context.getString(R.string.picker_year));
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setLabel(context.getString(R.string.picker_month));
        wvMonth.setCyclic(true);
        // Starts at 31 days; updateDays replaces this adapter with the real month length once a
        // date is selected.
        wvDay.setAdapter(new NumericWheelAdapter(1, 31));
        wvDay.setLabel(context.getString(R.string.picker_day));
        wvDay.setCyclic(true);
        wvHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wvHour.setLabel(context.getString(R.string.picker_hour));
        wvHour.setCyclic(true);
        wvMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMin.setLabel(context.getString(R.string.picker_minute));
        wvMin.setCyclic(true);

        // Hidden wheels still hold positions: getYear ignores the year wheel in
        // MONTH_DAY_HOUR_MIN, and submit never reads hour or minute in YEAR_MONTH_DAY.
        if (type == Type.YEAR_MONTH_DAY) {
            wvHour.setVisibility(View.GONE);
            wvMin.setVisibility(View.GONE);
        } else {
            wvYear.setVisibility(View.GONE);
        }

        // 年、月变化时日数跟着变(大小月、闰年)
        OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wvYear.addChangingListener(daysFollow);
        wvMonth.addChangingListener(daysFollow);

        // Calendar months are 0-based, which matches the month wheel index: January is item 0 and
        // displays 1.
        Calendar c = Calendar.getInstance();
        select(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    /** 指定年份; showAtLocation 时优先于传入日期的年份 */
    public void setYear(int year) {
        mYear = year;
        // The change listener fires only when the index actually changes, and in
        // MONTH_DAY_HOUR_MIN getYear reads mYear rather than this wheel, so updateDays is called
        // directly. For example, with February selected, setYear(2024) grows the day wheel to 29.
        wvYear.setCurrentItem(year - mStartYear);
        updateDays();
    }

    /** 选中时间, month 与 Calendar 一样从 0 开始 */
    public void setTime(int year, int month, int day, int hour, int minute) {
        mYear = year;
        select(year, month, day, hour, minute);
    }

    /** 选中 date(年份以 setYear 指定的为准)并显示 */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        select(mYear != 0 ? mYear : c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        showAtLocation(parent, gravity, x, y);
    }

    private void select(int year, int month, int day, int hour, int minute) {
        // Year and month are set, and the day wheel is refitted, before the day is chosen.
        // Otherwise the day is clamped against the previous month: going from February 2023 (28
        // items) to March 31 would land on the 28th.
        wvYear.setCurrentItem(year - mStartYear);
        wvMonth.setCurrentItem(month);
        updateDays();
        wvDay.setCurrentItem(day - 1);
        wvHour.setCurrentItem(hour);
        wvMin.setCurrentItem(minute);
    }

    private int getYear() {
        if (mType == Type.YEAR_MONTH_DAY) {
            return mStartYear + wvYear.getCurrentItem();
        }
        // In MONTH_DAY_HOUR_MIN the year comes from setYear or setTime, or is the current year
        // while mYear is 0.
        return mYear != 0 ? mYear : Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 按当前年月设置日数, 当前日超出时取月末 */
    private void updateDays() {
        // getActualMaximum includes leap years: (2024, month 1) gives 29 and (2023, 1) gives 28.
        // Swapping the adapter makes WheelView clamp the selected day, so index 30 (the 31st)
        // becomes index 27, the 28th, in a 28-day month. An adapter that already has the right
        // count is kept.
        int days = new GregorianCalendar(getYear(), wvMonth.getCurrentItem(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        if (wvDay.getAdapter() == null || wvDay.getAdapter().getItemsCount() != days) {
            wvDay.setAdapter(new NumericWheelAdapter(1, days));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pw_btn_submit && mListener != null) {
            Calendar c = Calendar.getInstance();
            // clear() zeroes every field first, so seconds and milliseconds are 0 and
            // YEAR_MONTH_DAY results fall at midnight.
            c.clear();
            if (mType == Type.YEAR_MONTH_DAY) {
                c.set(getYear(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1);
            } else {
                c.set(getYear(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
                        wvHour.getCurrentItem(), wvMin.getCurrentItem());
            }
            mListener.onTimeSelect(c.getTime());
        }
        // Both buttons dismiss the popup; the listener is called only for submit, and only when
        // one is set.
        dismiss();
    }
}
