/*
 * Writes delimited text records, tab-separated by default, to a Writer, and quotes any field that
 * holds the quote, separator or record terminator. A record is built with writeFirstRecord for the
 * first field, then write for each later field (which puts the separator first), then
 * writeEndOfRecord. Separator and quote are static, so setSeparator and setQuote change the output
 * for every caller.
 */
package com.talrabex.insight.core.util;

import java.io.IOException;
import java.io.Writer;

public class CSVLogger
{
	private static String SEPARATOR = "\t";
	private static String QUOTE = "\"";
	private static String ENDOFRECORD = "\n";
  
	public static void setSeparator(String separator)
	{ 
		SEPARATOR = separator; 
	}
	public static void setQuote(String quote) 
	{ 
		QUOTE = quote; 
	}
	public static String getQuote()
	{ 
		return QUOTE; 
	}
	public static String getSeparator()
	{ 
		return SEPARATOR; 
	}
	public static String getQuoteEscape()
	{ 
		// An embedded quote is escaped by doubling it, so a"b becomes a""b inside the quoted
		// field.
		return QUOTE+QUOTE; 
	}
	public static String getEndOfRecord()
	{ 
		return ENDOFRECORD; 
	}
  
	public static void writeFirstRecord(Writer writer, Object stringCandidate) 
		throws IOException
	{
		// A null first field writes nothing, which leaves that column empty.
		if (stringCandidate != null) 
		{
			writer.write(quote(stringCandidate.toString()));
		}
	}

	public static void write(Writer writer, Object stringCandidate) 
		throws IOException
	{
		// The separator is written even for a null value, so later columns stay aligned.
		writer.write(getSeparator());
		if (stringCandidate != null) 
		{
			writer.write(quote(stringCandidate.toString()));
		}
	}

	public static void writeEndOfRecord(Writer writer) throws IOException
	{
		writeEndOfRecord(writer, getEndOfRecord());
	}
  
	public static void writeEndOfRecord(Writer writer, String endOfRecord)
		throws IOException
	{
		writer.write(endOfRecord);
	}
                                  
	public static String quote(String string)
	{
		// A field holding none of the three special strings is written unchanged.
		if ((string.indexOf(getQuote()) == -1) 
			&& (string.indexOf(SEPARATOR) == -1)
			&& (string.indexOf(getEndOfRecord()) == -1)) 
		{
			return string;
		} 
      
		StringBuffer stringBuffer = new StringBuffer(string);
      
		replaceAll(stringBuffer, getQuote()         , getQuoteEscape());
      
		stringBuffer.insert(0, "\"");
		stringBuffer.append("\"");
		return stringBuffer.toString();
	}

	/**
	* A replace utility - substitutes the first occurance of 'stringFrom' with 'stringTo' in 'stringBuffer', starting the search
	* at position 'start'. Returns the index of the replaced occurance, or -1 if none was found.
	*/
	public static int replace(StringBuffer stringBuffer, String stringFrom, String stringTo, int start)
	{
		int index = stringBuffer.toString().indexOf(stringFrom, start);

		if (index != -1)
		{
			stringBuffer.replace(index, index+stringFrom.length(), stringTo);
		}
		return index;
	}

	/**
	* Repeatedly substitutes all occurances of 'stringFrom' with 'stringTo' in 'stringBuffer', continuing each search
	* after the previously inserted 'stringTo'
	*/
	public static void replaceAll(StringBuffer stringBuffer, String stringFrom, String stringTo)
	{
		int start = 0;
		int index = 0;
		do
		{
			index = replace(stringBuffer, stringFrom, stringTo, start);
			// The search resumes after the inserted text, so the doubled quote is not matched
			// again. For a"b, the quote at index 1 becomes a""b and the next search starts at 3.
			start = index + stringTo.length();
		} while (index != -1);
	}
}
