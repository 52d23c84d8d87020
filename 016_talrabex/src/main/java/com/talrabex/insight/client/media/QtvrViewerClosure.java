package com.talrabex.insight.client.media;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class QtvrViewerClosure extends JPanel
{
  private final QtvrViewer viewer;

  QtvrViewerClosure(QtvrViewer v, LayoutManager lm)
  {
    super(lm);
    viewer = v;
  }

  public void doLayout()
  {
    // (re)set the bounds of all our children
    if (viewer.visual != null)
    {
      int w = getWidth();
      // The visual is inset 15 pixels at the top and 15 at the bottom for the two viewport
      // draggers, 30 in all.
      int h = getHeight() - 30;

      viewer.visual.setBounds( 0, 15, w, h );
      viewer.viewportDraggerBottom.setLocation( 0, getHeight() - 15 );
      viewer.viewportDraggerTop.doLayout();
      viewer.viewportDraggerBottom.doLayout();
      viewer.progressBar.setLocation( 0, getHeight() - viewer.progressBar.getHeight() );

      // put recentered label on top of everything in the center
      if (viewer.eclipsedIconPanel != null && viewer.eclipsedIconPanel.isShowing()) {
        viewer.eclipsedIconPanel.setSize( getWidth() - 12, viewer.eclipsedIconPanel.getHeight() );
        viewer.eclipsedIconPanel.setLocation( (getWidth() - viewer.eclipsedIconPanel.getWidth()) / 2, (getHeight() - viewer.eclipsedIconPanel.getHeight()) / 2 );
      }
    }
    // no visual yet? let the label fill the panel
    else
      viewer.mediaIconLabel.setSize( getSize() );
  }
}
