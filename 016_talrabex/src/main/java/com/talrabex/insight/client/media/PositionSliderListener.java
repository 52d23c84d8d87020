/*
 * Handles the mouse on a media position slider. Presses and drags mark the SliderControl as
 * dragging, and drags move the thumb within the progress bar. A release turns the clamped x
 * position into a percentage for an AudioViewer or VideoViewer, and a click is handled as a
 * release.
 */
package com.talrabex.insight.client.media;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class PositionSliderListener implements MouseMotionListener, MouseListener
{
	protected Component c = null;
	protected SliderControl rc = null;
    protected MediaViewer mv = null;

	public PositionSliderListener(MediaViewer mv, Component c, SliderControl rc) {
		this.mv = mv;
		this.c = c;
		this.rc = rc;
	}

	public void mouseClicked(MouseEvent me) {
		this.mouseReleased(me);
	}

	public void mousePressed(MouseEvent me) {
		rc.setDraggingSlider(true);
	}

	public void mouseReleased(MouseEvent me) {
		rc.setDraggingSlider(false);

        // playerX = slider left x position + padding
		int playerX = 5;

        // clamp the release position to the progress bar
		int newX = me.getX();
		if(newX > rc.getProgressBarWidth() + playerX) {
			newX = rc.getProgressBarWidth() + playerX;
		} else if(newX < playerX) {
			newX = playerX;
		}

		// Maps x to a percent over a 74 pixel span starting at 5. For example, x=42 gives
		// (42-5)/74*100 = 50.0, and x=79 gives 100.0.
		double finalPosition = ((newX - 5.0) / 74.0) * 100.0;

        if(mv != null && mv instanceof AudioViewer) {
            ((AudioViewer)mv).setMediaPosition(finalPosition);
        } else if(mv != null && mv instanceof VideoViewer) {
            ((VideoViewer)mv).setMediaPosition(finalPosition);
        }
	}

	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mouseMoved(MouseEvent me) {}

	public void mouseDragged(MouseEvent me)
	{
		rc.setDraggingSlider(true);

        // playerX = slider left and right padding
		int playerX = 5;

		int newX = me.getX();
		if(newX > rc.getProgressBarWidth() + playerX) {
			newX = rc.getProgressBarWidth() + playerX;
		} else if(newX < playerX) {
			newX = playerX;
		}

		// Subtracting the padding makes the thumb's location run from 0 up to the progress bar
		// width.
		c.setLocation(newX - playerX, 0);
	}
}
