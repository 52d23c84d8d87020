package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Locale;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.plaf.UIResource;

/**
 * Class which can be used to set values for JCheckBoxes.  If the global constant USE_RESOURCE_BUNDLE is set to true all, values
 * coming from the appropriate resource bundle.
 *
 */
public class LocaleAwareJCheckBox extends JCheckBox implements LocaleAware
{
	public static String COMPONENT_CODE = "LocaleAwareJCheckBox";


	/**
	 * No argument constructor: creates a JCheckBox without a label and with the default icon
	 */
    public LocaleAwareJCheckBox()
    {
    	this(new ResourceBundleString[0], null);
    }


	/**
	 * Parent constructor.
	 *
	 * @param icon Icon that will be displayed next to the JCheckBox
	 */
    public LocaleAwareJCheckBox(Icon icon)
    {
    	this(new ResourceBundleString[0], icon);
    }


	/**
	 * Parent constructor.
	 *
	 * @param labelKey ResourceBundleString used to create the JCheckBox label
	 */
    public LocaleAwareJCheckBox(ResourceBundleString labelKey)
    {
    	this(new ResourceBundleString[] {labelKey}, null);
    }


	/**
	 * Parent constructor.  This constructor should be used when the JCheckBox label needs to be constructed from compound
	 * ResourceBundleStrings.
	 *
	 * @param labelKeys ResourceBundleStrings used to create the JCheckBox label
	 */
    public LocaleAwareJCheckBox(ResourceBundleString[] labelKeys)
    {
    	this(labelKeys, null);
    }


	/**
	 * Parent constructor.  This constructor should be used to set the JCheckBox label and pass in an Icon to display.
	 *
	 * @param labelKey ResourceBundleString used to create the JCheckBox label
	 * @param icon     Icon that will be displayed next to the JCheckBox
	 */
    public LocaleAwareJCheckBox(ResourceBundleString labelKey, Icon icon)
    {
		this(new ResourceBundleString[] {labelKey}, icon);
    }


