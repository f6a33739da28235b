/*
 * Wraps the input in N(...) so Symja returns a numeric value; read then prints real whole numbers
 * as plain integers.
 */
package com.brivirel.calculator.source.version_old.activities;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

import org.matheclipse.core.interfaces.IExpr;

/** The numeric value of an expression. */
public class BasicCalculatorActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        return "N(" + input + ")";
    }

    @Override
    protected String read(IExpr answer) {
        // A whole number reads without ".0".
        if (answer.isReal()) {
            double value = answer.evalDouble();
            // For example 4.0 reads as 4, while 2.5, or any value whose magnitude is 1e15 or more,
            // keeps Symja's own form.
            if (value == Math.rint(value) && Math.abs(value) < 1e15) {
                return Long.toString((long) value);
            }
        }
        return answer.toString();
    }
}
