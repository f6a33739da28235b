/*
 * Wraps the input in Simplify(...) and shows Symja's answer as Symja prints it.
 */
package com.brivirel.calculator.source.version_old.activities;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

/** Simplifies an expression. */
public class SimplifyEquationActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        return "Simplify(" + input + ")";
    }
}
