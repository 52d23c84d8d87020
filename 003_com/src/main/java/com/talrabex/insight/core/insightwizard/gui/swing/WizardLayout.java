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
* Library implementation of the WizardLayout, which is the main layout
* for a UINode.
* <br><br>
* Any location with a UINode getting the props of the parent
* container will need to take it's parent into account
*
*/
public class WizardLayout
implements LayoutManager2, InsightWizardConsts
{
	/**
	 * Number of slots in layoutMap; recalculateFinalBounds works through them in index order.
	 */
	static final int LOCATION_COUNT = 9;

	Hashtable constraintsTable;
	// layout is on insets
	int minWidth = 0,
		minHeight = 0,
		preferredWidth = 0,
		preferredHeight = 0,
		vGap = 1,
		hHap = 1;
	boolean layoutComplete;

	// location: descriptor array
	LayoutDescriptor[] layoutMap = new LayoutDescriptor[LOCATION_COUNT];

	public WizardLayout()
	{
		constraintsTable = new Hashtable();
	}

	public void addLayoutComponent(String name, Component comp)
	{
		throw new UnsupportedOperationException("This method is not supported");
	}

    public void removeLayoutComponent(Component comp)
	{
		constraintsTable.remove(comp);
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		setSizes(parent);
		Dimension size = parent.getSize();
		// Views keep their SwingViewAdapter as a client property on the JComponent; every
		// container handled here must be a JComponent.
		SwingViewAdapter adapter = (SwingViewAdapter)((JComponent)parent).getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY");

		Container container = parent;
		// Climbs toward the root until it finds a container that has a size and an adapter,
		// stopping at the top of the hierarchy; a window on the way carries no adapter.
		while (container != null && ((size.width == 0 && size.height == 0) || adapter == null))
		{
			adapter = (container instanceof JComponent) ? (SwingViewAdapter)((JComponent)container).getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY") : null;
			size = container.getSize();
			if (size == null)
				size = new Dimension(0,0);
			container = container.getParent();
		}
		if (adapter == null)
			return size;
		adapter.calculateComponentSize(size);
		size = adapter.getJComponent().getPreferredSize();

		return size;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		setSizes(parent);
		return new Dimension(minWidth, minHeight);
	}

	/**
	 * Takes the first visible child's sizes, then replaces preferred when a later one is wider or
	 * taller, and minimum when one is narrower or shorter; width and height always come from the
	 * same child.
	 */
	private void setSizes(Container parent)
	{
		int nComps = parent.getComponentCount();
		Dimension d = null;
		Dimension m = null;

		//Reset the preferred and minumum size
		preferredWidth = preferredHeight = minWidth = minHeight = 0;

		for (int i = 0; i < nComps; i++)
		{
			Component c = parent.getComponent(i);

			if (c.isVisible())
			{
				// Every visible child must carry the adapter property, or calculateComponentSize
				// throws NullPointerException.
				SwingViewAdapter adapter = (SwingViewAdapter)((JComponent)c).getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY");
				adapter.calculateComponentSize(parent.getSize());

				d = c.getPreferredSize();
				m = c.getMinimumSize();

				// i > 0 is judged by index, so if child 0 is hidden the first visible child is
				// compared against zeros and the minimum stays 0.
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
		synchronized (parent.getTreeLock())
		{
			int ncomponents;
			if ((ncomponents = parent.getComponentCount()) == 0)
				return;

			// master location ref array
			layoutMap = new LayoutDescriptor[LOCATION_COUNT];

			// get the user, plugin,  etc child components and resize
			// these are the only children
			calculateInitialBounds(parent);

			// now assign and recalculate
			recalculateFinalBounds(parent);

			int verticalAdjust = 0;
			int horizontalAdjust = 0;

			// now move on to child componets n stuff
			for (int i = 0 ; i < ncomponents ; i++)
			{
				Component c = parent.getComponent(i);
				if (c.isVisible())
				{
					LayoutDescriptor layoutDesc = (LayoutDescriptor)constraintsTable.get(c);

					if (layoutDesc != null)
					{
						// Whatever a component refused of its bounds is passed to the next one: it
						// is moved back and enlarged by that difference.
						Rectangle newBounds = new Rectangle(layoutDesc.bounds.x - horizontalAdjust, layoutDesc.bounds.y - verticalAdjust, layoutDesc.bounds.width + horizontalAdjust, layoutDesc.bounds.height + verticalAdjust);
						c.setBounds(newBounds);

						verticalAdjust = newBounds.height - c.getHeight();
						horizontalAdjust = newBounds.width - c.getWidth();

						// a good spot to call the finalizeLayout on the view adaptor
						// so we can overide, basically a finish layout call
						String name = c.getName();
						((SwingViewAdapter)layoutDesc.uiNode.getBaseViewAdapter()).finalizeLayout();
					}
				}
			}
			layoutComplete = true;
		}
	}

	/**
	 * Descriptors held in layoutMap are done first, in slot order; reCalculateBounds is expected
	 * to mark each as boundsRecalculated so the second loop skips them.
	 */
	public void recalculateFinalBounds(Container parent)
	{
		// 1st, do the location descriptors in order
		for (int ix = 0; ix < layoutMap.length; ix++)
			if (layoutMap[ix] != null)
				layoutMap[ix].reCalculateBounds();

		// 2nd, do everything not yet recalculated
		int ncomponents = parent.getComponentCount();

		for (int i = 0 ; i < ncomponents ; i++)
		{
			Component c = parent.getComponent(i);
			if (c.isVisible())
			{
				LayoutDescriptor layoutDesc = (LayoutDescriptor)constraintsTable.get(c);

				if (layoutDesc != null)
				{
					if (!layoutDesc.boundsRecalculated)
						layoutDesc.reCalculateBounds();
				}
			}
		}
	}

	public void calculateInitialBounds(Container parent)
	{
		int ncomponents = parent.getComponentCount();
		Insets insets = parent.getInsets();

		// for testing
		String pName = parent.getName();

		// Space inside the insets; this, not the full size, is handed to each descriptor.
		Dimension parentSize = new Dimension((parent.getSize().width - (insets.left + insets.right)), (parent.getSize().height - (insets.top + insets.bottom)));

		for (int i = 0 ; i < ncomponents ; i++)
		{
			Component c = parent.getComponent(i);
			if (c.isVisible())
			{
				LayoutDescriptor layoutDesc = (LayoutDescriptor)constraintsTable.get(c);

				if (layoutDesc != null)
				{
					// only do if new or parent size has changed
					if (layoutDesc.parentSize == null || layoutDesc.parentSize != parent.getSize())
					{
						// clear in case we recalculating
						layoutDesc.reset();
						// make child aware of parent insets
						layoutDesc.insets = insets;
						// make layout aware of the parent size
						layoutDesc.parentSize = parentSize;

						// calculate initial sizes based on content and layout cmds
						try
						{
							((SwingViewAdapter)layoutDesc.uiNode.getBaseViewAdapter()).calculateComponentSize(parentSize);
							layoutDesc.calculateInitialBounds();
						}
						catch (InsightWizardException e)
						{
							InsightWizardUtils.logException(e);
						}
					}
				}
			}
		}
	}

	public void setConstraints(Component comp, UINode constraints)
	{
		// A newer constraint for the same component replaces the earlier one.
		constraintsTable.put(comp, new LayoutDescriptor(this, constraints));
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
		// A null constraint is allowed but registers nothing, so that component is never placed by
		// layoutContainer.
		if (constraints instanceof UINode)
			setConstraints(comp, (UINode)constraints);
		else if (constraints != null)
			throw new IllegalArgumentException("cannot add to layout: constraint must be a UINode");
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
