package com.talrabex.insight.server.xml;

/**
 * Thrown when import XML cannot be turned into entities.  The code says what went wrong, the
 * data (if any) what it went wrong on:
 * 0 the XML does not parse, 1 it holds no entities, 2 an entity lacks its type or ids,
 * 3 a numeric field holds a non-number, 4 a field is not in the template,
 * 5 no entity came of it, 6 any other failure while reading it.
 */
public class XMLManagerException extends Exception
{
	private static final String[] MESSAGES =
	{
		"The import XML could not be parsed",
		"The import XML holds no entities",
		"An entity lacks its type, id or collection key",
		"A numeric field holds a value that is not a number",
		"A field is not in the catalog template",
		"No entities were created from the import XML",
		"The import XML could not be read"
	};

	private int code;

	private String data;

	public XMLManagerException(int code)
	{
		this(code, null);
	}

	public XMLManagerException(int code, String data)
	{
		// The code indexes MESSAGES, so it must be 0 to 6, and any other code throws
		// ArrayIndexOutOfBoundsException here. For example, code 4 with data "title" gives "A
		// field is not in the catalog template: title".
		super(MESSAGES[code] + (data != null ? ": " + data : ""));
		this.code = code;
		this.data = data;
	}

	public int getCode()
	{
		return code;
	}

	public String getData()
	{
		return data;
	}
}
