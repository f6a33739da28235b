package com.brivirel.calculator.source.version_old.number_theory;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

/** The Fibonacci number of n, which the caller asks for with intent extra "DATA" 6. */
public class NumberActivity extends CalculatorActivity {
    public static final String TAG = "NumberActivity";

    @Override
    protected String expression(String input) {
        return "Fibonacci(" + input + ")";
    }
}
