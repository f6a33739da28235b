// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** Groups the changes made to a page until commit into one undo step. */
public class Transaction
{
  private final Page mPage;
  private final Page.State mBefore;

  public Transaction(Page page)
  {
    mPage = page;
    mBefore = page.state();
  }

  public void commit()
  {
    mPage.record(mBefore);
  }

  public void delete()
  {
  }
}
