/*
 * Shows a caption in the status bar while the pointer is over the component this listener is added
 * to, and restores the real status when it leaves. The caption is the rollover text followed by
 * the window title, or the text alone when no window is given.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.server.Debug;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The listener for showing the title bar caption when moused over
 */
public class MedeWindowCaptionListener implements MouseListener
{
    public static void debugOut(String s)
    {   debugOut(s, Debug.MEDIUM);
    }

	public static void debugOut(String s, int threshold)
    {   Debug.debugOut("MedeWindowCaptionListener: " + s, threshold);
    }

	protected MedeWindow window;
    protected StatusBar statusBar;
    protected String rolloverText = "";
    
	public MedeWindowCaptionListener(MedeWindow window, StatusBar statusBar, String rolloverText)
    {
    	this.window = window;
    	this.statusBar = statusBar;
        this.rolloverText = rolloverText;
    }

    /**
     * Set the text caption of this listener
     */
    public void setCaption(String caption)
    {
        // Takes effect on the next mouseEntered; a caption already on the status bar is not
        // updated.
        this.rolloverText = caption;
    }

    public void mouseClicked(MouseEvent evt)
    {
    }

    public void mouseEntered(MouseEvent evt)
    {
    	this.statusBar.tempStatus(rolloverText + ((this.window == null) ? "" : this.window.getTitle()));
    }

    public void mouseExited(MouseEvent evt)
    {
        this.statusBar.refreshRealStatus();
    }

    public void mousePressed(MouseEvent evt)
    {
    }

    public void mouseReleased(MouseEvent evt)
    {
    }
}
