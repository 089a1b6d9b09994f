/*
 * Keypad view that feeds a Calculator. Digit and dot keys build the current number in a Num, and
 * each change is pushed into the Calculator as its value; plus, minus and OK drive its operators.
 * The OK key doubles as "=": plus or minus switch its tag and label to equal mode, and pressing it
 * then evaluates and switches back. A press in OK mode calls onOk instead. Horizontal flings
 * longer than 30 dp are reported as left or right flings, and results reach the caller through the
 * listener given to setOnEventListener.
 */
package com.aldator.timiclient.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.AppUtils;

public class CalculatorView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "CalculatorView";

    public interface OnEventListener extends Calculator.OnEventListener {
        void onOk();

        void onLeftFling();

        void onRightFling();
    }

    /**
     * Initial OK-key tag: false means the key acts as OK, not equals.
     */
    private static final Boolean VALUE_EQUAL_OR_OK = new Boolean(false);

    private Context mContext;
    private OnEventListener mOnEventListener;
    private boolean mIncomeCategory = false;
    /**
     * Digits of the operand being typed; it is cleared on each operator so the next digit starts a
     * new number.
     */
    private Num mInput = new Num();
    private Calculator mCalculator = new Calculator();

    @BindView(R.id.btn_num0)
    Button mNum0;
    @BindView(R.id.btn_num1)
    Button mNum1;
    @BindView(R.id.btn_num2)
    Button mNum2;
    @BindView(R.id.btn_num3)
    Button mNum3;
    @BindView(R.id.btn_num4)
    Button mNum4;
    @BindView(R.id.btn_num5)
    Button mNum5;
    @BindView(R.id.btn_num6)
    Button mNum6;
    @BindView(R.id.btn_num7)
    Button mNum7;
    @BindView(R.id.btn_num8)
    Button mNum8;
    @BindView(R.id.btn_num9)
    Button mNum9;
    @BindView(R.id.btn_dot)
    Button mDot;
    @BindView(R.id.btn_plus)
    Button mPlus;
    @BindView(R.id.btn_minus)
    Button mMinus;
    @BindView(R.id.btn_ac)
    Button mAc;
    @BindView(R.id.btn_ok)
    Button mOk;

    /**
     * Reports only flings whose horizontal travel beats the vertical and exceeds 30 dp. For
     * example, dx=-50dp with dy=10dp is a left fling, while dx=20dp is ignored.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float offsetX = e2.getX() - e1.getX();
            float offsetY = e2.getY() - e1.getY();
            boolean handle = false;
            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                if (Math.abs(offsetX) > AppUtils.dpToPx(30.0F)) {
                    if (offsetX > 0) {
                        if (mOnEventListener != null)
                            mOnEventListener.onRightFling();
                    } else {
                        if (mOnEventListener != null)
                            mOnEventListener.onLeftFling();
                    }
                    handle = true;
                }
            }
            return handle;
        }
    });

    public CalculatorView(Context context) {
        this(context, null);
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates the keypad layout into this view before ButterKnife looks up the buttons in it.
        View.inflate(context, R.layout.new_view_calculator, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNum0.setOnClickListener(this);
        mNum1.setOnClickListener(this);
        mNum2.setOnClickListener(this);
        mNum3.setOnClickListener(this);
        mNum4.setOnClickListener(this);
        mNum5.setOnClickListener(this);
        mNum6.setOnClickListener(this);
        mNum7.setOnClickListener(this);
        mNum8.setOnClickListener(this);
        mNum9.setOnClickListener(this);
        mDot.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        mMinus.setOnClickListener(this);
        mAc.setOnClickListener(this);
        mOk.setOnClickListener(this);
        // Click handling depends on this setup: the listeners and the starting OK-mode tag are set
        // here.
        mOk.setTag(R.id.calculator_equal_or_ok, VALUE_EQUAL_OR_OK);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector only observes the touch; returning the superclass result leaves the buttons
        // receiving their touches.
        mGestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_num0: {
                handleNum(0);
            }
            break;
            case R.id.btn_num1: {
                handleNum(1);
            }
            break;
            case R.id.btn_num2: {
                handleNum(2);
            }
            break;
            case R.id.btn_num3: {
                handleNum(3);
            }
            break;
            case R.id.btn_num4: {
                handleNum(4);
            }
            break;
            case R.id.btn_num5: {
                handleNum(5);
            }
            break;
            case R.id.btn_num6: {
                handleNum(6);
            }
            break;
            case R.id.btn_num7: {
                handleNum(7);
            }
            break;
            case R.id.btn_num8: {
                handleNum(8);
            }
            break;
            case R.id.btn_num9: {
                handleNum(9);
            }
            break;
            case R.id.btn_dot: {
                // A dot only changes state; the value pushed to the calculator is unchanged.
                mInput.startDecimal();
                mCalculator.setValue(mInput.getValue());
            }
            break;
            case R.id.btn_plus: {
                // The input is cleared before the calculator applies the pending operator, so the
                // next digit begins a new operand.
                mInput.clear();
                mCalculator.pressPlus();
                setOkAsEqual(true);
            }
            break;
            case R.id.btn_minus: {
                mInput.clear();
                mCalculator.pressMinus();
                setOkAsEqual(true);
            }
            break;
            case R.id.btn_ac: {
                reset();
            }
            break;
            case R.id.btn_ok: {
                // In equals mode the key evaluates and returns to OK mode; otherwise it reports
                // completion.
                if ((Boolean) mOk.getTag(R.id.calculator_equal_or_ok)) {
                    // equal op
                    mInput.clear();
                    mCalculator.pressEquals();
                    setOkAsEqual(false);
                } else {
                    // finish
                    if (mOnEventListener != null)
                        mOnEventListener.onOk();
                }
            }
            break;
        }
    }

    public void reset() {
        reset(0d);
    }

    /**
     * The calculator shows the given value, but Num is left at 0. After reset(12.5), pressing 3
     * pushes 3 instead of appending to 12.5.
     */
    public void reset(double value) {
        mInput.clear();
        mCalculator.reset();
        setOkAsEqual(false);
        mCalculator.setValue(value);
    }

    /**
     * The calculator's result changes are forwarded to this listener's onChange.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
        mCalculator.setOnEventListener(new Calculator.OnEventListener() {
            @Override
            public void onChange(double result) {
                mOnEventListener.onChange(result);
            }
        });
    }

    private void handleNum(int num) {
        mInput.appendDigit(num);
        mCalculator.setValue(mInput.getValue());
    }

    /**
     * Keeps the tag read in onClick and the visible label in step.
     */
    private void setOkAsEqual(boolean isEqual) {
        mOk.setTag(R.id.calculator_equal_or_ok, isEqual);
        mOk.setText(isEqual ? "=" : "OK");
    }

    /**
     * Digit accumulator. In state 0 digits go to the integer part, state 1 awaits tenths, state 2
     * awaits hundredths and state 3 is full, where further digits are ignored.
     */
    private static class Num {
        private double value = 0d;
        private int state = 0;

        public void appendDigit(int digit) {
            switch (state) {
                case 0: {
                    // The integer part stays below 10,000,000; after 9,999,999 another digit would
                    // give about 99,999,990 and is dropped.
                    double newValue = value * 10d + digit;
                    if (newValue < 10_000_000d)
                        value = newValue;
                }
                break;
                case 1: {
                    // Typing 1, 2, dot, 3, 4 gives 12, then 12.3, then 12.34, after which no more
                    // digits are taken.
                    value += 0.1d * digit;
                    state = 2;
                }
                break;
                case 2: {
                    value += 0.01d * digit;
                    state = 3;
                }
                break;
            }
        }

        public void startDecimal() {
            // A dot is accepted only once; in states 1 to 3 it does nothing.
            if (state == 0)
                state = 1;
        }

        public double getValue() {
            return value;
        }

        public void clear() {
            value = 0d;
            state = 0;
        }
    }
}
