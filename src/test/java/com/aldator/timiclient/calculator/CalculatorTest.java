/*
 * Checks the calculator's running total through the value its listener reports. Plus and minus
 * fold the entered value into the total, equals gives the result, an operator after equals carries
 * on from it, and a value set right after equals starts a new total.
 */
package com.aldator.timiclient.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalculatorTest {

    /**
     * The last result the calculator reported through its event listener.
     */
    private double shown;

    private Calculator newCalculator() {
        Calculator calculator = new Calculator();
        calculator.setOnEventListener(result -> shown = result);
        return calculator;
    }

    @Test
    public void plusAndMinusChainOntoTheRunningTotal() {
        Calculator calculator = newCalculator();
        calculator.setValue(5);
        calculator.pressPlus();
        calculator.setValue(3);
        calculator.pressMinus();
        // Pressing minus first applies the pending plus and reports 5 + 3 = 8.
        assertEquals(8, shown, 0);
        calculator.setValue(2);
        calculator.pressEquals();
        assertEquals(6, shown, 0);
        calculator.pressPlus();
        calculator.setValue(4);
        calculator.pressEquals();
        // Plus after equals carries on from 6: 6 + 4 = 10.
        assertEquals(10, shown, 0);
    }

    @Test
    public void typingAfterEqualsStartsAFreshTotal() {
        Calculator calculator = newCalculator();
        calculator.setValue(5);
        calculator.pressPlus();
        calculator.setValue(3);
        calculator.pressEquals();
        calculator.setValue(7);
        calculator.pressPlus();
        // 7 is shown, not 8 + 7 = 15: the value set after equals replaced the total.
        assertEquals(7, shown, 0);
    }
}
