/*
 * Wraps a UI node with two child views in a JSplitPane subclass whose divider settings, colors and
 * child minimum sizes come from the node's attributes. createUIComponent builds the pane from the
 * first two children. getJSplitPane and togglePane cast the stored component, so they only work
 * after that call. The nested pane keeps both the configured weight and the weight in effect,
 * which lets togglePane switch between showing both sides and collapsing onto the first.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.SplitPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class SplitPaneViewAdapter extends PaneViewAdapter implements SplitPane
{
	/**
	 * Runs once when the class loads and writes into the shared look-and-feel defaults. The colors
	 * therefore reach split panes created afterwards anywhere in the application, not only this
	 * adapter's.
	 */
	static
	{
		UIDefaults uidefs = UIManager.getLookAndFeelDefaults();

		uidefs.put("SplitPane.background", new ColorUIResource(Color.lightGray));
		uidefs.put("SplitPane.shadow", new ColorUIResource(Color.RED));
		uidefs.put("SplitPane.darkShadow", new ColorUIResource(Color.black));
		uidefs.put("SplitPane.highlight", new ColorUIResource(Color.WHITE));

    }

	public SplitPaneViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void togglePane()
	{
		((WizardSplitPane)getJSplitPane()).togglePane();
	}

	public void createUIComponent() throws InsightWizardException
	{
		// Child 0 becomes the left or top side and child 1 the right or bottom side. With fewer
		// than two children this throws ArrayIndexOutOfBoundsException.
		com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getUINode().getChildBaseViews();
		JComponent leftPane = ((SwingViewAdapter)children[0]).getJComponent();
		JComponent rightPane = ((SwingViewAdapter)children[1]).getJComponent();

		// Only the exact value "horizontal" gives a side-by-side split; any other value gives a
		// stacked one.
		int splitType = getAttribute("type").equals("horizontal")
			? WizardSplitPane.HORIZONTAL_SPLIT : WizardSplitPane.VERTICAL_SPLIT;

		setJComponent(new WizardSplitPane(this, splitType, leftPane, rightPane));

		getJSplitPane().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
		getJSplitPane().setForeground(InsightWizardUtils.decodeColor(getAttribute("fgcolor")));
	}

	public JSplitPane getJSplitPane()
	{
		return (JSplitPane)getJComponent();
	}

	//NESTED CLASS to handle storing and retrieviing divider position
	static class WizardSplitPane extends JSplitPane
	{
		int dividerSize;
		boolean continuous;
		boolean oneTouch;
		float dividerWeight;
		float currentWeight = Float.MIN_VALUE;
		String minSize = null;
		SplitPaneViewAdapter view;

		public WizardSplitPane(SplitPaneViewAdapter view, int newOrientation,
			Component newLeftComponent, Component newRightComponent)
		{
			super(newOrientation, newLeftComponent, newRightComponent);
			this.view = view;
			minSize = view.getAttribute("minsize");
			setBackground(Color.lightGray);

			if (currentWeight == Float.MIN_VALUE)
			{
				oneTouch = new Boolean(view.getAttribute("onetouch"));
				dividerSize = new Integer(view.getAttribute("divsize"));
				// "divweight" defaults to "0.75". A missing "divsize" makes new Integer throw
				// NumberFormatException, while a missing boolean attribute reads as false.
				currentWeight = dividerWeight = new Float(view.getAttribute("divweight", "0.75"));
				continuous = new Boolean(view.getAttribute("continuous"));
			}

			setOneTouchExpandable(oneTouch);
			setDividerSize(dividerSize);
			setContinuousLayout(continuous);
			setResizeWeight(currentWeight);
			setVisible(true);
		}

		/**
		 * Alternates the weight between the configured weight and 1.0. With 0.75, the first call
		 * moves the divider to the far edge and hides it with size 0. The second call returns it
		 * to 75 percent and restores the divider size.
		 */
		public void togglePane()
		{
			currentWeight = currentWeight == dividerWeight ? 1.0f : dividerWeight;
			setDividerLocation(currentWeight);
			setDividerSize(currentWeight == 1.0f ? 0 : dividerSize);
		}

		/**
		 * Before each resize, turns a "minsize" value such as "30%,70%" into minimum sizes. For
		 * that value, index is 2 and minLeft is 30, so at width 400 in a horizontal split each
		 * child gets a minimum of 120 by the full height. Both children use the first percentage.
		 * A value lacking "%," or holding non-digits throws.
		 */
		public void setBounds(int x, int y, int width, int height)
		{
			if (minSize != null)
			{
				//strip off the percentages, parse the leftcomp's number as the size
				int index = minSize.lastIndexOf("%,");
				int minLeft = Integer.parseInt(minSize.substring(0, index));
				Integer.parseInt(minSize.substring(index+2, minSize.length()-1));

				if (leftComponent != null)
				{
					Dimension minSize = orientation == WizardSplitPane.HORIZONTAL_SPLIT
						? new Dimension((width*minLeft)/100, height)
						: new Dimension(width, (height*minLeft)/100);
					((JComponent)leftComponent).setMinimumSize(minSize);
				}

				if (rightComponent != null)
				{
					Dimension minSize = orientation == WizardSplitPane.HORIZONTAL_SPLIT
					    ? new Dimension((width*minLeft)/100, height)
						: new Dimension(width, (height*minLeft)/100);
					((JComponent)rightComponent).setMinimumSize(minSize);
				}
			}
			super.setBounds(x, y, width, height);
		}
	}//end WizardSplitPane
}
