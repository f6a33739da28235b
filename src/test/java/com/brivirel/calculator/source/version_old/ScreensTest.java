package com.brivirel.calculator.source.version_old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirel.calculator.source.userinterface.FontManager;
import com.brivirel.calculator.source.version_old.activities.BasicCalculatorActivity;
import com.brivirel.calculator.source.version_old.activities.ExpandAllExpressionActivity;
import com.brivirel.calculator.source.version_old.activities.MatrixCalculatorActivity;
import com.brivirel.calculator.source.version_old.activities.PrimitiveActivity;
import com.brivirel.calculator.source.version_old.activities.SimplifyEquationActivity;
import com.brivirel.calculator.source.version_old.activities.SolveEquationActivity;
import com.brivirel.calculator.source.version_old.geom2d.GeometryDescartesActivity;
import com.brivirel.calculator.source.version_old.graph.GraphActivity;
import com.brivirel.calculator.source.version_old.graph.GraphView;
import com.brivirel.calculator.source.version_old.number_theory.NumberActivity;
import com.brivirel.calculator.source.version_old.system_equation.SystemEquationActivity;
import com.brivirel.calculator.source.version_old.trigonometry.TrigActivity;
import com.brivirel.measure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Starts the screen with the intent FlutterNativePlugin builds, types the input and clicks the button. */
    private static Activity enter(Class<? extends Activity> screen, String input, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) activity.findViewById(R.id.input)).setText(input);
        activity.findViewById(R.id.calculate).performClick();
        return activity;
    }

    private static Activity enter(Class<? extends Activity> screen, String input) {
        return enter(screen, input, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static String result(Activity activity) {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    private static String calculate(Class<? extends Activity> screen, String input) {
        return result(enter(screen, input));
    }

    private static String trig(int mode, String input) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrigActivity.class);
        intent.putExtra("TrigActivity", mode);
        return result(enter(TrigActivity.class, input, intent));
    }

    @Test
    public void basicCalculatorGivesNumericValueInChosenFont() {
        Activity activity = enter(BasicCalculatorActivity.class, "2^10+Sqrt(16)");
        assertEquals("1028", result(activity));
        assertSame(FontManager.getInstance(activity), ((TextView) activity.findViewById(R.id.result)).getTypeface());
        assertEquals("1.41421", calculate(BasicCalculatorActivity.class, "Sqrt(2)"));
    }

    @Test
    public void solveEquationGivesEachRoot() {
        assertEquals("x = -2 and x = 2", calculate(SolveEquationActivity.class, "x^2-4=0"));
    }

    @Test
    public void systemEquationSolvesForItsVariables() {
        assertEquals("x = 2, y = 1", calculate(SystemEquationActivity.class, "x+y=3\nx-y=1"));
    }

    @Test
    public void trigMode1Expands() {
        assertEquals("2*Cos(x)*Sin(x)", trig(1, "sin(2x)"));
    }

    @Test
    public void trigMode3RewritesInExponentialForm() {
        assertEquals("1/(2*E^(I*x))+E^(I*x)/2", trig(3, "cos(x)"));
    }

    @Test
    public void simplifyEquationSimplifies() {
        assertEquals("0", calculate(SimplifyEquationActivity.class, "x^2+2x+1-(x+1)^2"));
    }

    @Test
    public void matrixCalculatorEvaluatesDeterminant() {
        assertEquals("-2", calculate(MatrixCalculatorActivity.class, "Det({{1,2},{3,4}})"));
    }

    @Test
    public void numberActivityGivesFibonacciNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumberActivity.class);
        intent.putExtra("DATA", 6);
        intent.putExtra(NumberActivity.TAG, NumberActivity.TAG);
        assertEquals("55", result(enter(NumberActivity.class, "10", intent)));
    }

    @Test
    public void geometryGivesDistanceAndLine() {
        assertEquals("AB = 5\nAB: 2+4*x-3*y = 0", calculate(GeometryDescartesActivity.class, "1, 2, 4, 6"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void graphPlotsCurve() {
        Activity activity = enter(GraphActivity.class, "x^2");
        ViewGroup root = activity.findViewById(R.id.calculator);
        GraphView graph = (GraphView) root.getChildAt(root.getChildCount() - 1);
        // 200 x 100 px: x -10..10 at 10 px a unit, y 100..0 at 1 px a unit, so (5, 25) is pixel (150, 75).
        graph.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 75));
        assertNotEquals(Color.BLUE, bitmap.getPixel(150, 25));
    }

    @Test
    public void expandAllExpands() {
        assertEquals("a^3+3*a^2*b+3*a*b^2+b^3", calculate(ExpandAllExpressionActivity.class, "(a+b)^3"));
    }

    @Test
    public void primitiveIntegratesInX() {
        assertEquals("x^3/3", calculate(PrimitiveActivity.class, "x^2"));
    }

    @Test
    public void emptyInputAsksForOne() {
        Activity activity = enter(PrimitiveActivity.class, "  ");
        assertEquals(activity.getString(R.string.calculator_empty_input), result(activity));
    }

    @Test
    public void unreadableInputShowsSymjaError() {
        assertTrue(calculate(SimplifyEquationActivity.class, "2+*").startsWith("Syntax error"));
    }
}
