/*
 * Holds one SPS data row of a collection server: the SPS number, resolution size, collection ID,
 * media type, format and URL. The first constructor also snapshots the first five values, so
 * getOriginalUniqueIdentifier still names the row as it was loaded after edits change
 * getUniqueIdentifier. getEditComponent builds a fresh form filled from the current values and
 * keeps it in editComponent. save and cancel then work on that same form, so getEditComponent must
 * run before save. save copies changed values back and hands the object to the CollectionServer
 * either to commit it or to cancel the edit.
 */
package com.talrabex.insight.admin.collserver.sps;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import javax.swing.ImageIcon;

public class CcSpsData extends EditableDataObject
    implements IndexedObject, DatabaseRecord {
    /**
     * Both option arrays are read once from ImageFile when the class loads. The combo boxes are
     * filled from them in array order, so an index found in getEditComponent is also the combo box
     * index.
     */
    protected static final String MEDIA_TYPE_OPTIONS[] =
        ImageFile.getMediaTypeStrings();
    protected static final String FORMAT_OPTIONS[] =
        ImageFile.getFormatTypeStrings();

    public int spsNumber;
    public int resolutionSize;
    public int collectionID;
    public int mediaType;
    public String format;

    /**
     * Snapshot values are set only by the full constructor; the number-only constructor leaves
     * them at 0 and "". The URL has no snapshot.
     */
    public int originalSpsNumber;
    public int originalResolutionSize;
    public int originalCollectionID;
    public int originalMediaType;
    public String originalFormat;
    public String url;
    public CcSpsDataEditComponent editComponent;

    public CollectionServer collectionServer;

    /**
     * The defaults assigned first are all overwritten below, except editComponent, which stays
     * null until getEditComponent runs.
     */
    public CcSpsData(CollectionServer collectionServer,
                     int spsNumber,
                     int resolutionSize,
                     int collectionID,
                     int mediaType,
                     String format,
                     String url) {
        this.spsNumber = 0;
        this.resolutionSize = 0;
        this.collectionID = 0;
        this.mediaType = 0;
        this.format = "";
        this.originalSpsNumber = 0;
        this.originalResolutionSize = 0;
        this.originalCollectionID = 0;
        this.originalMediaType = 0;
        this.originalFormat = "";
        this.url = "";
        editComponent = null;
        this.collectionServer = collectionServer;
        this.spsNumber = spsNumber;
        this.resolutionSize = resolutionSize;
        this.collectionID = collectionID;
        this.mediaType = mediaType;
        // A null format becomes "" because getEditComponent calls format.equalsIgnoreCase, which
        // would throw on null.
        this.format = format != null ? format : "";
        // The snapshot is taken after the null replacement, so originalFormat is never null here.
        originalSpsNumber = this.spsNumber;
        originalResolutionSize = this.resolutionSize;
        originalCollectionID = this.collectionID;
        originalMediaType = this.mediaType;
        originalFormat = this.format;
        this.url = url != null ? url : "";
    }

    /**
     * Sets only the number and server. With number 5 the unique identifier is "5-0-0-0-" while the
     * original one stays "0-0-0-0-".
     */
    public CcSpsData(int number,
                     CollectionServer server) {
        spsNumber = 0;
        resolutionSize = 0;
        collectionID = 0;
        mediaType = 0;
        format = "";
        originalSpsNumber = 0;
        originalResolutionSize = 0;
        originalCollectionID = 0;
        originalMediaType = 0;
        originalFormat = "";
        url = "";
        editComponent = null;
        spsNumber = number;
        collectionServer = server;
    }

    /**
     * The string-to-int mapping, including any unknown format, is decided by ImageFile.
     */
    public int getFormat() {
        return ImageFile.getFormatTypeToInt(format);
    }

    /**
     * CcSpsDataNode puts the object itself in its first table column, so this text (the SPS
     * number) is what that column shows.
     */
    public String toString() {
        return getIndex() + "";
    }

    public int getIndex() {
        return spsNumber;
    }

    /**
     * Each call creates a new form and replaces the stored reference; save reads whichever form
     * was made last.
     */
    public EditComponent getEditComponent() {
        editComponent = new CcSpsDataEditComponent();
        editComponent.getSpsNumberField().setText(spsNumber + "");
        editComponent.getResolutionSizeField().setText(resolutionSize + "");
        editComponent.getCollectionIDField().setText(collectionID + "");
        int mediaIndex = -1;
        for (int i = 0; i < MEDIA_TYPE_OPTIONS.length; i++) {
            editComponent.getMediaTypeComboBox().addItem(MEDIA_TYPE_OPTIONS[i]);
            // Only the first option whose ImageFile integer equals mediaType is kept. With no
            // match, no index is set and the combo box keeps whatever it selected while items were
            // added.
            if (mediaIndex == -1 &&
                mediaType == ImageFile.getMediaTypeToInt(MEDIA_TYPE_OPTIONS[i])) {
                mediaIndex = i;
            }
        }

        if (mediaIndex > -1) {
            editComponent.getMediaTypeComboBox().setSelectedIndex(mediaIndex);
        }
        
        int formatIndex = -1;
        for (int i = 0; i < FORMAT_OPTIONS.length; i++) {
            editComponent.getFormatComboBox().addItem(FORMAT_OPTIONS[i]);
            if (formatIndex == -1 &&
                format.equalsIgnoreCase(FORMAT_OPTIONS[i])) {
                formatIndex = i;
            }
        }
        // With no case-insensitive match, the box tries to select the string ImageFile derives
        // from format instead. The else branch covers every index from 0 up.
        if(formatIndex == -1) {
            editComponent.getFormatComboBox().setSelectedItem(
                ImageFile.getGeneralFormatString(format));
        }
        else if(formatIndex > -1) {
            editComponent.getFormatComboBox().setSelectedIndex(formatIndex);
        }
        editComponent.getUrlField().setText(url);
        // Selects and focuses the SPS number so typing replaces it.
        editComponent.getSpsNumberField().selectAll();
        editComponent.getSpsNumberField().requestFocus();
        return editComponent;
    }

    public void save() {
        debugOut("Save...", Debug.HIGH);
        // Cleared first, so only the hasChanged checks in this call decide between commit and
        // cancelEdit at the end.
        requiresCommit = false;
        try {
            // Text that is not an int, such as "12a", makes parseInt throw. The empty catch then
            // keeps the old value without any message.
            if(hasChanged(spsNumber, Integer.parseInt(editComponent.getSpsNumberField().getText()))) {
                spsNumber = Integer.parseInt(editComponent.getSpsNumberField().getText());
            }
        }
        catch (Exception e) { }

        try {
            if (hasChanged(resolutionSize, Integer.parseInt(editComponent.getResolutionSizeField().getText()))) {
                resolutionSize = Integer.parseInt(editComponent.getResolutionSizeField().getText());
            }
        }
        catch (Exception e) {}
        try {
            if (hasChanged(collectionID, Integer.parseInt(editComponent.getCollectionIDField().getText()))) {
                collectionID = Integer.parseInt(editComponent.getCollectionIDField().getText());
            }
        }
        catch (Exception e) {
        }
            // The selected items are cast to String, which relies on the boxes holding only the
            // String options added in getEditComponent.
            int newMediaType = ImageFile.getMediaTypeToInt((String)editComponent.getMediaTypeComboBox().getSelectedItem());
            String newFormat = (String)editComponent.getFormatComboBox().getSelectedItem();
            if(hasChanged(mediaType, newMediaType)) {
                mediaType = newMediaType;
            }
            if(hasChanged(format, newFormat)) {
                format = newFormat;
            }
            if(hasChanged(url, editComponent.getUrlField().getText())) {
                url = editComponent.getUrlField().getText();
            }
            // Set on both paths, before the server is told to commit or cancel.
            creationCompleted = true;
            if(requiresCommit) {
                collectionServer.commitDataObject(this);
            }
            else {
                collectionServer.cancelEdit(this);
            }
    }

    /**
     * Drops the form reference, so a later save without a new getEditComponent call would fail on
     * the null editComponent.
     */
    public void cancel() {
        debugOut("Cancel...", Debug.HIGH);
        editComponent = null;
        collectionServer.cancelEdit(this);
    }

    public String getEditWindowTitle() {
        return "Edit SPS Data";
    }

    public ImageIcon getEditWindowIcon() {
        return IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");
    }

    /**
     * Joins five fields with "-" and leaves out the URL. For example, 3, 1024, 7, 2 and "F" give
     * "3-1024-7-2-F".
     */
    public String getUniqueIdentifier() {
        return spsNumber + "-" +
            resolutionSize + "-" +
            collectionID + "-" +
            mediaType + "-" +
            format;
    }

    public String getOriginalUniqueIdentifier() {
        return originalSpsNumber + "-" +
            originalResolutionSize + "-" +
            originalCollectionID + "-" +
            originalMediaType + "-" +
            originalFormat;
    }

    /**
     * Two records equal by this test may still differ in URL; equalsRecord compares that too.
     */
    public boolean equals(Object obj) {
        if (obj instanceof CcSpsData) {
            CcSpsData otherObj = (CcSpsData)obj;
            return getUniqueIdentifier().equals(otherObj.getUniqueIdentifier());
        }
        else {
            return super.equals(obj);
        }
    }

    /**
     * Every message is prefixed with the class name; this overload logs at Debug.MEDIUM.
     */
    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message,
                                int messageLevel) {
        Debug.debugOut("CcSpsData: " + message, messageLevel);
    }

    /**
     * Unlike equals, this compares all six fields including the URL, using the inherited
     * stringsAreEqual for the two strings. Any other record type is never equal.
     */
    public boolean equalsRecord(DatabaseRecord obj) {
            if(obj instanceof CcSpsData) {
                CcSpsData otherObj = (CcSpsData)obj;
                return (spsNumber == otherObj.spsNumber &&
                        resolutionSize == otherObj.resolutionSize &&
                        collectionID == otherObj.collectionID &&
                        mediaType == otherObj.mediaType &&
                        stringsAreEqual(format, otherObj.format) &&
                        stringsAreEqual(url, otherObj.url));
            }
            else {
                return false;
            }
    
    }

}
