package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.backend.TrinityConnector;

/**
*  Class used as a lightwieght pointer for a Trinity Field.
*/

public class TrinityFieldProfile
{
	/**
	*  The field name.
	*/
	public String fieldName;
	/**
	*  The field's id.
	*/
	public int fieldID;
	/**
	*  The text representation of the value data.  This value is used in the way
	*  the Trinity database names the compound fields.
	*/
	public String fieldValueName;

	/**
	*  The constructor initializes the class fields to default values.
	*/

	public TrinityFieldProfile()
	{
		this.fieldName = "";
		this.fieldID = 0;
		// Defaults to the text value name used in Trinity compound field names.
		this.fieldValueName = TrinityConnector.VALUE_NAME_TEXT;
	}

}
