package com.evtatec.atk.math.widget.listener;

/** What the controller reports to its widget about configuration, recognition and gestures. */
public interface RecoListener
{
  interface OnRecognizerConfigureListener
  {
    void onRecognizerConfigureBegin();

    void onRecognizerConfigureEnd();

    void onRecognizerConfigureError(String errorString);
  }

  interface OnRecognizerUpdateListener
  {
    void onRecognitionBegin();

    void onRecognitionEnd();
  }

  interface OnRecognizerGestureListener
  {
    void onRecognizerGestureErase();
  }
}
