/*
 * Two callbacks: one after an erase gesture, flagged as partial or not, one for erased content.
 */
package com.evtatec.atk.math.widget.listener;

public interface SimpleRecoListener
{
  void onEraseGestureDone(boolean partial);

  void onEraseContent();
}
