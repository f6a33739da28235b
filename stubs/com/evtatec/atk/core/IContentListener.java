// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public interface IContentListener
{
  void configurationStart(Content content, String field);

  void configurationEnd(Content content, String field);

  void recognitionStart(Content content, String field);

  void recognitionUpdate(Content content, String field, ContentFieldType type);

  void recognitionEnd(Content content, String field);

  void recognitionStart(Content content, ActiveArea activeArea);

  void recognitionEnd(Content content, ActiveArea activeArea);

  void recognitionStart(Content content, Page page);

  void recognitionEnd(Content content, Page page);

  void onError(Content content, String field, int errorCode);
}
