package com.brivirel.calculator.source.version_old.activities;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

/** Evaluates a matrix expression, e.g. Det({{1,2},{3,4}}), Inverse(...), products and sums. */
public class MatrixCalculatorActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        return input;
    }
}
