/*
 * Contract for turning a URL string into its text content.
 */
package com.talrabex.las.util.net;

public interface URLContent {

	public String text(String  url) throws Exception;

}