	/**
	 * Parent constructor.  This constructor should be used to set the JCheckBox label and pass in an Icon to display.  It should
	 * also be used when compound ResourceBundleStrings are needed to create the JCheckBox label
	 *
	 * @param labelKeys ResourceBundleStrings used to create the JCheckBox label
	 * @param icon      Icon that will be displayed next to the JCheckBox
	 */
    public LocaleAwareJCheckBox(ResourceBundleString[] labelKeys, Icon icon)
    {
		// The label is built from the first key only, so in a compound array only keys[0] shows
		// here. It is the text until updateResourceProperties replaces it, and it stays if the
		// bundle flag is off.
		super((labelKeys != null && labelKeys.length > 0 && labelKeys[0] != null ? labelKeys[0].getString() : null),
			  (icon != null ? icon : new CheckBoxIcon()));

		// When the flag is off the keys are never stored, so paint, setLocale and the setText
		// overloads cannot localize the label later.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			keys = labelKeys;
			updateResourceProperties();
		}
    }

	/**
	 * ResourceBundle used to draw the component
	 */
	protected InsightResourceBundle bundleUsed = null;

	/**
	 * The java.util.Locale of the component
	 */
	protected Locale componentLocale = null;

	/**
	 * ResourceBundleStrings used to construct the label for this component
	 */
	protected ResourceBundleString[] keys = null;

	/**
	 * ResourceBundleStrings used to construct the tool tip for this component
	 */
	protected ResourceBundleString[] toolTipKeys = null;

	/**
	 * String referring to the font resource key
	 */
	protected String font = null;

	/**
	 * String referring to the height resource key
	 */
	protected String height = null;


	/**
	 * Overridden so that resource bundle values can be out at draw time
	 *
	 * @param g Graphics object used to paint
	 */
	public void paint(Graphics g)
	{
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// This compares against the bundle used at the last refresh, so the label, font and
			// tooltip are rebuilt on the next paint after the bundle changes. getBundle must not
			// return null here, or equals throws.
			if(!getBundle().equals(bundleUsed))
				updateResourceProperties();
		}

		// Painting happens after any refresh, so the frame drawn already shows the new bundle's
		// values.
		super.paint(g);
	}


	/**
	 * Sets the component Locale
	 *
	 * @param newLocale Locale to switch to
	 */
	public void setLocale(Locale newLocale)
	{
		// A null locale means the manager's default bundle is used from then on.
		componentLocale = newLocale;
		updateResourceProperties();
	}


	/**
	 * Retrieves the correct InsightResourceBundle
	 *
	 * @returns InsightResourceBundle in use
	 */
    protected InsightResourceBundle getBundle()
    {
		// With no component locale set, the component follows the manager's default bundle; that
		// bundle can change without this component being told.
		if(componentLocale == null)
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		else
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle(componentLocale);
    }


	/**
	 * Called any time a resource string needs to be updated.  The current format for doing so is setText(ResourceBundleString[])
	 */
    public void updateResourceProperties()
    {
		// The bundle is stored before it is used, so paint can tell later whether it has changed.
		bundleUsed = getBundle();

		if(bundleUsed != null)
		{
			if(font != null)
				setFont(bundleUsed.getFont(font));

			if(height != null)
				setSize(getWidth(), bundleUsed.getHeightValue(height));

			if(keys != null)
			{
				String finalValue = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);

				// If the keys do not resolve, the current text is kept, so the label never goes
				// blank.
				if(finalValue == null)
					finalValue = getText();

				setText(finalValue);
			}

			if(toolTipKeys != null)
			{
				String finalValue = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);

				// As with the label, an unresolved tooltip keeps the previous tooltip text.
				if(finalValue == null)
					finalValue = getToolTipText();

				setToolTipText(finalValue);
			}
		}
    }


	/**
	 * Sets the font of the component After the font has been set, the component is updated with a call to updateResourceProperties()
	 *
	 * @param newFont New font value
	 */
    public void setFont(String newFont)
    {
		font = newFont;
		updateResourceProperties();
    }


	/**
	 * Sets the size of the component (differs from setSize because it takes in a String as one of its arguments). After the size
	 * has been set, the component is updated with a call to updateResourceProperties()
	 *
	 * @param width New width String value
	 * @param height New height String value
	 */
    public void setSize(int width, String height)
    {
        setBounds(getX(), getY(), width, height);
    }


	/**
	 * Sets the size of the component (differs from setBounds because it takes in a String as one of its arguments After the size
	 * has been set, the component is updated with a call to updateResourceProperties()
	 *
	 * @param x      New x value
	 * @param y      New y value
	 * @param width  New width value
	 * @param height New height value
	 */
    public void setBounds(int x, int y, int width, String height)
    {
        this.height = height;
		// The stored height key wins. The current height is applied first, then
		// updateResourceProperties sets the height from the bundle. If no bundle is found, the
		// current height stays.
		setBounds(x, y, width, getHeight());
		updateResourceProperties();
    }


	/**
	 * Primary method for setting the label of the component
	 *
	 * @param label New ResourceBundleString for the label
	 */
    public void setText(ResourceBundleString label)
    {
		setText(new ResourceBundleString[] {label});
    }


	/**
	 * Parent update method.
	 *
	 * @param labels New ResourceBundleString[] for the label
	 */
    public void setText(ResourceBundleString[] labels)
    {
		// A null array stops later label updates, and the text shown now is kept.
		this.keys = labels;
		updateResourceProperties();
    }


	/**
	 * Primary set method for the tool tip text value. After the text has been set, the component is updated with a call to
	 * updateResourceProperties();
	 *
	 * @param text ResourceBundleString to use as the tooltip
	 */
    public void setToolTipText(ResourceBundleString text)
    {
		setToolTipText(new ResourceBundleString[] {text});
    }


	/**
	 * Set method for the tool tip text value. After the text has been set, the component is updated with a call to
	 * updateResourceProperties();
	 *
	 * @param text ResourceBundle[] to use as the tooltip
	 */
    public void setToolTipText(ResourceBundleString[] text)
    {
		toolTipKeys = text;
		updateResourceProperties();
    }


	/**
	 * Convenience method for writing debug messages at the default level (2)
	 *
	 * @param message String containing information to put into the logs
	 */
	public static void debugOut(String message)
	{ debugOut(message, 2); }

	/**
	 * Convenience method for writing debug message at a parameterized level
	 *
	 * @param message String containing information to put into the logs
	 */
	public static void debugOut(String message, int level)
	{ Debug.debugOut(COMPONENT_CODE + ": " + message, level); }

	/**
	 * Class used to render up Icon appropriately for a JCheckBox
	 */
    private static class CheckBoxIcon implements Icon, UIResource, Serializable
    {
		/**
		 * The box is 13 pixels square, and all check and border offsets below are relative to this
		 * size.
		 */
		protected int getControlSize()
		{ return 13; }

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			JCheckBox cb = (JCheckBox)c;
			ButtonModel model = cb.getModel();
			int controlSize = getControlSize();
			boolean selected = model.isSelected();

			if (model.isEnabled())
			{
				// The pressed look only shows while the mouse is held down over the box, which is
				// when the model is both pressed and armed.
				if (model.isPressed() && model.isArmed())
				{
					g.setColor( c.getForeground() );
					g.fillRect(x, y, controlSize-1, controlSize-1);
					// rim + label border	/
					drawPressed3DBorder( c, g, x, y, controlSize, controlSize);
				}
				else
					drawFlush3DBorder( c, g, x, y, controlSize, controlSize);

				g.setColor(c.getForeground());
			}
			else	// draw disabled border /
			{
				g.setColor(c.getForeground());
				// A disabled box gets a single-line 11x11 outline with no 3D rim.
				g.drawRect(x, y, controlSize-2, controlSize-2);
			}
			if (model.isSelected())
				drawCheck( c, g, x, y );
		}

		protected void drawCheck(Component c, Graphics g, int x, int y)
		{
			int controlSize = getControlSize();
			// With controlSize 13 this fills a 2x5 bar at (3,5). The two lines below run from
			// (9,3) to (5,7) and from (9,4) to (5,8), drawing a two-pixel-thick stroke.
			g.fillRect( x+3, y+5, 2, controlSize-8 );
			g.drawLine( x+(controlSize-4), y+3, x+5, y+(controlSize-6) );
			g.drawLine( x+(controlSize-4), y+4, x+5, y+(controlSize-5) );
		}

		public int getIconWidth()
		{
			return getControlSize();
		}

		public int getIconHeight()
		{
			return getControlSize();
		}

		private void drawFlush3DBorder(Component c, Graphics g, Rectangle r) {
			drawFlush3DBorder(c, g, r.x, r.y, r.width, r.height);
		}

		private void drawFlush3DBorder(Component c, Graphics g, int x, int y, int w, int h) {
			// The graphics are translated so the border is drawn at the origin; the translate at
			// the end reverses it, and the caller's coordinates must be left as they were.
			g.translate( x, y );
			g.setColor(c.getForeground());
			// Two rectangles offset by one pixel make a two-pixel rim. The short diagonals then
			// join their corners at the bottom-left and top-right.
			g.drawRect( 0, 0, w-2, h-2 );
			g.setColor(c.getForeground());
			g.drawRect( 1, 1, w-2, h-2 );
			g.setColor(c.getForeground());
			g.drawLine( 0, h-1, 1, h-2 );
			g.drawLine( w-1, 0, w-2, 1 );
			g.translate( -x, -y );
		}


		private void drawPressed3DBorder(Component c, Graphics g, Rectangle r)
		{
			drawPressed3DBorder(c, g, r.x, r.y, r.width, r.height);
		}


		private void drawPressed3DBorder(Component c, Graphics g, int x, int y, int w, int h)
		{
			g.translate( x, y );
			// This already runs inside the translated space, so the flush border is drawn at 0,0.
			// Passing x and y again would offset it twice.
			drawFlush3DBorder(c, g, 0, 0, w, h);
			g.setColor(c.getForeground());

			g.drawLine(1, 1, 1, h - 2);
			g.drawLine(1, 1, w - 2, 1);

			g.translate( -x, -y );
		}

    }  // end class CheckBoxIcon

}
