/*
 * Stacks a container's visible children top to bottom in a single column, each at its preferred
 * height and at most the available width, with vGap pixels between rows and left and right margins
 * of at least hGap. layoutContainer sets the bounds, while preferredLayoutSize reports the widest
 * preferred width and the summed heights plus gaps; the minimum size is the same as the preferred
 * size. The layout keeps no per-component state, so the add and remove callbacks do nothing.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class SpacerLayout implements LayoutManager {

  protected int vGap = 0;
  protected int hGap = 0;


  public SpacerLayout(int vGap, int hGap) {
    this.vGap = vGap;
    this.hGap = hGap;
  }


  public void addLayoutComponent(String name, Component comp) {}
  public void removeLayoutComponent(Component comp) {}


  public void layoutContainer(Container parent) {
    // Insets are cloned so that raising left and right to hGap changes only this copy.
    Insets insets = (Insets)parent.getInsets().clone();
    if (insets.left < hGap) {
      insets.left = hGap;
    }
    if (insets.right < hGap) {
      insets.right = hGap;
    }
    int rowHeight = 0;
    int yPos = insets.top;
    int xPos = insets.left;
    int maxWidth = parent.getWidth() - (insets.right + insets.left);
    Component[] components = parent.getComponents();

    for (int ix = 0; ix < components.length; ix++) {
      // only layout visible components
      if (components[ix].isVisible()) {
        Dimension dim = components[ix].getPreferredSize();

        // A preferred height of Integer.MAX_VALUE is not used; the component keeps its current
        // height instead.
        if ((dim != null && dim.height != Integer.MAX_VALUE) || dim.height == Short.MAX_VALUE) {
          rowHeight = dim.height;
        }
        else {
          rowHeight = components[ix].getHeight();
        }

        // Width is the preferred width capped at the space between the margins, e.g. preferred 300
        // in a 250-wide parent with hGap 10 gives min(300, 230) = 230.
        int desiredWidth =  (dim != null && dim.width != Integer.MAX_VALUE) || dim.width == Short.MAX_VALUE ?
            Math.min(dim.width, maxWidth) : maxWidth;

        components[ix].setBounds(xPos, yPos, desiredWidth, rowHeight);
        yPos += rowHeight + vGap;
      }
      // move non-visible components off the screen
      else {
        // Hidden components keep their size but are placed off-screen at (-100, -100).
        components[ix].setLocation(-100, -100);
      }
    }
  }


  public Dimension preferredLayoutSize(Container parent) {
    int combinedHeight = 0;
    int maxWidth = 0;
    int rowHeight = 0;
    int rowCount = 0;

    Component[] components = parent.getComponents();
    for (int ix = 0; ix < components.length; ix++) {
      // Uses preferred sizes and skips hidden components, matching layoutContainer.
      if (!components[ix].isVisible()) {
        continue;
      }
      Dimension dim = components[ix].getPreferredSize();
      if (dim.width > maxWidth) {
        maxWidth = dim.width;
      }
      rowHeight = dim.height;

      // Each row adds its own height; for heights 10, 30 and 20 with vGap 5, the total is
      // 10+30+20+10 = 70.
      if (rowCount > 0) {
        combinedHeight += vGap;
      }
      combinedHeight += rowHeight;
      rowCount++;
    }
    return new Dimension(maxWidth + parent.getInsets().left + parent.getInsets().right,
        combinedHeight + parent.getInsets().top + parent.getInsets().bottom);
  }


  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

}
