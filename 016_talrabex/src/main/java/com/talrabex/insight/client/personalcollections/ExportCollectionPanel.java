/*
 * Exports the collection picked in the inherited list to a folder the user chooses. doAction asks
 * for a directory, offering to create it if it is missing, then makes a subfolder named after the
 * URL-encoded collection name. It then runs exportObjects and exportMedia in that order.
 * exportObjects writes one XML record per thumbnail result into an "objects" subfolder, and
 * exportMedia copies the collection's media folder into a "media" subfolder. Both helpers return
 * false instead of throwing, and doAction reports every outcome through the inherited status
 * label, laying the panel out again after each text change.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.XMLManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.io.File;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
* A panel for exporting collections from the personal collections editor.
*/
public class ExportCollectionPanel extends AbstractPCSelectionPanel
{
    //directory for xml objects.
    public static String XML_OBJECT_DIR_NAME = "objects";

    /**
     * Logs at medium level through the two-argument overload.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * Prefixes each message with the class name so this panel's lines can be told apart in the
     * shared Debug log.
     */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("ExportCollectionPanel: " + s, level);
    }

    /**
     * Set by doAction to the chosen directory plus separator plus encoded collection name; it
     * stays empty until an export reaches that step.
     */
    protected String baseDirName = "";
    /**
     * Resolved once per panel from the resource bundle, with the English text as fallback, and
     * used as the title of both the confirm and the error dialog in doAction.
     */
    protected String dialogTitle = InsightResourceBundleManager.getInstance().
                getResourceString("T_PC_EXPORT_COLLECTION_DIALOG_TITLE", null, null, "Export collection");

    /**
     * Hands the localized list label and button text to the superclass, which also supplies the
     * collectionList and statusLabel fields used below.
     */
    public ExportCollectionPanel(PersonalCollectionMainWindow parentWindow)
    {
        super(parentWindow,
            InsightResourceBundleManager.getInstance().
                getResourceString("T_PC_EXPORT_COLLECTION_LABEL", null, null, "Collections available for export:"),
            InsightResourceBundleManager.getInstance().
                getResourceString("T_PC_EXPORT_COLLECTION_BUTTON", null, null, "export"));
    }

    /**
     * Do the actual text export.
     * @return true if file export is succesful, false otherwise.
     */
    protected boolean doAction()
    {
        debugOut("selected for export:" + collectionList.getSelectedValue());
        // The list holds collection names as Strings, and the name selects the manager instance
        // whose collection is exported.
        String collectionName = (String) collectionList.getSelectedValue();
        // Default failure text, shown in the status label on every failure path; it is replaced by
        // the not-created message only when mkdir fails.
        String failed = InsightResourceBundleManager.getInstance().
                    getResourceString("T_PC_EXPORT_COLLECTION_FAILED", null, null, "Export failed.");
        // Any exception from the lookup, the directory handling or either export step lands in the
        // catch below, which logs the stack trace and reports failure instead of propagating.
        try
        {
            PersonalCollection collection = PersonalCollectionManager.getInstance(collectionName).getPersonalCollection();
            collection.getTci();

            //get directory, make sure it's valid
            File directory = getDirPath(InsightResourceBundleManager.getInstance().
                            getResourceString("T_PC_EXPORT_COLLECTION_CHOOSE_DIRECTORY", null, null,
                                    "Please choose the directory you want to export to"));

            // A null result and a path that does not yet exist both lead to the create-it prompt.
            if ((directory == null) || (directory.exists() == false))
            {
                debugOut("file path not valid");
                int status = JOptionPane.showConfirmDialog(getParent(),
                                    InsightResourceBundleManager.getInstance().getResourceString(
                                            "T_PC_SETUP_DIRECTORY_NOT_EXIST", null, null,
                                            "The directory entered does not exist."
                                            + "  Would you like to create it?"),
                                            dialogTitle, JOptionPane.YES_NO_OPTION);

                if (status == JOptionPane.YES_OPTION)
                {
                    // With no path there is nothing to create, so answering Yes here simply ends
                    // the export with no message.
                    if (directory == null)
                    {
                        return false;
                    }
                    // Made absolute so mkdir acts on the full path; mkdir creates only the last
                    // level, so a missing parent makes it fail and leads to the error dialog
                    // below.
                    directory = directory.getAbsoluteFile();

                    if (directory.mkdir() == false)
                    {
                        failed = InsightResourceBundleManager.getInstance().getResourceString(
                                                "T_PC_SETUP_DIRECTORY_NOT_CREATED", null, null,
                                                "The directory could not be created");

                        JOptionPane.showMessageDialog(getParent(), failed, dialogTitle,
                                                JOptionPane.ERROR_MESSAGE);

                        statusLabel.setText("Export failed");
                        doLayout();
                        return false;
                    }
                }
                else
                    return false;
            }

            //create new directoy with collection name, check for pre-existance.
            String encodedName = URLEncoder.encode(collectionName);
            // Example: directory /tmp/out and collection "My Art" give /tmp/out/My+Art, because
            // URL encoding turns spaces into plus signs and escapes characters such as slashes
            // that would otherwise split the path.
            baseDirName = directory.getAbsolutePath()+File.separator+encodedName;
            File baseDirectoy = new File(baseDirName);

            // An existing folder is reused, so a repeated export writes into the same place.
            if (!baseDirectoy.exists())
                baseDirectoy.mkdir();

            debugOut("export to " + directory);
            statusLabel.setText(InsightResourceBundleManager.getInstance().getResourceString(
                        "T_PC_EXPORT_COLLECTION_PROGRESS", null, null, "Exporting..."));

            // Layout, repaint and an immediate repaint put "Exporting..." on screen before the
            // export work starts in this same call.
            doLayout();
            repaint();
            Repainter.repaintImmediately();

            // Objects are written before media; a failure in either stops the export and leaves
            // whatever was already written in the target folder.
            if (exportObjects(baseDirectoy, collection) == false)
            {
                statusLabel.setText(failed);
                doLayout();
                return false;
            }

            if (exportMedia(baseDirectoy, collection) == false)
            {
                statusLabel.setText(failed);
                doLayout();
                return false;
            }

            // Success is reported only after both steps have returned true.
            statusLabel.setText(InsightResourceBundleManager.getInstance().getResourceString(
                                    "T_PC_EXPORT_COLLECTION_SUCCEEDED", null, null, "Export succeeded."));
            doLayout();

            return true;
        }
        catch (Exception e)
        {
            debugOut("Exception in doAction " + InsightUtilities.getStackTrace(e));
            statusLabel.setText(failed);
            doLayout();
            return false;
        }
    }

    /**
     * Export the xml objects for this collection, create directory if needed
     * @param directory to export the xml objects to
     * @param collection for which the objects need to be exported.
     */
    protected boolean exportObjects(File directory, PersonalCollection collection)
    {
        try
        {
            // Records go into <export folder>/objects; xmlDirName keeps a trailing separator and
            // is passed to the XML writer together with each bare file name.
            File xmlDirectory = new File(directory.getAbsolutePath()+File.separatorChar+XML_OBJECT_DIR_NAME);
            String xmlDirName = xmlDirectory.getAbsolutePath()+File.separatorChar;

            if (!xmlDirectory.exists())
                xmlDirectory.mkdir();

            // Collection-level fields are read once and passed unchanged into every object's
            // record.
            TrinityCollectionInfo tci = collection.getTci();
            String collectionName = tci.getCollectionName();
            String copyrightStatement = tci.getCopyrightStatement();
            String vcID = tci.getVCID();
            String collectionID = tci.getCollectionID();
            String institutionID = tci.getInstitutionID();

            if (copyrightStatement == null)
                copyrightStatement = "";

            // Each thumbnail result stands for one object of the collection.
            Vector results = (Vector)collection.getThumbnails();

            debugOut("exporting " + results.size() + " to xmlDirName " + xmlDirName);

            //TODO need null check on results
            for (int i = 0; ((results != null) && (i < results.size())); i++)
            {
                InsightSmartClientResults result = (InsightSmartClientResults) results.get(i);
                long objectID = result.getObjectID();
                // Example: object ID 42 is written under the name "object-42".
                String fileName = "object-"+objectID;
                // Link data is fetched per image ID from the shared main client object, and object
                // metadata comes from the manager owned by the parent window.
                Vector linkData = InsightConstants.main.getLinks(tci, result.getImageID());
                ObjectDataRecord objectDataRecord = parentWindow.getPersonalCollectionManager().getObjectData(objectID);

                debugOut("exporting object " + objectID);
                XMLManager.exportObjectToXML(objectID, collectionID, institutionID, vcID,
                                        null, objectDataRecord, fileName, xmlDirName,
                                        copyrightStatement, collectionName, linkData);
            }

            // Reached only after every result has been written; the first exception ends the loop
            // and returns false.
            return true;
        }
        catch (Exception e)
        {
            debugOut("Error exporting objects: " + InsightUtilities.getStackTrace(e));
            //TODO show some sort of error message to the user here.
            return false;
        }
    }

    /**
     * Copy media files for the objects in this collection to the appropriate text export directory.
     */
    protected boolean exportMedia(File directory, PersonalCollection collection)
    {
        try
        {
            // The source is the collection's own media folder, located from its collection info,
            // and it is copied whole into <export folder>/media.
            String mediaPath = PersonalCollectionManager.getPersonalCollectionMediaDirectoryPath(collection.getTci());
            String copyPath = directory+File.separator+"media";

            debugOut("media path = "+mediaPath);
            InsightUtilities.copyDirectory(mediaPath, copyPath);

            return true;
        }
        catch (Exception e)
        {
            debugOut("Error exporting media files: " + InsightUtilities.getStackTrace(e));
            //TODO show some sort of error message to the user here.
            return false;
        }
    }
}
