/*
 * Four states, one for each combination of undo and redo being available.
 */
package com.evtatec.atk.math.widget.model;

public enum UndoRedoState
{
  CannotUndoRedo,
  CanUndo,
  CanRedo,
  CanUndoRedo
}
