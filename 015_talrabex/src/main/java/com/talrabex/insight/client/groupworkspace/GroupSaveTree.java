/*
 * Drives the save-as tree panel: a group tree plus two button rows (new/delete folder on top, save
 * as/cancel below), whose enabled state follows the selected node and the text of a watched name
 * field. The constructor registers this object on that field's document, so every edit runs
 * processDocumentEvent, which enables save-as only while a header node is selected and the trimmed
 * name is non-blank. filterSelectedTreeNode stores the selection, re-runs that check, then sets
 * each button by node kind and, for every kind but group nodes, hands the node to the shared file
 * menu handler. actionPerformed routes button commands, and saveAsIntoFolder picks the destination
 * command from the node's type.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * The GroupSaveTree is used by the Save As panel. It watches a text component holding the
 * name to save under and enables the save button only while a header node is selected and
 * that name is not blank. Selecting a group node copies its name into the text component.
 */
public class GroupSaveTree
    extends      BaseGroupSelectionTree
    implements   ActionListener,
                 DocumentListener
{
    private static final long serialVersionUID = 4977003841406876598L;

    /**
     * Action commands given to createMenuButton and enableMenuButton; actionPerformed matches
     * incoming events against these same strings.
     */
    private static final String CMD_NEW = "CMD_T_NEW";
    private static final String CMD_DELETE = "CMD_T_DELETE";
    private static final String CMD_SAVE_AS = "CMD_T_SAVE_LC";
    private static final String CMD_CANCEL = "CMD_T_CANCEL";

    /**
     * Last non-blank result for the name field. It is reassigned only when a header node is
     * selected, because the && in processDocumentEvent short-circuits first, and it is read once
     * when the save-as button is built.
     */
    protected boolean enableSave = false;

    /**
     * Gates the new and delete folder buttons; set in createButtonPanel from the user server's
     * version.
     */
    protected boolean enableSubFolders = false;

    /**
     * The field whose document is watched; selecting a group node writes that group's name into
     * it.
     */
    protected JTextComponent monitorField = null;

    //************************************************************************
    // Public Constructor
    //************************************************************************

    /**
     * This constructor creates a GroupSaveTree but also saves a reference to the textComponent
     * that the tree will update as different nodes are selected (as a shortcut for using the
     * save menu bar).
     */
    public GroupSaveTree(JTextComponent monitorField)
    {
        super();

        this.monitorField = monitorField;
        // The listener is registered before the initial check below, so from here on every insert,
        // remove or attribute change of the name re-evaluates save-as.
        monitorField.getDocument().addDocumentListener(this);

        // Runs the check once with no event, since the event argument is never read; with no
        // header node selected this turns save-as off.
        processDocumentEvent(null);
    }

    /**
     * Builds the 100x40 button panel; the folder support flag is worked out first, because the
     * buttons read it later when a node is selected.
     */
    protected JPanel createButtonPanel()
    {
        try {
            // Sub-folder support follows InsightVersion.compareVersions applied to the user
            // server's reported version and 5.10.0.
            enableSubFolders = InsightVersion.compareVersions(
                                InsightUserManager.getInstance().getInsightUserServerVersion(null),
                                 new InsightVersion(5,10,0), 7);
        }
        catch (SecurityServerConnectionException ssce) {
            // A failed connection to the user server is logged with its stack trace, and folder
            // buttons are switched off instead of the panel failing to build.
            debugOut("Exception connecting to User Server: "+CoreUtilities.getStackTrace(ssce));
            enableSubFolders = false;
        }

        JPanel v = new JPanel(new BorderLayout());
        v.setBackground(Color.black);
        v.setPreferredSize(new Dimension(100,40));

        JPanel h1 = new JPanel();
        h1.setBackground(Color.black);
        h1.setLayout(new BoxLayout(h1, BoxLayout.LINE_AXIS));
        h1.add(createMenuButton(
            "new folder", "T_NEW_FOLDER", CMD_NEW, this, new Dimension(120, 20)));
        h1.add(Box.createRigidArea(new Dimension(5,0)));
        h1.add(createMenuButton(
            "delete folder", "T_DELETE_FOLDER", CMD_DELETE, this, new Dimension(120, 20)));
        v.add(h1, BorderLayout.NORTH);

        JPanel h2 = new JPanel();
        h2.setBackground(Color.black);
        h2.setLayout(new BoxLayout(h2, BoxLayout.LINE_AXIS));
        // Save-as starts in the state enableSave holds right now; cancel is built enabled, and the
        // folder buttons use the overload without an enable flag.
        h2.add(createMenuButton(
            "save as", "T_SAVE_AS_LC", CMD_SAVE_AS, this, new Dimension(116, 20), enableSave));
        h2.add(Box.createRigidArea(new Dimension(5,0)));
        h2.add(createMenuButton(
            "cancel", "T_CANCEL", CMD_CANCEL, this, new Dimension(120, 20), true));
        v.add(h2, BorderLayout.SOUTH);

        return v;
    }

    /**
     * Records the chosen node and sets all three buttons for it; a null node turns every button
     * off.
     */
    protected void filterSelectedTreeNode(GroupSelectionTreeNode pathNode)
    {
        selectedNode = pathNode;

        if (selectedNode != null)
        {
            // Re-runs the name check against the new selection first; each branch below then sets
            // save-as itself, overriding that result.
            processDocumentEvent(null);

            if (pathNode.isFolderNode())
            {
                // New folder needs server support, a depth below MAX_GROUP_FOLDER_DEPTH and create
                // rights on the folder. If the maximum were 3, a folder at depth 2 allows it and
                // one at depth 3 does not.
                enableMenuButton(CMD_NEW,    enableSubFolders
                                            && getFolderDepth(pathNode) < InsightConstants.MAX_GROUP_FOLDER_DEPTH
                                            && canCreateFolders(pathNode.getShareFolder())
                );
                // Delete folder needs server support, a ShareFolder with no children and delete
                // rights, so only empty folders can be removed.
                enableMenuButton(CMD_DELETE, enableSubFolders
                                            && (pathNode.getShareFolder().getChildCount() == 0)
                                            && canDeleteFolders(pathNode.getShareFolder())
                );
                // Folder nodes enable save-as regardless of whether the name field is blank.
                enableMenuButton(CMD_SAVE_AS, true);

                // Publishes the selection to the file menu handler so that its save commands
                // target this node.
                InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler.
                                                            selectedNode = pathNode;
            }
            // else if it is a groups node
            else
            if (pathNode.isGroupNode())
            {
                // The browse entry does not copy its label into the name field.
                if (!pathNode.getNodeName().equals(BROWSE_STRING))
                {
                    String name = pathNode.nodeName;
                    if (name.endsWith(".grp"))
                    {
                        // Strips the four-character ".grp" suffix, so a node named "Budget.grp"
                        // puts "Budget" into the field.
                        name = name.substring(0, name.length()-4);
                    }
                    // setText fires document events and so runs processDocumentEvent; the three
                    // calls below then turn every button off for group nodes.
                    monitorField.setText(name);
                }
                enableMenuButton(CMD_NEW, false);
                enableMenuButton(CMD_DELETE, false);
                enableMenuButton(CMD_SAVE_AS, false);
            }
            // else it ia User Group node
            else
            if (pathNode.getGroupType() == 1)
            {
                // A user group node (type 1) permits new folders under the same server and depth
                // rules, but checks the shell's create-folder privilege; deleting it is never
                // offered.
                enableMenuButton(CMD_NEW, enableSubFolders
                                            && getFolderDepth(pathNode) < InsightConstants.MAX_GROUP_FOLDER_DEPTH
                                            && pathNode.getUserGroupShell().isCreateFolderPriv());
                enableMenuButton(CMD_DELETE, false);
                enableMenuButton(CMD_SAVE_AS, true);

                InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler.
                                                            selectedNode = pathNode;
            }
            // else it is any other header node
            else
            {
                enableMenuButton(CMD_NEW, false);
                enableMenuButton(CMD_DELETE, false);
                enableMenuButton(CMD_SAVE_AS, true);

                InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler.
                                                            selectedNode = pathNode;
            }
        }
        else
        {
            enableMenuButton(CMD_NEW, false);
            enableMenuButton(CMD_DELETE, false);
            enableMenuButton(CMD_SAVE_AS, false);
        }
    }
    /**
     * Reads the selection from the JTree itself rather than from selectedNode. It returns the
     * path's last node when that node is a header, or when the stored selectedNode has type 0 and
     * the path node is named "(browse)"; otherwise it returns null.
     */
    public GroupSelectionTreeNode getSelectedNode()
    {
        if (groupTree != null)
        {
            TreePath treePath = groupTree.getSelectionPath();

            if (treePath != null)
            {
                Object treeObject = treePath.getLastPathComponent();

                if (treeObject instanceof GroupSelectionTreeNode)
                {
                    GroupSelectionTreeNode node = (GroupSelectionTreeNode)treeObject;
                    String name = node.getNodeName();

                    // if it is a headernode or explicitly a groups node
                    if (node.isHeaderNode() || selectedNode.groupType == 0 &&
                                               name.equals("(browse)"))
                    {
                        return (GroupSelectionTreeNode)treeObject;
                    }
                }
            }
        }
        return null;
    }

    /* Implementation of ActionListener interface */
    public void actionPerformed(ActionEvent event)
    {
        // Dispatches the four button commands; any other command string is ignored.
        if (event.getActionCommand().equals(CMD_SAVE_AS))
        {
            saveAsIntoFolder();
        }
        else
        if (event.getActionCommand().equals(CMD_NEW))
        {
            addNewSubFolder();
        }
        else
        if (event.getActionCommand().equals(CMD_DELETE))
        {
            deleteFolderNode();
        }
        else
        if (event.getActionCommand().equals(CMD_CANCEL))
        {
            // Cancel just closes the group workspace menus; no save happens.
            InsightConstants.main.getGroupWorkspace().gMenu.deselectMenus();
        }
    }

    /**
     * Chooses where to save by node type and passes that command to the file menu handler with the
     * node. A ShareFolder node from getFolderGroupNode has type 3 but isUGSFolder set, so it goes
     * to the user server; type 2 goes to the collection server; anything else goes to local disk.
     */
    protected void saveAsIntoFolder()
    {
        FileMenuHandler fmh = InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler;
        String cmd = "";

        if (selectedNode.getGroupType() == 1
            || selectedNode.isUGSFolder)
        {
            cmd = fmh.toUserServerCmd;
        }
        else
        if (selectedNode.getGroupType() == 2)
        {
            cmd = fmh.toCollectionServerCmd;
        }
        else
        {
            cmd = fmh.toLocalDiskCmd;
        }
        fmh.handleCommand(cmd, selectedNode);
    }

    /**
     * Reads the whole document, not the event, so all three listener callbacks share one check; a
     * name of only spaces counts as blank.
     */
    protected void processDocumentEvent(DocumentEvent e)
    {
        try
        {
            Document d = monitorField.getDocument();
            // enableSave is only updated when a header node is selected
            enableMenuButton(CMD_SAVE_AS, selectedNode != null &&
                          selectedNode.isHeaderNode() &&
                          (enableSave = !d.getText(0, d.getLength()).trim().equals("")));
        }
        catch (Exception ex)
        {
        }
    }

    /* Implementation of DocumentListener interface */
    public void changedUpdate(DocumentEvent e)
    {
        // Attribute-only changes also re-run the check, even though the text itself is unchanged.
        processDocumentEvent(e);
    }
    public void insertUpdate(DocumentEvent e)
    {
        processDocumentEvent(e);
    }
    public void removeUpdate(DocumentEvent e)
    {
        processDocumentEvent(e);
    }
}
