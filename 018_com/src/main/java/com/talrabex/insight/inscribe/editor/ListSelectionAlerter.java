/*
 * Gates table row selection on a saved-changes check. A new row is selected and reported to the
 * table view only when isSavedChangesWarning does not return 2; otherwise the previous index is
 * restored.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;

import javax.swing.DefaultListSelectionModel;

public class ListSelectionAlerter extends DefaultListSelectionModel {

	protected TableView tableView = null;

	// Lets the first selection through even if the index is unchanged.
	protected boolean firstFlag = true;

	// Debug stuff.
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}
	public static void debugOut(String s, int level) {
		Debug.debugOut("ListSelectionAlerter: " + s, level);
	}

	public ListSelectionAlerter(TableView tableView) {
		this.tableView = tableView;
	}

	public void setSelectionInterval(final int anchor, final int lead) {
		int oldAsset = tableView.getCurrentEntityIndex();
		// The new index is stored before the check runs and put back if the selection is refused.
		// Reselecting the same row after the first time does nothing more.
		tableView.setCurrentEntityIndex(anchor);
		if (oldAsset != anchor || firstFlag) {
			firstFlag = false;
			if (tableView.isSavedChangesWarning() != 2) {
				super.setSelectionInterval(anchor, lead);
				tableView.userSelectedEntity(anchor);
			} else {
				tableView.setCurrentEntityIndex(oldAsset);
			}
		}
	}
} // End class ListSelectionAlerter
