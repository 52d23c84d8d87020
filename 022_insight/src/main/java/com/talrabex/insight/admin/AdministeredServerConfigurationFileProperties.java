package com.talrabex.insight.admin;

import com.talrabex.insight.server.EnhancedProperties;

/**
* AdministeredServerConfigurationFileProperties gets and edits properties from
* the Insight Server's Configuration Settings file.
*
*/
public abstract class AdministeredServerConfigurationFileProperties extends EditableDataObject
{
	//********************************************************************
	//*********************** Attributes *********************************
	//********************************************************************
	/**
	* The full path and file name of the Configuration Settings file that this
	* AdministeredServerConfigurationFileProperties will read from/write to.
	*/
	protected String configFileName = "";
	
	/**
	* Stores a reference to the AdministeredServer this object belongs to.
	*/
	protected AdministeredServer server = null;
	
	//********************************************************************
	//*********************** Constructors *******************************
	//********************************************************************
	/**
	* Constructor for AdministeredServerConfigurationFileProperties.
	*/
	public AdministeredServerConfigurationFileProperties(AdministeredServer server,
		String configFileName)
	{
		this.configFileName = configFileName;
		this.server = server;
		// refresh() is called from this constructor, before any subclass constructor has run.
		// Subclass fields still hold their default values at that point, and field initializers
		// run afterwards may overwrite what refresh loaded.
		refresh();
	} //end constructor
	
	/**
	* Sets the passed-in required property and stores it in the specified 
	* EnhancedProperties file.  (No comment is associated with the property.)
	*
	* @param props The EnhancedProperties object to set the property in.
	* @params key The property key.
	* @params value The property value.
	*/
	public static void setRequiredProperty(EnhancedProperties props, String key,
		String value)
	{
		setRequiredProperty(props, key, value, null);
	}
	
	/**
	* Sets the passed-in required property and stores it in the specified 
	* EnhancedProperties file (with the specified comment).
	*
	* @param props The EnhancedProperties object to set the property in.
	* @params key The property key.
	* @params value The property value.
	* @params comment The property comment.
	*/
	public static void setRequiredProperty(EnhancedProperties props, String key,
		String value, String comment)
	{
		// The key is always written, even when the value is null or empty; what a null value does
		// depends on EnhancedProperties.
		props.setProperty(key, value, comment);
	}
	
	/**
	* Sets the passed-in optional property (if the value isn't null or empty)
	* and stores it in the specified EnhancedProperties file.  (No comment is
	* associated with the property.)
	*
	* @param props The EnhancedProperties object to set the property in.
	* @params key The property key.
	* @params value The property value.
	*/
	public static void setOptionalProperty(EnhancedProperties props, String key,
		String value)
	{
		setOptionalProperty(props, key, value, null);
	} //end setOptionalProperty(EnhancedProperties, String, String)
	
	/**
	* Sets the passed-in optional property (if the value isn't null or empty)
	* and stores it in the specified EnhancedProperties file (with the
	* specified comment).
	*
	* @param props The EnhancedProperties object to set the property in.
	* @params key The property key.
	* @params value The property value.
	* @params comment The property comment.
	*/
	public static void setOptionalProperty(EnhancedProperties props, String key,
		String value, String comment)
	{
		// A null or empty value leaves the key unchanged. An existing entry is not removed, so
		// clearing an optional field in the editor keeps its old value in the file.
		if (value != null && value.length() > 0)
			{ props.setProperty(key, value, comment); }
	} //end setOptionalProperty(EnhancedProperties, String, String, String)
	
	//********************************************************************
	//*************************** Abstract Methods ***********************
	//********************************************************************
	/**
	* Commits the edits to this AdministeredServerConfigurationFileProperties' 
	* values.
	*/
	public abstract void commit();
	
	/**
	* Refreshes the Configuration Settings file properties for this server.
	*/
	public abstract void refresh();
	
	//********************************************************************
	//*************************** AdminConfiguration Methods *************
	//********************************************************************

	
	/**
	* Retrieves the AdministeredServer that these properties belong to.
	*/
	public AdministeredServer getAdministeredServer()
		{ return server; }
		
	//********************************************************************
	//*********************** EditableDataObject Methods *****************
	//********************************************************************
	public String getEditWindowTitle()
		{ return "Edit Props File - " + configFileName; }
	
} //end class AdministeredServerConfigurationFileProperties
