package com.talrabex.insight.admin;

/**
* IndexedStringObjects can be referred to by a String index.
*/
public interface IndexedStringObject
{
	/**
	* Get the String version of this object
	*                                        
	* @return the String
	*/
	String getStringIndex();
	
}
