package com.talrabex.insight.client;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * LongDocument class overrides the insertString method to only allow
 * numbers to be entered in the text field.
 */
public class LongDocument extends PlainDocument
{
	/**
	 * Validate the string being inserted.
	 */
	public void insertString( int offs, String str, AttributeSet a) throws BadLocationException
	{
		if( str == null)
		{
			return;
		}

		try
		{
			// The whole text that would result from the insert is checked, not just the inserted
			// piece, so "1" placed in front of "-" as "1-" is rejected.
			StringBuffer text = new StringBuffer( super.getText( 0, super.getLength()));
			text.insert( offs, str);

			String tempStr = text.toString();

			// Skip the validation if our string is a hyphen (-) to allow for
			// negative values.
			if( !tempStr.equals( "-")) {

				Long.parseLong( tempStr);
			}

			super.insertString( offs, str, a);
		}
		catch( NumberFormatException nfexc)
		{
			// Don't insert the invalid data into the text field.
			return;
		}
	}
}
