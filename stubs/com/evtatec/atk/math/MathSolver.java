// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

import org.matheclipse.core.eval.ExprEvaluator;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.core.interfaces.IRational;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Solves a tree with Symja: the expression left of its first "=" is evaluated, and the result is
 * written after that "=" (one is added when the tree has none).
 */
public class MathSolver
{
  private static final Pattern TRIGONOMETRIC = Pattern.compile("(?i)(sin|cos|tan)\\(");

  private IUnitListener mUnitListener;

  public void setUnitListener(IUnitListener unitListener)
  {
    mUnitListener = unitListener;
  }

  /**
   * Numbers are given with at most decimalsCount decimals, rounded or truncated; trigonometric
   * arguments are read in the angle unit. An incomplete formula throws IndexOutOfBoundsException.
   */
  public Node solve(MathTree tree, int decimalsCount, char decimalsSeparator, AngleUnit angleUnit, RoundingMode roundingMode)
  {
    final List<Node> row = new ArrayList<>();
    final StringBuilder text = new StringBuilder();
    for (Node node : tree.getNodesList())
    {
      row.add(node);
      if ("=".equals(node.mLabel))
      {
        break;
      }
      text.append(node.mLabel);
    }
    String expression = text.toString().replace('×', '*').replace('÷', '/').replace('−', '-').replace(decimalsSeparator, '.');
    final boolean trigonometric = TRIGONOMETRIC.matcher(expression).find();
    if (mUnitListener != null)
    {
      mUnitListener.angleUnitIsUsed(trigonometric);
    }
    if (trigonometric && angleUnit == AngleUnit.AngleDegree)
    {
      expression = inDegrees(expression);
    }
    final String result;
    try
    {
      if (expression.trim().isEmpty())
      {
        throw new IllegalArgumentException("empty");
      }
      final ExprEvaluator evaluator = new ExprEvaluator();
      result = format(evaluator, evaluator.eval(expression), decimalsCount, roundingMode).replace('.', decimalsSeparator);
    }
    catch (RuntimeException e)
    {
      throw new IndexOutOfBoundsException("incomplete formula: " + text);
    }
    final Node last = row.get(row.size() - 1);
    float left = last.mLeft + last.mWidth;
    if (!"=".equals(last.mLabel))
    {
      row.add(new Node("=", -1, false, left, last.mTop, last.mWidth, last.mHeight));
      left += last.mWidth;
    }
    for (int i = 0; i < result.length(); i++)
    {
      row.add(new Node(result.substring(i, i + 1), -1, false, left, last.mTop, last.mWidth, last.mHeight));
      left += last.mWidth;
    }
    final Node root = tree.getRootNode();
    return Node.row(row, root.getBaseline(), root.getMidlineShift());
  }

  /** sin(x) becomes sin((x)*Pi/180), and so on for cos and tan. */
  private static String inDegrees(String expression)
  {
    final StringBuilder converted = new StringBuilder(expression);
    final List<Integer> openings = new ArrayList<>();
    final Matcher matcher = TRIGONOMETRIC.matcher(expression);
    while (matcher.find())
    {
      openings.add(matcher.end() - 1);
    }
    // Inner calls come later in the text, so converting from the last keeps earlier indexes valid.
    for (int i = openings.size() - 1; i >= 0; i--)
    {
      final int open = openings.get(i);
      int depth = 0;
      for (int close = open; close < converted.length(); close++)
      {
        final char c = converted.charAt(close);
        depth += c == '(' ? 1 : c == ')' ? -1 : 0;
        if (depth == 0)
        {
          converted.insert(close, ")*Pi/180");
          converted.insert(open + 1, '(');
          break;
        }
      }
    }
    return converted.toString();
  }

  /** Rationals are divided exactly; other numeric values go through a double; the rest as Symja writes it. */
  private static String format(ExprEvaluator evaluator, IExpr value, int decimalsCount, RoundingMode roundingMode)
  {
    final java.math.RoundingMode mode = roundingMode == RoundingMode.Truncation ? java.math.RoundingMode.DOWN : java.math.RoundingMode.HALF_UP;
    final BigDecimal number;
    if (value.isRational())
    {
      final IRational rational = (IRational) value;
      number = new BigDecimal(rational.toBigNumerator()).divide(new BigDecimal(rational.toBigDenominator()), decimalsCount, mode);
    }
    else if (value.isNumericFunction(true))
    {
      try
      {
        number = new BigDecimal(Double.toString(evaluator.evalf(value))).setScale(decimalsCount, mode);
      }
      catch (RuntimeException e)
      {
        // not a real number (a complex one, say)
        return value.toString();
      }
    }
    else
    {
      return value.toString();
    }
    return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
  }

  public void delete()
  {
  }
}
