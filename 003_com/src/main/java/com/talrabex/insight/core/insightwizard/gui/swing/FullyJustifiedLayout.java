package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Vector;

public class FullyJustifiedLayout
	extends FlowLayout
{
	protected boolean rightJustifyLastComponentInRow = true;

	/**
	 * Hides FlowLayout's own gap fields; FlowLayout's getters do not report these values.
	 */
	int hgap;
	int vgap;

	/**
	 * Constructs a new <code>FullyJustifiedLayout</code> with a centered alignment and 
	 * a default 5-unit horizontal and vertical gap. 
	 */
	public FullyJustifiedLayout ()
	{
		this(5, 5);
	}

	/**
	 * Constructs a new <code>FullyJustifiedLayout</code> with 
	 * the specified horizontal and vertical gaps. The
	 * default alignment is CENTER.
	 * @param hgap the horizontal gap variable.
	 * @param vgap the vertical gap variable.
	 */
	public FullyJustifiedLayout (int hgap, int vgap)
	{
		super(CENTER);
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/** 
	 * Lays out the specified container using this layout. 
	 *
	 * @param target the container in which to do the layout.
	 * @see java.awt.Container
	 * @see java.awt.Container#doLayout
	 */
	public void layoutContainer(Container target)
	{
		 synchronized (target.getTreeLock())
		 {
			 if (target.isVisible() == false)
			 {
					 return;
			 }

			Insets insets = target.getInsets ();
			int maxwidth = target.getWidth () - (insets.left + insets.right);
			int nmembers = target.getComponentCount ();
			int x = 0, y = insets.top + vgap;
			int rowh = 0, start = 0;

			int newComponentWidth = 0;
			int newComponentHeight = 0;


			Dimension newDimension = null;

			Component lastComponent = null;

			// First gather info on all components in the loop
			// Dimension them with the preferred boundst
			// Don't care about anything else but the HEIGHT
			// so keep that.  There is another looser to
			// deal with the width.
			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent (i);
				if(i == nmembers-1)
				{
					lastComponent = m;
				}
				Dimension d = m.getPreferredSize ();

				// Give all a little extra gap
				if(i == nmembers-1)
				{
					// Every component but the last gets 10 extra pixels of width, as padding.
					m.setSize(d.width, d.height);
				}
				else
				{
					m.setSize(d.width+10, d.height);
				}
		
				if(d.width > newComponentWidth)
				{
					newComponentWidth = d.width;
				}
		
				if (d.height > newComponentHeight)
				{
					newComponentHeight = d.height;
				}
			}

			// Selectively adjust the width withing the loop
			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent (i);
				// Don't touch the HEIGHTS
				int componentWidth = m.getWidth();
				// Every component takes the tallest preferred height so rows line up.
				m.setSize(new Dimension(componentWidth, newComponentHeight));
			}

			// Go thru and break the children into rows
			Vector aRow = new Vector();

			Vector theRows = new Vector();

			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent (i);
				if(aRow == null)
				{
					aRow = new Vector();
				}

				// Greedy wrap with x measured from 0, so the left inset is not added here.
				if (x + m.getWidth () <= maxwidth)
				{
					x += m.getWidth () + hgap;
					aRow.addElement(m);
					if(i == nmembers-1)
					{
						theRows.addElement(aRow);
					}
				}
				else
				{
					// x restarts after the component placed on the new row.
					x = m.getWidth () + hgap;
					theRows.addElement(aRow);
					aRow = new Vector();
					aRow.addElement(m);
					if(i == nmembers-1)
					{
						theRows.addElement(aRow);
					}
				}
			}

			// Okay now it's time to think of the width of the components
			for(int i = 0; i < theRows.size(); i++)
			{
				Vector currentRow = (Vector)theRows.elementAt(i);
				if(currentRow == null || currentRow.size() <= 0)
				{
					 continue;
				}
				int useableWidth = maxwidth;
				int wideCount = 0;
				// Do correction calculation
				int expandedWidth;
				// Only the final row right-justifies the last component, and only when the row has
				// other members. The spacing then excludes that component's width plus one gap.
				if(rightJustifyLastComponentInRow &&
					i == theRows.size()-1 && currentRow.size() > 1)
				{
					// Example: width 300, last component 60, hgap 5, 3 members gives (300-65)/2 =
					// 117 per other component.
					expandedWidth = (useableWidth - (lastComponent.getWidth()+hgap))/(currentRow.size()-1);
				}
				else
				{
					expandedWidth = (useableWidth - ((currentRow.size()-1) * hgap))/currentRow.size();
				}

				for(int j = 0; j < currentRow.size(); j++)
				{
					// Also do the width adjustements
					Component m = (Component)currentRow.elementAt(j);
					// Components already wider than the share (but a right-justified last one, which
					// is reserved below) keep their width, and the share is then recomputed for the
					// narrower ones. Components are only widened here, never shrunk.
					if(m.getWidth() > expandedWidth && !(rightJustifyLastComponentInRow &&
						currentRow.size() > 1 && m == lastComponent))
					{
						useableWidth = useableWidth - m.getWidth();
						wideCount++;
					}
				}

				if(rightJustifyLastComponentInRow &&
					i == theRows.size()-1 && currentRow.size() > 1)
				{
					expandedWidth = (useableWidth - (lastComponent.getWidth()+hgap))/Math.max(1, currentRow.size()-1-wideCount);
				}
				else
				{
					expandedWidth = (useableWidth - ((currentRow.size()-1) * hgap))/Math.max(1, currentRow.size()-wideCount);
				}

				// Resize
				for(int j = 0; j < currentRow.size(); j++)
				{
					Component m = (Component)currentRow.elementAt(j);
					// Also do the width adjustements
					if(m.getWidth() < expandedWidth && m != lastComponent)
					{
						int oldHeight = m.getHeight();
						m.setSize(expandedWidth, oldHeight);
					}
				}
			}

			x = insets.left;
			// Now recalculate position of components
			for(int i = 0; i < theRows.size();i++)
			{
				Vector currentRow = (Vector)theRows.elementAt(i);
				for(int j = 0; j < currentRow.size(); j++)
				{
					Component m = (Component)currentRow.elementAt(j);
					if(rightJustifyLastComponentInRow &&
						m == lastComponent)
					{
						// Pins the last component to the right edge, inside the insets.
						x = insets.left + maxwidth - m.getWidth();
					}
					m.setLocation(x, y);
					x += m.getWidth () + hgap;
				}
				/* Newline */
				x = insets.left;
				y += newComponentHeight + vgap;
			}
		}
	}

	/* Move the specified components to the current location. */
	private void moveComponents (Container target, int x, int y, int width, int height,
		int rowStart, int rowEnd, boolean ltr)
	{
		synchronized (target.getTreeLock())
		{
			x += (ltr) ? 0 : width;
			for (int i = rowStart ; i < rowEnd ; i++)
			{
				 Component m = target.getComponent (i);
				 m.setLocation (x, y + (height - m.getHeight ()) / 2);
				 x += m.getWidth () + hgap;
			}
		 }
	}

	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 * @param target the component which needs to be laid out 
	 * @see java.awt.Container
	 */
	public Dimension minimumLayoutSize (Container target)
	{
		synchronized (target.getTreeLock())
		{
			Insets insets = target.getInsets ();
			// Takes its width from the container's current size, so the reported size follows the
			// container instead of constraining it.
			int maxwidth = target.getWidth () - (insets.left + insets.right);
			int nmembers = target.getComponentCount ();
			int x = 0, y = insets.top + vgap;
			int rowh = 0, start = 0;

			int newComponentWidth = 0;
			int newComponentHeight = 0;


			Dimension newDimension = null;

			Component lastComponent = null;

			// First gather info on all components in the loop
			// Dimension them with the preferred boundst
			// Don't care about anything else but the HEIGHT
			// so keep that.  There is another looser to
			// deal with the width.
			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent (i);
				if(i == nmembers-1)
				{
					lastComponent = m;
				}
				Dimension d = m.getPreferredSize ();

				// Give all a little extra gap
				if(i == nmembers-1)
				{
					m.setSize(d.width, d.height);
				}
				else
				{
					m.setSize(d.width+10, d.height);
				}
		
				if(d.width > newComponentWidth)
				{
					newComponentWidth = d.width;
				}
		
				if (d.height > newComponentHeight)
				{
					newComponentHeight = d.height;
				}
			}

			// Selectively adjust the width withing the loop
			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent (i);
				// Don't touch the HEIGHTS
				int componentWidth = m.getWidth();
				m.setSize(new Dimension(componentWidth, newComponentHeight));
			}

			// Go thru and break the children into rows
			Vector aRow = new Vector();

			Vector theRows = new Vector();

			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent (i);
				if(aRow == null)
				{
					aRow = new Vector();
				}

				if (x + m.getWidth () <= maxwidth)
				{
					x += m.getWidth () + hgap;
					aRow.addElement(m);
					if(i == nmembers-1)
					{
						theRows.addElement(aRow);
					}
				}
				else
				{
					x = m.getWidth () + hgap;
					theRows.addElement(aRow);
					aRow = new Vector();
					aRow.addElement(m);
					if(i == nmembers-1)
					{
						theRows.addElement(aRow);
					}
				}
			}

			int returnWidth = maxwidth + insets.left + insets.right;
			// One component height plus one vgap per row, plus the insets and the starting vgap
			// used by layoutContainer.
			int returnHeight = insets.top + vgap + (theRows.size() * newComponentHeight) +
				(theRows.size() * vgap) + insets.bottom;
			return new Dimension(returnWidth, returnHeight);
		}
	}

	/**
	 * Returns the preferred dimensions for this layout given the components
	 * in the specified tree.
	 * @param c the component which needs to be laid out
	 * @see java.awt.Container
	 * @see #minimumLayoutSize
	 */
	 public Dimension preferredLayoutSize(Container c)
	 {
		 return minimumLayoutSize(c);
	 }

	/**
	 * Toggle the state of last component justification.  By default this is turned ON.
	 * @param justify Right justify the last component in the row.
	 */
	public void setRightJustifyLastComponentInRow(boolean justify)
	{
		this.rightJustifyLastComponentInRow  = justify;
	}
}
