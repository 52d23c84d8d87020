/*
 * Transparent overlay panel with no layout manager that keeps its children inside its bounds and
 * closes the data window when pressed. doLayout only moves children that stick out and never
 * resizes them. mousePressed asks the group workspace whether the data window is open and, if so,
 * closes it through the data window passed to the constructor.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.datawindow.ResizableDataWindow;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GroupWorkspaceCover extends JPanel implements MouseListener
{
  protected GroupWorkspace gw;
  protected ResizableDataWindow dataWindow;

  //-------------------------------------------
  //Debugging methods
  //-------------------------------------------
  public static void debugOut(String s)               { debugOut(s, 2); }
  //-------------------------------------------
  public static void debugOut(String s, int dl)
  {
    Debug.debugOut("GroupWorkspaceCover: " + s, dl);
  }

  //--------------------------------------------
  //INIT METHODS
  //--------------------------------------------
  public GroupWorkspaceCover(GroupWorkspace gw, ResizableDataWindow dataWindow)
  {
    // With no layout manager, child positions are whatever callers set, corrected only by
    // doLayout.
    super(null);
    this.gw = gw;
    this.dataWindow = dataWindow;

    // Transparent, so what lies beneath still shows while presses on the panel are caught.
    setOpaque(false);

    addMouseListener(this);
  }

  //--------------------------------------------
  //LAYOUT METHODS
  //--------------------------------------------
  public void doLayout()
  {
    int x = 0, y = 0, w = getWidth(), h = getHeight();
    Component[] comps = getComponents();
    JComponent comp;

    for (int i = 0; comps != null && i < comps.length; i++)
    {
      // Every child must be a JComponent, or this cast throws.
      comp = (JComponent)comps[i];

      //adjust components that are out of bounds
      x = comp.getX();
      y = comp.getY();

      // Overflow past the right or bottom edge shifts the child back: w 200, x 150 and width 100
      // give x 100. Negative results are then clamped to 0, so a child larger than the panel lines
      // up with the top-left corner: width 300 gives -100, then 0.
      if ((comp.getX() + comp.getWidth()) > w)
        x = w - comp.getWidth();

      if ((comp.getY() + comp.getHeight()) > h)
        y = h - comp.getHeight();

      if (x < 0)
        x = 0;

      if (y < 0)
        y = 0;

      // Only children whose position changed get setLocation.
      if (x != comp.getX() || y != comp.getY())
        comp.setLocation(x, y);
    }

    repaint();
  }


  //--------------------------------------------
  //MOUSE METHODS
  //--------------------------------------------
  public void mousePressed(MouseEvent me)
  {
    if (gw.isDataWindowOpen())
    {
      debugOut("Closing data window.");
      dataWindow.closeWindow();
    }
  }

  public void mouseClicked(MouseEvent mouseEvent)
  {
  }

  public void mouseReleased(MouseEvent mouseEvent)
  {
  }

  public void mouseEntered(MouseEvent mouseEvent)
  {
  }

  public void mouseExited(MouseEvent mouseEvent)
  {
  }
}
