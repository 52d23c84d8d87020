package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.share.UserServerShare;
import com.talrabex.insight.admin.userserver.usergroup.UsUserGroupNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A data object representing a single .igf file on a User Server.
 */
public class ImageGroupFileDataObject
    extends EditableDataObject
{

    protected UsUserGroupNode userGroupNode;
    protected UserServerNode serverNode;
    protected UserServerShare userShare;

    protected File igfFile;
    protected ImageGroupFile igf;

    protected ImageGroupFileEditComponent editComponent;

    public static void debugOut(String msg){debugOut(msg, Debug.MEDIUM);}

    public static void debugOut(String msg, int msgCode){Debug.debugOut("ImageGroupFileDataObject: "+msg, msgCode);}

    public ImageGroupFileDataObject(UsUserGroupNode userGroupNode,
                                    UserServerShare userShare,
                                    File igfFile)
    {
        this.userGroupNode = userGroupNode;
        // The server node is read from the group node once, so userGroupNode must not be null.
        this.serverNode = userGroupNode.getServerNode();
        this.userShare = userShare;

        this.igfFile = igfFile;
    }

    /**
     * Returns image group file's file name.
     *
     * @return The file name.
     */
    public String getName()
    {   return igfFile.getName().toLowerCase();
    }

    /**
     * Returns date and time of last modification.
     *
     * @return The date and time.
     */
    public String getLastModified()
    {   return DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.MEDIUM).format(
                new Date(igfFile.lastModified()));
    }

    /**
     * Converts the igf file name to a string.
     *
     * @return The file name.
     */
    public String toString()
    {   return getName();
    }

    /**
     * Returns the igf.
     *
     * @return The ImageGroupFile.
     */
    public ImageGroupFile getImageGroupFile()
    {
        // Loaded from the server only once and then cached; if the server returns null, it is
        // asked again on the next call.
        if (igf == null)
        {   igf = serverNode.getImageGroupFile(
                    userShare.getName(), userShare.getCodeKey(), igfFile.getName());
        }

        return igf;
    }

    public void updateInformationDisplay()
    {
        userGroupNode.updateInformationDisplay();
    }

    /**
     * Returns a vector of names of all the collections whose images are
     * represented in this igf.
     *
     * @return Collection names.
     */
    protected Vector getCollections()
    {
        Vector collectionNames = new Vector();
        ImageInGroup img = null;

        if (getImageGroupFile() != null)
        {
            // Reads the cached field directly, since the check just above made sure it is loaded.
            Vector idsInGroups = igf.getImagesInGroup();
            Vector collections = serverNode.getUserServer().getCollections(false);
            String currCollectionName;

            // A null image list counts as no images, so the result is an empty vector.
            for (int i = 0; (idsInGroups != null) && (i < idsInGroups.size()); i++)
            {
                img = (ImageInGroup) idsInGroups.get(i);
                // Each ImageInGroup is passed where a CollectionKey is expected, so it must be
                // one.
                currCollectionName = getCollectionName(collections, img);

                // Names are kept once each and in the order first seen, even when many images come
                // from one collection.
                if (!collectionNames.contains(currCollectionName))
                    collectionNames.add(currCollectionName);
            }
        }

        return collectionNames;
    }

    /**
     * Returns the name of the collection matching the provided key, or the
     * key string if no collection matches.
     *
     * @param collections The Vector of collections.
     * @param collectionKey The key to look up.
     *
     * @return The collection name.
     */
    protected String getCollectionName(Vector collections, CollectionKey collectionKey)
    {
        // The key string is the fallback when no collection matches or the collections vector is
        // null.
        String collectionName = collectionKey.toKeyString();
        UserServerCollection currcollection = null;

        for (int j = 0; (collections != null) && (j < collections.size()); j++)
        {
            currcollection = (UserServerCollection) collections.get(j);
            if (CollectionKeyDistributor.keysAgree(currcollection, collectionKey))
            {
                collectionName = currcollection.getName();
                // The first collection that matches wins.
                break;
            }
        }

        return collectionName;
    }


    /**
     * Returns the unique identifier for this object.
     * In this case it is a string comprising-
     *     share name
     *     share code key
     *     file name
     *
     * @return The unique identifier.
     */
    public String getUniqueIdentifier()
    {   return userShare.getName() + "-" + userShare.getCodeKey() + "-" + getName();
    }


    /**
     * Returns an edit component that will edit thif data object.
     *
     * @return The edit component.
     */
    public EditComponent getEditComponent()
    {
        // A new component is made on each call, and it replaces the one save reads from.
        editComponent = new ImageGroupFileEditComponent();

        if (getImageGroupFile() != null)
        {
            editComponent.getIgfNameField().setText(igf.getGroupName());
            editComponent.getAuthorField().setText(igf.getCreatorName());
            editComponent.getLastModifiedField().setText(getLastModified());

            editComponent.getImageCountField().setText(
                (igf.getImagesInGroup() == null) ? "0" : (igf.getImagesInGroup().size() + ""));

            Vector presentationNames = igf.getImageSerieses();
            if (presentationNames != null)
            {
                editComponent.getPresentationsLabel().setText(
                    "Presentation" + ((presentationNames.size() == 1) ? "" : "s") + ":");
                editComponent.getPresentationsList().setListData(presentationNames);
            }

            Vector collectionNames = getCollections();
            editComponent.getCollectionsLabel().setText(
                "Collection" + ((collectionNames.size() == 1) ? "" : "s") + ":");
            editComponent.getCollectionsList().setListData(collectionNames);
        }

        return editComponent;
    }

    /**
     * Commits changes to this data object.
     */
    public void save()
    {   debugOut("Save " + toString() + ".");

        // Reset on each save, so it is true only when this call found a changed name.
        requiresCommit = false;

        // Nothing is saved unless the file was loaded and an edit component is open.
        if ((igf != null) && (editComponent != null))
        {
            if (hasChanged(igf.getGroupName(), editComponent.getIgfNameField().getText()))
            {
                debugOut("Changes? true");
                requiresCommit = true;
                // A failed rename only shows a warning; the display is still refreshed and the
                // edit is still closed.
                if (!serverNode.getUserServer().renameImageGroupFile(
                    userShare.getName(), userShare.getCodeKey(), igf, editComponent.getIgfNameField().getText()))
                {   InsightAdministrator.showWarningDialog(editComponent,
                        "Could not rename '" + igf.getGroupName() + "' " +
                        "to '" + editComponent.getIgfNameField().getText() + "'.",
                        "Image Group File Rename Error");
                }

                updateInformationDisplay();
            }
        }

        // The edit is always closed after saving, whether or not anything changed or the rename
        // worked.
        cancel();
    }

    /**
     * Cancels edit without committing changes to this data object.
     */
    public void cancel()
    {   editComponent = null;
        serverNode.getUserServer().cancelEdit(this);
    }

    /**
     * Returns the edit window title.
     *
     * @return The edit window title.
     */
    public String getEditWindowTitle()
    {   return "View/Rename - " + getName();
    }

    /**
     * Returns the edit window icon.
     *
     * @return The edit window icon.
     */
    public ImageIcon getEditWindowIcon()
    {   return IconMaker.createImage("images/us-image-group-file-node-icon.gif");
    }

}
