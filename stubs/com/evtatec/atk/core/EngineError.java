// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** The engine's failures, each with its code. */
public class EngineError extends RuntimeException
{
  static final int INVALID_CERTIFICATE = 1;
  static final int NO_CONTEXT = 2;
  static final int NO_SEARCH_DIR = 3;
  static final int INVALID_FILE = 4;
  static final int UNKNOWN_STYLE = 5;

  public EngineError(int code)
  {
    super(messageOf(code));
  }

  private static String messageOf(int code)
  {
    switch (code)
    {
      case INVALID_CERTIFICATE:
        return "invalid certificate";
      case NO_CONTEXT:
        return "no engine context: register a certificate first";
      case NO_SEARCH_DIR:
        return "configuration not found: no search directory was added";
      case INVALID_FILE:
        return "invalid document file";
      case UNKNOWN_STYLE:
        return "the style sheet has no such class";
      default:
        return "engine error " + code;
    }
  }
}
