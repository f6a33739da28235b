package com.evtatec.atk.math.widget.model;

import com.evtatec.atk.math.widget.MathWidgetApi;

import java.util.List;

/** The results of one recognition or solve, in every form the widget gives them. */
public class Export
{
  public final String sLaTeX;
  public final String sMathML;
  public final String sText;
  public final List<MathWidgetApi.Symbol> sSymbols;

  public Export(String laTeX, String mathML, String text, List<MathWidgetApi.Symbol> symbols)
  {
    sLaTeX = laTeX;
    sMathML = mathML;
    sText = text;
    sSymbols = symbols;
  }
}
