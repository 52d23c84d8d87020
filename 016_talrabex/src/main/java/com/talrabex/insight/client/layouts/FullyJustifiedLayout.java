package com.talrabex.insight.client.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Vector;

/**
 * <p>FullyJustifiedLayout.java</p> is a <code>FlowLayout</code> variant for
 * organizing components horizontally and vertically between elements of a container
 * (or in layman's terms makes elements in a container space out and even evenly).
 */
public class FullyJustifiedLayout extends FlowLayout
{
	protected boolean rightJustifyLastComponentInRow = true;
	/**
	 * These shadow FlowLayout's own gaps; only these values are used by this layout.
	 */
	int hgap;
	int vgap;

	public FullyJustifiedLayout()
	{
		this(5, 5);
	}

	/**
	 * Constructor
	 *
	 * @param hgap integer representing the horizontal gap between components
	 * @param vgap integer representing the vertical gap between components
	 */
	public FullyJustifiedLayout(int hgap, int vgap)
	{
		// The alignment passed to FlowLayout is unused because layoutContainer is fully
		// overridden.
		super(CENTER);
		this.hgap = hgap;
		this.vgap = vgap;
	}

	
	/**
	 * Lays out the container.  The components are given a common height,
	 * broken into rows and widened so that each row fills the available width.
	 *
	 * @param target the specified component being laid out
	 *
	 * @see Container
	 * @see Container#doLayout
	 */
	public void layoutContainer(Container target)
	{
		synchronized (target.getTreeLock()) 
		{
			// don't continue if the container isn't visible
			if ( !target.isVisible() ) return;

			Insets insets = target.getInsets();
			// Rows are placed from insets.left; the width subtracts both insets.
			int maxwidth = target.getWidth() - (insets.left + insets.right);
			int nmembers = target.getComponentCount();
			int x = 0, y = insets.top + vgap, rowh = 0, start = 0;
			int newComponentWidth = 0;
			int newComponentHeight = 0;
			Dimension newDimension = null;
			
			Component lastComponent = null;

			// determine the maximum width and height of any element in the container
			for (int i = 0; i < nmembers; i++) 
			{
				Component m = target.getComponent(i);
			
				if (i == nmembers - 1)
					lastComponent = m;
			
				Dimension d = m.getPreferredSize();

				// Every component but the last gets 10 extra pixels, so the last one keeps its
				// natural width for right alignment.
				if (i == nmembers - 1)
					m.setSize(d.width, d.height);
				else
					m.setSize(d.width + 10, d.height);

				if (d.width > newComponentWidth)
					newComponentWidth = d.width;
					
				if (d.height > newComponentHeight)
					newComponentHeight = d.height;						

			}

			// now we have the largest size, we can layout the components with ease
			for (int i = 0; i < nmembers; i++)
			{
				// All components share the tallest height so each row is even.
				Component m = target.getComponent(i);
				int componentWidth = m.getWidth();
				m.setSize(new Dimension(componentWidth, newComponentHeight));								
			}

			Vector<Component> aRow = new Vector<Component>();
			Vector<Vector<Component>> theRows = new Vector<Vector<Component>>();

			int i = 0;

			while (i < nmembers)
			{
				Component m = target.getComponent(i);
			
				if (aRow == null)
					aRow = new Vector<Component>();

				// A component wider than maxwidth at the start of a row leaves an empty row before
				// it, since the current row is still added when it wraps.
				if (x + m.getWidth() <= maxwidth)
				{
					x += (m.getWidth() + hgap);
					aRow.addElement(m);

					if (i == nmembers - 1)
					{
						theRows.addElement(aRow);
					}
				}
				else
				{
					x = m.getWidth() + hgap;
					theRows.addElement(aRow);
					aRow = new Vector<Component>();
					aRow.addElement(m);

					if (i == nmembers - 1)
					{
						theRows.addElement(aRow);
					}
				}

				i++;
			}
			
			// Two passes: the first share is worked out, then the width of components already
			// wider than it is subtracted and the share is recomputed. Example: width 300, gap 5,
			// three components of 40, 40 and 150 give a share of 96; removing the excess of 54
			// from 150 gives 246 and a new share of 78.
			for (i = 0; i < theRows.size(); i++)
			{
				Vector<?> currentRow = theRows.elementAt(i);
			
				if (currentRow != null && currentRow.size() > 0)
				{
					int useableWidth = maxwidth;
					int expandedWidth = 0;

					if (rightJustifyLastComponentInRow)
					{
						// Only the final row reserves space for the last component, which is the
						// last component of the whole container.
						if (i == theRows.size() - 1 && currentRow.size() > 1)
							expandedWidth = (useableWidth - (lastComponent.getWidth() + hgap)) / (currentRow.size() - 1);
						else
							expandedWidth = (useableWidth - (currentRow.size() - 1) * hgap) / currentRow.size();
					}
					else
					{
						expandedWidth = (useableWidth - (currentRow.size() - 1) * hgap) / currentRow.size();
					}

					for (int j = 0; j < currentRow.size(); j++)
					{
						Component m = (Component)currentRow.elementAt(j);
					
						if (m.getWidth() > expandedWidth)
							useableWidth -= (m.getWidth() - expandedWidth);
					}

					if (rightJustifyLastComponentInRow)
					{
						if (i == theRows.size() - 1 && currentRow.size() > 1)
							expandedWidth = (useableWidth - (lastComponent.getWidth() + hgap)) / (currentRow.size() - 1);
						else
							expandedWidth = (useableWidth - (currentRow.size() - 1) * hgap) / currentRow.size();
					}
					else
					{
						expandedWidth = (useableWidth - (currentRow.size() - 1) * hgap) / currentRow.size();
					}					

					for (int j = 0; j < currentRow.size(); j++)
					{
						Component m = (Component)currentRow.elementAt(j);

						if (m.getWidth() < expandedWidth)
						{
							// The last component is never widened, so it keeps its natural width
							// at the right edge.
							if (m != lastComponent)
							{
								int oldHeight = m.getHeight();
								m.setSize(expandedWidth, oldHeight);
							}
						}
					}
				}
			} 

			x = insets.left;
		
			for (i = 0; i < theRows.size(); i++)
			{
				Vector<?> currentRow = (Vector<?>)theRows.elementAt(i);

				for (int j = 0; j < currentRow.size(); j++)
				{
					Component m = (Component)currentRow.elementAt(j);

					if (rightJustifyLastComponentInRow) {

						// The last component is placed flush against the right edge, even if this
						// overlaps components before it.
						if (m == lastComponent)
							x = insets.left + maxwidth - m.getWidth();
					}

					m.setLocation(x, y);

					x += m.getWidth() + hgap;
				}

				x = insets.left;
				y += newComponentHeight + vgap;
			}
		}
    
	}
	
