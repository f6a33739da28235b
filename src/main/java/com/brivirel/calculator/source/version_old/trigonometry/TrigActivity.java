package com.brivirel.calculator.source.version_old.trigonometry;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

/** Intent extra "TrigActivity": 1 expands trigonometric functions, 3 rewrites them in exponential form. */
public class TrigActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        String function = getIntent().getIntExtra("TrigActivity", 1) == 3 ? "TrigToExp" : "TrigExpand";
        return function + "(" + input + ")";
    }
}
