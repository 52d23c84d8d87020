package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightDataAnchor;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 *	This class represents one link via a DataAnchor in a text string with various
 *  information about the link and its mouse actions.
 */
public class DataLink implements MouseListener
{
	// The InsightDataAnchor representing the HTML link in the original HTML
	// formatted string.
	//
	protected InsightDataAnchor dataAnchor;

	// The component to change the foreground color for in response to mouse
	// enter and exit events.
	//
	protected JComponent rolloverComponent = null;

	// Often, the Link should also have the color of an underline changed
	// when it is rolled over and rolled off of.  This Link keeps a reference
	// to that underline.
	//
	protected Divider underline = null;

	// The color of the link when it is rolled over.
	//
	protected Color rolloverColor;

	// The color of the link when it is not rolled over.
	//
	protected Color passiveColor;


	/**
	 *	Creates a new DataLink for the passed InsightDataAnchor.
	 *
	 *	@param theDataAnchor		The InsightDataAnchor to represent.
	 */
	public DataLink(InsightDataAnchor theDataAnchor)
	{
		dataAnchor = theDataAnchor;
	}

	/**
	 *	Creates a new DataLink equivalent to the Passed DataLink.
	 *
	 *	@param theDataLink		The DataLink to copy.
	 */
	public DataLink(DataLink theDataLink)
	{
		// The anchor is copied, so setHyperText on the copy leaves the source link unchanged. The
		// rollover component, underline and colours are shared references.
		dataAnchor = new InsightDataAnchor(theDataLink.getDataAnchor());

		rolloverComponent = theDataLink.rolloverComponent;
		underline = theDataLink.underline;

		rolloverColor = theDataLink.rolloverColor;
		passiveColor = theDataLink.passiveColor;
	}

	// get the underlying data anchor for this DataLink
	//
	public InsightDataAnchor getDataAnchor() {return dataAnchor;}


	//
	// methods which provide functionality based on the type of the contained
	// InsightDataAnchor object
	//


	/**
	 *	Gets the HTML Anchor tag for the link.
	 *
	 *	@return		<b>String</b> -- The HTML Anchor tag of the Link.
	 */
	public String getHtmlAnchorTag()
	{
		return dataAnchor.getHtmlAnchorTag();
	}

	/**
	 *	Gets the web address that the URL specifies.
	 *
	 *	@return		<b>String</b> -- The web address that this link refers to.
	 */
	public String getWebAddress() {return dataAnchor.getWebAddress();}

	/**
	 *	Returns the text that appears between <A> and </A> in the HTML string.
	 *
	 *	@return		<b>String</b> -- The hypertext that appears as an HTML link in
	 *			the HTML string.
	 */
	public String getHyperText() {return dataAnchor.getHyperText();}

	/**
	 *  Returns the start location of this link in the larger passed text.
	 *
	 *	@return		<b>int</b> -- The location in the passed string where this link
	 *				starts.
	 */
	public int getStartPosition() {return dataAnchor.getStartPosition();}

	/**
	 *	Returns the index where the text of the link ends in the larger passed text.
	 *
	 *	@return		<b>int</b> -- The location in the passed string where this link
	 *				ends.
	 */
	public int getEndPosition() {return dataAnchor.getEndPosition();}

	/**
	 *	Returns the location in the passed text of the HTML version of the link.
	 *	The HTML anchor is the '<A HREF=\"hyperlink\">text</A>' construction, the
	 *	portion of it that appears to the user is the hypertext, therefore,
	 *	getHtmlAnchorPosition() < getStartPosition() always.
	 *
	 *	@return		<b>int</b> -- The location where the HTML anchor tag begins.
	 */
	public int getHtmlAnchorPosition() {return dataAnchor.getHtmlAnchorPosition();}

	/**
	 *	Returns true if the link fits within the larger passed string, false otherwise.
	 *
	 *	@return		<b>boolean</b> -- True if the Link fits within the passed string,
	 *				false if the link is outside the bounds of the passed string's
	 *				length.
	 */
	public boolean isValid() {return dataAnchor.isValid();}

	/**
	 *	Sets the hypertext that appears between &lt;A&gt; and &lt;/A&gt; in the HTML
	 *	representation of this Link.
	 *
	 *	@param	theHyperText  The new hypertext to use.
	 */
	public void setHyperText(String theHyperText) {dataAnchor.setHyperText(theHyperText);}

