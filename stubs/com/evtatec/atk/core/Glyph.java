// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** One character placed in its parallelogram. */
public class Glyph
{
  private final String mLabel;
  private final Parallelogram mParallelogram;

  Glyph(String label, Parallelogram parallelogram)
  {
    mLabel = label;
    mParallelogram = parallelogram;
  }

  public String getLabel()
  {
    return mLabel;
  }

  public Parallelogram getParallelogram()
  {
    return mParallelogram.copy();
  }

  Extent extent()
  {
    return mParallelogram.extent();
  }

  /** The glyph is one slice from its left edge. */
  public GlyphSlices getSlices()
  {
    return new GlyphSlices(mParallelogram.getX());
  }

  public void delete()
  {
  }
}
