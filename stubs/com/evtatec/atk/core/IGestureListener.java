// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.List;

public interface IGestureListener
{
  boolean addStrokesGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field);

  boolean eraseGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field);

  boolean selectGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field);

  boolean decorateGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field);

  boolean joinGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection1, Selection selection2, String field);

  boolean insertGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection context, Selection selection, String field);

  boolean tapGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, float x, float y, String field);
}
