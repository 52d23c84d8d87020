package com.talrabex.insight.core.iface;

import java.awt.Font;
import java.util.Enumeration;

/**
 * All resource bundles constructed for use in the user interface should extend
 * this interface.  By creating this interface it is possible to easily perform
 * simple get methods of the various property types as well as have one basic
 * contract that all resource bundles must abide by.
 */
public interface UIResourceBundle
{
	/**
	 * Retrieves a String from this resourceBundle with the passed in key.
	 * @param key refers to the key value from which you expect a value in the
	 *                resource.
	 * @return key's value from the resource.  If no value associated with key
	 * 		   then null is returned
	 */
	public String get(String key);

	/**
	 * Retrieves the items that are contained in this bundle as keys that can be
	 * used in conjunction with <code>get(String)</code> to read those elements.
	 * @return the keys contained in the bundle being loaded
	 */
	public Enumeration getKeys();

	/**
	 * Retrieves an integer version of a resource value based on the key passed
	 * into the method.
	 * @param key refers to the key value from which you expect a value in the
	 *                resource.
	 * @return refers to the key's value from the resource.
	 */
	public int getInteger(String key);

	/**
	 * Retrieves an integer version of a resource value based on the key passed
	 * into the method. Accepts a <code>defaultValue</code> in the case that an
	 * integer can not be found.
	 * @param key refers to the key value from which you expect a value in the
	 *                resource.
	 * @param defaultValue the value to return if no integer can be extracted
	 *                     out of the key
	 * @return refers to the key's value from the resource.
	 */
	public int getInteger(String key, int defaultValue);

	/**
	 * Determines the height of an object in the user interface that either
	 * measures in points or pixels according to how the current active
	 * resource bundle defines it to be.
	 * @param key refers to the key value from which you expect a value in the
	 *                resource.
	 * @return key's value corrected for whether the height should be read as
	 *         pixels or points.
	 */
	public int getHeightValue(String key);

	/**
	 * Determines whether or not bolding of a font is allowed.
	 * @return whether or not bolding of a font is allowed.
	 */
	public boolean isBoldAllowed();

	/**
	 * Determines the default metric that is to be used for this resource
	 * bundle that can be one of the folllowing values created in
	 * ResourceBundleString: <code>PIXELS</code>, <code>POINTS</code>, or
	 * <code>PERCENT</code>.
	 * @return the default metric that is provided in the resource bundle or the
	 * default of POINTS
	 */
	public int getDefaultMetric();

	/**
	 * Returns the default minimum font size that is to be used for this resource
	 * bundle.
	 * @return the default minimum font size that is to be used for this resource or zero
	 */
	public int getMinHtmlFontSize();


	/**
	 * Getter method for accessing the font associated with value passed in key.
	 * Method is able to interpret the "isBoldAllowed" key value correctly.
	 * @param key refers to the key value from which you expect a value in
	 *                the resource.
	 * @return the <code>Font</code> described by the key's value
	 */
	public Font getFont(String key);

	/**
	 * Gets the character encoding of the underlying resource bundle.  This
	 * method returns the default encoding if no encoding is found.
	 * @return  the default encoding if no resource bundle encoding is
	 *          specified
	 */
	public String getCharEncoding();
}