	/**
	 *	Sets the web address that the HREF value indicates.
	 *
	 *	@param	theWebAddress  The web address to associate with the hypertext.
	 */
	public void setWebAddress(String theWebAddress) {dataAnchor.setWebAddress(theWebAddress);}

	/**
	 *	Sets a component to appear to be a rollover link by changing its color
	 *	to the specified colors when the mouse is on or off the link.
	 *
	 *	@param	theComponent		The component to change from a passive color to
	 *								a color indicating rollover status when the mouse
	 *								is over the component.
	 *	@param	thePassiveColor		The non-active color to return the component to.
	 *	@param	theRolloverColor	The color to make the component when the mouse is
	 *								over it.
	 */
	public void setLinkRollover(JComponent theComponent, Color thePassiveColor, Color theRolloverColor)
	{
		// A null divider means only the component's foreground changes on rollover.
		setLinkRollover(theComponent, null, thePassiveColor, theRolloverColor);
	}

	/**
	 *	This version of setLinkRollover allows passing of a divider to also be modified
	 *	in response to the mouse rollover events.
	 *
	 *	@param	theComponent		The component which is considered the "Link"
	 *	@param	theDivider			The divider which is also an underline for the Link.
	 *	@param	thePassiveColor		The non-active color to return the component to.
	 *	@param	theRolloverColor	The color to make the component when the mouse is
	 *								over it.
	 */
	public void setLinkRollover(JComponent theComponent, Divider theDivider, Color thePassiveColor,
								Color theRolloverColor)
	{
		// These calls only store references; the colours take effect on the next mouse enter or
		// exit. Adding this link as a mouse listener is left to the caller.
		rolloverComponent = theComponent;
		underline = theDivider;

		passiveColor = thePassiveColor;
		rolloverColor = theRolloverColor;
	}


	//
	// implementation of the MouseListener class
	//


	/**
	 *	Launches the default web browser with the address of this Link when the
	 *	link is clicked.
	 *
	 *	@param	theEvent		The MouseEvent to respond to.
	 */
	public void mouseClicked(MouseEvent theEvent)
	{
		debugOut("DataLink: Link " + getHyperText() + " clicked, launching browser"
				 + " with address: " + getWebAddress());

		// Opens the browser with the stored address whatever the rollover state, including when no
		// rollover component was set.
		InsightHelper.launchBrowser(getWebAddress());
	}

	/**
	 *	Implementation of the MouseListener interface method, it causes the link to
	 *	appear to rollover when the mouse enters its area.
	 *
	 *	@param	theEvent		The MouseEvent to respond to.
	 */
	public void mouseEntered(MouseEvent theEvent)
	{
		// Without a rollover component, enter and exit do nothing, and the underline is left alone
		// as well.
		if (rolloverComponent != null)
		{
			rolloverComponent.setForeground(rolloverColor);

			if (underline != null)
				underline.setBackground(rolloverColor);
		}
	}

	/**
	 *	Implementation of the MouseListener interface method, it causes the link to
	 *	appear to return from rollover when the mouse exits its area.
	 *
	 *	@param	theEvent		The MouseEvent to respond to.
	 */
	public void mouseExited(MouseEvent theEvent)
	{
		if (rolloverComponent != null)
		{
			rolloverComponent.setForeground(passiveColor);

			if (underline != null)
				underline.setBackground(passiveColor);
		}
	}


	/**
	 *	Implementation of the MouseListener interface method, it does nothing.
	 */
	public void mousePressed(MouseEvent theEvent) {}

	/**
	 *	Implementation of the MouseListener interface method, it does nothing.
	 */
	public void mouseReleased(MouseEvent theEvent) {}


	//
	//--- utility methods
	//


	/**
	 *	A shortcut to call Debug.debugOut(String, int) with level 2.
	 *
	 *  @param message The message to output to the Debug log.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 *	A controlled way of printing to the console.  It will call Debug.debugOut
	 *  prepending the class name to the message.
	 *
	 *  @param message The debugging message to print to the console.
	 *  @param level The priority level of the message.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("DataLink: " + message, level);
	}


}
