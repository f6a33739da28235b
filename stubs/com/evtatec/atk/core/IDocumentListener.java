// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public interface IDocumentListener
{
  void documentSaved(Document document, boolean success);

  void documentSavedToTemp(Document document, boolean success);

  void documentSavedAs(Document document, String path, boolean success);

  void documentPageNumberChanged(Document document, int pageNumber, boolean success);

  void documentPageImported(Document document, Page page, boolean success);

  void documentPathChanged(Document document, String path, boolean success);

  void documentError(Document document, String path, int errorCode);
}
