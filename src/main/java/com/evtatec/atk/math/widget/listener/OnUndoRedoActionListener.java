/*
 * A single callback with no arguments, so the new state is not passed.
 */
package com.evtatec.atk.math.widget.listener;

public interface OnUndoRedoActionListener
{
  void onUndoRedoStateChanged();
}
