/*
 * Swing text model that tries each insertion on a copy of the text. It commits only if the result
 * parses as an int or is a lone "-", which lets a negative number be started.
 */
package com.talrabex.insight.client;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class IntegerDocument
	extends PlainDocument
{
	public void insertString(int offs,  String string, AttributeSet a)
		throws BadLocationException
	{
		if(string == null)
			return;

		try 
		{
			StringBuffer text = new StringBuffer(super.getText(0, super.getLength()));

			text.insert(offs, string);
			String tempStr = text.toString();						
			
			if ( !tempStr.equals("-") ) {				
				Integer.parseInt(tempStr);
			}
			
			super.insertString(offs, string, a);
		}
		catch(NumberFormatException nfexc)
		{
			return;
		}
	}
}
