/*
 * Holds one IP range record of a LunaServer: location, description, start and end IP, a credential
 * id and two flags. It edits the record through a form. getEditComponent builds a fresh form,
 * fills it from the fields and fills the credential list from the server. save reads the form
 * back, so it needs the form and index list that getEditComponent left behind. A changed record
 * goes to lunaServer.commitDataObject, and an unchanged or cancelled one goes to
 * lunaServer.cancelEdit. equals matches on id alone, equalsRecord compares every stored value, and
 * compareTo sorts by location.
 */
package com.talrabex.insight.admin.lunaserver.ipranges;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredential;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

public class LunaServerIPRanges extends EditableDataObject implements IndexedObject, DatabaseRecord, Comparable {
	protected int id;
	protected int credentialId;
	protected LunaServer lunaServer;

	protected String location = "";
	protected String description = "";
	protected String startIp = "";
	protected String endIp = "";

	protected boolean setAsDefault = false;
	protected boolean minimalClientSide = false;

	/**
	 * Credentials fetched from the server again on each getEditComponent call; only that method
	 * reads them.
	 */
	private Vector credentials;
	/**
	 * Credential ids in the same order as the combo box items, so combo index i maps to the id at
	 * index i; rebuilt on each getEditComponent call.
	 */
	private List selectableCredentials = new ArrayList();

	protected LunaServerIPRangesEditComponent editComponent = null;

	protected ListItemSelector itemSelector = null;

	public String toString() {
		return getName();
	}

	/**
	 * Null strings become "", so setText, stringsAreEqual and compareTo get a string to work with.
	 */
	public LunaServerIPRanges(LunaServer ls, int id, int credentialId, String location, String description,
			String startIp, String endIp, boolean setAsDefault, boolean minimalClientSide) {
		lunaServer = ls;
		this.id = id;
		this.credentialId = credentialId;
		this.location = (location == null) ? "" : location;
		this.description = (description == null) ? "" : description;
		this.startIp = (startIp == null) ? "" : startIp;
		this.endIp = (endIp == null) ? "" : endIp;
		this.setAsDefault = setAsDefault;
		this.minimalClientSide = minimalClientSide;
	}

	/**
	 * Leaves the strings as "", credentialId as 0 and both flags false.
	 */
	public LunaServerIPRanges(int id, LunaServer ls) {
		this.id = id;
		lunaServer = ls;
	}

	public String getName() {
		return (location);
	}

	public int getIndex() {
		return id;
	}

	public int getIPRangeId() {
		return id;
	}

	public EditComponent getEditComponent() {
		editComponent = new LunaServerIPRangesEditComponent();
		credentials = lunaServer.getCredentials();

		editComponent.getLocationField().setText(location);
		editComponent.getDescriptionField().setText(description);
		editComponent.getStartIpField().setText(startIp);
		editComponent.getEndIpField().setText(endIp);
		editComponent.getSetAsDefaultCheckBox().setSelected(setAsDefault);
		editComponent.getMinimalClientSideCheckBox().setSelected(minimalClientSide);

		// Stays -1 when no listed credential has credentialId, and setSelectedIndex(-1) then
		// leaves the combo box with nothing selected.
		int selected = -1;

		Vector creds = new Vector();

		selectableCredentials.clear();

		// Example: credentials with ids 4, 7 and 9 and credentialId 7 give selected = 1. If an id
		// appears twice, the later match wins.
		for (Enumeration e = credentials.elements(); e.hasMoreElements();) {
			LunaServerCredential cred = (LunaServerCredential) e.nextElement();
			creds.addElement(cred.getCredentialId() + " - " + cred.getName());
			selectableCredentials.add(new Integer(cred.getCredentialId()));

			if (cred.getCredentialId() == credentialId) {
				selected = selectableCredentials.size() - 1;
			}
		}

		editComponent.getCredentialComboBox().setModel(new DefaultComboBoxModel(creds));
		editComponent.getCredentialComboBox().setSelectedIndex(selected);

		return (editComponent);
	}

