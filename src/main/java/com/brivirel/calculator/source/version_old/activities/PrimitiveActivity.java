/*
 * Wraps the input in Integrate(input,x), so x is always the variable of integration.
 */
package com.brivirel.calculator.source.version_old.activities;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

/** The antiderivative in x. */
public class PrimitiveActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        return "Integrate(" + input + ",x)";
    }
}
