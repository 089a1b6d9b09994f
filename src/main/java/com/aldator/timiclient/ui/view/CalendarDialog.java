package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldator.timiclient.R;

import java.util.Calendar;

/**
 * Popup month calendar over CalendarView. It opens on the date given to show(Calendar), pages by
 * month, and hands the tapped date to the listener; the caller dismisses it.
 */
public class CalendarDialog extends BasePopupDialog implements CalendarView.OnDateChangeListener {

    public interface EventListener {
        void onSelectTime(Calendar selectedTime);
    }

    private EventListener mEventListener;
    private CalendarView mCalendarView;
    private TextView mMonthTv;
    private Calendar mShowCalendar = Calendar.getInstance();

    public CalendarDialog(Context context) {
        super(context);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    /**
     * Opens on the month of calendar, with its day selected. The dialog keeps a copy.
     */
    public void show(Calendar calendar) {
        mShowCalendar = (Calendar) calendar.clone();
        if (mCalendarView != null) {
            mCalendarView.setShowDate(mShowCalendar);
            updateMonth(mShowCalendar);
        }
        show();
    }

    @Override
    protected View getPopupView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.dialog_calendar, parent, false);
        mCalendarView = (CalendarView) view.findViewById(R.id.calendar_view);
        mMonthTv = (TextView) view.findViewById(R.id.tv_year_month);
        mCalendarView.setShowDate(mShowCalendar);
        mCalendarView.setOnCalendarChangedListener(this);
        updateMonth(mShowCalendar);

        view.findViewById(R.id.tv_pre_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.showPreMonth();
            }
        });
        view.findViewById(R.id.tv_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.showNextMonth();
            }
        });
        return view;
    }

    @Override
    protected void onClickOutside() {
        dismiss();
    }

    private void updateMonth(Calendar calendar) {
        mMonthTv.setText(String.format("%d年%d月", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
    }

    @Override
    public void onCurrentShowDateChange(Calendar curShowCalendar) {
        updateMonth(curShowCalendar);
    }

    /**
     * CalendarView hands over its live calendar, so the listener gets a copy it may change.
     */
    @Override
    public void onSelectedDateChange(Calendar selectedDate) {
        if (mEventListener != null) {
            mEventListener.onSelectTime((Calendar) selectedDate.clone());
        }
    }
}
