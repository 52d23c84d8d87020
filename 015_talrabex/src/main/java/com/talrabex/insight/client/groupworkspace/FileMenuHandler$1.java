/*
 * Filters text typed into a group-name field: a single character passes only if its upper-case
 * form is in the valid-character list, longer text passes as is, and a space is refused at offset
 * zero.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.InsightConstants;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class FileMenuHandler$1 extends PlainDocument
{

	FileMenuHandler$1(FileMenuHandler handler)
		throws BadLocationException
	{
		this.handler = handler;
		
	}

	public void insertString(int offset, String text, AttributeSet attributes)
		throws BadLocationException
	{
		if(text.equals(" "))
		{
			String s = super.getText(0, super.getLength());

			// A space typed into a document holding only blanks empties it rather than adding to
			// it.
			if(s.trim().equals(""))
				super.remove(0, super.getLength());
			else
			if(offset != 0)
				super.insertString(offset, text, attributes);
		} else
		if(text.length() != 1 || InsightConstants.GROUPNAME_VALID_CHARS.indexOf(text.toUpperCase()) != -1)
			super.insertString(offset, text, attributes);
	}

	private final FileMenuHandler handler;
}
