package com.brivirel.calculator.source.version_old;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirel.calculator.source.userinterface.FontManager;
import com.brivirel.measure.R;

import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.interfaces.IExpr;

/**
 * One calculator screen: an input field, a button and a result text. A screen says how its input
 * becomes a Symja expression and how Symja's answer reads.
 */
public abstract class CalculatorActivity extends Activity {
    private EditText input;
    private TextView result;
    private ExprEvaluator evaluator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        input = findViewById(R.id.input);
        result = findViewById(R.id.result);
        result.setTypeface(FontManager.getInstance(this));
        findViewById(R.id.calculate).setOnClickListener(v -> calculate());
    }

    private void calculate() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            result.setText(R.string.calculator_empty_input);
            return;
        }
        if (evaluator == null) {
            evaluator = new ExprEvaluator();
        }
        try {
            result.setText(read(evaluator.eval(expression(text))));
        } catch (RuntimeException e) {
            // Symja's parser throws for input it cannot read; its message says where.
            result.setText(e.getMessage());
        }
    }

    /** The Symja expression that computes this screen's answer for the input. */
    protected abstract String expression(String input);

    /** How the answer reads on the screen. */
    protected String read(IExpr answer) {
        return answer.toString();
    }

    /** "a = b" (or "a", meaning a = 0) as a Symja equation. */
    protected static String equation(String line) {
        String[] sides = line.split("=+");
        return "(" + sides[0] + ")==(" + (sides.length > 1 ? sides[1] : "0") + ")";
    }

    /** Solve's list of solutions, e.g. {{x->-2},{x->2}}, as "x = -2 and x = 2". */
    protected String readSolutions(IExpr solutions) {
        if (!solutions.isList()) {
            return solutions.toString();
        }
        if (solutions.argSize() == 0) {
            return getString(R.string.calculator_no_solution);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= solutions.argSize(); i++) {
            IExpr rules = solutions.getAt(i);
            text.append(i > 1 ? " and " : "");
            for (int j = 1; j <= rules.argSize(); j++) {
                IExpr rule = rules.getAt(j);
                text.append(j > 1 ? ", " : "").append(rule.first()).append(" = ").append(rule.second());
            }
        }
        return text.toString();
    }
}
