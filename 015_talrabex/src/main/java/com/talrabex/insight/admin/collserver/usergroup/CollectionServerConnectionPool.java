/*
 * Models one collection server connection pool as an editable database record holding its ID, name
 * and maximum connection count. getEditComponent builds a fresh form filled from these fields and
 * keeps it in editComponent. save later reads that same form, copies back any changed values, and
 * asks the owning CollectionServer either to commit the object or to cancel the edit; cancel drops
 * the form and cancels. equals matches pools by ID alone, whereas equalsRecord compares every
 * stored column.
 */
package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CollectionServerConnectionPool extends EditableDataObject
																	 implements IndexedObject, DatabaseRecord
{
	// Variables

		protected int connectionPoolID;
		/**
		 * Owning server; save and cancel route the commit or cancellation through it, so it must
		 * be set before either runs.
		 */
		protected CollectionServer collectionServer;

		protected String poolName = "";
		/**
		 * Default kept by the two-argument constructor, which leaves the name empty and the limit
		 * at 50.
		 */
		protected int maxConnections = 50;

		/**
		 * Holds the form created by the last getEditComponent call; save reads from it, so
		 * getEditComponent must have run and cancel must not have cleared it since.
		 */
		protected CollectionServerConnectionPoolEditComponent editComponent = null;

	// Constructors

		public CollectionServerConnectionPool (CollectionServer collectionServer, int connectionPoolID, String poolName, int maxConnections)
		{
			this.collectionServer = collectionServer;
			this.connectionPoolID = connectionPoolID;
			this.poolName = (poolName != null) ? poolName : "";
			this.maxConnections = maxConnections;
		}

		public CollectionServerConnectionPool (int connectionPoolID, CollectionServer collectionServer)
		{
			this.connectionPoolID = connectionPoolID;
			this.collectionServer = collectionServer;
		}

	// toString

		public String toString ()
		{
			return getName();
		}

	// getName

		public String getName ()
		{
			return poolName;
		}

	// getIndex

		public int getIndex ()
		{
			return connectionPoolID;
		}

	// getEditComponent

		public EditComponent getEditComponent ()
		{
			// A new form is built on every call and replaces any earlier one, so each edit starts
			// from the current field values.
			editComponent = new CollectionServerConnectionPoolEditComponent();
			editComponent.getPoolNameField().setText(poolName);
			// The limit is shown as text, e.g. 50 becomes "50", and is parsed back in save.
			editComponent.getMaxConnectionsField().setText("" + maxConnections);

			editComponent.getPoolNameField().selectAll();
			editComponent.getPoolNameField().requestFocus();

			return editComponent;
		}

	// save

		public void save ()
		{
			debugOut("Save...", Debug.HIGH);

			// Cleared first so that the branch below commits only if something in between, such as
			// the hasChanged checks, sets it again.
			requiresCommit = false;

			if(hasChanged(poolName, editComponent.getPoolNameField().getText()))
			{
				poolName = editComponent.getPoolNameField().getText();
			}

			try
			{
				// A non-numeric entry makes parseInt throw, and the empty catch then leaves
				// maxConnections unchanged, e.g. "abc" keeps 50.
				if(hasChanged(maxConnections, Integer.parseInt(editComponent.getMaxConnectionsField().getText())))
				{
					maxConnections = Integer.parseInt(editComponent.getMaxConnectionsField().getText());
				}
			}
			catch(Exception parseError) {  }

			creationCompleted = true;

			// When no change was detected the edit is cancelled rather than written, so an
			// unchanged pool causes no commit.
			if(requiresCommit)
			{
				collectionServer.commitDataObject(this);
			}
			else
			{
				collectionServer.cancelEdit(this);
			}
		}

	// cancel

		public void cancel ()
		{
			debugOut("Cancel...", Debug.HIGH);

			// Dropping the form means a later edit gets a new one from getEditComponent.
			editComponent = null;
			collectionServer.cancelEdit(this);
		}

	// getEditWindowTitle

		public String getEditWindowTitle ()
		{
			return "Edit Connection Pool - " + poolName;
		}

	// getEditWindowIcon

		public ImageIcon getEditWindowIcon ()
		{
			return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
		}

	// getUniqueIdentifier

		public String getUniqueIdentifier ()
		{
			return "" + getIndex();
		}

	// equals

		public boolean equals (Object object)
		{
			if(object instanceof CollectionServerConnectionPool)
			{
				CollectionServerConnectionPool compare = (CollectionServerConnectionPool)object;
				// Identity is the pool ID only, so two objects with the same ID but different
				// names or limits are equal here.
				return (connectionPoolID == compare.connectionPoolID);
			}
			else
			{
				return super.equals(object);
			}
		}

	// equalsRecord

		public boolean equalsRecord (DatabaseRecord record)
		{
			if(record instanceof CollectionServerConnectionPool)
			{
				CollectionServerConnectionPool compare = (CollectionServerConnectionPool)record;

				// Compares every persisted column, so a pool whose name or limit differs from
				// another copy counts as a different record.
				return (
					(connectionPoolID == compare.connectionPoolID) &&
					(stringsAreEqual(poolName, compare.poolName)) &&
					(maxConnections == compare.maxConnections)
				);
			}

			return false;
		}

	// debugOut

		public static void debugOut (String eventDescription)
		{
			debugOut(eventDescription, Debug.MEDIUM);
		}

		/**
		 * Prefixes each message with the class name before handing it to Debug at the given level;
		 * the one-argument form uses Debug.MEDIUM.
		 */
		public static void debugOut (String eventDescription, int level)
		{
			Debug.debugOut("CollectionServerConnectionPool: " + eventDescription, level);
		}
}
