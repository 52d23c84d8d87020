/*
 * Wraps a SearchQueryPanel in a workspace window titled for loading or for saving; the panel fills
 * the content pane, and the window keeps a minimum size of 448 by 367.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class SearchQueryWindow extends MedeWindow {
	protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);
	
	protected SearchQueryPanel searchQueryPanel;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("SearchQueryWindow: " + s, level);
	}
	
	/**
	 * Any mode other than LOAD gets the save title; the panel receives this window as its parent
	 * so that its actions can close it.
	 */
	public SearchQueryWindow(MedeWorkspace wrkspc, int mode, EntityType entityType,
			SearchView searchView) {
		super(wrkspc);
		
		//set title and mode
		if (mode == SearchQueryPanel.LOAD) 
			setTitle(MedeResources.MEDE_SEARCH_QUERY_LOAD_TITLE);
		else 
			setTitle(MedeResources.MEDE_SEARCH_QUERY_SAVE_TITLE);
		
		searchQueryPanel = new SearchQueryPanel(wrkspc, this, mode, entityType, searchView);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(searchQueryPanel, BorderLayout.CENTER);
		setMinimumSize(MINIMUM_SIZE);
		doLayout();
	}

 	/**
 	 * Gives the panel's current mode, which may have changed to OVERWRITE or back to SAVE after
 	 * construction.
 	 */
 	public int getMode() {
		return searchQueryPanel.getMode();
	}
}
