// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** Which drawing an invalidation asks for again: the layout's items, or the temporary ones. */
public enum InvalidateType
{
  DOCUMENT,
  TEMPORARY
}
