/*
 * Represents one command entry as a leaf node in a Swing tree, such as creating a personal or
 * studio collection or managing catalog templates. The node carries the collection info the
 * command applies to and supplies its tree label through toString.
 */
package com.talrabex.insight.client.collectionmanagement;

import com.talrabex.insight.server.TrinityCollectionInfo;

import javax.swing.tree.DefaultMutableTreeNode;

public class CollectionManagementCommandNode
    extends DefaultMutableTreeNode
{
    public static final int COMMAND_NEW_PERSONAL_COLLECTION = 0;
    public static final int COMMAND_NEW_CATALOG_TEMPLATE = 1;
    public static final int COMMAND_NEW_STUDIO_COLLECTION = 2;

    private int command;

    public CollectionManagementCommandNode(TrinityCollectionInfo tci, int command)
    {
        // Passing false for allowsChildren makes the node a leaf, and the collection info becomes
        // the userObject that getTrinityCollectionInfo casts back.
        super(tci, false);
        // Only the three command codes 0, 1 and 2 are accepted; any other value throws before the
        // field is set.
        if (command == COMMAND_NEW_CATALOG_TEMPLATE ||
            command == COMMAND_NEW_PERSONAL_COLLECTION ||
            command == COMMAND_NEW_STUDIO_COLLECTION)
            this.command = command;
        else
            throw new IllegalArgumentException("Unknown command.");
    }

    public int getCommand()
    {
        return command;
    }

    public TrinityCollectionInfo getTrinityCollectionInfo()
    {
        return (TrinityCollectionInfo)userObject;
    }

    public String toString()
    {
        switch (command)
        {
            case COMMAND_NEW_PERSONAL_COLLECTION:
                return " Create New Personal Collection";
            case COMMAND_NEW_CATALOG_TEMPLATE:
                return " Manage Catalog Templates";
            case COMMAND_NEW_STUDIO_COLLECTION:
                return " Create New Collection";
            default:
                return "";
        }
    }
}
