/*
 * Restricts a Swing text document so that its whole content is either empty or a page position
 * such as "2 of 5 pages", using the caller's words for of, page and pages. Each insertion is first
 * applied to a copy of the current text and kept only when the result passes isPositionTextValid.
 * When a GroupWindowPagePosition is given, the page count must also match its getPageCount.
 */
package com.talrabex.insight.client.groupworkspace;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class GroupWindowPagePositionDocument extends PlainDocument
{
   protected GroupWindowPagePosition gwPagePosition = null;
   protected String ofText, pageText, pagesText;
   
   /**
    * With no page position, any page count is accepted.
    */
   public GroupWindowPagePositionDocument( String ofText, String pageText, String pagesText )
   {
   	gwPagePosition = null;
   	this.ofText = ofText;
   	this.pageText = pageText;
   	this.pagesText = pagesText;
   }

   public GroupWindowPagePositionDocument( GroupWindowPagePosition gwPagePosition
   		, String ofText, String pageText, String pagesText  )
   {
   	this.gwPagePosition = gwPagePosition;
   	this.ofText = ofText;
   	this.pageText = pageText;
   	this.pagesText = pagesText;
   }
   
   /**
    * Builds the text as it would be after the insert and checks that. Any exception, such as an
    * offset past the end, leaves isvalid false and the insert is silently dropped. Partial entries
    * fail the check, so typing into an empty field one character at a time is refused; only a
    * whole valid string can be inserted.
    */
   public void insertString(int offset, String str, AttributeSet a) throws BadLocationException 
   {
	
		boolean isvalid = false;
		try
		{
			String posText = getText(getStartPosition().getOffset(), getLength());
			String text = str;
			if( posText.length() > 0 )
			{
				text = posText.substring(0, offset) + str + posText.substring(offset);
			}
			isvalid = isPositionTextValid(text);
		}
		catch( Exception e) 
		{ 
		}
		if( isvalid )  
			super.insertString (offset, str, a);
   }
   
   /**
    * Splits on spaces and needs exactly four tokens: a number, ofText, a number, and then pageText
    * or pagesText. With "of" and "pages": "3 of 3 pages" passes, "4 of 3 pages" fails, and "x of 3
    * pages" throws from parseInt, which is caught as invalid.
    */
   protected boolean isPositionTextValid(String text)
   {
   	//valid = x of y pages
		boolean isValid = false; 
   	
		try
		{
	   	//search for empty(delete text) case
	   	if( text.equals("") )
	   	{
	   		isValid = true;
	   	}
	   	else
	   	{
	   		StringTokenizer st = new StringTokenizer(text, " ", false);
	   		Vector tokensV = new Vector();
	   		while( st.hasMoreTokens() )
	   		{
	   			tokensV.addElement(st.nextToken());
	   		}
	   		
	   		if( tokensV.size() == 4 )
	   		{
	   			if( tokensV.elementAt(1).equals(ofText) 
	   				&& ( tokensV.elementAt(3).equals(pagesText) 
	   					   || tokensV.elementAt(3).equals(pageText) ) )
		   		{
		   			int pageNum = Integer.parseInt((String)tokensV.elementAt(0)); //page
				   	int pageCount = Integer.parseInt((String)tokensV.elementAt(2)); //page count
		   			if( pageNum <= pageCount )
		   			{
			   			if( gwPagePosition == null )
			   			{
			   				isValid = true;
			   			}
			   			else 
			   			{
			   				if( pageCount == gwPagePosition.getPageCount() )
					   		{
					   			isValid = true;
					   		}
		   				}
		   			}   			
		   		}
			}
	   	}
		}
		catch( Exception e) 
		{ 
		}
   	return isValid;
   }
}
