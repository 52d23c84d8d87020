/*
 * Base Swing panel for editor views: the constructor names the panel, makes it transparent and
 * gives it the theme's editor border. Subclasses supply formatTabbedComponent and
 * initializeFields, and may track setup through isInitialized.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;

import javax.swing.JPanel;

public abstract class AbstractEditorView extends JPanel
{

	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int level) {
		Debug.debugOut("AbstractEditorView: " + msg, level);
	}

	protected boolean isInitialized = false;

	public void setBottomButtonStates(){
		//derived classes that need this should replace, for the other
		//views, this shouldn't do anything!
	}

	public abstract void formatTabbedComponent();
	public abstract void initializeFields() throws CollectionBuildingIOException;


	public AbstractEditorView(String viewName){
		// A null layout manager means each subclass must position its children itself.
		super(null);
		setName(viewName);
		setOpaque(false);
		setBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER);
	}

}
