/*
 * Runs a command-line check of collection management against a server on localhost. The
 * constructor sets a fixed test user and login, registers this object as InsightConstants.main,
 * and gets the CollectionBuildingManager instance. main then sets the management directory and
 * calls execute. execute prints the local and server collection names, opens a user client to take
 * the first available collection, and connects to it with a MedeSmartClient. It then saves a small
 * catalog template and prints every template read back. The InsightCore methods return null, false
 * or do nothing, and CollectionManagementSettings is backed by one directory string.
 */
package com.talrabex.insight.client.collectionmanagement;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightCore;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;

public class CollectionManagementTester
    implements InsightCore, CollectionManagementSettings
{
    /**
     * Windows path with escaped backslashes, handed to the static
     * CollectionBuildingManager.setCollectionManagementDirectory in main before execute runs.
     */
    private static String outDir = "c:\\temp";
    private String serverAddress;
    private int serverPort;
    private InsightUser user;

    private String loginGroupName;
    private String loginCodeKey;

    /**
     * Backs the CollectionManagementSettings methods below; it stays null, so the getter returns
     * null until setCollectionManagementDirectory is called on this object.
     */
    private String cmDir = null;

    CollectionBuildingManager cbm = null;

    public CollectionManagementTester() throws CollectionBuildingIOException
    {
        serverAddress = "localhost";
        serverPort = 3071;
        user = new InsightUser(34, "50", "5.0", "Tester", "Sample", "tester@mail.example", null, null, null, null, null, null, null);

        loginGroupName = "50";
        loginCodeKey = "50";

        // Stores this instance in the shared static field, so any code that reads
        // InsightConstants.main gets this object and its mostly null or false answers.
        InsightConstants.main = this;

        // Asks for the manager bound to localhost:3071; main prints a message and exits if the
        // result is null.
        cbm = CollectionBuildingManager.getInstance(serverAddress, serverPort);
    }

    public void testCatalogTemplates(MedeSmartClient c)
    {
        // Builds a two-level template: Base_Type is the primary entity type and holds the
        // short-text Field_1, and Child_Type has Base_Type as its parent and holds the short-text
        // Field_2.
        CatalogTemplate ct = new CatalogTemplate("T2.");
        TemplateEntityType tet = TemplateEntityType.createTemplateEntityType(ct, "Base_Type", "Base Type");
        ct.setPrimaryEntityType(tet);

        TemplateEntityField f = TemplateEntityField.createTemplateEntityField(ct, TemplateEntityField.SHORT_TEXT, "Field_1", "Field 1");
        f.setParentEntityType(tet);

        TemplateEntityType tet2 = TemplateEntityType.createTemplateEntityType(ct, "Child_Type", "Child Type");
        tet2.setParentEntityType(tet);

        TemplateEntityField f2 = TemplateEntityField.createTemplateEntityField(ct, TemplateEntityField.SHORT_TEXT, "Field_2", "Field 2");
        f2.setParentEntityType(tet2);

        // The template is saved before the set of templates is read back, and each entry is
        // printed with a blank line after it.
        c.saveCatalogTemplate(ct);

        Set s = c.getCatalogTemplates();
        for (Iterator i = s.iterator(); i.hasNext();) {
            System.out.println(i.next());
            System.out.println();
        }
    }

    public void execute()
        throws CollectionBuildingIOException, TemplateViolationException
    {
        // Local names come from a static call, while the next listing goes through the cbm
        // instance made in the constructor.
        List l = CollectionBuildingManager.getLocalCollectionNames();
        System.out.println("\nLocal collection names:");
        for (Iterator i = l.iterator(); i.hasNext();) {
            System.out.println("\t" + i.next());
        }

        l = cbm.getServerCollectionNames();
        System.out.println("\nServer collection names:");
        for (Iterator i = l.iterator(); i.hasNext();) {
            System.out.println("\t" + i.next());
        }

        // A separate client on localhost gets the collections available to the fixed login pair
        // "50"/"50", and its connection is closed as soon as the list is in hand.
        InsightUserClient iuc = new InsightUserClient("localhost");
        l = iuc.getAvailableCollections("50", "50");
        iuc.closeConnection();

        // Takes the first collection found; on an empty list, List.get(0) throws
        // IndexOutOfBoundsException, and main does not catch it.
        TrinityCollectionInfo tci = (TrinityCollectionInfo)(l.get(0));

        MedeSmartClient c = new MedeSmartClient(tci);

        // The template test runs only when the client reports good connections, and its
        // connections are closed afterwards; otherwise the program prints a message and exits with
        // status 0.
        if (c.areConnectionsGood()) {
            testCatalogTemplates(c);
            c.closeConnections();
        } else {
            System.out.println("Failed connection to collection server.");
            System.exit(0);
        }
    }

    /**
     * @param args  the command line arguments
     */
    public static void main(String[] args)
    {
        try {
            CollectionManagementTester cmt = new CollectionManagementTester();

            if (cmt.cbm == null) {
                System.out.println("Failed to create CBM.");
                System.exit(0);
            }

            // Sets the directory on the manager class after the instance exists and before any
            // collection work in execute.
            CollectionBuildingManager.setCollectionManagementDirectory(outDir);

            cmt.execute();
        } catch (CollectionBuildingIOException cbioe) {
            System.out.println(cbioe);
            cbioe.printStackTrace();
        } catch (TemplateViolationException tve) {
            System.out.println(tve);
            // Each template violation is printed on its own tab-indented line below the exception
            // text.
            for (Iterator i = tve.getViolations().iterator(); i.hasNext();) {
                System.out.println("\t" + i.next());
            }
        }
    }

    /**
     * These InsightCore answers are fixed: null objects, false flags and empty actions, except
     * getInsightUsername.
     */
    public InsightUserManager getInsightLoginManager() {return null;}

    public JFrame getActiveFrame() {return null;}

    public MediaWorkspace getMediaWorkspace() {return null;}

    public boolean canEditLinks() {return false;}

    public void showResourceBundleLoadFailureMessage(String inMessage, String stackTrace) {}

    public void showWaitCursor(boolean showWaitCursor) {}

    public void helpMenu() {}

    public void goToGroupWorkspace() {}

    public boolean launchCollection(TrinityCollectionInfo tci) {return false;}

    public boolean serverSupportsObjectEditing() {return false;}

    public boolean serverSupportsCollectionConfiguration(InsightSmartClient isc) {return false;}

    public boolean isUcbServer() {return false;}

    public boolean serverSupportsFuzzyDates() {return false;}

    public boolean serverSupportsUcbLexiconTrees() {return false;}

    public boolean serverSupportsJtips() {return false;}

    public void exitProgram() {}

    public void exitProgramFromSplash() {}

    public void repaintApplication() {}

    public String getUserServerAddress() {return null;}

    /**
     * Returns the login name of the user built in the constructor.
     */
    public String getInsightUsername() {return user.getLoginName();}

    public String getInsightPassword() {return null;}

    public boolean createMediaWorkspace() {return false;}

    public GroupWorkspace getGroupWorkspace() {return null;}

    public void goToMediaWorkspace() {}

    public void uploadLocalLinks() {}

    public UserGroupShell getUserGroupShell(String type, String key) { return null; }
    public UserGroupShell[] getUserGroupShells() { return null; }
    public Vector getUserGroupShellsVector() { return null; }
    public Vector getLinks(CollectionKey ckey, long mobjId) { return null; }
    public void generateInsightUrl(MediaViewer mc) {}
    public void generateInsightUrl(Thumbnail thumb) {}
    public boolean saveLink(LinkData linkData) { return false; }
    public boolean deleteLink(LinkData linkData) { return false; }


    /**
     * Returns this object, so settings reads and writes go through cmDir.
     */
    public CollectionManagementSettings getCollectionManagementSettings()
    {
        return this;
    }

    public void saveCollectionManagementSettings()
    {}

    /**
     * Sets the collectionManagementDirectory attribute of the CollectionManagementSettings object
     */
    public void setCollectionManagementDirectory(String key, String cmDir)
    {
        // The key argument is ignored, so one directory is kept for every key.
        this.cmDir = cmDir;
    }

    /**
     * Gets the collectionManagementDirectory attribute of the CollectionManagementSettings object
     *
     * @return The collectionManagementDirectory value
     */
    public String getCollectionManagementDirectory(String collectionname)
    {
        // Any collection name, null included, gets the same stored directory.
        return cmDir;
    }

}
