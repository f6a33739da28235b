/*
 * A single callback carrying one flag, under the name ActionsListener uses for message 6.
 */
package com.evtatec.atk.math.widget.listener;

public interface OnTrigonometricFunctionUsed
{
  void onTrigonometricFunctionUsed(boolean used);
}
