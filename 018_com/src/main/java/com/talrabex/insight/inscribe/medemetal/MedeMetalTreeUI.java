/*
 * Extends the Metal tree look and feel so that angled legs and expand or collapse icons can be
 * placed either at the middle of each row or near its top. The row top is used when the
 * MedeTree.verticalNodeAlignment UI default is TOP. decodeLineStyle turns the tree's line-style
 * name into an int code. prepareForUIInstall caches the component orientation, and installDefaults
 * reads the alignment and derives the icon offset. The three paint overrides then use these shared
 * fields to work out the y of each leg and icon, and the x of each leg and icon.
 */
package com.talrabex.insight.inscribe.medemetal;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MedeMetalTreeUI extends MetalTreeUI
{
  /**
   * The three style names map to the three int codes below; decodeLineStyle does the matching with
   * equals.
   */
  protected static final String LEG_LINE_STYLE_STRING = "Angled";

  protected static final String HORIZ_STYLE_STRING = "Horizontal";

  protected static final String NO_STYLE_STRING = "None";

  protected static final int LEG_LINE_STYLE = 2;

  protected static final int HORIZ_LINE_STYLE = 1;

  protected static final int NO_LINE_STYLE = 0;


  public static ComponentUI createUI(JComponent c)
  {
    return new MedeMetalTreeUI();
  }

  /**
   * Read once in prepareForUIInstall; nothing shown refreshes it if the orientation changes later.
   */
  protected boolean leftToRight;

  /**
   * Stays at HORIZ_LINE_STYLE until decodeLineStyle sees a recognised name.
   */
  protected int lineStyle = HORIZ_LINE_STYLE;

  protected int verticalNodeAlignment = SwingConstants.CENTER;

  /**
   * Expanded icon height plus 8 px; half of it is the y offset from the row top in TOP alignment,
   * e.g. a 9 px icon gives 17 and an offset of 8.
   */
  protected int controlIconHeight = 0;


  protected void decodeLineStyle(Object lineStyleName)
  {
    // A null name is passed to the superclass as "None". An unrecognised name leaves lineStyle at
    // its previous value.
    super.decodeLineStyle(lineStyleName == null ? NO_STYLE_STRING : lineStyleName);

    if (lineStyleName == null || lineStyleName.equals(NO_STYLE_STRING))
    {
      lineStyle = NO_LINE_STYLE;
    }
    else if (lineStyleName.equals(LEG_LINE_STYLE_STRING))
    {
      lineStyle = LEG_LINE_STYLE;
    }
    else if (lineStyleName.equals(HORIZ_STYLE_STRING))
    {
      lineStyle = HORIZ_LINE_STYLE;
    }
  }

  protected void prepareForUIInstall()
  {
    super.prepareForUIInstall();

    leftToRight = tree.getComponentOrientation().isLeftToRight();
  }

  protected void installDefaults()
  {
    super.installDefaults();

    // UIManager.getInt returns 0 when the key is absent, and 0 is SwingConstants.CENTER, so a
    // missing default gives middle alignment.
    verticalNodeAlignment = UIManager.getInt("MedeTree.verticalNodeAlignment");
    // Must run after super.installDefaults so the expanded icon is installed; a null icon would
    // throw a NullPointerException here.
    controlIconHeight = getExpandedIcon().getIconHeight() + 8;
  }

  protected void paintHorizontalPartOfLeg(
      Graphics g,
      Rectangle clipBounds,
      Insets insets,
      Rectangle bounds,
      TreePath path,
      int row,
      boolean isExpanded,
      boolean hasBeenExpanded,
      boolean isLeaf)
  {
    if (lineStyle == LEG_LINE_STYLE)
    {
      int clipLeft = clipBounds.x;
      int clipRight = clipBounds.x + (clipBounds.width - 1);
      int clipTop = clipBounds.y;
      int clipBottom = clipBounds.y + (clipBounds.height - 1);

      // y of the leg: the row middle, e.g. y 40 and height 30 give 55; in TOP alignment with
      // controlIconHeight 17 it is 40 + 8 = 48.
      int ink = bounds.y + bounds.height / 2;
      if (verticalNodeAlignment == SwingConstants.TOP)
      {
        ink = bounds.y + controlIconHeight / 2;
      }

      if (leftToRight)
      {
        // Left to right, the leg runs from the parent's control column to the horizontal leg
        // buffer short of the node.
        int left = bounds.x - getRightChildIndent();
        int right = bounds.x - getHorizontalLegBuffer();

        // Draws only when the y lies strictly inside the clip and the span overlaps it; the ends
        // are then clamped to the clip.
        if (ink > clipTop && ink < clipBottom && right > clipLeft && left < clipRight)
        {
          left = Math.max(left, clipLeft);
          right = Math.min(right, clipRight);

          g.setColor(getHashColor());
          paintHorizontalLine(g, tree, ink, left, right);
        }
      }
      else // right to left
      {
        // Right to left, the same leg is mirrored onto the right of the node's bounds.
        int left = bounds.x + bounds.width + getRightChildIndent();
        int right = bounds.x + bounds.width + getHorizontalLegBuffer() - 1;

        if (ink > clipTop && ink < clipBottom
            && left > clipLeft && right < clipRight)
        {
          int min = Math.min(left, clipRight);
          int max = Math.max(right, clipLeft);

          g.setColor(getHashColor());
          paintHorizontalLine(g, tree, ink, max, min);
        }
      }
    }
  }

  protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds,
      Insets insets, TreePath path)
  {
    // Only angled legs in left-to-right trees are drawn here; every other case falls through to
    // the superclass.
    if (lineStyle == LEG_LINE_STYLE && leftToRight)
    {
      int lineX;

      if (leftToRight)
      {
        // x of the parent's control column, e.g. path count 2, depthOffset 0, totalChildIndent 20,
        // right indent 13 and inset 0 give 27.
        lineX = ((path.getPathCount() + depthOffset) * totalChildIndent)
            - getRightChildIndent() + insets.left;
      }
      else
      {
        lineX = ((path.getPathCount() + depthOffset) * totalChildIndent)
            - getRightChildIndent() + insets.left;
      }

      int clipLeft = clipBounds.x;
      int clipRight = clipBounds.x + (clipBounds.width - 1);

      if (lineX > clipLeft && lineX < clipRight)
      {
        int clipTop = clipBounds.y;
        int clipBottom = clipBounds.y + clipBounds.height;

        // getPathBounds gives null for rows that are not shown, such as a hidden root.
        Rectangle parentBounds = getPathBounds(tree, path);
        Rectangle lastChildBounds = getPathBounds(tree,
            getLastChildPath(path));

        // With no shown last child there is nothing to connect, so nothing is drawn.
        if (lastChildBounds == null)
        {
          return;
        }

        int top;
        int bottom;

        if (parentBounds == null)
        {
          // A parent with no bounds, such as a hidden root, starts the line at the top inset plus
          // the vertical buffer.
          top = Math.max(insets.top + getVerticalLegBuffer(), clipTop);
        }
        else
        {
          top = Math.max(parentBounds.y + parentBounds.height
              + getVerticalLegBuffer(), clipTop);
        }

        // With a hidden root, the line starts at the middle of the first child's row so that it
        // does not run above the first shown node.
        if (path.getPathCount() == 1 && !isRootVisible())
        {
          TreeModel model = getModel();
          if (model != null)
          {
            Object root = model.getRoot();

            if (model.getChildCount(root) > 0)
            {
              parentBounds = getPathBounds(tree,
                  path.pathByAddingChild(model.getChild(root, 0)));
              if (parentBounds != null)
              {
                top = Math.max(insets.top + getVerticalLegBuffer(),
                    parentBounds.y + parentBounds.height / 2);
              }
            }
          }
        }

        // The line ends where the last child's horizontal leg meets it, clipped to the bottom of
        // the clip.
        bottom = Math.min(lastChildBounds.y + (lastChildBounds.height / 2),
            clipBottom);
        if (verticalNodeAlignment == SwingConstants.TOP)
        {
          bottom = Math.min(lastChildBounds.y + (controlIconHeight / 2), clipBottom);
        }

        g.setColor(getHashColor());
        paintVerticalLine(g, tree, lineX, top, bottom);
      }
    }
    else
    {
      super.paintVerticalPartOfLeg(g, clipBounds, insets, path);
    }
  }

  protected void paintExpandControl(Graphics g, Rectangle clipBounds,
      Insets insets, Rectangle bounds, TreePath path,
      int row, boolean isExpanded, boolean hasBeenExpanded,
      boolean isLeaf)
  {
    Object value = path.getLastPathComponent();

    // Leaves get no expand control.
    if (!isLeaf)
    {
      int middleXOfKnob;
      if (leftToRight)
      {
        middleXOfKnob = bounds.x - (getRightChildIndent() - 1);
      }
      else
      {
        middleXOfKnob = bounds.x + bounds.width + getRightChildIndent();
      }

      // Uses the same y rule as paintHorizontalPartOfLeg, so the icon centre sits on the
      // horizontal leg.
      int middleYOfKnob = bounds.y + (bounds.height / 2);
      if (verticalNodeAlignment == SwingConstants.TOP)
      {
        middleYOfKnob = bounds.y + (controlIconHeight / 2);
      }

      if (isExpanded)
      {
        Icon expandedIcon = getExpandedIcon();
        if (expandedIcon != null)
        {
          drawCentered(tree, g, expandedIcon, middleXOfKnob, middleYOfKnob);
        }
      }
      else
      {
        Icon collapsedIcon = getCollapsedIcon();
        if (collapsedIcon != null)
        {
          drawCentered(tree, g, collapsedIcon, middleXOfKnob, middleYOfKnob);
        }
      }
    }
  }
}
