package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;

/**
 * Window that hosts the panel used to load and save window layouts.
 */
public class WindowPrefsWindow

    extends MedeWindow
{
	public WindowPrefsWindow(MedeWorkspace workspace, int mode) {

        super(workspace, MedeResources.MEDE_WINDOW_LAYOUT_TITLE);

        // The panel gets this window so it can close it after load, save or cancel.
        WindowPrefsPanel windowPrefsPanel = new WindowPrefsPanel(workspace, this, mode);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(windowPrefsPanel, BorderLayout.CENTER);
		// Lays out the window at once so the panel is sized from the BorderLayout centre.
		this.doLayout();
	}

	/**
	 * Sends a message to the debugging output.
	 *
	 * @param outputString - String to send to the debugging output.
	 */
	public static void debugOut(String outputString)
	{
		debugOut(outputString, Debug.MEDIUM);
	}


	/**
	 * Sends a message to the debugging output.
	 *
	 * @param outputString - String to send to the debugging output.
	 * @param level - Level at which the message should be reported.
	 */
	public static void debugOut(String outputString, int level)
	{
		Debug.debugOut("WindowPrefsWindow: " + outputString, level);
	}

}
