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
 * Implements a scrollable panel where buttons, images, or other small
 * GUI components can be displayed.
 */
public class TaskBar extends JPanel implements AdjustmentListener
{
	protected static final int COMPONENT_SPACING = 6, SCROLL_BAR_WIDTH = 34;

	// The internal panel holds the control panels and components
	protected JPanel internalPanel, viewPanel;

	// Scroll bar to move the internal panel
	protected JScrollBar scrollBar = null;

	/**
	 * Prints the given message to Debug.debugOut.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Prints the given message to Debug.debugOut
	 * at the given debug level.
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("TaskBar: " + message, debugLevel);
	}

	public TaskBar()
	{
		this(COMPONENT_SPACING, SCROLL_BAR_WIDTH);
	}

	public TaskBar(int componentSpacing, int scrollBarWidth)
	{
		// A null layout means doLayout positions the view panel and the scroll bar by hand.
		super(null);

		setOpaque(false);

		// Uses the COMPONENT_SPACING constant rather than the componentSpacing argument.
		// Components are laid out left to right with no vertical gap.
		internalPanel = new JPanel( new FlowLayout(FlowLayout.LEFT,COMPONENT_SPACING,0) );
		internalPanel.setOpaque(false);
		internalPanel.setBorder( new EmptyBorder(0,0,0,0) );

		viewPanel = new JPanel(null);
		viewPanel.setOpaque(false);
		viewPanel.setBorder(new EmptyBorder(0,0,0,0));
		viewPanel.add(internalPanel);

		add(viewPanel);

		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		scrollBar.setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		scrollBar.setSize( scrollBarWidth, 20);
		scrollBar.addAdjustmentListener(this);

		add(scrollBar);

		doLayout();
	}

	public Dimension getPreferredSize()
	{
		// The preferred size is the full width of the contents, scroll bar excluded. StatusBar
		// uses it to decide the task bar width.
		return internalPanel.getPreferredSize();
	}

	public void doLayout()
	{
		Insets insets = getInsets();

		int	width 	= getWidth() - insets.left - insets.right ,
			height 	= getHeight() - insets.top - insets.bottom;

		// The internal panel always takes its full preferred width; the view panel clips whatever
		// does not fit.
		internalPanel.setSize(internalPanel.getPreferredSize());

		// Do we need a scroll bar?

		if (internalPanel.getWidth() > width)
		{
			scrollBar.setBounds(insets.left,(height-scrollBar.getHeight())/2,scrollBar.getWidth(),height);

			viewPanel.setLocation(scrollBar.getX() + scrollBar.getWidth()+2,insets.top);
			viewPanel.setSize(width-viewPanel.getX(),height);

			// If there is empty space inside the view panel on the right side,
			// move the internal panel.

			int changeX = viewPanel.getWidth() - internalPanel.getX() - internalPanel.getWidth();

			// Positive changeX shifts the contents right to close a gap at the right edge;
			// negative values are ignored, so the contents never shift left here.
			if (changeX < 0)
				changeX = 0;

			internalPanel.setLocation( internalPanel.getX() + changeX, (height-internalPanel.getHeight()) / 2);

			// Scroll value is the negated panel x. For example, a panel at x = -120 gives a value
			// of 120.
			scrollBar.setValue(-internalPanel.getX());
			scrollBar.setVisibleAmount(viewPanel.getWidth());
			scrollBar.setMinimum(0);
			scrollBar.setMaximum(internalPanel.getWidth());
		}

		// Scroll bar is not needed

		else
		{
			// move the scroll bar out of the way
			scrollBar.setLocation(-100,-100);

			// Center the internal panel vertically

			internalPanel.setLocation( 0, (height-internalPanel.getHeight()) / 2);

			// view panel is now simpler

			viewPanel.setLocation(width-internalPanel.getWidth(),insets.top);
			// Right-aligns the contents: the view panel starts at width minus the content width
			// and is as wide as the contents.
			viewPanel.setSize(width-viewPanel.getX(),height);
		}

		// let the children call their own doLayouts

		scrollBar.doLayout();
		internalPanel.doLayout();
	}

	public void addComponent(JComponent comp)
	{
		// Inserted at index 0, so the newest component appears leftmost. Scrolling is reset to the
		// start.
		internalPanel.add(comp,0);
		internalPanel.setLocation(0,internalPanel.getY());
		doLayout();
	}

	public void removeComponent(JComponent comp)
	{
		internalPanel.remove(comp);
		doLayout();
	}

	/**
	 * AdjustmentListener callback method. Should only
	 * be called by the scrollBar.
	 *
	 * Moves the internal panel to the negated scroll value.
	 */
	public void adjustmentValueChanged(AdjustmentEvent evt)
	{
		// Reverses the mapping used in doLayout: a scroll value v puts the panel at x = -v.
		internalPanel.setLocation(-evt.getValue(),internalPanel.getY());
	}
}
