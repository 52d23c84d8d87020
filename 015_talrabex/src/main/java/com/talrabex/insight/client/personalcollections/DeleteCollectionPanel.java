package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.groupworkspace.GroupWindowManager;
import com.talrabex.insight.client.personalcollections.editor.PersonalCollectionEditor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.event.ActionListener;

/**
 *  Panel for selecting a personal collection to delete.
 */
public class DeleteCollectionPanel extends AbstractPCSelectionPanel
		implements ActionListener {
	/**
	 *  Writes a debug message at the default level.
	 *
	 *@param  message  The message to write
	 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}


	/**
	 *  Writes a debug message at the given level.
	 *
	 *@param  message  The message to write
	 *@param  level    The debug level
	 */
	public static void debugOut(String message, int level) {
		Debug.debugOut("DeleteCollectionPanel: " + message, level);
	}

    /**
     * Resolved once when the class loads, so it keeps the text the resource bundle gave at that
     * time.
     */
    protected static String dialogTitle = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_DELETE_COLLECITON_DIALOG_TITLE", null, null, "Delete Collection");

	/**
	 *  Constructor for the DeleteCollectionPanel object
	 *
	 */
	public DeleteCollectionPanel(PersonalCollectionMainWindow parentWindow,
			String titleLabelText, String actionButtonText) {
		// Both label texts come from the caller.
		super(parentWindow, titleLabelText, actionButtonText);
	}


    /**
     * Closes the collection group window only when the deleted collection is the one currently
     * being viewed. The parent window, its group workspace, the window manager and that window
     * must all exist.
     */
    public void removeFromGroupWindow(PersonalCollection deletedPC){
        if(PersonalCollectionEditor.editingCurrentlyViewedCollection(deletedPC) && (parentWindow != null) && parentWindow.getParentGroupWorkspace() != null){
            GroupWindowManager groupWindowManager = parentWindow.getParentGroupWorkspace().getGroupWindowManager();
            if(groupWindowManager != null && groupWindowManager.getCollectionGroupWindow() != null)
                groupWindowManager.removeGroupWindow( groupWindowManager.getCollectionGroupWindow());
        }
    }



}
