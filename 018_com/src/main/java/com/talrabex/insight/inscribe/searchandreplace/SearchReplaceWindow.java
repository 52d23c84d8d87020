/*
 * Builds the search-and-replace dialog as a MedeWindow whose content pane holds a single
 * SearchReplacePanel. The panel is given this window and the shared EntityManager instance. The
 * static helpers send class-prefixed messages to Debug.
 */
package com.talrabex.insight.inscribe.searchandreplace;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class SearchReplaceWindow extends MedeWindow {

	/** Constant used for controling the default size of the window. */
	protected static Dimension DEFAULT_SIZE = new Dimension(448, 367);

	/** Minimum size of the window. */
	protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);


	// **********************************
	// CONSTRUCTORS
	// **********************************

	/** Constructor. */
	public SearchReplaceWindow(MedeWorkspace workspace) {
		super(workspace, MedeResources.SEARCH_REPLACE_WINDOW, true);
		getContentPane().setLayout(new BorderLayout());
		// The panel gets this window and the EntityManager singleton; as the only child placed at
		// CENTER, it fills the content pane.
		getContentPane().add(new SearchReplacePanel(this, EntityManager.getInstance()), BorderLayout.CENTER);
		setSize(DEFAULT_SIZE);
		// Default and minimum sizes are both 448 by 367, so the window opens at the smallest size
		// it allows.
		setMinimumSize(MINIMUM_SIZE);
		doLayout();
	}

    public static void debugOut(String aString) {
        debugOut(aString, Debug.MEDIUM);
    }

    /**
     * Messages are prefixed with the class name and printed only when Debug's current level is at
     * least minDebugLevel.
     */
    public static void debugOut(String aString, int minDebugLevel) {
        Debug.debugOut("SearchReplaceWindow: " + aString, minDebugLevel);
    }

}
