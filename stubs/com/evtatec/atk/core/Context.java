// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/**
 * The engine context. No certificate of the real engine can be checked here, so getInstance
 * refuses every one; no other public way creates a context.
 */
public class Context
{
  private static Context sInstance;

  int mDocumentCount;
  private int mUserObjectCountLimit;

  private Context()
  {
    sInstance = this;
  }

  static Context instance()
  {
    return sInstance;
  }

  public static Context getInstance(byte[] certificate, int productId, android.content.Context androidContext)
  {
    throw new EngineError(EngineError.INVALID_CERTIFICATE);
  }

  /** The documents still open under this context. */
  public long getUserObjectCount()
  {
    return mDocumentCount;
  }

  /** Recorded only: the stand-in counts its documents but limits nothing. */
  public void setUserObjectCountLimit(int limit)
  {
    mUserObjectCountLimit = limit;
  }

  public void delete()
  {
    if (sInstance == this)
    {
      sInstance = null;
    }
  }
}
