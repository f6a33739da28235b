// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** Kinds of ink a style is resolved for: each picks the style sheet rules of its element. */
public enum VO_INK_T
{
  Stroke("stroke"),
  Glyph("glyph"),
  InkStroke("ink");

  final String mElement;

  VO_INK_T(String element)
  {
    mElement = element;
  }

  public int swigValue()
  {
    return ordinal();
  }
}
