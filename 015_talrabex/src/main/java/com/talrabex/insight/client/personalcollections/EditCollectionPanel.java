package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 *  Panel for selecting a personal collection to edit.
 */
public class EditCollectionPanel extends AbstractPCSelectionPanel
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
		Debug.debugOut("EditCollectionPanel: " + message, level);
	}


	/**
	 *  Constructor for the EditCollectionPanel object
	 *
	 */
	public EditCollectionPanel(PersonalCollectionMainWindow parentWindow) {
		super(parentWindow, "Select the collection to edit:", "edit");
	}


	/**
	 *  Opens the selected collection in the editor if the user may edit it.
	 *
	 *@return    true if the editor view was opened
	 */
	protected boolean doAction() {
		// The list holds collection names; with nothing selected this is null.
		String itemSelected = (String) collectionList.getSelectedValue();
		debugOut("Pc selected: " + itemSelected);

		// Get the manager of the selected personal collection.
		PersonalCollectionManager personalCollectionManager =
			PersonalCollectionManager.getInstance(itemSelected);
		// The empty check comes before the not-found check, so a missing selection is reported as
		// such even though a lookup was already attempted.
		if (InsightUtilities.isEmpty(itemSelected)) {
			JOptionPane.showMessageDialog(getParent(),
				"Please select a personal collection.",
				"Personal Collection Invalid", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else if (personalCollectionManager == null) {
			String message = "Personal collection " + itemSelected +
				" was not found.";
			JOptionPane.showMessageDialog(getParent(), message,
				"Personal Collection Not Found", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else if (PersonalCollection.hasPermissionSetting(
				personalCollectionManager.getPersonalCollection().getTci().
				getPcPermissions(),
				3) == false &&
			PersonalCollection.hasPermissionSetting(
				personalCollectionManager.getPersonalCollection().getTci().
				getPcPermissions(),
				5) == false) {
			// Reached when the collection has neither permission setting 3 nor 5; either one
			// allows editing.
			String message = "Sorry, but you are not allowed to edit " +
				"personal collection " + itemSelected + ".";
			JOptionPane.showMessageDialog(getParent(), message,
				"Unauthorized Access", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else {
			// The window receives the selected collection's manager before switching; the view
			// switch itself is given no collection.
			parentWindow.setPcManager(personalCollectionManager);
			parentWindow.switchToEditorView(null);
			return true;
		}
	}
}
