/*
 * Turns each node of a recognized math tree into a SymbolRectangles entry holding the label's
 * overall box and one box per character. The layout's regular, italic and transient glyph styles
 * are resolved to typefaces through FontManager. Each label is measured by CharacterBoxes at the
 * reference font height. Every coordinate is then divided by a scale taken from the regular font,
 * so boxes come out in font-relative units.
 */
package com.evtatec.atk.math.widget.utils;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.evtatec.atk.core.InkStyle;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.VO_INK_T;
import com.evtatec.atk.math.MathTree;
import com.evtatec.atk.math.Node;
import com.evtatec.atk.math.SymbolRectangles;
import com.evtatec.atk.math.widget.debug.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Utility class to manipulate recognition trees.
 *
 * Currently only used to transform a recognition tree into a Math Beautification syntax tree, i.e.
 * to compute bounding boxes associated to all the symbols contained in the recognition tree.
 */
public abstract class MathTreeManipulator
{
  private static final String TAG = "MathTreeManipulator";
  private static final boolean DBG = Debug.DBG_ENABLED;

  public static List<SymbolRectangles> computeSymbolBoxes(MathTree mathTree, Layout layout)
  {
    List<SymbolRectangles> symbolRectangles = new ArrayList<>();
    // A null tree gives an empty list rather than null.
    if (null == mathTree)
    {
      return symbolRectangles;
    }

    final List<Node> nodes = mathTree.getNodesList();
    final int nodeCount = nodes.size();
    if (nodeCount > 0)
    {
      // These native style objects are released after the loop, so a new early return inside this
      // block would have to delete them too.
      InkStyle regularStyle = layout.resolveStyle(VO_INK_T.Glyph.swigValue(), "regularstyle");
      InkStyle italicStyle = layout.resolveStyle(VO_INK_T.Glyph.swigValue(), "italicstyle");
      InkStyle transientStyle = layout.resolveStyle(VO_INK_T.Glyph.swigValue(), "transientstyle");

      Typeface regularFont = FontManager.getTypeface(regularStyle.getFontFamily(), regularStyle.getFontStyle());
      Typeface italicFont = FontManager.getTypeface(italicStyle.getFontFamily(), italicStyle.getFontStyle());
      Typeface transientFont = FontManager.getTypeface(transientStyle.getFontFamily(), transientStyle.getFontStyle());

      // Half the height of "2" drawn at the reference height; e.g. a 72-pixel glyph gives 36, and
      // a box left edge at 18 becomes 0.5.
      final float referenceScale = CharacterBoxes.getCharacterBoundingBoxReferenceScale(regularFont);
      final float referenceFontHeight = CharacterBoxes.getCharacterBoundingBoxReferenceFontHeight();

      List<Rectangle> subRectangles = new ArrayList<>();

      Iterator<Node> it = nodes.iterator();
      while (it.hasNext())
      {
        Node node = it.next();
        String nodeLabel = node.getLabel();
        long nodeTagId = node.getTagId();
        if (DBG)
        {
          Log.d(TAG, "Beautifying label: ["+nodeLabel+"] tagId: ["+nodeTagId+"]");
        }
        RectF rect = new RectF();
        Typeface typeface = regularFont;

        // Transient is checked first, so a node that is both transient and a variable gets the
        // transient font.
        if (node.isTransient())
        {
          typeface = transientFont;
        }
        else if (node.isVariable())
        {
          typeface = italicFont;
        }

        // Measuring at the fixed reference height keeps results independent of the on-screen text
        // size.
        final List<RectF> boxes = CharacterBoxes.getCharacterBoxes(typeface, nodeLabel, referenceFontHeight, rect);
        // An empty label yields no character boxes, so that node adds nothing to the result.
        if (boxes.size() > 0)
        {
          if (DBG)
          {
            Log.d(TAG, "outerBox:: left: "+rect.left+" top: "+rect.top+" right: "+rect.right+" bottom: "+rect.bottom+" width: "+rect.width()+" height: "+rect.height());
          }
          Rectangle outerRect =
              new Rectangle(rect.left / referenceScale, rect.top / referenceScale, rect.width() / referenceScale, rect.height() / referenceScale);
          // One list is reused for every node and must be emptied before each symbol is filled.
          subRectangles.clear();
          for (RectF box : boxes)
          {
            if (DBG)
            {
              Log.d(TAG, "characterBox:: left: "+box.left+" top: "+box.top+" right: "+box.right+" bottom: "+box.bottom+" width: "+box.width()+" height: "+box.height());
            }
            subRectangles.add(new Rectangle(box.left / referenceScale,
                box.top / referenceScale, box.width() / referenceScale, box.height() / referenceScale));
          }
          SymbolRectangles symbol = new SymbolRectangles();
          symbol.setLabel(nodeLabel);
          symbol.setLabelRectangle(outerRect);
          symbol.setSubRectangles(subRectangles);
          symbolRectangles.add(symbol);
          // The rectangle's native object is released once it has been handed to the symbol.
          outerRect.delete();
        }
      }
      transientStyle.delete();
      italicStyle.delete();
      regularStyle.delete();
    }
    nodes.clear();

    return symbolRectangles;
  }
}
