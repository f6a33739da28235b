// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** The stand-in's layouts never hold this kind of item, so it is a handle type only. */
public class PendingStroke
{
  public void delete()
  {
  }
}
