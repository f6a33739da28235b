// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A document kept in memory and saved to its file. It can only be made while an engine Context
 * exists.
 */
public class Document
{
  private final Context mContext;
  private final File mFile;
  private final List<Page> mPages = new ArrayList<>();
  private final List<IDocumentListener> mListeners = new CopyOnWriteArrayList<>();
  final ReentrantLock mLock = new ReentrantLock();
  /** Selector to properties, from the style sheet. */
  volatile Map<String, Map<String, String>> mStyleRules = new HashMap<>();
  /** The style sheet's text, saved with the pages. */
  private String mStyleSheet = "";

  /** Opens the file; a missing or empty file gives a new document without pages. */
  public Document(File file)
  {
    mContext = Context.instance();
    if (mContext == null)
    {
      throw new EngineError(EngineError.NO_CONTEXT);
    }
    mFile = file;
    if (file.length() > 0)
    {
      try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
      {
        for (int count = in.readInt(); count > 0; count--)
        {
          addPage().read(in);
        }
        setStyleSheetFromString(in.readUTF());
      }
      catch (IOException | RuntimeException e)
      {
        throw new EngineError(EngineError.INVALID_FILE);
      }
    }
    mContext.mDocumentCount++;
  }

  public File getFile()
  {
    return mFile;
  }

  public boolean hasPages()
  {
    return !mPages.isEmpty();
  }

  public Page addPage()
  {
    final Page page = new Page(this);
    mPages.add(page);
    return page;
  }

  public Page getPage(int index)
  {
    return mPages.get(index);
  }

  /** Rules of the form "selector[, selector] { property: value; ... }"; the pages are redrawn. */
  public void setStyleSheetFromString(String css)
  {
    final Map<String, Map<String, String>> rules = new HashMap<>();
    for (String rule : css.split("}"))
    {
      final int open = rule.indexOf('{');
      if (open < 0)
      {
        continue;
      }
      final Map<String, String> properties = new HashMap<>();
      for (String declaration : rule.substring(open + 1).split(";"))
      {
        final int colon = declaration.indexOf(':');
        if (colon > 0)
        {
          properties.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
        }
      }
      for (String selector : rule.substring(0, open).split(","))
      {
        rules.computeIfAbsent(selector.trim(), k -> new HashMap<>()).putAll(properties);
      }
    }
    mStyleRules = rules;
    mStyleSheet = css;
    for (Page page : mPages)
    {
      page.getLayout().modified(page.getLayout().extent());
    }
  }

  /** The style sheet read from the stream, its comments left out, as setStyleSheetFromString takes it. */
  public void setStyleSheet(InputStream stream) throws IOException
  {
    final String css = new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    setStyleSheetFromString(css.replaceAll("(?s)/\\*.*?\\*/", ""));
  }

  /** Writes the pages to the document's file on a thread of its own, then calls documentSaved. */
  public void save()
  {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final ModelLock lock = new ModelLock(this);
    try (DataOutputStream out = new DataOutputStream(bytes))
    {
      out.writeInt(mPages.size());
      for (Page page : mPages)
      {
        page.write(out);
      }
      out.writeUTF(mStyleSheet);
    }
    catch (IOException e)
    {
      throw new EngineError(EngineError.INVALID_FILE);
    }
    finally
    {
      lock.delete();
    }
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        boolean success = true;
        try (FileOutputStream out = new FileOutputStream(mFile))
        {
          bytes.writeTo(out);
        }
        catch (IOException e)
        {
          success = false;
        }
        for (IDocumentListener listener : mListeners)
        {
          listener.documentSaved(Document.this, success);
        }
      }
    }, "DocumentSave").start();
  }

  public void addListener(IDocumentListener listener)
  {
    mListeners.add(listener);
  }

  public void removeListener(IDocumentListener listener)
  {
    mListeners.remove(listener);
  }

  /** Closes the document in its context. */
  public void remove()
  {
    mContext.mDocumentCount--;
  }

  public void delete()
  {
  }
}
