// Stands in for the native geometry engine's listener (com.evtatec.atk.geom): no registry serves that engine.
package com.evtatec.atk.geom;

import com.evtatec.atk.core.InkStyle;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Rectangle;

import java.util.List;

/**
 * What a GeometryComponent tells its owner.
 */
public interface IGeometryListener
{
  void recognitionBegin();

  void recognitionEnd();

  /**
   * canUndo or canRedo may have changed.
   */
  void undoRedoState();

  void startEditLengthValue(float existingValue, Point position, long idPoints);

  void startEditAngleValue(float existingValue, Point position, long idPoints);

  void startEditLabel(String existingValue, Point position, long idPoints);

  /**
   * The boxes of each character of a label drawn in the style, to lay the label out.
   */
  List<Rectangle> getCharacterBoundingBoxes(String label, InkStyle style);
}
