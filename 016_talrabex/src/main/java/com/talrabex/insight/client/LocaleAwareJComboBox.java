package com.talrabex.insight.client;

import com.talrabex.insight.client.mediaworkspace.MetricNameTuple;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * Class which can be used to set values for JComboBoxs.  If the global constant USE_RESOURCE_BUNDLE is set to true all the appropriate values
 * for the JComboBoxs will come from the appropriate resource bundle.
 *
 */
public class LocaleAwareJComboBox extends JComboBox implements LocaleAware
{
	public static String COMPONENT_CODE = "LocaleAwareJComboBox";


	/**
	 * ResourceBundle used to draw the component
	 */
	protected InsightResourceBundle bundleUsed = null;

	/**
	 * The java.util.Locale of the component
	 */
	protected Locale componentLocale = null;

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
	 * Vector keeping track of the JComboBox items to be displayed
	 */
	protected Vector items;


	/**
	 * Parent constructor: Constructs the JComboxBox with the given array of items
	 *
	 * @param itemsIn Items to add to the combo box
	 */
    public LocaleAwareJComboBox(Object[] itemsIn)
    {
		this(InsightUtilities.toVector(itemsIn));
    }


	/**
	 * Parent constructor: Constructs the JComboxBox with the given array of items
	 *
	 * @param itemsIn Items to add to the combo box
	 */
    public LocaleAwareJComboBox(MetricNameTuple[] itemsIn)
    {
		this(InsightUtilities.toVector(itemsIn));
    }


	/**
	 * Parent constructor: Constructs the JComboxBox with the given Vector of items
	 *
	 * @param items Items to add to the combo box
	 */
    public LocaleAwareJComboBox(Vector items)
    {
		this.items = items;
		// With a null vector the combo box stays empty, and paint will not rebuild items later.
		if(items != null)
		{
			// The bundle must be resolved before the items, because bundleUsed is used to turn key
			// arrays into display strings.
			updateResourceProperties();

			for(int index = 0; index < items.size(); index++)
			{
				Object item = items.elementAt(index);

				// Key arrays and MetricNameTuple items are shown as localized strings; any other
				// object is added unchanged and keeps its own toString.
				if(item instanceof ResourceBundleString[])
					super.addItem(InsightResourceBundleManager.constructFinalString((ResourceBundleString[])item, bundleUsed));
				else if(item instanceof MetricNameTuple)
					super.addItem(InsightResourceBundleManager.constructFinalString(((MetricNameTuple)item).toRbsArray(), bundleUsed));
				else
					super.addItem(item);
			}
		}
    }


	/**
	 * No argument constructor
	 */
	public LocaleAwareJComboBox(){}


	/**
	 * Overridden so that resource bundle values can be out at draw time
	 *
	 * @param g Graphics object used to paint
	 */
	public void paint(Graphics g)
	{
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// The items are rebuilt only when the bundle changes. The source vector keeps the
			// keys, so the displayed strings can be built again. getBundle must not return null
			// here.
			if(!getBundle().equals(bundleUsed))
			{
				updateResourceProperties();

				//Update the items as well
				if(items != null)
				{
					// The items are cleared before they are added again, otherwise each bundle
					// change would double the list. The current selection is not kept through
					// this.
					super.removeAllItems();
					for(int index = 0; index < items.size(); index++)
					{
						Object item = items.elementAt(index);

						if(item instanceof ResourceBundleString[])
							super.addItem(InsightResourceBundleManager.constructFinalString((ResourceBundleString[])item, bundleUsed));
						else if(item instanceof MetricNameTuple)
							super.addItem(InsightResourceBundleManager.constructFinalString(((MetricNameTuple)item).toRbsArray(), bundleUsed));
						else
							super.addItem(item);
					}
				}
			}
		}

		super.paint(g);
	}


	/**
	 * Sets the component Locale
	 *
	 * @param newLocale Locale to switch to
	 */
	public void setLocale(Locale newLocale)
	{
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
		if(componentLocale == null)
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		else
			return InsightResourceBundleManager.getInstance().getInsightResourceBundle(componentLocale);
    }


	/**
	 * Called any time a resource string needs to be updated.
	 */
    public void updateResourceProperties()
    {
		bundleUsed = getBundle();
		if(bundleUsed != null)
		{
			Component[] component = getComponents();

			//Adjust the margin of the Metal arrow button
			if(component != null && component.length > 0 && component[0] instanceof MetalComboBoxButton)
				((MetalComboBoxButton)component[0]).setMargin(new Insets(-1, -1, -1, 0));

			if(font != null)
				setFont(bundleUsed.getFont(font));

			if(height != null)
				setSize(getWidth(), bundleUsed.getHeightValue(height));

			if(toolTipKeys != null)
			{
				String finalValue = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);

				// An unresolved tooltip keeps the previous tooltip text.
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
		// The current height is applied first, then updateResourceProperties replaces it with the
		// bundle value for the new key.
		setBounds(x, y, width, getHeight());
		updateResourceProperties();
    }


	/**
	 * Empty method; a combo box has no label text.
	 *
	 * @param label New String for the label
	 */
    public void setText(ResourceBundleString label)
    {
    }


	/**
	 * Empty method; a combo box has no label text.
	 *
	 * @param labels New String[] for the label
	 */
    public void setText(ResourceBundleString[] labels)
    {
    }


	/**
	 * This primary set method for the tooltip text to be set. After the tooltip text has been set, the component is updated with a
	 * call to updateResourceProperties()
	 *
	 * @param text ResourceBundleString for the tooltip
	 */
    public void setToolTipText(ResourceBundleString text)
    {
		setToolTipText(new ResourceBundleString[] {text});
    }


	/**
	 * This method can be called when multiple concatenated ResourceBundleStrings are needed to make the tooltip. After the tooltip
	 * text has been set, the component is updated with a call to updateResourceProperties()
	 *
	 * @param text ResourceBundleString[] for the tooltip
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
}
