/*
 * Holds global debug and feature switches. The two non-final flags can be changed at run time; the
 * final ones are fixed at compile time.
 */
package com.evtatec.atk.geometry.widget.debug;

public class Debug
{
  public static boolean DBG_ENABLED       = false;
  public static boolean DBG_FORCE_ENABLED = false;
  public static final String TAG_TIME_BENCHMARKING = "TIME_BENCHMARKING";
  public static final boolean TIME_BENCHMARKING = false;
  public static final boolean DBG_STYLUSCORE = false;
  public static final boolean RUN_MONKEY_RUN = false;
  public static final boolean DEV = false;
  public static final boolean DBG_DRAW = false;
}