	public void save() {
		debugOut("Save...", Debug.HIGH);

		// Cleared before the comparisons so a value left over from an earlier save cannot force a
		// commit.
		requiresCommit = false;

		int newCredId = credentialId;

		// With nothing selected, getSelectedIndex returns -1 and get(-1) throws. The catch then
		// keeps the current credential id.
		try {
			newCredId = ((Integer) selectableCredentials.get(editComponent.getCredentialComboBox().getSelectedIndex()))
					.intValue();
		} catch (Exception e) {
			newCredId = credentialId;
		}

		if (hasChanged(credentialId, newCredId)) {
			credentialId = newCredId;
		}

		if (hasChanged(location, editComponent.getLocationField().getText())) {
			location = editComponent.getLocationField().getText();
		}

		if (hasChanged(description, editComponent.getDescriptionField().getText())) {
			description = editComponent.getDescriptionField().getText();
		}

		if (hasChanged(startIp, editComponent.getStartIpField().getText())) {
			startIp = editComponent.getStartIpField().getText();
		}

		if (hasChanged(endIp, editComponent.getEndIpField().getText())) {
			endIp = editComponent.getEndIpField().getText();
		}

		if (hasChanged(setAsDefault, editComponent.getSetAsDefaultCheckBox().isSelected())) {
			setAsDefault = editComponent.getSetAsDefaultCheckBox().isSelected();
		}

		if (hasChanged(minimalClientSide, editComponent.getMinimalClientSideCheckBox().isSelected())) {
			minimalClientSide = editComponent.getMinimalClientSideCheckBox().isSelected();
		}

		creationCompleted = true;

		// Nothing changed, so the edit is handed to cancelEdit and no commit is made.
		if (requiresCommit) {
			lunaServer.commitDataObject(this);
		} else {
			lunaServer.cancelEdit(this);
		}
	}

	public void cancel() {
		debugOut("Cancel...", Debug.HIGH);

		// Drops the form so it is not reused; the next getEditComponent builds a new one.
		editComponent = null;
		lunaServer.cancelEdit(this);
	}

	public String getEditWindowTitle() {
		return ("Edit IP Range - " + location);
	}

	public ImageIcon getEditWindowIcon() {
		return (IconMaker.createImage("images/user-server-users-node-icon.gif"));
	}

	public String getUniqueIdentifier() {
		return ("" + getIndex());
	}

	public boolean equals(Object obj) {
		if (obj instanceof LunaServerIPRanges) {
			LunaServerIPRanges data = (LunaServerIPRanges) obj;
			return (id == data.id);
		} else {
			return super.equals(obj);
		}
	}

	/**
	 * minimalClientSide is compared too, so a change to it alone counts as a different record
	 * here.
	 */
	public boolean equalsRecord(DatabaseRecord record) {
		if (record instanceof LunaServerIPRanges) {
			LunaServerIPRanges data = (LunaServerIPRanges) record;

			// Unlike equals, which checks id alone, two records with the same id still differ here
			// if any stored value differs.
			return ((id == data.id) && (credentialId == data.credentialId) && (setAsDefault == data.setAsDefault)
					&& (minimalClientSide == data.minimalClientSide)
					&& stringsAreEqual(location, data.location) && stringsAreEqual(description, data.description)
					&& stringsAreEqual(startIp, data.startIp) && stringsAreEqual(endIp, data.endIp));
		} else {
			return (false);
		}
	}

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level) {
		Debug.debugOut("LunaServerUser: " + s, level);
	}

	/**
	 * Case-sensitive String order on location. A non-LunaServerIPRanges argument throws
	 * ClassCastException from the cast.
	 */
	public int compareTo(Object obj) {
		return (location.compareTo(((LunaServerIPRanges) obj).location));
	}
}
