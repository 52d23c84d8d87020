package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.SwingViewAdapter;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 *  This class implements a LayoutManager2.
 *
 */

public class WizardLayout implements LayoutManager2, InsightWizardConsts
{
	//////////////////////////////////////////////////////////////////////
	// member vars
	//////////////////////////////////////////////////////////////////////

	static final int LOCATION_COUNT = 9;

	Hashtable constraintsTable;

	int minWidth = 0, minHeight = 0;
	int preferredWidth = 0, preferredHeight = 0;
	int vGap = 1, hHap = 1;

	LayoutDescriptor layoutMap[];

	boolean layoutComplete;	// Indicates whether layout has been performed

	//////////////////////////////////////////////////////////////////////
	// constructor
	//////////////////////////////////////////////////////////////////////

	public WizardLayout()
	{
		layoutMap = new LayoutDescriptor[LOCATION_COUNT];
		constraintsTable = new Hashtable();
	}

	public void addLayoutComponent(String name, Component comp)
	{
		// Only the constraint form of addLayoutComponent is accepted; components must be added
		// with a UINode.
		throw new UnsupportedOperationException("This method is not supported");
	}

	public void removeLayoutComponent(Component comp)
	{
		constraintsTable.remove(comp);
	}


	public Dimension preferredLayoutSize(Container parent)
	{
		// ensure the sizes have been set
		setSizes(parent);
		Dimension size = parent.getSize();
		// The adapter is found through a client property on the component; parent must be a
		// JComponent.
		SwingViewAdapter adapter = (SwingViewAdapter)((JComponent)parent).getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY");

		// walk up the containment hierarchy until a sized container with an adapter is found
		{
			Container c = parent;

			// Climbs while the size is zero or no adapter is found, stopping at the top of the
			// hierarchy; a window on the way carries no adapter.
			while(c != null && ((size.width == 0 && size.height == 0) || (adapter == null)))
			{
				adapter = (c instanceof JComponent) ? (SwingViewAdapter)((JComponent)c).getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY") : null;
				size = c.getSize();

				if (size == null)
					size = new Dimension(0,0);

				c = c.getParent();
			}
		}

		if (adapter == null)
			return size;

		adapter.calculateComponentSize(size);
		size = adapter.getJComponent().getPreferredSize();

		return size;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// ensure sizes have been set
		setSizes(parent);
		// return the size calculated in setSizes method
		return new Dimension(minWidth, minHeight);
	}

	private void setSizes(Container parent)
	{
		int nComps = parent.getComponentCount(); Dimension d = null, m = null;

		// Reset minimum and preferred sizes
		preferredWidth = 0;
		preferredHeight = 0;
		minWidth = 0;
		minHeight = 0;

		for (int i = 0; i < nComps; i ++)
		{
			Component c = parent.getComponent(i);

			if (c.isVisible())
			{
				SwingViewAdapter adapter = (SwingViewAdapter)((JComponent)c).getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY");
				adapter.calculateComponentSize(parent.getSize());

				d = c.getPreferredSize();
				m = c.getMinimumSize();


				// The preferred size is replaced as a pair whenever either dimension is larger, so
				// width and height may come from different components; the minimum is taken the
				// same way with smaller values.
				if (i > 0)
				{
					if (d.width > preferredWidth || d.height > preferredHeight)
					{
						preferredWidth = d.width;
						preferredHeight = d.height;
					}
					if (m.width < minWidth || m.height < minHeight)
					{
						minWidth = m.width;
						minHeight = m.height;
					}
				}
				else
				{
					preferredWidth = d.width;
					preferredHeight = d.height;
					minWidth = m.width;
					minHeight = m.height;
				}
      		}
      	}
	}

