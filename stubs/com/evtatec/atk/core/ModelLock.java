// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.concurrent.locks.ReentrantLock;

/** Holds the document's lock from construction until delete. */
public class ModelLock
{
  private ReentrantLock mLock;

  public ModelLock(Document document)
  {
    this(document.mLock);
  }

  public ModelLock(Page page)
  {
    this(page.mDocument.mLock);
  }

  private ModelLock(ReentrantLock lock)
  {
    mLock = lock;
    lock.lock();
  }

  public void delete()
  {
    if (mLock != null)
    {
      mLock.unlock();
      mLock = null;
    }
  }
}
