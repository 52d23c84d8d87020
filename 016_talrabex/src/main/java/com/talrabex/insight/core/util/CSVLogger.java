package com.talrabex.insight.core.util;

import java.io.IOException;
import java.io.Writer;

/**
 * This class provides a set of static helper methods for creating
 * records that can be exported as Comma Separated Values (CSV) of various
 * formats.
 */
public class CSVLogger
{
	/**
	 * The separator used between the data fields
	 */
	private static String SEPARATOR = "\t";

	/**
	 * The quote character that will be used to wrap the data
	 * values of each field
	 */
	private static String QUOTE = "\"";

	/**
	 * The End of Record (EOR) character string which
	 * defines the ending of a record.
	 */
	private static String ENDOFRECORD = "\n";


	/**
	 * This method sets the separator used between the data fields.
	 * The default separator is tab.
	 * @param separator the separator used between the data fields
	 */
	public static void setSeparator (String separator)
	{
		// The settings are static, so a change applies to every caller in the JVM.
		SEPARATOR = separator;
	}

	/**
	 * This method sets the quote character that will be used to wrap the data
	 * values of each field.  The default is the double quote.
	 * @param quote the quote character that will be used to wrap the data.
	 */
	public static void setQuote (String quote)
	{
		QUOTE = quote;
	}

	/**
	 * This method returns the quote, i.e. the character used to wrap data values of each field.
	 * @return String the quote
	 */
	public static String getQuote ()
	{
		return QUOTE;
	}

	/**
	 * This method returns the separator.
	 * @return String the separator
	 */
	public static String getSeparator ()
	{
		return SEPARATOR;
	}

	/**
	 * This method returns the quote escape string.  This is the quote
	 * written twice.
	 * @return String the quote escape string.
	 */
	public static String getQuoteEscape ()
	{
		return QUOTE + QUOTE;
	}


	/**
	 * This method returns the End of Record (EOR) string which
	 * defines the ending of a record.
	 * @return String the End Of Record character
	 */
	public static String getEndOfRecord()
	{
		return ENDOFRECORD;
	}


	/**
	 * Writes the first data element of a record.  The data value is
	 * wrapped with quotes and special characters in the value
	 * are escaped. No separator is written.
	 * @param w the writer used to write the data value
	 * @param data the data value used to create the first data element
	 */
	public static void writeFirstRecord (Writer w, Object data) throws IOException
	{
		// A null value writes nothing, so the first field is left empty and no quotes are written
		// for it.
		if (data != null)
			w.write (quote(data.toString()));
	}

	/**
	 * Writes the next data element of a record, preceded by the separator.
	 * The data value is wrapped with quotes and special characters in the value
	 * are escaped.
	 * @param w the writer used to write the data value
	 * @param data the data value used to create the next data element
	 */
	public static void write (Writer w, Object data) throws IOException
	{
		// The separator is written even for null data, so later fields keep their column position.
		w.write(getSeparator());

		if (data != null)
			w.write (quote(data.toString()));
	}



	/**
	 * Write the end of record characters using the
	 * default.
	 *
	 * @param w the writer used to write the data value
	 */
	public static void writeEndOfRecord(Writer w) throws IOException
	{
		writeEndOfRecord(w, getEndOfRecord());
	}

	/**
	 * Writes the given end of record string.
	 *
	 * @param w the writer used to write the data value
	 * @param rec the end of record string characters
	 */
	public static void writeEndOfRecord(Writer w, String rec) throws IOException
	{
		w.write(rec);
	}


	/**
	 * This method wraps the data with quotes and escapes
	 * the quotes in the value, if the value contains a quote,
	 * the separator or the end of record.
	 * @param str the string that is 'quoted' and any
	 * special characters are escaped
	 */
	public static String quote (String str)
	{

		// Only values containing the quote, the separator or the end of record need wrapping; all
		// others are written unchanged.
		if (str.indexOf (getQuote()) == -1 &&
			str.indexOf (SEPARATOR) == -1 &&
			str.indexOf (getEndOfRecord()) == -1)
			return str;

		// Quotes are doubled before the wrapping quotes are added, so the wrapping quotes are not
		// doubled as well.
		StringBuffer buf = new StringBuffer(str);
		// Replace all occurrences of the quote character with
		// the quote escape
		replaceAll (buf, getQuote(), getQuoteEscape());

		buf.insert(0, '"');
		buf.append('"');
		return buf.toString();
	}

	/**
	 * This helper method replaces the a string in the StringBuffer
	 *
	 * @param buf the StringBuffer in which the from String is replaced with the
	 * 		the to String
	 * @param from string to find
	 * @param replacementString to substitute for the from string
	 * @param startIndex the location where to start looking
	 * @return int indexLocation of the string looked for
	 */
	public static int replace (StringBuffer buf, String from,
		String replacementString, int startIndex)
	{
		int index = buf.toString().indexOf (from, startIndex);
	    if (index != -1)
	    	buf.replace(index, index + from.length(), replacementString);

		// Returns -1 when no match is found, which is what ends the replaceAll loop.
		return index;
	}


	/**
	 * This helper method finds all occurrences of the substringToReplace string
	 * in the StringBuffer and and replaces them with the replacementString and
	 * and updates the StringBuffer.
	 *
	 * @param buf the StringBuffer in which the from String is replaced with the
	 * 		the to String
	 * @param from string to find
	 * @param replacementString to substitute for the from string
	 */
	public static void replaceAll (StringBuffer buf, String from,
		String replacementString)
	{
		int index, startIndex =0;
		do
		{
			index = replace (buf, from, replacementString, startIndex);
			// The search resumes after the inserted text, so a quote inside the replacement is not
			// matched again. For example, with from '"' and replacement '""', a quote at index 2
			// becomes two quotes at 2 and 3, and the next search starts at 4.
			startIndex = index + replacementString.length();
		}
		while (index != -1);
	}

}
