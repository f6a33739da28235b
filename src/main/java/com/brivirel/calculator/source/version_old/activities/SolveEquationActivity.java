/*
 * Turns "x^2=4" into Solve((x^2)==(4),x) and reads Symja's list of rules as text, such as "x = -2
 * and x = 2".
 */
package com.brivirel.calculator.source.version_old.activities;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

import org.matheclipse.core.interfaces.IExpr;

/** Solves one equation in x. */
public class SolveEquationActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        return "Solve(" + equation(input) + ",x)";
    }

    @Override
    protected String read(IExpr answer) {
        return readSolutions(answer);
    }
}
