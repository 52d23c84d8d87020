/*
 * Lays out a viewer's parts inside this panel: the visual fills the space between the top and
 * bottom draggers, a showing eclipsed icon panel is centred over it, and with no visual the media
 * icon label fills the panel.
 */
package com.talrabex.insight.client.media;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class VideoViewerClosure
    extends JPanel
{
    private final VideoViewer viewer;

    VideoViewerClosure(VideoViewer viewer, LayoutManager layout)
    {
        super(layout);

        this.viewer = viewer;
    }

    public void doLayout()
    {
        if(viewer.visual != null)
        {
            int newWidth = getWidth();
            // leave 15 pixels for the dragger at the top and at the bottom
            int newHeight = getHeight() - 30;

            viewer.visual.setBounds(0, 15, newWidth, newHeight);
            // Only the bottom dragger is moved; the top one is left where it is.
            viewer.viewportDraggerBottom.setLocation(0, getHeight() - 15);

            viewer.viewportDraggerTop.doLayout();
            viewer.viewportDraggerBottom.doLayout();

            if(viewer.eclipsedIconPanel != null)
            {
                if(viewer.eclipsedIconPanel.isShowing())
                {
                    // Narrowing by 12 and centring leaves 6 pixels each side, e.g. width 300 gives
                    // 288 at x 6.
                    viewer.eclipsedIconPanel.setSize(getWidth() - 12,
                            viewer.eclipsedIconPanel.getHeight());

                    viewer.eclipsedIconPanel.setLocation((getWidth() - viewer.eclipsedIconPanel.getWidth()) / 2,
                            (getHeight() - viewer.eclipsedIconPanel.getHeight()) / 2);
                }
            }
        }
        else
        {
            viewer.mediaIconLabel.setSize(getSize());
        }
    }
}
