package com.talrabex.insight.admin.collserver.maxid;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.verifier.CustomJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.CustomVerificationChecker;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * UI/data structure used to represent the Max ID's that the server can assign.
 */

public class CsMaxIDs extends EditableDataObject implements IndexedObject, DatabaseRecord {

    /** Reference to the collection server in which this object lives. */
    protected CollectionServer collectionServer;
    /** The maximum group id assigned by the server. */
    protected long maxGroupID = 0;
    /** The max batch ID assigned by the server. */
    protected long maxBatchID = 0;
    /** The max media id assigned by the server. */
    protected long maxMediaID = 0;
    /** The max user id assigned by the server. */
    protected long maxUserID = 0;
    /** The max change id assigned by the server. */
    protected long maxChangeID = 0;
    /** The max search query id assigned by the server. */
    protected long maxSearchQueryID = 0;
    /** The max LPS id assigned by the server. */
    protected long maxLpsID = 0;
    /** The max collection, unique collection, standard, entity type, entity, field and table ids
     * assigned by the server. */
    protected long maxCollectionID = 0;
    protected long maxUniqueCollectionID = 0;
    protected long maxStandardID = 0;
    protected long maxEntityTypeID = 0;
    protected long maxEntityID = 0;
    protected long maxFieldID = 0;
    protected long maxTableID = 0;
    /** The original max group id assigned by the server. */
    protected long originalMaxGroupID = 0;
    /** The original max batch ID assigned by the server. */
    protected long originalMaxBatchID = 0;
    /** The original max media id assigned by the server. */
    protected long originalMaxMediaID = 0;
    /** The original max user id assigned by the server. */
    protected long originalMaxUserID = 0;
    /** The original max change id assigned by the server. */
    protected long originalMaxChangeID = 0;
    /** The original max search query id assigned by the server. */
    protected long originalMaxSearchQueryID = 0;
    /** The original max LPS id assigned by the server. */
    protected long originalMaxLpsID = 0;
    /** The original max collection, unique collection, standard, entity type, entity, field and
     * table ids assigned by the server. */
    protected long originalMaxCollectionID = 0;
    protected long originalMaxUniqueCollectionID = 0;
    protected long originalMaxStandardID = 0;
    protected long originalMaxEntityTypeID = 0;
    protected long originalMaxEntityID = 0;
    protected long originalMaxFieldID = 0;
    protected long originalMaxTableID = 0;
    /** Componenet used to display and edit a CsMaxIDs object. */
    protected CsMaxIDsEditComponent editComponent = null;

    /**
    * Constructs an empty (all source id values=0) object.
    *
    * @param collectionServer Collection server in which
    * this object lives.
    */
    public CsMaxIDs(CollectionServer collectionServer) {
	    // All max and original values stay at 0 here. A later comparison against this object
	    // therefore treats every field as 0.
	    this.collectionServer = collectionServer;
    }

    /**
    * Constructs an object with the specified contents.
    *
    * @param collectionServer Collection server in which
    * this object lives.
    * @param maxGroupID The max group id assigned by the server.
    * @param maxBatchID The max batch id assigned by the server.
    * @param maxMediaID The max media id assigned by the server.
    * @param maxUserID The max user id assigned by the server.
    * @param maxChangeID The max change id assigned by the server.
    * @param maxSearchQueryID The max search query id assigned by the server.
    * @param maxLpsID The max LPS id assigned by the server.
    */
    public CsMaxIDs(
	    CollectionServer collectionServer,
	    long maxGroupID,
	    long maxBatchID,
	    long maxMediaID,
	    long maxUserID,
	    long maxChangeID,
	    long maxSearchQueryID,
	    long maxLpsID) {

	this.collectionServer = collectionServer;

	this.maxGroupID = maxGroupID;
	this.maxBatchID = maxBatchID;
	this.maxMediaID = maxMediaID;
	this.maxUserID = maxUserID;
	this.maxChangeID = maxChangeID;
	this.maxSearchQueryID = maxSearchQueryID;
	this.maxLpsID = maxLpsID;

	// The original values hold a snapshot taken at construction. save() never updates them, so
	// they keep the values the object was loaded with.
	this.originalMaxGroupID = maxGroupID;
	this.originalMaxBatchID = maxBatchID;
	this.originalMaxMediaID = maxMediaID;
	this.originalMaxUserID = maxUserID;
	this.originalMaxChangeID = maxChangeID;
	this.originalMaxSearchQueryID = maxSearchQueryID;
	this.originalMaxLpsID = maxLpsID;
    }

