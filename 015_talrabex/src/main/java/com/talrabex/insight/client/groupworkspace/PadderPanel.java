package com.talrabex.insight.client.groupworkspace;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * The purpose of this class is to lay out a single component within a
 * specific horizontal and vertical inset.
 */
public class PadderPanel extends JPanel
{
  protected int horizontalPadding = 0;
  protected int verticalPadding = 0;

  public PadderPanel(int horizontalPadding, int verticalPadding)
  {
    // Flow gaps of the padding make the preferred size hold the padded child.
    super(new FlowLayout(FlowLayout.CENTER, horizontalPadding, verticalPadding));
    this.horizontalPadding = horizontalPadding;
    this.verticalPadding = verticalPadding;
  }


  /**
   * Overridden method from the parent.
   */
  public void doLayout()
  {
    // Every child is put at the same padded origin at its preferred size, so with more than one
    // child they overlap.
    for (int i = 0; i < getComponentCount(); i++)
    {
      Component comp = getComponent(i);
      comp.setSize(comp.getPreferredSize());
      Insets insets = getInsets();
      comp.setLocation(insets.left + horizontalPadding, insets.top+ verticalPadding);
    }
  }
}
