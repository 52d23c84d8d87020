package com.talrabex.insight.client.groupworkspace;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that accepts only edits leaving a page label of the form "<current> <of> <total>
 * <page|pages>", or empty text.
 */
public class GroupWindowPagePositionDocument extends PlainDocument
{
protected GroupWindowPagePosition gwPagePosition = null;
protected String ofText;
protected String pageText;
protected String pagesText;

public GroupWindowPagePositionDocument(String ofText, String pageText, String pagesText)
{
	gwPagePosition = null;
	this.ofText = ofText;
	this.pageText = pageText;
	this.pagesText = pagesText;
}// end GroupWindowPagePositionDocument(String, String, String)

public GroupWindowPagePositionDocument(GroupWindowPagePosition gwPagePosition, String ofText, String pageText, String pagesText)
{
	this.gwPagePosition = gwPagePosition;
	this.ofText = ofText;
	this.pageText = pageText;
	this.pagesText = pagesText;
}// end GroupWindowPagePositionDocument(GroupWindowPagePosition, String, String, String)

/**
 * The edit is checked against the whole resulting text and dropped silently if invalid; any
 * exception, such as a bad offset, also rejects it.
 */
public void insertString(int offs, String text, AttributeSet attributes)
	throws BadLocationException
{
	boolean positionTextValid = false;

	try
	{
		String currentText = getText(getStartPosition().getOffset(), getLength());
		String resultText = text;
		// For empty text the offset is not used, and the inserted text is checked on its own.
		if (currentText.length() > 0)
			resultText = currentText.substring(0, offs) + text + currentText.substring(offs);
		positionTextValid = isPositionTextValid(resultText);
	}// end try
	catch (Exception e) {}// if a problem occurred, just don't allow the insertion(to ignore the action)

	if (positionTextValid)
		super.insertString(offs, text ,attributes);
	// but if (positionTextValid == false) do nothing to ignore the action
}// end insertString()

protected boolean isPositionTextValid(String resultText)
{
	boolean positionTextValid = false;

	try
	{
		// Empty text is allowed, so the field can be cleared before new text is typed.
		if (resultText.equals(""))
		{
			// don't check for curPage > -1 && <= totalPages
			positionTextValid = true;
		}// end if(resultText.equals(""))
		else
		{
			// Runs of spaces are treated as a single separator, so "2  of 5 pages" still yields 4
			// tokens.
			StringTokenizer tokenizer = new StringTokenizer(resultText, " ", false);
			Vector pagePositionTokens = new Vector();

			while (tokenizer.hasMoreTokens())
				pagePositionTokens.addElement(tokenizer.nextToken());

			if (((pagePositionTokens.size() == 4) && pagePositionTokens.elementAt(1).equals(ofText))
			    && ((pagePositionTokens.elementAt(3).equals(pagesText) || pagePositionTokens.elementAt(3).equals(pageText))))
			{
				int currentPage = Integer.parseInt((String)pagePositionTokens.elementAt(0));
				int totalPages = Integer.parseInt((String)pagePositionTokens.elementAt(2));

				// The current page is not checked to be at least 1. When a position is attached,
				// the total must equal its cached page count.
				if (currentPage <= totalPages)
				{
					if (gwPagePosition == null)
						positionTextValid = true;
					else if (totalPages == gwPagePosition.getPageCount())
						positionTextValid = true;
				}// end if (currentPage <= totalPages)
			}// end if ((pagePositionTokens.size() == 4)...
		}// end else
	}// end try
	catch (Exception e) {}// if there was an error just return false

	return positionTextValid;
}// end isPositionTextValid()
}//end class GroupWindowPagePositionDocument
