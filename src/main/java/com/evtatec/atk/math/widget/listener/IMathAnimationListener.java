package com.evtatec.atk.math.widget.listener;

public interface IMathAnimationListener
{
  void onMathAnimationStart();

  void onMathAnimationEnd();

  /** The result is drawn, so whatever shows the animation can be hidden. */
  void onMathAnimationCanHide();

  /** The animation was dropped before it started. */
  void reset();
}
