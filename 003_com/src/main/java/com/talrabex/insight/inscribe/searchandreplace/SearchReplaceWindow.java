package com.talrabex.insight.inscribe.searchandreplace;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * This class is the Search & Replace window.
 */
public class SearchReplaceWindow extends MedeWindow
{

	/** The debugging output system. */
	public static void debugOut(String message) {
		// Level 2 is the default used when no debug level is given.
		debugOut(message, 2);
	} //end debugOut

	/** The debugging output system. */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("SearchReplaceWindow: " + message, debugLevel);
	} //end debugOut

	/**
	 * Default and minimum size are the same, so the window opens at its smallest allowed size.
	 */
	protected static Dimension DEFAULT_SIZE = new Dimension(448, 367);
	protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);

	/**
	 * The main constructor.
	 */
	public SearchReplaceWindow(MedeWorkspace workspace) {
		// The window title and modality come from the superclass arguments.
		super(workspace, MedeResources.SEARCH_REPLACE_WINDOW, true);

		getContentPane().setLayout(new BorderLayout());
		// The panel is given the shared EntityManager instance, the same manager the replace
		// worker uses.
		getContentPane().add(new SearchReplacePanel(this, EntityManager.getInstance()), BorderLayout.CENTER);

		setSize(DEFAULT_SIZE);
		setMinimumSize(MINIMUM_SIZE);
		doLayout();
	} //end Constructor

} //end class SearchReplaceWindow
