/*
 * Keeps a running total for addition and subtraction. value is the number being entered, total the
 * accumulated result and operation the pending operator. Each operator press first applies the
 * pending operator to total and then records itself, and every change reports the number to show
 * to the listener.
 */
package com.aldator.timiclient.calculator;

public class Calculator {

    public interface OnEventListener {
        void onChange(double result);
    }

    private double value, total;
    private int operation;
    private OnEventListener listener;

    static final int OPERATION_NONE = 0;
    static final int OPERATION_EQUAL = 1;
    static final int OPERATION_PLUS = 10;
    static final int OPERATION_MINUS = 12;

    public Calculator() {
        reset();
    }

    /**
     * Typing after equals resets the operator to NONE, so the next operator press starts a fresh
     * total from this value instead of adding to the old result.
     */
    public void setValue(double v) {
        value = v;
        if (operation == OPERATION_EQUAL) {
            operation = OPERATION_NONE;
        }
        notifyChange(value);
    }

    public void pressEquals() {
        applyOperation(operation);
        operation = OPERATION_EQUAL;
    }

    public void pressPlus() {
        applyOperation(operation);
        operation = OPERATION_PLUS;
    }

    public void pressMinus() {
        applyOperation(operation);
        operation = OPERATION_MINUS;
    }

    public void reset() {
        total = value = 0d;
        operation = OPERATION_NONE;
        notifyChange(value);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * Trace: setValue(5), pressPlus applies NONE so total=5; setValue(3), pressMinus applies PLUS
     * so total=8; setValue(2), pressEquals applies MINUS so total=6, and 6 is reported.
     */
    private void applyOperation(int newOperation) {
        switch (newOperation) {
            case OPERATION_NONE:
                total = value;
                value = 0;
                notifyChange(total);
                break;

            // Leaves total unchanged, so an operator pressed right after equals continues from the
            // shown result.
            case OPERATION_EQUAL:
                value = 0;
                notifyChange(total);
                break;

            case OPERATION_PLUS:
                total += value;
                value = 0;
                notifyChange(total);
                break;

            case OPERATION_MINUS:
                total -= value;
                value = 0;
                notifyChange(total);
                break;

            default:
                // Only the four operation codes above are handled; any other code reaching here
                // throws.
                throw new RuntimeException("operation not impl");
        }
    }

    private void notifyChange(double result) {
        if (listener != null) {
            listener.onChange(result);
        }
    }
}
