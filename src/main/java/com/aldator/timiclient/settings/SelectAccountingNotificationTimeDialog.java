/*
 * Shows a popup with two wheels, hours 0 to 23 and minutes 0 to 55 in steps of 5, and reports the
 * chosen time to a listener as minutes since midnight. getPopupView inflates the layout, gives
 * each wheel an adapter that repeats its value list 100 times so it can scroll far either way, and
 * sets the start positions. The finish button reads both wheels back into one number, while the
 * cancel button and a tap outside both call onCancel. Each path then dismisses the dialog, and
 * listener calls are skipped until setEventListener has been called.
 */
package com.aldator.timiclient.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.BasePopupDialog;
import com.aldator.timiclient.ui.view.WheelAdapter;
import com.aldator.timiclient.ui.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountingNotificationTimeDialog extends BasePopupDialog implements View.OnClickListener {
    protected EventListener mEventListener;
    protected WheelView mHourView;
    protected WheelView mMinuteView;

    public SelectAccountingNotificationTimeDialog(Context context) {
        super(context);
    }
    @Override
    protected View getPopupView(LayoutInflater inflater, ViewGroup container) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.dialog_accounting_noti_time, container, false);
        mHourView = (WheelView) view.findViewById(R.id.wv_hour);
        mMinuteView = (WheelView) view.findViewById(R.id.wv_minute);

        mHourView.setAdapter(new AccountingNotificationWheelAdapter(getIntArray(0, 24, 1)));
        mMinuteView.setAdapter(new AccountingNotificationWheelAdapter(getIntArray(0, 60, 5)));

        // Start indexes sit deep inside the repeated lists so the wheel can scroll both ways; the
        // adapter maps 1221 to 1221 % 24 = 21, shown as "21", and 600 to 600 % 12 = 0, shown as
        // "00".
        int hour = 1221;
        int minute = 600;
        mHourView.setCurrentItem(hour);
        mMinuteView.setCurrentItem(minute);

        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);

        return view;
    }

    @Override
    protected void onClickOutside() {
        if (mEventListener != null) {
            mEventListener.onCancel();
        }
        dismiss();
    }

    public class AccountingNotificationWheelAdapter implements WheelAdapter {
        private List<Integer> values;

        public AccountingNotificationWheelAdapter(List<Integer> values) {
            this.values = values;
        }
        @Override
        public String getItem(int i) {
            // Wraps the large wheel index back into the value list, e.g. minute index 605 % 12 = 5
            // gives the value 25.
            i %= values.size();
            // Zero-pads to two digits, so 5 shows as "05", which matches the maximum length of 2.
            return String.format("%02d", values.get(i));
        }
        @Override
        public int getItemsCount() {
            // Makes the wheel 100 times longer than the list, e.g. 24 hours become 2400 items.
            return values == null ? 0 : values.size() * 100;
        }
        @Override
        public int getMaximumLength() {
            return 2;
        }
    }


    /**
     * Builds values from start up to but not including end, stepping by passby, so (0, 60, 5)
     * gives 0, 5 … 55, twelve values; it returns null when start exceeds end or the step is zero.
     */
    private List<Integer> getIntArray(int start, int end, int passby) {
        if(start > end || passby == 0) {
            return null;
        }

        List<Integer> result = new ArrayList<>();
        for (int i = start; i < end; i += passby) {
            result.add(i);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                if (mEventListener != null) {
                    mEventListener.onCancel();
                }
                dismiss();
                break;
            case R.id.tv_finish:
                if (mEventListener != null) {
                    // Parses the shown text back into numbers, so "21" and "30" give 21 * 60 + 30
                    // = 1290 minutes for onConfirm.
                    int hour = Integer.parseInt(mHourView.getTextItem(mHourView.getCurrentItem()));
                    int minute = Integer.parseInt(mMinuteView.getTextItem(mMinuteView.getCurrentItem()));
                    mEventListener.onConfirm(hour * 60 + minute);
                }
                dismiss();
                break;
            default:
                break;
        }
    }


    public interface EventListener {
        void onConfirm(int time);

        void onCancel();
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }
}
