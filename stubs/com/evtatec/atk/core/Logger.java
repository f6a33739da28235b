// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public class Logger
{
  public enum Level
  {
    Debug
  }

  private static final Logger sLogger = new Logger();

  private Level mLevel = Level.Debug;

  public static Logger getLogger()
  {
    return sLogger;
  }

  public void setLevel(Level level)
  {
    mLevel = level;
  }
}
