package com.talrabex.insight.client;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that rejects any insertion after which its text
 * would no longer be a long (a lone "-" is allowed).
 */
public class LongDocument extends PlainDocument
{
	/** insertString method that prevents insertion of non-longs */
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		if (str == null)
		{
			return;
		}

		try
		{
			// The check runs on the whole text after the insertion, not on the inserted piece. For
			// example, "12" with "a" inserted gives "12a", which is rejected.
			StringBuffer sb = new StringBuffer(super.getText(0, super.getLength()));

			sb.insert(offset, str);
			String cat = sb.toString();

			// A lone "-" is let through so a negative number can be typed. Empty text and values
			// beyond the long range fail parseLong and are dropped silently.
			if (!cat.equals("-"))
			{
				// throws if the resulting text is not a long
				Long.parseLong(cat);
			}
			super.insertString(offset, str, attr);
		}
		catch (NumberFormatException e)
		{
		}
	}

}
