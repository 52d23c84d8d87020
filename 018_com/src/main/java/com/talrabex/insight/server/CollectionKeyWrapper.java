package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Plain holder of the three collection key strings, used to copy any CollectionKey into a
 * Serializable form.
 */
public class CollectionKeyWrapper implements CollectionKey, Serializable {

    /** The version number of this class. */
    static final long serialVersionUID = 3266280028700544290L;

    /**
     * Static method that takes the information of one key and returns a CollectionKeyWrapper object that encapsulates
     * that information.
     */
    public static CollectionKeyWrapper createCollectionKeyWrapper(CollectionKey key) {
        // Throws NullPointerException when key is null.
        return new CollectionKeyWrapper(key.getInstitutionID(), key.getCollectionID(), key.getVCID());
    }


    public static String toKeyString(CollectionKey key) {
        if (key == null) {
            // The result is interned, so equal key strings are the same String instance.
            return "[null]".intern();
        } else {
            return (new StringBuffer("[InstID: ").
                    append(key.getInstitutionID()).append(", CollID: ").append(key.getCollectionID()).
                    append(", VCID: ").append(key.getVCID()).append("]")).toString().intern();
        }
    }


    // **********************************
    // MEMBER VARIABLES
    // **********************************

    protected String institutionID;
    protected String collectionID;
    protected String vcID;


    // **********************************
    // CONSTRUCTORS
    // **********************************

    /** The only constructor. */
    public CollectionKeyWrapper(String instID, String collID, String virtualCID) {
        institutionID = instID;
        collectionID = collID;
        vcID = virtualCID;
    }


    // **********************************
    // REQUIRED METHODS FROM CollectionKey INTERFACE
    // **********************************

    public String getInstitutionID() {
        return institutionID;
    }


    public String getCollectionID() {
        return collectionID;
    }


    public String getVCID() {
        if (vcID == null) {
            // A null VCID is replaced by "NA" on first read and stored, so keys compared by
            // getVCID never see null from this class.
            vcID = "NA";
        }
        return vcID;
    }


    // **********************************
    // OPTIONAL TO OVERRIDE CollectionKey INTERFACE METHODS
    // **********************************

    public String toKeyString() {
        return toKeyString(this);
    }

}
