package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

//Class CollectionServerConnectionPool

public class CollectionServerConnectionPool extends EditableDataObject implements IndexedObject, DatabaseRecord {

	protected int connectionPoolID;

	protected CollectionServer collectionServer;

	protected CollectionServerConnectionPoolEditComponent editComponent = null;

	protected String poolName = "";

	/**
	 * The default of 50 survives only through the ID-only constructor. The full constructor always
	 * overwrites it.
	 */
	protected int maxConnections = 50;

	public CollectionServerConnectionPool(CollectionServer collServer,
										 int connectionPoolID,
										 String poolName, int maxConnections) {

		this.collectionServer = collServer;
		this.connectionPoolID = connectionPoolID;
		// A null name becomes "", so getName(), toString() and equalsRecord() never see null from
		// this constructor.
		this.poolName = poolName == null ? "" : poolName;
		this.maxConnections = maxConnections;
	}

	/**
	 * Leaves the name as "" and the maximum at 50 until the values are set elsewhere.
	 */
	public CollectionServerConnectionPool(int connectionPoolID,
										  CollectionServer collServer) {
		this.connectionPoolID = connectionPoolID;
		this.collectionServer = collServer;
	}

	public String toString() {
		// Tables show this object directly, so the name is what appears in the cell.
		return getName();
	}

	/**
	 * Retrieves the connection pool name.
	 */
	public String getName() {
		return poolName;
	}

	public int getIndex() {
		return connectionPoolID;
	}

	/**
	 * Retrieves an edit component which displays and allows the user to edit this connection pool's information.
	 */
	public EditComponent getEditComponent() {
		// Each call replaces the previous component. save() reads whichever component was created
		// last.
		editComponent = new CollectionServerConnectionPoolEditComponent();

		// Set the retrieved values in the edit component's fields
		editComponent.getPoolNameField().setText(poolName);
		editComponent.getMaxConnectionsField().setText(maxConnections + "");
		// Selecting the whole name lets typing replace it outright.
		editComponent.getPoolNameField().selectAll();
		editComponent.getPoolNameField().requestFocus();

		return editComponent;
	}

	//EditableDataObject *************************************************************************************************

	public void save() {
		debugOut("Save...", 3);
		// Cleared first, so the commit decision below depends only on the comparisons made in this
		// save.
		requiresCommit = false;

		// editComponent must be set. Calling save() after cancel(), which clears it, throws
		// NullPointerException.
		if (hasChanged(poolName, editComponent.getPoolNameField().getText())) {
			poolName = editComponent.getPoolNameField().getText();
		}
		try {
			// Text that is empty or not an integer throws NumberFormatException, which is
			// swallowed. maxConnections then keeps its old value, while a changed name is still
			// committed.
			if (hasChanged(maxConnections, Integer.parseInt(editComponent.getMaxConnectionsField().getText()))) {
				maxConnections = Integer.parseInt(editComponent.getMaxConnectionsField().getText());
			}
		} catch (Exception e) {}

		// Tell this data object that edition has completed
		creationCompleted = true;
		// The object is committed only when something changed. Otherwise the edit is handed back
		// as a cancellation.
		if (requiresCommit) {
			collectionServer.commitDataObject(this);
		} else {
			collectionServer.cancelEdit(this);
		}
	}

	public void cancel() {
		debugOut("Cancel...", 3);
		editComponent = null;

		// Tell the collection server that the edition was cancelled
		collectionServer.cancelEdit(this);
	}

	public String getEditWindowTitle() {
		return "Edit Connection Pool - " + poolName;
	}

	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}

	public String getUniqueIdentifier() {
		// The ID written as a decimal string, for example ID 7 gives "7".
		return "" + getIndex();
	}

	/**
	 * Determines whether the specified object equals the current one.
	 *
	 * @param object The object that should be compared to the current one.
	 *
	 * @return True if both are connection pools with the same ID; for other objects, the parent class' result.
	 */
	public boolean equals(Object object) {
		// Two pools with the same ID are equal even if their names or limits differ.
		// equalsRecord() below compares every field.
		if (object instanceof CollectionServerConnectionPool) {
			CollectionServerConnectionPool objInfo = (CollectionServerConnectionPool)object;
			return (connectionPoolID == objInfo.connectionPoolID);
		}
		return super.equals(object);
	}

	// DatabaseRecord *****************************************************************************************************

	public boolean equalsRecord(DatabaseRecord record) {
		// A copy with the same ID but an edited name or limit is equal() yet not equalsRecord().
		// Records of other types are never equal.
		if (record instanceof CollectionServerConnectionPool) {
			CollectionServerConnectionPool pool = (CollectionServerConnectionPool)record;
			return (
				connectionPoolID == pool.connectionPoolID &&
				EditableDataObject.stringsAreEqual(poolName, pool.poolName) &&
				maxConnections == pool.maxConnections);
		}
		return false;
	}

	/**
	 * Prints the debug statement if the passed-in debug level constant is less than or equal to the current debug
	 * level.
	 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}

	/**
	 * Prints the debug statement if the passed-in debug level constant is less than or equal to the current debug
	 * level.
	 *
	 * @param debugLevel The level at which this statement should be printed.
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("CollectionServerConnectionPool: " + message, debugLevel);
	}
}
