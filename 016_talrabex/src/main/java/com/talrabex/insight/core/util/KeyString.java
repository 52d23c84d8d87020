package com.talrabex.insight.core.util;

import com.talrabex.insight.server.ResourceBundleString;

/**
 * A <code>ResourceBundleString</code> holding a resource key.
 */
public class KeyString extends ResourceBundleString {

    /**
     * Holds the resource key itself, not the looked-up text, so both accessors hand back the key
     * unchanged.
     */
    protected String key;

    public KeyString(String key) {
	super();
	this.key = key;
    }
    
    /**
     * @return String, containing the key for this KeyString
     */
    public String getString() {
    		return key;
    	}

    /**
     * Returns key value.
     * @return The key string value
     */
    public String toString() {
    	return key;
    }
}
