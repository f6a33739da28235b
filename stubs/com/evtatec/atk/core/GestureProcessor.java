// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps which gestures are enabled in each context (all of them at first) and the pen's ink
 * sampler. The stand-in recognizes no gesture, so none is ever pending and no listener is called.
 */
public class GestureProcessor
{
  private final EnumMap<GestureContext, EnumSet<GestureType>> mEnabled = new EnumMap<>(GestureContext.class);
  private final InkSampler mInkSampler = new InkSampler();
  private final List<IGestureListener> mListeners = new CopyOnWriteArrayList<>();
  private int mFastDecisionDelay;

  public GestureProcessor()
  {
    for (GestureContext context : GestureContext.values())
    {
      mEnabled.put(context, EnumSet.allOf(GestureType.class));
    }
  }

  public void enableType(GestureType type, GestureContext context)
  {
    mEnabled.get(context).add(type);
  }

  public void disableType(GestureType type, GestureContext context)
  {
    mEnabled.get(context).remove(type);
  }

  public void setGestureFastDecisionDelay(int delay)
  {
    mFastDecisionDelay = delay;
  }

  public InkSampler inkSampler()
  {
    return mInkSampler;
  }

  public boolean isGesturePending()
  {
    return false;
  }

  public void addListener(IGestureListener listener)
  {
    mListeners.add(listener);
  }

  public void removeListener(IGestureListener listener)
  {
    mListeners.remove(listener);
  }

  public void delete()
  {
  }
}
