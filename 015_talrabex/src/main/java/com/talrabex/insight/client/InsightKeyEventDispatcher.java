package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

/**
* KeyEventDispatcher for the Insight class.
*/

public class InsightKeyEventDispatcher implements KeyEventDispatcher
{
	/** The insight that this object dispatches events for. */
	protected Insight insight = null;

	//*****************************************************************************************************
	//

    /**
    * Handles debug messages thrown from this class.
    * @param String theMessage - the message to handle;
    */

	public static void debugOut(String theMessage)
	{
		debugOut(theMessage, InsightConstants.DEFAULT_DEBUG_IMPORTANCE);
	}//end debugOut()

    /**
    * Handles debug messages thrown from this class.
    * @param String theMessage - the message to handle;
	* @param int importance - the importance of this debug message.
    */

	public static void debugOut(String theMessage, int importance)
	{
		Debug.debugOut("InsightKeyEventDispatcher: "+theMessage, importance);

	}//end debugOut

	//*****************************************************************************************************
	//

	public InsightKeyEventDispatcher(Insight insight)
	{
		this.insight = insight;
	}//end constructor

	//*****************************************************************************************************
	//

	public boolean dispatchKeyEvent(KeyEvent e)
	{
		// Make sure we're not typing into a text component
		if (!(e.getSource() instanceof JTextComponent))
		{
			// Decide which main window is focused
			if (DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == getGroupWorkspaceFrame())
			{
				if (getGroupWorkspace() != null)
					getGroupWorkspace().focusFrame();
			}//end if
			else if (DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == getInsightMediaWorkspaceFrame())
			{
				if (getInsightMediaWorkspace() != null)
					getInsightMediaWorkspace().focusFrame();
			}//end else if
		}//end if

		// Every event is re-dispatched to its source, whichever branch ran, and returning true
		// tells the focus manager that dispatch is finished.
		DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent((Component)e.getSource(), e);
		return true;
	}//end dispatchKeyEvent()

	//*****************************************************************************************************
	//

	protected GroupWorkspace getGroupWorkspace()
	{
		GroupWorkspace groupWorkspace = null;

		// Any failure, such as a missing workspace, gives null instead of an exception, so key
		// dispatch goes on either way.
		try { groupWorkspace = insight.getGroupWorkspace(); }
		catch (Exception ex) { }

		return groupWorkspace;
	}//end getGroupWorkspace()

	//*****************************************************************************************************
	//

	protected JFrame getGroupWorkspaceFrame()
	{
		JFrame groupFrame = null;

		// A null workspace makes getFrame() throw; the catch turns that into a null frame.
		try { groupFrame = insight.getGroupWorkspace().getFrame(); }
		catch (Exception ex) { }

		return groupFrame;
	}//end getGroupWorkspaceFrame()

	//*****************************************************************************************************
	//

	protected InsightMediaWorkspace getInsightMediaWorkspace()
	{
		InsightMediaWorkspace mediaSpace = null;

		try { mediaSpace = insight.getInsightMediaWorkspace(); }
		catch (Exception ex) { }

		return mediaSpace;
	}//end getInsightMediaWorkspace()

	//*****************************************************************************************************
	//

	protected JFrame getInsightMediaWorkspaceFrame()
	{
		JFrame mediaFrame = null;

		// Same pattern as the group frame: a missing media workspace gives null.
		try { mediaFrame = insight.getInsightMediaWorkspace().getFrame(); }
		catch (Exception ex) { }

		return mediaFrame;
	}//end getInsightMediaWorkspaceFrame()

}//end class InsightKeyEventDispatcher
