package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.server.Debug;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
*	Shows a caption followed by the window title on the status bar while the
* mouse is over a component.
*/
public class MedeWindowCaptionListener
	implements MouseListener
{
	/**
	 *	Prints a debug message prefixed with the class name.
	 *
	 *  @param	aString			The string to print
	 */
	public static void debugOut( String aString )
	{
		debugOut(aString, 2);
	}

	public static void debugOut( String aString, int debugLevel )
	{
		Debug.debugOut("MedeWindowCaptionListener: "+aString, debugLevel);
	}


	protected MedeWindow window;
	protected StatusBar statusBar;
	/**
	 * Starts empty so an unset caption still prints as an empty string, though the constructor may
	 * store null.
	 */
	protected String rolloverText = "";

	/**
	 *	Sets up the caption listener to accept mouseEntered and mouseExited
	 * events, then display a status bar appropriate caption.
	 *
	 * @param	window			The window whose title is appended to the caption
	 * @param	statusBar		The statusbar (to display the caption on)
	 * @param	caption			The caption that should display on the statusBar
	 */
	public MedeWindowCaptionListener( MedeWindow window, StatusBar statusBar, String caption )
	{
		this.window = window;
		this.statusBar = statusBar;
		rolloverText = caption;
	}

	/**
	 * 	Allows the text of the caption to be changed
	 *
	 * @param	newCaption		The new caption to display
	 */
	public void setCaption( String newCaption )
	{
		rolloverText = newCaption;
	}

    @Override
	public void mouseClicked(MouseEvent e) { }

    @Override
	public void mouseEntered(MouseEvent e)
	{
		// A null window shows the caption alone, with no title appended.
		statusBar.tempStatus(rolloverText + (window == null ? "" : window.getTitle()));
	}

    @Override
	public void mouseExited(MouseEvent e)
	{
		statusBar.refreshRealStatus();
	}

    @Override
	public void mousePressed(MouseEvent e) { }

    @Override
	public void mouseReleased(MouseEvent e) { }
}
