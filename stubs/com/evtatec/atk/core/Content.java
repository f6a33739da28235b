// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page's active areas and content fields, and which layout items each field holds. No
 * handwriting is recognized: a recognition pass tells the listeners that a field changed, at once
 * and on the caller's thread, so nothing is ever pending.
 */
public class Content
{
  final Page mPage;
  private final List<String> mSearchDirs = new ArrayList<>();
  final Map<String, Extent> mActiveAreas = new LinkedHashMap<>();
  final Map<String, ContentFieldType> mFields = new LinkedHashMap<>();
  Map<LayoutItem, String> mFieldOf = new HashMap<>();
  private final List<IContentListener> mListeners = new CopyOnWriteArrayList<>();

  Content(Page page)
  {
    mPage = page;
  }

  public void addConfigurationSearchDir(String dir)
  {
    if (!mSearchDirs.contains(dir))
    {
      mSearchDirs.add(dir);
    }
  }

  public void clearSearchPath()
  {
    mSearchDirs.clear();
  }

  /** Reports configurationStart, then configurationEnd, or onError while no search dir was added. */
  public void configure(String field, String bundle, String config)
  {
    for (IContentListener listener : mListeners)
    {
      listener.configurationStart(this, field);
    }
    for (IContentListener listener : mListeners)
    {
      if (mSearchDirs.isEmpty())
      {
        listener.onError(this, field, EngineError.NO_SEARCH_DIR);
      }
      else
      {
        listener.configurationEnd(this, field);
      }
    }
  }

  public boolean activeAreaExist(String name)
  {
    return mActiveAreas.containsKey(name);
  }

  public ActiveArea addActiveArea(Extent extent, String name)
  {
    mActiveAreas.put(name, extent);
    return new ActiveArea();
  }

  public boolean hasContentField(String field)
  {
    return mFields.containsKey(field);
  }

  public void addContentField(String field, ContentFieldType type)
  {
    mFields.put(field, type);
  }

  public List<String> getFieldNames()
  {
    return new ArrayList<>(mFields.keySet());
  }

  /** Puts the selected items into the field, then recognizes it. */
  public void addItems(String field, Selection selection)
  {
    for (LayoutItem item : selection.mItems)
    {
      mFieldOf.put(item, field);
    }
    recognize(field);
  }

  /** The field's strings, in layout order. */
  public List<LayoutItemString> getFieldStrings(String field)
  {
    final List<LayoutItemString> strings = new ArrayList<>();
    for (LayoutItem item : mPage.getLayout().mItems)
    {
      if (item instanceof LayoutItemString && field.equals(mFieldOf.get(item)))
      {
        strings.add((LayoutItemString) item);
      }
    }
    return strings;
  }

  public boolean isProcessPending(String field)
  {
    return false;
  }

  public void sync()
  {
  }

  void recognize(String field)
  {
    for (IContentListener listener : mListeners)
    {
      listener.recognitionStart(this, field);
    }
    for (IContentListener listener : mListeners)
    {
      listener.recognitionEnd(this, field);
    }
  }

  void recognizeAll()
  {
    for (String field : getFieldNames())
    {
      recognize(field);
    }
  }

  public void addListener(IContentListener listener)
  {
    mListeners.add(listener);
  }

  public void removeListener(IContentListener listener)
  {
    mListeners.remove(listener);
  }

  public void delete()
  {
  }
}
