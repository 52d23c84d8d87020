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

/**
 * Adapter that builds a two-child split pane; the node must have at least two child views, the
 * first becoming the left or top side and the second the right or bottom side.
 */
public class SplitPaneViewAdapter extends PaneViewAdapter implements SplitPane
{
	/** Force some defaults for beveled borders beyond what the UI manager provides for rendering  jsplitpane. */
	static
	{
		// Runs once when the class loads and changes the shared look-and-feel defaults, so every
		// split pane created afterwards picks up these colors, not only this adapter's.
		UIDefaults uidefs = UIManager.getLookAndFeelDefaults();
		uidefs.put ("SplitPane.background", new ColorUIResource( Color.lightGray ) );
		uidefs.put("SplitPane.shadow", new ColorUIResource(Color.RED));
		uidefs.put("SplitPane.darkShadow", new ColorUIResource(Color.black));
		uidefs.put("SplitPane.highlight", new ColorUIResource(Color.WHITE));
	}

	/**
	* This is the constructor for a SplitPaneViewAdapter.
	*
	* @param uiNode 	the UINode which this class is representing
	*/
	public SplitPaneViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}


	/**
	 * This is the method to toggle the splitpane between a fully expanded divider
	 * and the configured divider weight.
	 */
	public void togglePane()
	{
		((WizardSplitPane)getJSplitPane()).togglePane();
	}


	/** Creates a custom jsplitpane with the style defaults set to match our specs. */
	public void createUIComponent() throws InsightWizardException
	{
		com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter [] children = getUINode().getChildBaseViews();

		// Both children must already have built their components, since their Swing components are
		// read here; fewer than two children throws an index exception.
		JComponent leftPane  = ( JComponent )( ( SwingViewAdapter )( children[0] ) ).getJComponent();
		JComponent rightPane = ( JComponent )( ( SwingViewAdapter )( children[1] ) ).getJComponent();

		// Any type other than "horizontal", including a missing one, gives a vertical split.
		int splitType = getAttribute("type").equals("horizontal") ?
						JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT ;

		setJComponent( new WizardSplitPane(this, splitType, leftPane, rightPane) );

		getJSplitPane().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
		getJSplitPane().setForeground(InsightWizardUtils.decodeColor(getAttribute("fgcolor")));
	}


	/** Convienance function to get the jcomponent as a jsplitpane. */
	public JSplitPane getJSplitPane()
	{
		return (JSplitPane)getJComponent();
	}


	/**
	 * This class overrides the jsplitpane component so it can handle special settings required for the IW format
	 * such as minimum sizes.
	 */
	static class WizardSplitPane extends JSplitPane
	{
		   int     		dividerSize;
		   boolean 		continuous;
		   boolean		oneTouch;
		   float	 	dividerWeight;
		   /**
		    * Float.MIN_VALUE marks the weight as not yet read from the attributes.
		    */
		   float 		currentWeight = Float.MIN_VALUE;
		   String   	minSize = null;
		   SplitPaneViewAdapter view;

		public WizardSplitPane(SplitPaneViewAdapter view, int newOrientation, Component newLeftComponent, Component newRightComponent )
		{
			super(newOrientation, newLeftComponent, newRightComponent);
			this.view = view;
			minSize = view.getAttribute("minsize");
			setBackground( Color.lightGray );
			if(currentWeight == Float.MIN_VALUE)
			{
				oneTouch = new Boolean(view.getAttribute("onetouch")).booleanValue();
				dividerSize = new Integer(view.getAttribute("divsize")).intValue();
				// divweight defaults to 0.75, giving three quarters of any extra space to the left
				// or top side; divsize has no default, so a missing value makes the Integer parse
				// throw.
				currentWeight = dividerWeight = new Float(view.getAttribute("divweight", "0.75")).floatValue();
				continuous = new Boolean(view.getAttribute("continuous")).booleanValue();
			}
			setOneTouchExpandable( oneTouch );
			setDividerSize( dividerSize );
			setContinuousLayout( continuous );
			setResizeWeight(currentWeight);
			setVisible( true);
		}

		public void togglePane()
		{
			// Alternates between 1, which gives the whole pane to the left or top side, and the
			// configured weight, so calling twice restores the original layout.
			currentWeight = (currentWeight == dividerWeight) ? 1 : dividerWeight;
			setDividerLocation(currentWeight);
			// The divider is hidden while the pane is fully expanded, so it cannot be dragged
			// back.
			setDividerSize((currentWeight==1) ? 0 : dividerSize );
		}

		/**
		 * Override to account for min sizes if defined in the IW.
		 * The minsize attribute has the form "left%,right%".
		 */
		public void setBounds(int x, int y, int width, int height)
		{
			if (minSize != null)
			{
				int minLeft = 0;
				int minRight  = 0;
				// The format is "left%,right%"; for "20%,30%" the comma is at 2, giving minLeft 20
				// and minRight 30 after dropping the trailing '%'. A value without "%," makes
				// comma -1 and substring throws.
				int comma = minSize.lastIndexOf("%,");

				minLeft  = Integer.parseInt(minSize.substring(0, comma));
				minRight = Integer.parseInt(minSize.substring(comma + 2, minSize.length() - 1));

				if (leftComponent != null)
				{
					Dimension minSize = null;
					if (orientation == JSplitPane.HORIZONTAL_SPLIT)
					{
						// Minimum sizes are percentages of the new bounds, so for a width of 500
						// and minLeft 20 the left side keeps at least 100 pixels.
						minSize = new Dimension((width * minLeft) /100, height);
					}
					else
					{
						minSize = new Dimension(width, (height * minLeft) /100);
					}
					((JComponent)leftComponent).setMinimumSize(minSize);
				}

				if (rightComponent != null)
				{
					Dimension minSize = null;
					if (orientation == JSplitPane.HORIZONTAL_SPLIT)
					{
						minSize = new Dimension((width * minRight /100), height );
					}
					else
					{
						minSize = new Dimension(width, (height * minRight /100));
					}
					((JComponent)rightComponent).setMinimumSize(minSize);
				}
			}
			// The minimum sizes are set before the superclass lays out the children, so the
			// divider limits already use the new size.
			super.setBounds(x, y, width, height);
		}
	}
}