    /**
    * Constructs an object with the specified contents, including the max ids of the
    * collection, catalog and table entities.
    */
    public CsMaxIDs(
	    CollectionServer collectionServer,
	    long maxGroupID,
	    long maxBatchID,
	    long maxMediaID,
	    long maxUserID,
	    long maxChangeID,
	    long maxSearchQueryID,
	    long maxLpsID,
	    long maxCollectionID,
	    long maxUniqueCollectionID,
	    long maxStandardID,
	    long maxEntityTypeID,
	    long maxEntityID,
	    long maxFieldID,
	    long maxTableID) {

	this(collectionServer, maxGroupID, maxBatchID, maxMediaID, maxUserID, maxChangeID, maxSearchQueryID, maxLpsID);

	this.maxCollectionID = originalMaxCollectionID = maxCollectionID;
	this.maxUniqueCollectionID = originalMaxUniqueCollectionID = maxUniqueCollectionID;
	this.maxStandardID = originalMaxStandardID = maxStandardID;
	this.maxEntityTypeID = originalMaxEntityTypeID = maxEntityTypeID;
	this.maxEntityID = originalMaxEntityID = maxEntityID;
	this.maxFieldID = originalMaxFieldID = maxFieldID;
	this.maxTableID = originalMaxTableID = maxTableID;
    }

    /**
     * Returns the String representation of this CsMaxIDs.
     * In this case, the only value this method will return is
     * the group ID max value.
     *
     * @return The String representation of this CsMaxIDs.
     */
    public String toString() {
	    // Only the group ID is returned because CsMaxIDsNode places the object itself in its first
	    // table column, and this text is what that cell shows.
	    return maxGroupID+"";
    }

    /**
     * Returns a String representation of all of it's values.
     */
    public String printContents() {
	    return "CsMaxIDs["+
		    maxGroupID+", "+
		    maxBatchID+", "+
		    maxMediaID+", "+
		    maxUserID+", "+
		    maxChangeID+", "+
		    maxSearchQueryID+", "+
		    maxLpsID+
		    "; \n"+
		    "ORIGINAL: "+
		    originalMaxGroupID+", "+
		    originalMaxBatchID+", "+
		    originalMaxMediaID+", "+
		    originalMaxUserID+", "+
		    originalMaxChangeID+", "+
		    originalMaxSearchQueryID+", "+
		    originalMaxLpsID+
		    "]";
    }

    /**
     * There is only one CsMaxIDs, zero will always be the index...
     */
    public int getIndex() {
	    // A fixed index of 0 matches the verifiers, which always read element 0 of the server's
	    // max ID list.
	    return 0;
    }

    /**
     * Gets the EditComponent for this object.<br>
     * Sets the initial values of text components, creates verifiers on the text fields.
     *
     * @return An EditCompoent that can be used to display and edit the
     * values of this CsMaxIDs.
     */
    public EditComponent getEditComponent() {
	    // A new component is built on each call and replaces the stored reference. save() reads
	    // from whichever component was built last.
	    editComponent = new CsMaxIDsEditComponent();


	    // Set the text on the text components based on this maxIDs object
	    // And add verifiers to ensure that the data entered is valid.

	    editComponent.getMaxGroupIDField().setText(maxGroupID+"");
	    // Every field is filled from the current values, not the original ones, so reopening the
	    // editor shows any values already saved into this object.
	    editComponent.getMaxBatchIDField().setText(maxBatchID+"");
	    editComponent.getMaxMediaIDField().setText(maxMediaID+"");
	    editComponent.getMaxUserIDField().setText(maxUserID+"");
	    editComponent.getMaxChangeIDField().setText(maxChangeID+"");
	    editComponent.getMaxSearchQueryIDField().setText(maxSearchQueryID+"");
	    editComponent.getMaxLpsIDField().setText(maxLpsID+"");
	    editComponent.getMaxEntityIDField().setText(maxEntityID+"");


	    // Checker to ensure that the max group id is never decreased.
	    CustomVerificationChecker groupIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    // With a null or empty list there is nothing to compare against, so any value is
		    // accepted.
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			// The lower bound comes from the first entry of the server's current max ID list, not
			// from this object, so it reflects what the server holds when the field loses focus.
			// For example, with a stored value of 500, typing 499 fails and typing 500 or 600
			// passes. Non-numeric text makes Long.parseLong throw NumberFormatException instead of
			// returning false.
			return (Long.parseLong(same) >= current.maxGroupID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum Group ID cannot be decreased.";
		}
	    };
	    // The same checker pattern, with the same second argument of 2, is repeated for each field
	    // below. Only the compared field and the message differ, so keep all eight consistent when
	    // changing one.
	    editComponent.getMaxGroupIDField().setInputVerifier(new CustomJTextComponentVerifier(groupIDChecker, 2));


