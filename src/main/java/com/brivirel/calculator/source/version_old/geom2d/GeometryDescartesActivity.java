package com.brivirel.calculator.source.version_old.geom2d;

import com.brivirel.calculator.source.version_old.CalculatorActivity;

import org.matheclipse.core.interfaces.IExpr;

/** Two points A(x1, y1) and B(x2, y2), entered as "x1, y1, x2, y2": the distance AB and the line AB. */
public class GeometryDescartesActivity extends CalculatorActivity {
    @Override
    protected String expression(String input) {
        return "Apply(Function({x1,y1,x2,y2},{Sqrt((x2-x1)^2+(y2-y1)^2),"
                + "Expand((y2-y1)*x-(x2-x1)*y+(x2-x1)*y1-(y2-y1)*x1)}),{" + input + "})";
    }

    @Override
    protected String read(IExpr answer) {
        if (!answer.isList()) {
            return answer.toString();
        }
        return "AB = " + answer.first() + "\nAB: " + answer.second() + " = 0";
    }
}
