package com.talrabex.insight.core.insightwizard.gui.view.swing;

import java.nio.CharBuffer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class CharMaskDocument extends PlainDocument
{
    private final TextFieldViewAdapter owner;

    CharMaskDocument(TextFieldViewAdapter vwAdapter)
    {
        owner = vwAdapter;

    }

    /**
     * Inserts the string only if every one of its characters matches
     * the owner's edit mask; otherwise nothing is inserted.
     *
     * @param offs  the starting offset &gt;= 0
     * @param str   the string to insert
     * @param a     the attributes for the inserted content
     **/

    public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException
    {
        // Each character is matched on its own against the whole mask, so the mask should describe
        // one character. A single failing character rejects the whole insert, including pasted
        // text.
        char[] charsToCheck = str.toCharArray();

        for (int i = 0; i < charsToCheck.length; i++)
        {
            if (!owner.charMask.matcher(CharBuffer.wrap(new char[] { charsToCheck[i]})).matches())
            {
                return;
            }
        }

        super.insertString(offs, str, a); // insert the string into the document
    }

}
