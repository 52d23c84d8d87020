package com.talrabex.insight.admin.lunaserver.applicationconfiguration;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * Represents an ApplicationConfiguration.
 */
public class LunaServerApplicationConfiguration
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord, Comparable
{

	/** A reference to the associated LunaServer object. **/
	protected LunaServer lunaServer;

	/** The ApplicationConfiguration's attribute name. */
	protected String attribute = "";

	/** The ApplicationConfiguration attribute's value. */
	protected String attributeValue = "";

	/**
	 * The edit component for this ApplicationConfiguration
	 * that offers all configurable parmeters for the user.
	 */
	protected LunaServerApplicationConfigurationEditComponent editComponent = null;

	/**
	 * Creates a new ApplicationConfiguration for a LunaServer.
	 *
	 * @param server The LunaServer we belong to.
	 * @param newAttribute The attribute name.
	 * @param value The attribute value.
	 */
	public LunaServerApplicationConfiguration(LunaServer server, String newAttribute, String value) {
		lunaServer = server;
		// Null arguments become empty strings so that later compareTo, equals and SQL building
		// never see a null attribute or value.
		attribute = newAttribute == null ? "" : newAttribute;
		attributeValue = value == null ? "" : value;
	}

	/**
	 * Creates a new ApplicationConfiguration for a LunaServer.
	 *
	 * @param server The LunaServer we belong to.
	 */
	public LunaServerApplicationConfiguration(LunaServer server) {
		// Leaves attribute and value as their empty-string defaults; the edit component fills them
		// in on save.
		lunaServer = server;
	}

	/**
	 * Returns our attribute name.
	 *
	 * @return Our attribute name.
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Returns Our name.
	 *
	 * @return Our name.
	 */
	public String getName() {
		return attribute;
	}

	/**
	 * Returns the database index of this ApplicationConfiguration.
	 *
	 * @return The current Index of this object.
	 */
	public int getIndex() {
		// Every configuration reports index 0, so getUniqueIdentifier is "0" for all of them and
		// records are told apart by attribute name instead.
		return 0;
	}

	/**
	 * Retrieves the editor component for this ApplicationConfiguration.
	 *
	 * @return This ApplicationConfiguration's EditComponent.
	 */
	public EditComponent getEditComponent() {
		// A new edit component is built on every call and kept in the field; save reads from this
		// most recent one, so save must not run before getEditComponent or after cancel.
		editComponent = new LunaServerApplicationConfigurationEditComponent();

		editComponent.getAttributeField().setText(attribute);
		editComponent.getAttributeValueField().setText(attributeValue);

		return editComponent;
	}

	/**
	 * Saves this ApplicationConfiguration.
	 */
	public void save() {
		debugOut("Save...", Debug.HIGH);
		// Cleared here so that only hasChanged below can set it; if neither field differs, the
		// edit is cancelled rather than committed.
		requiresCommit = false;

		// hasChanged is expected to flag requiresCommit when the stored and entered text differ.
		if (hasChanged(attribute, editComponent.getAttributeField().getText())) {
			attribute = editComponent.getAttributeField().getText();
		}
		if (hasChanged(attributeValue, editComponent.getAttributeValueField().getText())) {
			attributeValue = editComponent.getAttributeValueField().getText();
		}

		// Set before the commit-or-cancel call so the server sees the object as fully created
		// either way.
		creationCompleted = true;
		if (requiresCommit) {
			lunaServer.commitDataObject(this);
		}
		else {
			lunaServer.cancelEdit(this);
		}
	}

	/**
	 * Cancels the edit for this ApplicationConfiguration.
	 */
	public void cancel() {
		debugOut("Cancel...", Debug.HIGH);
		// Dropping the component means a later save without a fresh getEditComponent fails with a
		// null reference.
		editComponent = null;
		lunaServer.cancelEdit(this);
	}

	/**
	 * Retrieves the title for this ApplicationConfiguration's editor window.
	 *
	 * @return The edit component's title.
	 */
	public String getEditWindowTitle() {
		return "Edit Application Configuration - " + attribute;
	}

	/**
	 * Returns an Icon to be displayed by the editor window.
	 *
	 * @return The icon for this component.
	 */
	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/user-server-users-node-icon.gif");
	}

	/**
	 * Returns the unique identifier for this ApplicationConfiguration.
	 */
	public String getUniqueIdentifier() {
		return getIndex() + "";
	}

	/**
	 * Compares the current ApplicationConfiguration attribute to another's for equality.
	 *
	 * @param applicationConfiguration The ApplicationConfiguration to compare to.
	 * @return <CODE>true</CODE> if the ApplicationConfiguration names are equivilant,
	 * 		otherwise returns <CODE>false</CODE>.
	 */
	public boolean equals(Object applicationConfiguration) {

		// Check to see if the object is a LunaServerApplicationConfiguration and if so check the names.
		if (applicationConfiguration instanceof LunaServerApplicationConfiguration) {
			LunaServerApplicationConfiguration lunaServerApplicationConfiguration =
				(LunaServerApplicationConfiguration)applicationConfiguration;

			// Equality uses the attribute name only, so two configurations with the same name but
			// different values are equal here; equalsRecord compares the values too.
			return stringsAreEqual(attribute, lunaServerApplicationConfiguration.attribute);
		}

		// Not a LunaServerApplicationConfiguration; defer to the superclass.
		return super.equals(applicationConfiguration);
	}

	/**
	 * Checks to see if the given record entry is equivilant to this ApplicationConfiguration.
	 *
	 * @param entry The entry represented by a DatabaseRecord to compare.
	 * @return <CODE>true</CODE> if the values in our internal data structures and
	 * 		the given entry's internal data structures are the same, otherwise returns
	 * 		<CODE>false</CODE>.
	 */
	public boolean equalsRecord(DatabaseRecord entry) {

		// Check to see if the entry is a LunaServerApplicationConfiguration
		if (entry instanceof LunaServerApplicationConfiguration) {
			LunaServerApplicationConfiguration lunaServerApplicationConfiguration = (LunaServerApplicationConfiguration)entry;

			// Both name and value must match, for example "Timeout"/"30" differs from
			// "Timeout"/"60" even though equals would call them equal.
			return ( stringsAreEqual(attribute, lunaServerApplicationConfiguration.attribute) &&
				   stringsAreEqual(attributeValue, lunaServerApplicationConfiguration.attributeValue) );
		}

		// The entries dont match.
		return false;
	}

	/**
	 * Facade to Debug out at BASIC debug level.
	 *
	 * @param msg The message to send to debug out.
	 */
	public static void debugOut(String msg) {
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Displays a debug message at the debug level specified.
	 * The display puts the class name at the
	 * front of each message followed by the <CODE>msg</CODE>.
	 *
	 * @see com.talrabex.insight.server.Debug
	 * @param msg The string to display with the debug.
	 * @param debugLevel The level of debug to display.
	 */
	public static void debugOut(String msg, int debugLevel) {
		Debug.debugOut("LunaServerApplicationConfiguration: " + msg, debugLevel);
	}

	/**
	 * Compares LunaServerApplicationConfigurations for sorting.
	 *
	 * @param o The ApplicationConfiguration we want to sort.
	 * @return The result from this object's local variables and
	 * 		the given object's local variables.
	 */
	public int compareTo(Object o) {
		// Throws ClassCastException for any other type; ordering is case-sensitive, unlike the
		// node's comparator, so "a" sorts after "Z" here.
		LunaServerApplicationConfiguration u = (LunaServerApplicationConfiguration)o;
		return attribute.compareTo(u.attribute);
	}
}
