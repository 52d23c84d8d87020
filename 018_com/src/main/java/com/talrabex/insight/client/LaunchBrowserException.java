/*
 * Checked exception thrown when LaunchBrowser cannot open a file or URL.
 */
package com.talrabex.insight.client;

public class LaunchBrowserException extends Exception
{  
public LaunchBrowserException() {
	super();
}

public LaunchBrowserException(String description) {
	super(description);

}
}
