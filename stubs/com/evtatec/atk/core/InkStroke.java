// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** Ink not yet committed to a layout. The stand-in commits each stroke at pen up, so none is ever drawn. */
public class InkStroke
{
  private final Path mPath;

  InkStroke(Path path)
  {
    mPath = path;
  }

  public Path getPath()
  {
    return mPath;
  }

  public void delete()
  {
  }
}
