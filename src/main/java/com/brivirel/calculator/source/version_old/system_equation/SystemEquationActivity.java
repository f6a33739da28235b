/*
 * Builds one Symja Solve call from the non-blank input lines and reads the solution rules as text.
 */
package com.brivirel.calculator.source.version_old.system_equation;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

import org.matheclipse.core.interfaces.IExpr;

/** Solves a system of equations, one a line, for the variables they hold. */
public class SystemEquationActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        StringBuilder equations = new StringBuilder();
        for (String line : input.split("\n")) {
            if (!line.trim().isEmpty()) {
                equations.append(equations.length() > 0 ? "," : "").append(equation(line));
            }
        }
        String system = "{" + equations + "}";
        // Replacing Equal by Subtract turns each a==b into a-b, so Variables lists the unknowns;
        // "x+y=3" and "x-y=1" give Solve({(x+y)==(3),(x-y)==(1)},Variables(...)).
        return "Solve(" + system + ",Variables(" + system + "/.Equal->Subtract))";
    }

    @Override
    protected String read(IExpr answer) {
        return readSolutions(answer);
    }
}
