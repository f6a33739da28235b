// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

public interface IUnitListener
{
  void unitChanged();

  void angleUnitIsUsed(boolean isUsed);

  void degreeSelected();

  void radianSelected();
}