	    // Checker to ensure that the max Batch id is never decreased.
	    CustomVerificationChecker batchIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			return (Long.parseLong(same) >= current.maxBatchID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum Batch ID cannot be decreased.";
		}
	    };
	    editComponent.getMaxBatchIDField().setInputVerifier(new CustomJTextComponentVerifier(batchIDChecker, 2));


	    // Checker to ensure that the max Media id is never decreased.
	    CustomVerificationChecker mediaIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			return (Long.parseLong(same) >= current.maxMediaID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum Media ID cannot be decreased.";
		}
	    };
	    editComponent.getMaxMediaIDField().setInputVerifier(new CustomJTextComponentVerifier(mediaIDChecker, 2));


	    // Checker to ensure that the max User id is never decreased.
	    CustomVerificationChecker userIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			return (Long.parseLong(same) >= current.maxUserID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum User ID cannot be decreased.";
		}
	    };
	    editComponent.getMaxUserIDField().setInputVerifier(new CustomJTextComponentVerifier(userIDChecker, 2));


	    // Checker to ensure that the max Change id is never decreased.
	    CustomVerificationChecker changeIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			return (Long.parseLong(same) >= current.maxChangeID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum Change ID cannot be decreased.";
		}
	    };
	    editComponent.getMaxChangeIDField().setInputVerifier(new CustomJTextComponentVerifier(changeIDChecker, 2));


	    // Checker to ensure that the max Search Query id is never decreased.
	    CustomVerificationChecker searchQueryIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			return (Long.parseLong(same) >= current.maxSearchQueryID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum Search Query ID cannot be decreased.";
		}
	    };
	    editComponent.getMaxSearchQueryIDField().setInputVerifier(new CustomJTextComponentVerifier(searchQueryIDChecker, 2));

	    // Checker to ensure that the max LPS id is never decreased.
	    CustomVerificationChecker lpsIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			return (Long.parseLong(same) >= current.maxLpsID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum Lps ID cannot be decreased.";
		}
	    };
	    editComponent.getMaxLpsIDField().setInputVerifier(new CustomJTextComponentVerifier(lpsIDChecker, 2));

	    // Checker to ensure that the max Entity id is never decreased.
	    CustomVerificationChecker entityIDChecker = new CustomVerificationChecker() {
		public boolean verify(String same) {
		    List maxIDs = collectionServer.getMaxIDs();
		    CsMaxIDs current = null;
		    if(maxIDs != null && maxIDs.size() != 0) {
			current = (CsMaxIDs)maxIDs.get(0);
			return (Long.parseLong(same) >= current.maxEntityID);
		    } else {
			return true;
		    }
		}
		public String getFailedMessage() {
		    return "The maximum Entity ID cannot be decreased.";
		}
	    };
	    editComponent.getMaxEntityIDField().setInputVerifier(new CustomJTextComponentVerifier(entityIDChecker, 2));

	    /**
	     * All checkers and verifiers have been added to the
	     * various components of the EditComponent.
	     * Return the new EditComponent.
	     */
	    return editComponent;
    }

    /**
    * Takes over the values entered in the edit component and commits them if any changed.
    */
    public void save() {
	    debugOut("Save...", Debug.HIGH);

	    //Check to make sure the values have changed.
	    requiresCommit = false;

	    // Each field is parsed in its own try block, so text that fails to parse leaves that
	    // field's stored value unchanged while the remaining fields are still read. This method
	    // reads editComponent without a null check, so getEditComponent must have been called
	    // first.
	    try {
		if(hasChanged(maxGroupID, Long.parseLong(editComponent.getMaxGroupIDField().getText())))
		    maxGroupID = Long.parseLong(editComponent.getMaxGroupIDField().getText());
	    } catch (Exception e) { }

	    try {
		if(hasChanged(maxBatchID, Long.parseLong(editComponent.getMaxBatchIDField().getText())))
		    maxBatchID = Long.parseLong(editComponent.getMaxBatchIDField().getText());
	    } catch (Exception e) { }

	    try {
		if(hasChanged(maxMediaID, Long.parseLong(editComponent.getMaxMediaIDField().getText())))
		    maxMediaID = Long.parseLong(editComponent.getMaxMediaIDField().getText());
	    } catch (Exception e) { }

	    try {
		if(hasChanged(maxUserID, Long.parseLong(editComponent.getMaxUserIDField().getText())))
		    maxUserID = Long.parseLong(editComponent.getMaxUserIDField().getText());
	    } catch (Exception e) { }

	    try {
		if(hasChanged(maxChangeID, Long.parseLong(editComponent.getMaxChangeIDField().getText())))
		    maxChangeID = Long.parseLong(editComponent.getMaxChangeIDField().getText());
	    } catch (Exception e) { }

	    try {
		if(hasChanged(maxSearchQueryID, Long.parseLong(editComponent.getMaxSearchQueryIDField().getText())))
		    maxSearchQueryID = Long.parseLong(editComponent.getMaxSearchQueryIDField().getText());
	    } catch (Exception e) { }
	    
	    try {
		if(hasChanged(maxLpsID, Long.parseLong(editComponent.getMaxLpsIDField().getText())))
		    maxLpsID = Long.parseLong(editComponent.getMaxLpsIDField().getText());
	    } catch (Exception e) { }

	    try {
		if(hasChanged(maxEntityID, Long.parseLong(editComponent.getMaxEntityIDField().getText())))
		    maxEntityID = Long.parseLong(editComponent.getMaxEntityIDField().getText());
	    } catch (Exception e) { }

	    // This is set on every save, whether or not anything changed.
	    creationCompleted = true;

	    // If any chages have been made, commit this object.
	    if(requiresCommit)		
		collectionServer.commitDataObject(this);
	    else
		collectionServer.cancelEdit(this); // no changes to commit, so don't commit.
    }

    /**
     * Cancels the edit of this object.
     */
    public void cancel() {
	debugOut("Cancel...", Debug.HIGH);

	// The component is dropped before cancelEdit, so a later save without a fresh getEditComponent
	// call would find no component to read.
	editComponent = null;
	collectionServer.cancelEdit(this);
    }

    /**
    * Returns the displayable title of the edit window for this object.
    *
    * @return A title for the edit window.
    */
    public String getEditWindowTitle() {
	return "Edit Maximum IDs";
    }

    /**
    * Returns an icon that displays what this edit window is for.
    *
    * @return The icon that is associated with this edit window.
    */
    public ImageIcon getEditWindowIcon() {
	return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
    }

    /**
     * Returns the Unique Identifier of this CsMaxIDs object.
     * There is only one CsMaxIDs, so this is always "max-ids".
     *
     * @return This objects Unique Identifier.
     */
    public String getUniqueIdentifier() {
	    // A constant identifier is used because the server holds a single CsMaxIDs. Any two
	    // instances therefore share the same identifier.
	    return "max-ids";
    }

    /** Same as getUniqueIdentifier. */
    public String getOriginalUniqueIdentifier() {
	return "max-ids";
    }

    /**
    * Returns true if the other object is a CsMaxIDs with the same max ID values;
    * other objects are compared by the superclass.
    *
    * @return True if all max ID values match.
    */
    public boolean equals(Object other) {

	    // Only the seven current max values and the max entity id are compared. The original
	    // values and the collection server are ignored, so an edited object and an unedited copy
	    // with the same current values are equal.
	    if(other instanceof CsMaxIDs) {

		    CsMaxIDs cspool = (CsMaxIDs)other;

		    return maxGroupID == cspool.maxGroupID &&
		    maxBatchID == cspool.maxBatchID &&
		    maxMediaID == cspool.maxMediaID &&
		    maxUserID == cspool.maxUserID &&
		    maxChangeID == cspool.maxChangeID &&
		    maxSearchQueryID == cspool.maxSearchQueryID &&
		    maxLpsID == cspool.maxLpsID &&
		    maxEntityID == cspool.maxEntityID;
	    }

	    // Anything that is not a CsMaxIDs, including null, falls back to the superclass
	    // comparison.
	    return super.equals(other);
    }

    /*
     * Returns true only if both contain the exact same information.
     */
    public boolean equalsRecord(DatabaseRecord other) {

	    // This compares the same fields as equals, but returns false rather than deferring to the
	    // superclass for other record types.
	    if(other instanceof CsMaxIDs) {

		    CsMaxIDs csMaxIDs = (CsMaxIDs)other;

		    return maxGroupID == csMaxIDs.maxGroupID &&
		    maxBatchID == csMaxIDs.maxBatchID &&
		    maxMediaID == csMaxIDs.maxMediaID &&
		    maxUserID == csMaxIDs.maxUserID &&
		    maxChangeID == csMaxIDs.maxChangeID &&
		    maxSearchQueryID == csMaxIDs.maxSearchQueryID &&
		    maxLpsID == csMaxIDs.maxLpsID &&
		    maxEntityID == csMaxIDs.maxEntityID;
	    }

	    return false;
    }

    public static void debugOut(String message) {
	// Level 2 is the default debug level for messages from this class.
	debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level) {
	Debug.debugOut("CsMaxIDs: " + message, level);
    }

}
