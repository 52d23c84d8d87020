package com.talrabex.insight.client.media;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Class used to monitor the user's attempts to manipulate the position slider
 * in the media viewer's control panel.
 *
 */
public class PositionSliderListener implements MouseMotionListener, MouseListener
{
	protected Component c = null;

	protected SliderControl rc = null;

	protected MediaViewer mv = null;

//------------------------------------------------------------------------------
/**
 * Constructor.
 *
 * @param mViewer the MediaViewer with which this PositionSliderListener is
 * 		associated.
 * @param sliderComponent the slider component with which this
 * 		PositionSliderListener is associated.
 * @param theSliderControl the SliderControl that this PositionSliderListener 
 * 		responds to manipulations of.
 *
 */
public PositionSliderListener(MediaViewer mViewer, Component sliderComponent, SliderControl theSliderControl)
{
	
	mv = mViewer;
	
	c = sliderComponent;

	rc = theSliderControl;
}

//------------------------------------------------------------------------------
/**
 * The component was pressed and released without dragging.
 *
 * @param evt the MouseEvent associated with this behavior.
 *
 */
public void mouseClicked(MouseEvent evt)
{
	// AWT sends mouseClicked after mouseReleased, so a click seeks twice to the same position.
	mouseReleased(evt);
}

//------------------------------------------------------------------------------
/**
 * The position slider has been pressed.
 *
 * @param evt the MouseEvent associated with this behavior.
 *
 */
public void mousePressed(MouseEvent evt)
{
	// The flag stays set from press through drag and is cleared on release.
	rc.setDraggingSlider(true);
}

//------------------------------------------------------------------------------
/**
 * The position slider has been released.
 *
 * @param evt the MouseEvent associated with this behavior.
 *
 */
public void mouseReleased(MouseEvent evt)
{
	rc.setDraggingSlider(false);

	int x = evt.getX();

	// Keeps x between the 5-pixel left margin and the bar's right end.
	if(x > rc.getProgressBarWidth() + 5)
		x = rc.getProgressBarWidth() + 5;
	else if(x < 5)
		x = 5;

	// Uses a fixed 74-pixel span: x 42 gives (42 - 5) / 74 * 100 = 50 percent.
	double percentComplete = ((x - 5.0) / 74.0)*100;

	// Only audio and video viewers seek; for any other viewer, release just clears the dragging
	// flag.
	if((mv != null) && (mv instanceof AudioViewer))
	{
		((AudioViewer)mv).setMediaPosition(percentComplete);
	}
	// Did the exact same thing for a VideoViewer.
	else if((mv != null) && (mv instanceof VideoViewer))
	{
		((VideoViewer)mv).setMediaPosition(percentComplete);
	}
}

//------------------------------------------------------------------------------
/**
 * Do nothing the mouse entered it.
 *
 * @param evt the MouseEvent associated with this behavior.
 *
 */
public void mouseEntered(MouseEvent evt)
{
	return;
}

//------------------------------------------------------------------------------
/**
 * Do nothing the mouse exited it.
 *
 * @param evt the MouseEvent associated with this behavior.
 *
 */
public void mouseExited(MouseEvent evt)
{
	return;
}

//------------------------------------------------------------------------------
/**
 * Do nothing the mouse was moved.
 *
 * @param evt the MouseEvent associated with this behavior.
 *
 */
public void mouseMoved(MouseEvent evt)
{
	return;
}

//------------------------------------------------------------------------------
/**
 * Drag the position slider within their range of reflecting percentage completed.
 *
 * @param evt the MouseEvent associated with this behavior.
 *
 */
public void mouseDragged(MouseEvent evt)
{
	rc.setDraggingSlider(true);

	int x = evt.getX();

	if(x > rc.getProgressBarWidth() + 5)
		x = rc.getProgressBarWidth() + 5;
	else if(x < 5)
		x = 5;

	// Only dragging moves the thumb: its left edge goes to x minus the margin, from 0 to the bar
	// width. Seeking waits for release.
	c.setLocation(x - 5, 0);
}

} // PositionSliderListener class
