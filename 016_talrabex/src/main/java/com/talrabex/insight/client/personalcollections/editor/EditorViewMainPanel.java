package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Main editor panel - a component that acts as a holder for various other editor
 * components (the top and bottom panels, and the scroll pane that contains
 * the actual data entry panel).  It lays out its children itself and computes
 * its own preferred height from them, so that the top and bottom panels do not
 * scroll with the data entry portion.
 */


public class EditorViewMainPanel
		extends JPanel
{
	//------------------------------------------------------
	// Debugging stuff
	//------------------------------------------------------
	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
	public static void debugOut(String msg, int debugLevel)
	{ Debug.debugOut("EditorViewMainPanel: " + msg, debugLevel); }

	//------------------------------------------------------
	// Constants

	/** Visual spacing between subcomponents within this panel. */
	protected static final int SPACING = 0;

	//------------------------------------------------------
	// Instance vars

	protected Form form;

	/** The scroller holding the data entry portion. */
	protected JScrollPane formScroller;

	/** Our top panel. */
	protected EditorViewTopPanel topPanel;

	/** Our bottom panel. */
	protected EditorViewBottomPanel bottomPanel;
	
	protected EditorView editorView;

	//------------------------------------------------
	// Constructor

	/**
	 * Constructor.
	 */
	public EditorViewMainPanel(EditorView editorView, JScrollPane formScroller, EditorViewTopPanel topPanel,
							   EditorViewBottomPanel bottomPanel)
	{
		// A null layout means only doLayout below places the children; the setLayout(null) at the
		// end leaves this unchanged.
		super(null);

		// A one-pixel line on the right edge only; it adds a one-pixel right inset, so the
		// children are one pixel narrower.
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));

		this.formScroller = formScroller;
		this.topPanel = topPanel;
		this.bottomPanel = bottomPanel;
		this.editorView = editorView;
		
		// The children are added in this order, and getPreferredSize sums their heights in that
		// order.
		add(topPanel);
		add(bottomPanel);
		add(formScroller);
		
		setLayout(null);
	}
	
	//------------------------------------------------
	// Layout management methods

	/**
	 * Gets the ideal size for this container (ignoring the actual dimensions).
	 * NOTE: It is important that this method be able to force component to be recalculated
	 * and resized even if the component has, itself, indicated it doesn't need to be.
	 */
	public Dimension getPreferredSize()
	{
		// getSize returns a fresh Dimension, so changing its width and height here does not resize
		// this panel.
		Dimension d = getSize();

		// Inside a viewport the width follows the visible extent, so the panel never grows wider
		// than what is shown and never scrolls sideways.
		if (getParent() instanceof JViewport)
			d.width = ((JViewport)getParent()).getExtentSize().width;

		Insets i = getInsets();
		// The height is rebuilt from zero: the insets plus the summed child heights, whatever the
		// current height is.
		d.height = i.top + i.bottom;

		//get width available within the insets
		int availWidth = d.width - i.left - i.right;

		Component[] comps = getComponents();

		//adjust the size of each child
		for (int a = 0; a < comps.length; a++)
		{
				// Each child is given the full inner width and zero height before its own layout
				// runs; the height then read back is whatever that layout leaves.
				comps[a].setSize(availWidth, 0);
				comps[a].doLayout();

				// With SPACING at 0, a 10-pixel inset on top and bottom and children of 40, 300
				// and 30 give a height of 10+10+40+300+30 = 390.
				d.height += comps[a].getHeight() + SPACING;
		}

		return d;
	}

	/**
	 * Layout method that is responsible for laying out all
	 * child components.
	 */
	public void doLayout()
	{
		Insets i = getInsets();

		int x = i.left;
		int y = i.top;
		int w = getWidth() - i.left - i.right;
		// The inner height is shared among the three children; the top and bottom panels keep
		// fixed heights and the scroller takes the rest.
		int h = getHeight() - i.top - i.bottom;

		// Top panel

		topPanel.setBounds(x, y, w, EditorView.TOP_PANEL_HEIGHT);

		y += EditorView.TOP_PANEL_HEIGHT;

		// Middle panel

		int middleHeight = h - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT;

		// The scroller never drops below its minimum height, so on a short panel the bottom panel
		// is pushed below the visible area instead of squeezing the scroller.
		if (middleHeight < EditorView.MIDDLE_PANEL_MIN_HEIGHT)
			middleHeight = EditorView.MIDDLE_PANEL_MIN_HEIGHT;

		formScroller.setBounds(x, y, w, middleHeight);
		// The scroller lays itself out at once so its viewport and scrollbars match the new
		// bounds.
		formScroller.doLayout();

		// The bottom panel goes directly under the scroller's actual height, which may be the
		// clamped minimum.
		y += formScroller.getHeight();

		// Bottom panel

		bottomPanel.setBounds(x, y, w, EditorView.BOTTOM_PANEL_HEIGHT);
	}
}
