/*
 * Plots the entered f(x): Symja evaluates it numerically at evenly spaced x over GraphView's
 * range, read hands those samples to a GraphView added below the calculator, and the text result
 * names the range plotted. A non-list answer, such as an error, is shown as text and leaves the
 * last curve in place.
 */
package com.brivirel.calculator.source.version_old.graph;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivirel.calculator.source.version_old.CalculatorActivity;
import com.brivirel.measure.R;

import org.matheclipse.core.interfaces.IExpr;

/** Plots y = f(x) for x from GraphView.MIN_X to GraphView.MAX_X. */
public class GraphActivity extends CalculatorActivity {
    private GraphView graph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graph = new GraphView(this);
        // 240 dp in pixels: at density 2 the view is 480 px tall.
        int height = (int) (240 * getResources().getDisplayMetrics().density);
        ((ViewGroup) findViewById(R.id.calculator)).addView(graph,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    protected String expression(String input) {
        // This builds Table(N(f),{x,-10,10,1/10}), which gives 201 samples.
        return "Table(N(" + input + "),{x," + GraphView.MIN_X + "," + GraphView.MAX_X + ",1/" + GraphView.STEPS_PER_UNIT + "})";
    }

    @Override
    protected String read(IExpr answer) {
        if (!answer.isList()) {
            return answer.toString();
        }
        double[] ys = new double[answer.argSize()];
        for (int i = 0; i < ys.length; i++) {
            // Symja's list arguments are numbered from 1.
            IExpr y = answer.getAt(i + 1);
            // Where f(x) has no real value (1/x at 0, Sqrt(x) below 0) the curve has a gap.
            ys[i] = y.isReal() ? y.evalDouble() : Double.NaN;
        }
        graph.setValues(ys);
        return "x: " + GraphView.MIN_X + " .. " + GraphView.MAX_X;
    }
}