	public void layoutContainer(Container parent)
	{
		int ncomponents;
		Component c;

		// Acquire a lock on the component tree of the parent container. This
		// prevents any other thread from modifying any of the components in
		// the tree rooted at this container, while this thread lays out the
		// components. This is important since the thread is going to need sizing
		// information about the components in order to lay them out correctly.
		synchronized (parent.getTreeLock())
		{
			// Determine number of components - if there are no components, just
			// return without doing anything
			if ((ncomponents = parent.getComponentCount()) == 0)
			{
				return;
			}

			// Reset the bins which contain the components
			layoutMap = new LayoutDescriptor[LOCATION_COUNT];

			// Calculate initial bounds
			calculateInitialBounds(parent);

			// Now recalculate bounds if necessary
			recalculateFinalBounds(parent);

			int verticalAdjust = 0;
			int horizontalAdjust = 0;

			// Now set the bounds for each component
			for (int i = 0 ; i < ncomponents ; i++)
			{
				c = parent.getComponent(i);

				if (c.isVisible())
				{
					LayoutDescriptor layoutDesc = (LayoutDescriptor)constraintsTable.get(c);

					if(layoutDesc != null)
					{
						Rectangle newBounds = new Rectangle(layoutDesc.bounds.x-horizontalAdjust, layoutDesc.bounds.y-verticalAdjust,
															layoutDesc.bounds.width+horizontalAdjust,layoutDesc.bounds.height+verticalAdjust);
						c.setBounds(newBounds);
						// With a requested height of 100 and an actual height of 90, the next
						// component starts 10 pixels higher and is 10 pixels taller.
						verticalAdjust = newBounds.height - c.getHeight();
						horizontalAdjust = newBounds.width - c.getWidth();
						c.getName();

						SwingViewAdapter adapter = (SwingViewAdapter)layoutDesc.uiNode.getBaseViewAdapter();
						adapter.finalizeLayout();
					}
				}
      		}
			layoutComplete = true;
		}
	}

	public void recalculateFinalBounds(Container parent)
	{
		for(int ix = 0; ix < layoutMap.length; ix++)
		{
			if(layoutMap[ix] != null)
			{
				layoutMap[ix].reCalculateBounds();
			}
		}

		// Now recalculate the bounds for each remaining component
		int ncomponents = parent.getComponentCount();
		for (int i = 0 ; i < ncomponents ; i++)
		{
			Component c = parent.getComponent(i);

			if (c.isVisible())
			{
				LayoutDescriptor layoutDesc = (LayoutDescriptor)constraintsTable.get(c);

				if(layoutDesc != null && !layoutDesc.boundsRecalculated)
				{
					layoutDesc.reCalculateBounds();
				}
			}
		}
	}

	public void calculateInitialBounds(Container parent)
	{
		int ncomponents = parent.getComponentCount();
		Insets insets = parent.getInsets();
		parent.getName();
		Dimension parentSize = new Dimension(parent.getSize().width-(insets.left+insets.right), parent.getSize().height-(insets.top+insets.bottom));

		for (int i = 0 ; i < ncomponents ; i++)
		{
			Component c = parent.getComponent(i);

			if (c.isVisible())
			{
				LayoutDescriptor layoutDesc = (LayoutDescriptor)constraintsTable.get(c);

				// Compares Dimension references, and parentSize stores a new inner-size object, so
				// this is true on every pass and bounds are always recalculated.
				if(layoutDesc != null && (layoutDesc.parentSize == null || layoutDesc.parentSize != parent.getSize()))
				{
					layoutDesc.reset();
					layoutDesc.insets = insets;
					layoutDesc.parentSize = parentSize;

					try
					{
						SwingViewAdapter adapter = (SwingViewAdapter)layoutDesc.uiNode.getBaseViewAdapter();
						adapter.calculateComponentSize(parentSize);

						layoutDesc.calculateInitialBounds();
					}
					catch(InsightWizardException e)
					{
						InsightWizardUtils.logException(e);
					}
				}
      		}
      	}
	}

	public void setConstraints(Component comp, UINode constraints)
	{
		// A later call for the same component replaces its earlier descriptor.
		constraintsTable.put(comp, new LayoutDescriptor(this, constraints));
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
		if (constraints instanceof UINode)
		{
			setConstraints(comp, (UINode)constraints);
		}
		else if(constraints != null)
		{
			throw new IllegalArgumentException("cannot add to layout: constraint must be a UINode");
		}
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	public void invalidateLayout(Container target)
	{
	}
}
