package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.EmptyBorder;

/**
 * The TaskBar class manages components that can be added, and perfectly represented within the
 * center of the TaskBar.  If there are more components added than can be shown in the GUI, the the
 * TaskBar displays a scroll bar that allows the user to spin through all of the added components 
 * to the TaskBar.
 */
public class TaskBar 
	extends JPanel 
	implements AdjustmentListener
{
	/**
	 * The spacing in pixels between components within <code>internalPanel</code>.
	 * <p>
	 * @see #internalPanel
	 */
	protected static final int COMPONENT_SPACING = 6;

	/**
	 * The standard width for the scroll bar shown when there are too many components in the 
	 * <code>internalPanel</code> display.
	 * <p>
	 * @see #internalPanel
	 */
	protected static final int SCROLL_BAR_WIDTH = 34;
	
	/**
	 * Holds the added components.  This panel is nested within another panel to create a
	 * viewable region, so that we can adjust the bounds while keeping the original size the same.
	 * <p>
	 */
	protected JPanel internalPanel;
	
	/**
	 * Used internally as a means to slightly override the JPanel's coordinate space, usually adding
	 * a little padding to the viewable area.
	 * 
	 */
	protected JPanel viewPanel;
	
	/**
	 * The scroll bar that is used to manage the component view within the TaskBar.
	 * <p>
	 * A scroll bar is only shown in the <code>TaskBar</code> when the components added 
	 * exceed the displayable width of the <code>TaskBar</code>.
	 * 
	 */
	protected JScrollBar scrollBar;
	
	/**
	 * Simple debug method for leaving global debug statements in this class.
	 * <p>
	 * @param message The debug message to print to the console.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Simple debug method for leaving global debug statements in this class.
	 * <p>
	 * @param message The debug message to print to the console.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("TaskBar: " + message, level);
	}
	
	/** 
	 * Creates a new instance of TaskBar, using default constant values
	 * 
	 * @see #COMPONENT_SPACING
	 * @see #SCROLL_BAR_WIDTH
	 */
	public TaskBar()
	{
		this(COMPONENT_SPACING, SCROLL_BAR_WIDTH);
	}
	
	/**
	 * Creates a new instance of <code>TaskBar</code>.  The <code>
	 * TaskBar</code> will take care of adding the scroll bar (of width <code>scrollBarWidth</code>) 
	 * to the its left hand side if more components are added to the task bar then there is GUI space
	 * for.  Components are always spaced by {@link #COMPONENT_SPACING}.
	 * <p>
	 * @param componentSpacingWidth Not used.
	 * @param scrollBarWidth The width to make the scroll bar, if needed.
	 */
	public TaskBar(int componentSpacingWidth, int scrollBarWidth)
	{
		super(null);
		
		setOpaque(false);
		// The spacing comes from the constant; the constructor's spacing argument is ignored.
		internalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, COMPONENT_SPACING, 0));
		internalPanel.setOpaque(false);
		internalPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		viewPanel = new JPanel(null);
		viewPanel.setOpaque(false);
		viewPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		viewPanel.add(internalPanel);
		add(viewPanel);
		
		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		scrollBar.setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		// Only this width lasts, because doLayout replaces the height and position.
		scrollBar.setSize(scrollBarWidth, 20);
		scrollBar.addAdjustmentListener(this);
		add(scrollBar);
		
		doLayout();
	}
	
	/**
	 * @return The <code>Dimension</code> of this <code>TaskBar</code> to be the preferred default 
	 *		   size of the internal <code>JPanel</code> added to this task bar, which is all of the 
	 *		   components added to the task bar.
	 * 
	 * @see #internalPanel
	 */
	public Dimension getPreferredSize()
	{
		// The preferred size is the full content size, so the caller has to cap it (StatusBar caps
		// it at two thirds of its width).
		return internalPanel.getPreferredSize();
	}
	
	/**
	 * Lays out the background colored panel, and the <code>internalPanel</code> while also 
	 * positioning the scroll bar, if needed, on the left hand side of the <code>TaskBar</code>.
	 * 
	 * @see #internalPanel
	 */
	public void doLayout()
	{
		final int SPACING = 2;
		
		Insets insets = getInsets();
		
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		
		// The internal panel always keeps its full preferred size, and viewPanel shows only the
		// part that fits.
		internalPanel.setSize(internalPanel.getPreferredSize());
		
		// When the content is wider than the bar, the scroll bar is shown on the left.
		if (internalPanel.getWidth() > width)
		{
			// place the scroll bar off to the left, using the height of components to center
			scrollBar.setBounds(
				insets.left,  
				(height - scrollBar.getHeight()) / 2,
				scrollBar.getWidth(), 
				height);
		
			// The view starts 2 pixels right of the scroll bar.
			viewPanel.setLocation(SPACING + scrollBar.getX() + scrollBar.getWidth(), insets.top);
			viewPanel.setSize(
				width - viewPanel.getX(), 
				height);
			
			// Arranging and adjusting the position of the internal panel, if it needs to be as it shrinks
			// based on the scroll bar
			int gapSize = 
				viewPanel.getWidth() - internalPanel.getX() - internalPanel.getWidth();
			
			// When the content's right edge sits inside the view, the gap is closed by shifting
			// right. For example, with view 300, x -150 and width 400, the gap is 50, so x becomes
			// -100.
			if (gapSize < 0)
				gapSize = 0;
			
			internalPanel.setLocation(
				internalPanel.getX() + gapSize, 
				(height - internalPanel.getHeight()) / 2);
			
			// The scroll value is how far the content is shifted left, and the visible amount is
			// the view width out of the full content width.
			scrollBar.setValue(-internalPanel.getX());
			scrollBar.setVisibleAmount(viewPanel.getWidth());
			scrollBar.setMinimum(0);
			scrollBar.setMaximum(internalPanel.getWidth());
		}
		else
		{
			// hide the scroll bar
			scrollBar.setLocation(-100, -100);
			
			internalPanel.setLocation(
				0, 
				(height - internalPanel.getHeight()) / 2);
			
			// The content is right-aligned: the view starts exactly where the content width fits
			// against the right edge.
			viewPanel.setLocation(
				width - internalPanel.getWidth(),
				insets.top);
			
			viewPanel.setSize(
				width - viewPanel.getX(), 
				height);
		}
		
		scrollBar.doLayout();
		internalPanel.doLayout();
	}
	
	/**
	 * Adds a JComponent to the TaskBar, in the right-positioned order of "last in, first out".
	 * <p>
	 * The component is then added to the <code>internalPanel</code> at index 0 of the internal
	 * Component list within <code>internalPanel</code>, ensuring that the TaskBar is sized properly
	 * as well as displayed properly.
	 * <p>
	 * @param component The JComponent to add to the task bar.
	 * 
	 * @see #internalPanel
	 */
	public void addComponent(JComponent component)
	{
		// Index 0 puts the newest component leftmost, and resetting x to 0 scrolls back to the
		// start.
		internalPanel.add(component, 0);
		internalPanel.setLocation(0, internalPanel.getY());
		doLayout();
	}
	
	/**
	 * Removes a JComponent from the TaskBar.
	 * <p>
	 * The component is then removed from the <code>internalPanel</code> component list.
	 * <p>
	 * @param component The JComponent to remove from the task bar.
	 * 
	 * @see #internalPanel
	 */
	public void removeComponent(JComponent component)
	{
		internalPanel.remove(component);
		doLayout();
	}
	
	/**
	 * Handles the <code>AdjustmentEvent</code>s that the <code>scrollBar</code> internal to the 
	 * TaskBar generates, so manage the extents of what may be shown in order to access other 
	 * JComponents added to the TaskBar.
	 * <p>
	 * Any event that occurs would cause the bounds of the inner panel to change, so work is done
	 * to make sure that the current position reflects the shifted coordinate space.
	 * 
	 * @param e The event to respond to, which should originate from the <code>scrollBar</code> 
	 *		  contained in TaskBar.
	 * 
	 * @see #scrollBar
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// not worrying about the e, or who's sending it to us, because we know its the bar.
		internalPanel.setLocation(-e.getValue(), internalPanel.getY());
	}
}
