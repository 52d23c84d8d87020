/*
 * Lays out visible components as caption and field pairs, one pair per row. Visible components 1,
 * 3, 5 and so on are captions at the left inset; each next visible one is the field, placed after
 * captionWidth plus hGap. Minimum size equals preferred size: the widest field plus the caption
 * column and insets, by the summed row heights.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class FieldLayout
	implements LayoutManager
{
  protected int vGap = 0;
  protected int hGap = 0;
  protected int tAlign = 3;
  protected int captionWidth = 120;
  /**
   * Zero means no fixed cap, and fields stretch to the right inset.
   */
  protected int maxWidth = 0;

  public FieldLayout()
  {
    this(3, 0, 0, 120, 0);
  }

  public FieldLayout(int align, int vGap, int hGap, int captionWidth, int maxWidth)
  {
    this.vGap = vGap;
    this.hGap = hGap;
    tAlign = align;
    this.captionWidth = captionWidth;
    this.maxWidth = maxWidth;
  }

  public void addLayoutComponent(String name, Component comp) {}

  public void removeLayoutComponent(Component comp) {}

  public void layoutContainer(Container parent)
  {
    int rowHeight=0;
    int yPos = parent.getInsets().top;
    Component[] components = parent.getComponents();
    boolean isPrompt;
    int desiredWidth;
    Dimension dim;

    // Number of components shown
    int showIdx =0;

    for (int ix = 0; ix < components.length; ix++)
    {
      Component theComponent = components[ix];

      if (theComponent.isVisible()==true)
      {
        // Only visible components count toward pairing, so hiding a field but not its caption
        // shifts every later pair by one.
        isPrompt= showIdx%2==0;
        showIdx ++;

        if (isPrompt==true)
        {
          // left side, aka a JLabel
          rowHeight = theComponent.getPreferredSize().height;
          // The min and max together always give captionWidth, whatever the caption's preferred
          // width.
          theComponent.setBounds(parent.getInsets().left, yPos, Math.min(captionWidth, Math.max(captionWidth, theComponent.getPreferredSize().width)), rowHeight);
        }
        else
        {
          // right side, aka a JTextField
          if (theComponent.getPreferredSize().height > rowHeight) rowHeight = theComponent.getPreferredSize().height;
          int xPos = parent.getInsets().left +  captionWidth + hGap;
          dim = theComponent.getMaximumSize();
          // A bounded maximum size sets the field's width. If either dimension is
          // Integer.MAX_VALUE, the field fills the row up to the right inset.
          if (dim!=null && dim.height!=Integer.MAX_VALUE && dim.width!=Integer.MAX_VALUE)
            desiredWidth = dim.width;
          else
            desiredWidth= parent.getWidth() - xPos - parent.getInsets().right;

          // If we have a fixed maxWidth use it....otherwise maximize within the confines of the container.
          int width = (maxWidth!=0) ? Math.min(maxWidth, desiredWidth) : parent.getWidth()-xPos-parent.getInsets().right;

          // Example: width 500, zero insets, captionWidth 120, hGap 5 gives xPos 125; an unbounded
          // field wants 375, and with maxWidth 300 it gets 300. yPos moves only after a field, so
          // a trailing caption with no field adds no row.
          theComponent.setBounds(xPos, yPos, Math.min(width, desiredWidth), rowHeight);
          yPos +=rowHeight + vGap;
        }
      }
    }
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    int w = 0;
    int h = 0;
    int rowHeight=0;
    Component[] components = parent.getComponents();
    boolean isPrompt;
    int showIdx = 0;

    for (int ix = 0; ix < components.length; ix++)
    {
      if (components[ix].isVisible()==true)
      {
        // As in layoutContainer, only visible components count towards the pairing.
        isPrompt = showIdx%2==0;
        showIdx ++;

        if (isPrompt==true)
        {
          // left side, aka a JLabel
          rowHeight = components[ix].getPreferredSize().height;
        }
        else
        {
          // right side, aka a JTextField
          if (components[ix].getPreferredSize().width > w) w=components[ix].getPreferredSize().width;
          if (components[ix].getPreferredSize().height > rowHeight) rowHeight=components[ix].getPreferredSize().height;
          h += rowHeight;

          if (ix<components.length-1)
          {
            h += vGap;
          }
        }
      }
    }
    // The field width comes from preferred widths only; maxWidth is not applied here.
    return new Dimension(w + captionWidth + hGap + parent.getInsets().left + parent.getInsets().right, h + parent.getInsets().top + parent.getInsets().bottom);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }
}
