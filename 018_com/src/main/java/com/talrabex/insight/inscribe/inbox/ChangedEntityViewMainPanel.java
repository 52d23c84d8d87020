package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.editor.Form;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
*
* <p>Title: ChangedEntityViewMainPanel</p>
* <p>Description: ChangedEntityViewMainPanel puts ChangedEntityView's
* panels together in the correct order and sizes
* @see ChangedEntityView
*/
public class ChangedEntityViewMainPanel extends JPanel
{

	protected static final int SPACING = 0;

	protected Entity entity;

	protected Form form;
	protected JScrollPane formScroller;

	protected ChangedEntityViewChangesHeaderPanel changesHeaderPanel;
	protected ChangedEntityViewBottomPanel bottomPanel;
	protected ChangedEntityViewTopPanel topPanel;

	protected ChangedEntityView changeView;
	protected JScrollPane changesScroller;

	//----------------------------------------------------------------------------------------------
	// Constructor(s) & Initialization
	//----------------------------------------------------------------------------------------------

	/**
	 * @param ChangedEntityViewChangesHeaderPanel	changesHeaderPanel
	 * @param JScrollPane							changesScroller
	 * @param ChangedEntityViewBottomPanel			bottomPanel
	 * @param JScrollPane							formScroller
	 * @param ChangedEntityView						changeView
	 * @param ChangedEntityViewTopPanel				topPanel
	 */
	public ChangedEntityViewMainPanel (ChangedEntityView changeView, JScrollPane formScroller,
			ChangedEntityViewTopPanel topPanel, ChangedEntityViewChangesHeaderPanel changesHeaderPanel,
			JScrollPane changesScroller, ChangedEntityViewBottomPanel bottomPanel)
	{
		// Null layout, so children get no positions until doLayout below sets their bounds
		// explicitly.
		super(null);

		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));
		this.formScroller = formScroller;
		this.changesScroller = changesScroller;
		this.topPanel = topPanel;
		this.changesHeaderPanel = changesHeaderPanel;
		this.bottomPanel = bottomPanel;
		this.changeView = changeView;

		//add the components
		add(topPanel);
		add(changesHeaderPanel);
		add(bottomPanel);
		// The form scroller is optional; doLayout skips it and the changes header then starts
		// right below the top panel.
		if (formScroller != null) add(formScroller);
		add(changesScroller);

		// Kept null after the adds so that doLayout stays the only place child bounds are
		// assigned.
		setLayout(null);
	}

	//----------------------------------------------------------------------------------------------
	// Layout Methods
	//----------------------------------------------------------------------------------------------

	/**
	 * Gets the preferred dimensions for this panel: the sum of the heights
	 * of all its components laid out at the available width.
	 *
	 * @return Dimension
	 */
	public Dimension getPreferredSize ()
	{
		// Starts from the current size, so the width is this panel's own width unless a viewport
		// parent supplies one.
		Dimension result = getSize();
		Insets insets;

		//get the enclosing viewport dimensions
		if (getParent() instanceof JViewport)
		{
	        // Inside a scroll pane the preferred width tracks the visible extent, so no horizontal
	        // scrolling is needed.
	        result.width = ((JViewport)getParent()).getExtentSize().width;
		}

		insets = getInsets();

	    result.height = insets.top + insets.bottom;

	    int availableWidth = result.width - insets.left - insets.right;
	    Component components[] = getComponents();

	    for (int i = 0; i < components.length; i++)
	    {
			// Each child is sized to its preferred height and laid out at the available width; its
			// height after doLayout is what is summed here.
			components[i].setSize(availableWidth, components[i].getPreferredSize().height);
			components[i].doLayout();
	        // SPACING is 0 here, so the preferred height is just the insets plus the children's
	        // heights.
	        result.height += components[i].getHeight() + SPACING;
	    }

	    return result;
	}

	/**
	 * Lays out various components
	 */
	public void doLayout ()
	{
	    //get the maximum layout size of the panel
	    Insets mainInsets = getInsets();
		int lowerBound = mainInsets.left;					//start from left
		int upperBound = mainInsets.top;					//start from top
		int availableWidth = getWidth() - mainInsets.left - mainInsets.right;
	    int availableHeight = getHeight() - mainInsets.top - mainInsets.bottom;
		int tempheight = 0;

		//position top panel at the top and move ypos below it
		topPanel.setBounds(lowerBound, upperBound,
						   availableWidth, ChangedEntityView.TOP_PANEL_HEIGHT);
		upperBound += ChangedEntityView.TOP_PANEL_HEIGHT;

	    // Whatever is left after the fixed-height bands and the minimum for the changes list goes
	    // to the form.
	    availableHeight = availableHeight - ChangedEntityView.TOP_PANEL_HEIGHT -
						   ChangedEntityView.CHANGES_HEADER_PANEL_HEIGHT -
						   ChangedEntityView.CHANGES_PANEL_MIN_HEIGHT -
						   ChangedEntityView.BOTTOM_PANEL_HEIGHT;

		// The form keeps a minimum height even when the window is too small; the total can then
		// exceed the panel and the bottom panel runs past its edge.
		if (availableHeight < ChangedEntityView.MIDDLE_PANEL_MIN_HEIGHT)
		{
			  availableHeight = ChangedEntityView.MIDDLE_PANEL_MIN_HEIGHT;
		}


		//position main form beneath that panel; the form scroller may be null
		if (formScroller != null)
		{
			formScroller.setBounds(lowerBound, upperBound,
											availableWidth, availableHeight);

			formScroller.doLayout();
			// The form scroller's height as set above; it stays 0 when there is no form, so the
			// adjustment below only counts the header.
			tempheight = formScroller.getHeight();
			upperBound += tempheight;
		}

		changesHeaderPanel.setBounds(lowerBound, upperBound,
						                   availableWidth, ChangedEntityView.CHANGES_HEADER_PANEL_HEIGHT);

		upperBound += ChangedEntityView.CHANGES_HEADER_PANEL_HEIGHT;

		// With a form, this subtracts the form height minus the header height from the form's
		// height, leaving the header height; the changes list is then raised to at least its
		// minimum.
		availableHeight = availableHeight - (tempheight - ChangedEntityView.CHANGES_HEADER_PANEL_HEIGHT);

		if (availableHeight < ChangedEntityView.CHANGES_PANEL_MIN_HEIGHT)
		  availableHeight = ChangedEntityView.CHANGES_PANEL_MIN_HEIGHT;

        changesScroller.setBounds(lowerBound, upperBound,

								   availableWidth, availableHeight);

		changesScroller.doLayout();
		// The bottom panel follows whatever height the changes scroller actually got, not the
		// panel's bottom edge.
		upperBound += changesScroller.getHeight();

		//position bottom panel beneath that panel
		bottomPanel.setBounds(lowerBound, upperBound,
							  availableWidth, ChangedEntityView.BOTTOM_PANEL_HEIGHT);
	}

	//----------------------------------------------------------------------------------------------
	// Debugging
	//----------------------------------------------------------------------------------------------

	public static void debugOut (String s)
	{
	    debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut (String s, int debugLevel)
	{
	    Debug.debugOut("ChangedEntityViewMainPanel: " + s, debugLevel);
	}
	
} // END  public class ChangedEntityViewMainPanel
