package com.talrabex.insight.core.iface;

import com.talrabex.insight.core.util.BaseResourceBundle;

import java.io.InputStream;

/**
 * These provide classes should be able to provide the classes in this
 * package the resources that these classes need to start and run.  This
 * class specifies the basic functionality that all Resource Loaders should
 * contain. Because resources may not be provided locally, resource loaders
 * should have a connection method to make sure they are properly attached to
 * the host.
 */
public interface ResourceLoader
{
	/**
	 * Determines if this connection is properly established.
	 * @return If this connection is properly established and working then
	 * true should be returned.
	 */
	public boolean isConnectionGood();

	/**
	 * Getter method for retrieving the URL or File Path that resources are being
	 * loaded from.
	 * @return the URL or File Path from which resources are being loaded.
	 */
	public String getLocalAddress();

	/**
	 * Finds, loads and returns the locale specific resource bundle from the
	 * available resources. If this resource loader is not connected to your
	 * resources, this method should try to either connect first or return null
	 * directly.
	 * @param iso the country three letter (as specified by ISO3) or the
	 * language two letter (as specified by ISO639) code of the country or
	 * language of the resource bundle string to load. This parameter may be
	 * null.
	 * @param prefix the String that the requested resource file starts with.
	 * This prefix will be used regardless of any ISO code values specified.
	 * @param ext the String that the requested resource file ends with. This
	 * extension will be used regardless of any ISO code values specified.
	 * @param basicPropertiesFlag flag used in other resource methods to
	 * determine if the properties required are basic or advanced properties.
	 * When loading the resource in here, this flag should be ignored.
	 * @return the <code>BaseResourceBundle</code> to load resource strings from
	 */
	public BaseResourceBundle getBaseResourceBundle(
		String iso,
		String prefix,
		String ext,
		int basicPropertiesFlag);

	/**
	 * Finds, loads and returns the locale specific resource bundle from the
	 * available resources. If this resource loader is not connected to your
	 * resources, this method should try to either connect first or return null
	 * directly.
	 * @param iso the country three letter (as specified by ISO3) or the
	 * language two letter (as specified by ISO639) code of the country or
	 * language of the resource bundle string to load.
	 * @param prefix the String that the requested resource file starts with.
	 * This prefix will be used regardless of any ISO code values specified.
	 * @param ext the String that the requested resource file ends with. This
	 * extension will be used regardless of any ISO code values specified.
	 * @param basicPropertiesFlag flag used in other resource methods to
	 * determine if the properties required are basic or advanced properties.
	 * When loading the resource in here, this flag should be ignored.
	 * @return the <code>InputStream</code> from which the
	 * <code>BaseResourceBundle</code> can be constructed
	 */
	public InputStream getLocaleBundle(
		String iso,
		String prefix,
		String ext,
		int basicPropertiesFlag);

	/**
	 * Closes the connection used by this resource loader.
	 * Should be trapped in a try/catch block to catch any random socket errors.
	 */
	public void closeConnection();

	/**
	 * This will perform any clean-up that is needed when finished with using
	 * this ResourceLoader. Any streams that are held for the duration of the
	 * ResourceLoader should be closed here. Additionally if at any point the
	 * ResourceLoader should dump any strings that it stored in memory for
	 * quicker processing it should do it here. It is important that after this
	 * method is called that the ResourceLoader can no longer be used
	 * effectively.
	 */
	public void close();
}
