// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public interface ILayoutListener
{
  void layoutModified();

  void modified(Layout layout, Extent extent, int cause);

  void modified(Layout layout, Extent extent);
}
