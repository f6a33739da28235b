// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

import com.evtatec.atk.core.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a tree's symbols out on one baseline inside a rectangle, from the boxes of their labels in
 * font units (a digit is 2 units tall). The symbols keep their written size when it fits.
 */
public class Beautify
{
  /** Space between two symbols, in font units. */
  private static final float GAP = 0.25f;

  /** The boxes go with the nodes whose label is not empty, in order. */
  public MathTree beautifyField(MathTree tree, List<SymbolRectangles> boxes, Rectangle rectangle)
  {
    final List<Node> nodes = new ArrayList<>();
    for (Node node : tree.getNodesList())
    {
      if (!node.mLabel.isEmpty())
      {
        nodes.add(node);
      }
    }
    if (nodes.isEmpty() || nodes.size() != boxes.size())
    {
      throw new IllegalArgumentException("nothing to lay out, or not one box per symbol");
    }
    final MathTree result = new MathTree();
    float width = -GAP;
    float ascent = 0f;
    float descent = 0f;
    float written = 0f;
    float font = 0f;
    for (int i = 0; i < nodes.size(); i++)
    {
      final Rectangle box = boxes.get(i).mLabelRectangle;
      width += box.getWidth() + GAP;
      ascent = Math.max(ascent, -box.getTop());
      descent = Math.max(descent, box.getBottom());
      written += nodes.get(i).mHeight;
      font += box.getHeight();
    }
    float scale = written / font;
    if (rectangle.getWidth() > 0f && rectangle.getHeight() > 0f)
    {
      scale = Math.min(scale, Math.min(rectangle.getWidth() / width, rectangle.getHeight() / (ascent + descent)));
    }
    final float baseline = rectangle.getTop() + (rectangle.getHeight() - (ascent + descent) * scale) / 2f + ascent * scale;
    float left = rectangle.getLeft();
    final List<Node> laidOut = new ArrayList<>();
    for (int i = 0; i < nodes.size(); i++)
    {
      final Node node = nodes.get(i);
      final Rectangle box = boxes.get(i).mLabelRectangle;
      laidOut.add(new Node(node.mLabel, node.mTagId, node.mTransient, left, baseline + box.getTop() * scale, box.getWidth() * scale, box.getHeight() * scale));
      left += (box.getWidth() + GAP) * scale;
    }
    // The midline is one font unit above the baseline: half a digit's height.
    result.setNodesTree(Node.row(laidOut, baseline, scale));
    return result;
  }

  public void delete()
  {
  }
}
