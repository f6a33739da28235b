package com.evtatec.atk.math.widget.debug;

/**
 * DBG_ENABLED is not final, so classes that copy it into their own static final DBG read it once,
 * when they are initialized; setting it later does not affect them.
 */
public class Debug
{
  /** Internal Debug flag that has to be false if packaged in release APK */
  public static boolean DBG_ENABLED = false;
  /** External Debug flag that has to be overriden in code if you wish to debug something */
  public static boolean DBG_FORCE_ENABLED = false;

  public static final String TAG_TIME_BENCHMARKING = "TIME_BENCHMARKING";

  /** Flag to draw additional information (stylus input events trace, recognition result quadrangle with angle, lost ink trace) */
  public static final boolean DBG_DRAW = false;

  /** Flag to call internal stylus core API to add additional information (bounding boxes, stroke identifiers) to the Layout where the recognition is performed */
  public static final boolean DBG_STYLUSCORE = false;

  /** Flag to print out in Logcat some timing information (only good in release build when DBG_ENABLED is false) */
  public static final boolean TIME_BENCHMARKING = false;

  /** Flag for monkey test runs */
  public static final boolean RUN_MONKEY_RUN = false;

  /** Flag indicating that device is in dev mode */
  public static final boolean DEV = false;
}
