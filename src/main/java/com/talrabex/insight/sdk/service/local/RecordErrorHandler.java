package com.talrabex.insight.sdk.service.local;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the validating record parsers: any schema error or fatal error stops the
 * parse (so a record that does not match record.xsd is refused); warnings are ignored.
 */
public class RecordErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException e) throws SAXException
	{
		// ignored
	}

	public void error(SAXParseException e) throws SAXException
	{
		// Rethrowing stops the parse at the first schema violation instead of collecting errors.
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		throw e;
	}
}
