package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 *  A layout manager class for laying out objects that are
 *  <CODE>DataWindowFieldValueLabels</CODE> or <CODE>Dividers</CODE>.
 *  All other objects are ignored.
 *
 */
public class DataWindowContentLayout implements LayoutManager
{
    public static void debugOut(String str)
    {
        debugOut(str, 2);
    }

    public static void debugOut(String str, int level)
    {
        Debug.debugOut("DataWindowContentLayout: " + str, level);
    }

	// The vertical gap between components.
	protected int vGap = 0;

	/**
	 *  Creates a <CODE>DataWindowContentLayout</CODE> object.
	 */
	public DataWindowContentLayout() {}

	/**
	 *  Creates a <CODE>DataWindowContentLayout</CODE> object with the
	 *  given vertical gap between component rows.
	 *
	 *  @param  vGap  the desired vertical gap between component rows.
	 */
	public DataWindowContentLayout(int vGap)
	{
		this.vGap = vGap;
	}

	/**
	 *  NOT USED BY THIS LAYOUT MANAGER.
	 *
	 *  @param  name  the string to be associated with the component
	 *  @param  comp  the component to be added
	 */
	public void addLayoutComponent(String name, Component comp) {}

	/**
	 *  NOT USED BY THIS LAYOUT MANAGER.
	 *
	 *  @param  comp  the component to be removed
	 */
	public void removeLayoutComponent(Component comp) {}

	/**
	 *  Lays out the given container.
	 *
	 *  @param  parent  the <CODE>Container</CODE> to be laid out
	 */
	public void layoutContainer(Container parent)
	{
		// Plain layout passes null, so no size is computed.
		layoutContainer(parent, null);
	}

	/**
	 *  Lays out the given container.
	 *
	 *  @param  parent  the <CODE>Container</CODE> to be laid out
	 *  @param  prefSize  a ready to be populated <CODE>Dimension</CODE>
         *                    object, or <CODE>null</CODE> if no
         *                    preferred size is desired
	 */
	public void layoutContainer(Container parent, Dimension prefSize)
	{
		// Passing a null parent does nothing and leaves prefSize unchanged.
		if (parent == null) return;

		// Holding the AWT tree lock keeps the child list and bounds steady while they are read and
		// set.
		synchronized(parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			int xPos = insets.left;
			int yPos = insets.top;

			// Determine available width.
			int width = parent.getWidth() - insets.left - insets.right;
			// Inside a viewport the visible extent sets the width, so rows wrap to what is seen
			// rather than to the parent's own width.
			if (parent.getParent() instanceof JViewport)
			{
				JViewport viewport = (JViewport)parent.getParent();
				width = viewport.getExtentSize().width;

				if (viewport.getParent() instanceof JScrollPane)
				{
					JScrollPane scroller = (JScrollPane)viewport.getParent();

					// With no scroll bar object, 15 pixels are reserved for one.
					if (scroller.getVerticalScrollBar() == null)
					{
						width -= 15;
					}
					else if (scroller.getVerticalScrollBar() != null
						&& !scroller.getVerticalScrollBar().isVisible())
					{
						// A hidden bar's width is still reserved, so rows keep their width whether
						// or not the bar later appears.
						width -= scroller.getVerticalScrollBar().getWidth();
					}

					// One more pixel is taken off within a scroll pane.
					width--;
				}
			}

			// Loop through all components and set bounds.
			Component[] components = parent.getComponents();

			for (int i = 0; i < components.length; i++)
			{
				if (components[i] instanceof DataWindowFieldValueLabel)
				{
					DataWindowFieldValueLabel fvLabel = (DataWindowFieldValueLabel)components[i];
					fvLabel.setBounds(xPos, yPos, width, fvLabel.getHeight());
					fvLabel.doLayout();
					
					// Each row keeps its own height, and rows stack from the top with vGap between
					// them.
					yPos += fvLabel.getHeight() + vGap;
				}
				else if (components[i] instanceof Divider)
				{
					Divider divider = (Divider)components[i];
					divider.setBounds(xPos, yPos, width, 1);

					yPos += divider.getHeight() + vGap;
				}
				else
				{
					// Other components are moved off screen at zero size, so they never take space
					// or show.
					components[i].setBounds(-100, -100, 0, 0);
				}
			}

			if (prefSize != null)
			{
				prefSize.width = width + insets.left + insets.right;
				// The gap after the last row is removed. With two 20 pixel rows, vGap 3 and zero
				// insets, yPos is 46 and the height is 43. With no rows the height is -vGap plus
				// the insets.
				prefSize.height = yPos - vGap + insets.top + insets.bottom;
			}
		}
	}

	/**
	 *  Calculates the preferred size dimensions for the specified container,
	 *  given the components it contains.
	 *
	 *  @param  parent  the container to be laid out
	 *  @return  the preferred size dimension for the container supplied
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension prefSize = new Dimension(0, 0);
		layoutContainer(parent, prefSize);
		return prefSize;
	}

	/**
	 *  Calculates the minimum size dimensions for the specified container,
	 *  given the components it contains.
	 *
	 *  @param  parent  the container to be laid out
	 *  @return  the preferred size dimension for the container supplied
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		// Minimum equals preferred, so the container is never shorter than all of its rows
		// together.
		return preferredLayoutSize(parent);
	}
}
