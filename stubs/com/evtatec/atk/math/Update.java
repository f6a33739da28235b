// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

import com.evtatec.atk.core.Content;
import com.evtatec.atk.core.Glyph;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.LayoutItemString;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Parallelogram;
import com.evtatec.atk.core.Selection;
import com.evtatec.atk.core.Transaction;

import java.util.Collections;

/** Writes a tree back into a page: the field's glyphs are replaced by the tree's, in one undo step. */
public class Update
{
  private final Page mPage;

  public Update(Page page)
  {
    mPage = page;
  }

  /** With fontify, variables are written in the italic style. The field is then recognized again. */
  public void updateDocModel(MathTree tree, String field, boolean fontify)
  {
    final Layout layout = mPage.getLayout();
    final Content content = mPage.getContent();
    final Transaction transaction = new Transaction(mPage);
    for (LayoutItemString string : content.getFieldStrings(field))
    {
      layout.removeLayoutItem(string);
    }
    final Selection written = new Selection(layout);
    for (Node node : tree.getNodesList())
    {
      if (node.mLabel.isEmpty())
      {
        continue;
      }
      final Parallelogram box = new Parallelogram();
      box.setX(node.mLeft);
      box.setY(node.mTop);
      box.setUx(node.mWidth);
      box.setUy(node.mHeight);
      final String style = fontify && node.isVariable() ? "italicstyle" : "regularstyle";
      for (Glyph glyph : layout.createGlyphsFromLabel(Collections.singletonList(box), node.mLabel))
      {
        written.combine(layout.addLayoutItem(layout.makeString(glyph, style)), Selection.Mode.UNION);
      }
    }
    content.addItems(field, written);
    transaction.commit();
  }

  public void delete()
  {
  }
}
