// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

/** Writes a tree's symbols, left to right, as text, LaTeX or MathML. */
public class Export
{
  public static String exportMath(Node root, OutputFormat format)
  {
    final StringBuilder out = new StringBuilder();
    if (format == OutputFormat.MATHML)
    {
      out.append("<math xmlns='http://www.w3.org/1998/Math/MathML'>");
    }
    final java.util.List<Node> symbols = root.mChildren.isEmpty() ? java.util.Collections.singletonList(root) : root.mChildren;
    for (int i = 0; i < symbols.size(); i++)
    {
      final String label = symbols.get(i).mLabel;
      if (format == OutputFormat.TEXT)
      {
        out.append(label);
      }
      else if (format == OutputFormat.LATEX)
      {
        out.append("×".equals(label) ? "\\times " : "÷".equals(label) ? "\\div " : "−".equals(label) ? "-" : label);
      }
      else if (isNumber(label))
      {
        // Digits that follow each other make one number.
        final StringBuilder number = new StringBuilder(label);
        while (i + 1 < symbols.size() && isNumber(symbols.get(i + 1).mLabel))
        {
          number.append(symbols.get(++i).mLabel);
        }
        out.append("<mn>").append(number).append("</mn>");
      }
      else
      {
        final String tag = symbols.get(i).isVariable() ? "mi" : "mo";
        final String escaped = label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        out.append('<').append(tag).append('>').append(escaped).append("</").append(tag).append('>');
      }
    }
    if (format == OutputFormat.MATHML)
    {
      out.append("</math>");
    }
    return out.toString();
  }

  private static boolean isNumber(String label)
  {
    return label.length() == 1 && (Character.isDigit(label.charAt(0)) || label.charAt(0) == '.');
  }
}
