/*
 * Wraps the input in ExpandAll(...) for Symja and shows the answer as Symja prints it.
 */
package com.brivirel.calculator.source.version_old.activities;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

/** Expands products and powers. */
public class ExpandAllExpressionActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        return "ExpandAll(" + input + ")";
    }
}