	/**
	 * Positions the elements of the specified row, centering each one vertically.
	 *
	 * @param target the component which needs to be moved
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param width the width dimensions
	 * @param height the height dimensions
	 * @param rowStart the beginning of the row
	 * @param rowEnd the the ending of the row
	 * @param ltr the left to right flag
	 */
	private void moveComponents(Container      target,
                                              int x, int y, int width, int height,
                                              int rowStart, int rowEnd, boolean ltr)
	{
		synchronized (target.getTreeLock()) {
		    x += ltr ? 0 : width;

		    for (int i = rowStart ; i < rowEnd ; i++) {
			Component m = target.getComponent(i);
			// Centers each component vertically within the row height; in right-to-left rows the
			// start x is moved to the right edge.
			m.setLocation(x, y + (height - m.getHeight()) / 2);
			x += m.getWidth() + hgap;    
		    }
		}
    	}
	
	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 * @param target the component which needs to be laid out
	 * @see #preferredLayoutSize
	 */
	public Dimension minimumLayoutSize(Container target)
	{
		synchronized (target.getTreeLock())
		{
			Insets insets = target.getInsets();
			int maxwidth = target.getWidth() - (insets.left + insets.right);
			int nmembers = target.getComponentCount();
			int x = 0, y = insets.top + vgap, rowh = 0, start = 0;
			int newComponentWidth = 0;
			int newComponentHeight = 0;
			Dimension newDimension = null;
			
			Component lastComponent = null;

			// determine the maximum width and height of any element in the container
			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent(i);

				if (i == nmembers - 1)
					lastComponent = m;

				Dimension d = m.getPreferredSize();
				
				if (i == nmembers - 1)
					m.setSize(d.width, d.height);
				else
					m.setSize(d.width + 10, d.height);

				if (d.width > newComponentWidth)
					newComponentWidth = d.width;
					
				if (d.height > newComponentHeight)
					newComponentHeight = d.height;

			}

			// now we have the largest size, we can layout the components with ease
			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent(i);
				int componentWidth = m.getWidth();
				m.setSize(new Dimension(componentWidth, newComponentHeight));								
			}

			Vector<Component> aRow = new Vector<Component>();
			Vector<Vector<Component>> theRows = new Vector<Vector<Component>>();

			int i = 0;

			while (i < nmembers) 
			{
				Component m = target.getComponent(i);

				if (aRow == null)
					aRow = new Vector<Component>();

				if (x + m.getWidth() <= maxwidth)
				{
					x += (m.getWidth() + hgap);
					aRow.addElement(m);

					if (i == nmembers - 1)
						theRows.addElement(aRow);
				}
				else
				{
					x = m.getWidth() + hgap;
					theRows.addElement(aRow);
					aRow = new Vector<Component>();
					aRow.addElement(m);

					if (i == nmembers - 1)
						theRows.addElement(aRow);
				}

				i++;
			}
			
			int returnWidth = maxwidth;
			// One component height plus one vgap per row, plus the insets and the starting vgap
			// used by layoutContainer.
			int returnHeight = insets.top + vgap + (theRows.size() * newComponentHeight) + (theRows.size() * vgap) + insets.bottom;
			
			return new Dimension(returnWidth, returnHeight);			
		}
	}

	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 * @param c the component which needs to be laid out
	 * @see #minimumLayoutSize
	 */
	public Dimension preferredLayoutSize(Container c)
	{
		return minimumLayoutSize(c);
	}

	public void setRightJustifyLastComponentInRow(boolean justify)
	{
		rightJustifyLastComponentInRow = justify;
	}


}
