package com.talrabex.insight.client;

import com.talrabex.insight.client.layouts.VerticalStackLayout;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/**
 * Features a JPanel which scrolls its contents vertically. The panel is
 * stackede at ComponentSpacing pixels of space. The background of the
 * viewport is the Window_Background color based on collection configuration.
 */
public class VerticalScroller extends JScrollPane
{
	protected JPanel internalPanel;

	/**
	 * Calls VerticalScroller(0).
	 */
	public VerticalScroller()
	{
		this(0);
	}

	/**
	 * Creates an empty scroller with the certain component Spacing in pixels of space
	 * between scrolled items.
	 *
	 * @param componentSpacing The pixels of space between components
	 * in the scroller.
	 */
	public VerticalScroller(int componentSpacing)
	{
		setOpaque(false);
		setBorder(new EmptyBorder(0, 0, 0, 0));

		internalPanel = new JPanel();
		internalPanel.setOpaque(false);
		// The layout stacks the children with componentSpacing pixels between them.
		internalPanel.setLayout(new VerticalStackLayout(componentSpacing));

		getViewport().setView(internalPanel);
		getViewport().doLayout();

		//turn on blit mode in the viewport
		getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);

		//set the vertical scroll bar
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		// With horizontal scrolling off, content wider than the viewport is clipped.
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		getHorizontalScrollBar().setVisible(false);

		//make all JComponents transparent
		setOpaque(false);
		getViewport().setOpaque(false);
		getInternalPanel().setOpaque(false);
	}

	/**
	 * Lays out the internal panel which is managed by a vertical stack layout.
	 */
	public void doLayout()
	{
		// The internal panel is laid out before the scroll pane's own layout.
		internalPanel.doLayout();
		super.doLayout();
	}

	/**
	 * Adds a component to the bottom of the stack of scrolled components.
	 *
	 * @param toAdd The information to add to the stack.
	 */
	public void addComponent(JComponent toAdd)
	{
		internalPanel.add(toAdd);
	}

	/**
	 * Returns the internal panel that is managed by the vertical stack layout.
	 *
	 * @return The internalPanel that is managed by the vertical stack layout.
	 */
	public JPanel getInternalPanel()
	{
		return internalPanel;
	}

	/**
	 * Sets the bounds of the vertical scroller and realigns its contents
	 * and its viewport.
	 *
	 * @param x The x coordinate of the top left corner of the bounding box.
	 * @param y The y coordinate of the top left corner of the bounding box.
	 * @param width The width of the bounding box.
	 * @param height The height of the bounding box.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		// The viewport is laid out first, so the internal panel has its new size before the
		// contents are realigned.
		getViewport().doLayout();

		//now that the internal panel may be bigger or smaller, and the scroller, realign the contained components
		doLayout();

		// A visible vertical bar narrows the viewport, so the tree is revalidated and repainted.
		if(getVerticalScrollBar().isVisible())
		{
			invalidate();
			validate();
			repaint();
		}
	}

	/**
	 * Replaces the viewport with one that repaints immediately after scrolling.
	 * The given viewport is ignored.
	 *
	 * @param scrollViewport The requested viewport, not used.
	 */
	public void setViewport(JViewport scrollViewport)
	{
		// JScrollPane's constructor installs its viewport through this method, so every scroller
		// gets this subclass whatever viewport is passed in.
		super.setViewport(new JViewport()
			{
				public void setViewPosition(Point p)
				{
					super.setViewPosition(p);
					repaint();
					//repaint immediately
					Repainter.repaintImmediately();
				}
			});
	}
}
