package com.talrabex.insight.client.mpd;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Used by MpdImageViewer to display an icon button at the top right corner of the viewport holder
 */
class MpdImageViewerClosure extends JButton
{
    private final MpdImageViewer viewer;


    MpdImageViewerClosure(MpdImageViewer viewer, Icon icon)
    {
        super(icon);
        this.viewer = viewer;
    }


    public void doLayout()
    {
        // Pins the button to the top-right corner of the viewport holder each time layout runs, so
        // it follows the holder's current width.
        setLocation(viewer.getViewportHolder().getWidth() - getWidth(), 0);
    }

}
