/*
 * Shows a text label and an icon side by side in a transparent panel with no layout manager,
 * placing both by hand so the icon sits flush against one edge and the text fills the remaining
 * width. doLayout works out both positions from the panel's bounds, its insets, the gap and the
 * icon label's size, which setIcon sets to the icon's own dimensions. Every setter that changes
 * the text, icon, gap or side runs doLayout again, and getPreferredSize adds up the same pieces.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

//====================================================================
// CLASS: FullyJustifiedTextIconLabel
//====================================================================

public class FullyJustifiedTextIconLabel extends JPanel
{
	/**
	 * JLabel.LEFT puts the text on the left and the icon at the right edge; any other value puts
	 * the icon on the left and the text after it.
	 */
	protected int 						horizontalTextPosition = JLabel.LEFT;
	protected int 						iconTextGap = 4;
	protected JLabel 					textLabel;
	protected JLabel 					iconLabel;
	protected InsightResourceBundle 	irb;


    //--------------------------------------------------------------------------
    // CONSTRUCTOR: FullyJustifiedTextIconLabel
    //--------------------------------------------------------------------------

	public FullyJustifiedTextIconLabel()
	{
		this("", null, JLabel.LEFT);
	}

	public FullyJustifiedTextIconLabel(String text)
	{
		this(text, null, JLabel.LEFT);
	}

	public FullyJustifiedTextIconLabel(String		text,
									   ImageIcon	icon,
									   int 			horizontalTextPosition)
	{
		// A null layout manager leaves all placement of the two child labels to the overridden
		// doLayout.
		super(null);
		irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		setOpaque(false);
		this.horizontalTextPosition = horizontalTextPosition;

		//now create the text and icon and add them

		textLabel = new JLabel(text);
		textLabel.setSize(0, 0);

		iconLabel = new JLabel();
		// This must run after textLabel is created, because setIcon calls doLayout, which reads
		// both labels.
		setIcon(icon);

		add(textLabel);
		add(iconLabel);
	}

	public FullyJustifiedTextIconLabel(ValueString 	text,
									   ImageIcon	icon,
									   int 			horizontalTextPosition)
	{
		// Icon and position are passed on to the array constructor.
		this(new ResourceBundleString[] {text}, icon, horizontalTextPosition);
	}

	public FullyJustifiedTextIconLabel(ResourceBundleString[] text)
	{
		this(text, null, JLabel.LEFT);
	}

	public FullyJustifiedTextIconLabel(ResourceBundleString[] 	text,
									   ImageIcon				icon,
									   int 						horizontalTextPosition)
	{
		super(null);
		irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		setOpaque(false);
		this.horizontalTextPosition = horizontalTextPosition;

		//now create the text and icon and add them

		textLabel = new LocaleAwareJLabel(text, SwingConstants.LEFT);
		textLabel.setSize(0, 0);

		iconLabel = new LocaleAwareJLabel();
		setIcon(icon);

		add(textLabel);
		add(iconLabel);
	}


    //--------------------------------------------------------------------------
    // METHOD: doLayout
    // USAGE: reposition the icon label and the text label within the current
    // bounds of this label
    //--------------------------------------------------------------------------

	public void doLayout()
	{
		Rectangle mybounds = getBounds();
		Insets myinsets = getInsets();
		if (horizontalTextPosition == JLabel.LEFT)
		{
			// The icon is right-aligned inside the right inset and centred vertically. For
			// example, a 200x30 panel with no insets and a 16x16 icon puts the icon at x=184, y=7,
			// and a gap of 4 gives the text a width of 180.
			iconLabel.setLocation(mybounds.width - iconLabel.getWidth() - myinsets.right,
								  (mybounds.height - iconLabel.getHeight() - myinsets.top - myinsets.bottom) / 2);
			textLabel.setBounds(myinsets.left,
								myinsets.top,
								iconLabel.getX() - iconTextGap,
								mybounds.height - myinsets.top - myinsets.bottom);
		}
		else
		{
			// The icon sits at the left inset and the text starts after the icon and the gap. A
			// 200-wide panel with a 16-wide icon and a gap of 4 gives the text x=20 and width 180.
			iconLabel.setLocation(myinsets.left,
								  (mybounds.height - iconLabel.getHeight() - myinsets.top - myinsets.bottom) / 2);
			textLabel.setBounds(iconLabel.getWidth() + iconTextGap + myinsets.left,
								myinsets.top,
								mybounds.width - iconLabel.getWidth() - iconTextGap - myinsets.left - myinsets.right,
								mybounds.height - myinsets.top - myinsets.bottom);
		}
	}


    //--------------------------------------------------------------------------
    // METHOD: getPreferredSize
    // USAGE:calculate the width required to display the components with no
	// overwrite (width of text plus icon plus gap) and return it as the
	// preferred width.
    //--------------------------------------------------------------------------

	public Dimension getPreferredSize()
	{
		Insets myinsets = getInsets();
		// Width adds the text's preferred width to the icon label's current width, so 100 + 16 + a
		// gap of 4 with no insets gives 120. Height is the taller of the two plus the vertical
		// insets.
		return (new Dimension(textLabel.getPreferredSize().width +
							  iconLabel.getWidth() +
							  iconTextGap +
							  myinsets.left +
							  myinsets.right,
							  Math.max(textLabel.getPreferredSize().height, iconLabel.getHeight()) +
							  myinsets.top +
							  myinsets.bottom));
	}

	public void setIconTextGap(int iconTextGap)
	{
		this.iconTextGap = iconTextGap;
		doLayout();
	}

	public void setHorizontalTextPosition(int horizontalTextPosition)
	{
		this.horizontalTextPosition = horizontalTextPosition;
		doLayout();
	}

	public void setForeground(Color color)
	{
		// The null check is needed because look-and-feel setup in the superclass constructor can
		// call this before textLabel is assigned. Only the text label takes the colour.
		if (textLabel != null)
			textLabel.setForeground(color);
	}

	public void setFont(Font font)
	{
		if (textLabel != null)
			textLabel.setFont(font);
	}


    //--------------------------------------------------------------------------
    // METHOD: setText
    // USAGE: update the textLabel and call doLayout().
    //--------------------------------------------------------------------------

	public void setText(String text)
	{
		if (textLabel != null)
		{
			textLabel.setText(text);
			textLabel.setSize(textLabel.getPreferredSize());
			doLayout();
		}
	}

	public void setText(ResourceBundleString[ ] text)
	{
		// This needs the text label to be a LocaleAwareJLabel, which only the ResourceBundleString
		// constructors create; a label built from a plain String makes these casts throw
		// ClassCastException.
		if (textLabel != null)
		{
			((LocaleAwareJLabel) textLabel).setText(text);
			((LocaleAwareJLabel) textLabel).setFont("D_TEXT_FONT"); // need to set this font again

			textLabel.setSize(textLabel.getPreferredSize());
			doLayout();
		}
	}

	public void setIcon(ImageIcon icon)
	{
		iconLabel.setIcon(icon);
		// A null icon collapses the icon label to 0x0, so doLayout gives the text the full width
		// less the gap.
		if (icon == null) iconLabel.setSize(0,0);
		else iconLabel.setSize(icon.getIconWidth(), icon.getIconHeight());
		doLayout();
	}

	public static void debugOut(String s)
	{
		// Uses Debug.MEDIUM as the level and prefixes the class name to each message.
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("FullyJustifiedTextIconLabel: " + s, level);
	}
}
