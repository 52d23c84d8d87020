/*
 * Runs a command-line check of collection management against a server on the local machine. The
 * constructor registers the tester as the application core and gets the building manager. main
 * then sets the output directory and calls execute, which prints local and server collection names
 * and looks up the collections available to a fixed login. It then opens a client to the first of
 * those collections and hands it to testCatalogTemplates, which saves a sample template and prints
 * all templates. The remaining methods meet the core and settings interfaces with fixed or empty
 * results, except the collection management directory, which is kept in a field.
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
     * Fixed output directory that main passes to the building manager before execute runs.
     */
    private static String outDir = "c:\\temp";

    /**
     * Host and port used to get the building manager in the constructor; execute connects its user
     * client to localhost on its own.
     */
    private String serverAddress = "localhost";
    private int serverPort = 3071;
    /**
     * Only its login name is read, by getInsightUsername.
     */
    private InsightUser user = new InsightUser(34, "50", "5.0", "Tester", "Example", "tester@mail.example", null, null, null, null, null, null,
                                               null);
    private String loginGroupName = "50";
    private String loginCodeKey = "50";

    /**
     * Starts null and is set only through setCollectionManagementDirectory, so the getter returns
     * null until then, whatever login name is passed.
     */
    private String cmDir = null;

    CollectionBuildingManager cbm = null;

    public CollectionManagementTester()
        throws CollectionBuildingIOException
    {
        // Assigned before the manager is requested, so the core is already in place while
        // getInstance runs.
        InsightConstants.main = this;
        cbm = CollectionBuildingManager.getInstance(serverAddress, serverPort);
    }

    public void testCatalogTemplates(MedeSmartClient msc)
    {
        // Builds a two-level template: a primary base type with one short-text field, and a child
        // type under it with its own short-text field. Each type and field is created against the
        // template and then linked to its parent.
        CatalogTemplate template = new CatalogTemplate("T2.");
        TemplateEntityType baseType = TemplateEntityType.createTemplateEntityType(template, "Base_Type", "Base Type");
        template.setPrimaryEntityType(baseType);

        TemplateEntityField field = TemplateEntityField.createTemplateEntityField(template, TemplateEntityField.SHORT_TEXT, "Field_1", "Field 1");
        field.setParentEntityType(baseType);

        TemplateEntityType childType = TemplateEntityType.createTemplateEntityType(template, "Child_Type", "Child Type");
        childType.setParentEntityType(baseType);

        field = TemplateEntityField.createTemplateEntityField(template, TemplateEntityField.SHORT_TEXT, "Field_2", "Field 2");
        field.setParentEntityType(childType);

        // After saving, every template the server returns is printed, with a blank line after
        // each, so the saved template can be looked for in the output.
        msc.saveCatalogTemplate(template);

        Set templates = msc.getCatalogTemplates();
        for (Iterator it = templates.iterator(); it.hasNext(); )
        {
            CatalogTemplate temp = (CatalogTemplate)it.next();
            System.out.println(temp);
            System.out.println();
        }
    }

    public void execute()
        throws CollectionBuildingIOException, TemplateViolationException
    {
        List localNames = CollectionBuildingManager.getLocalCollectionNames();
        System.out.println("\nLocal collection names:");
        for (Iterator it = localNames.iterator(); it.hasNext(); )
            System.out.println("\t" + it.next());

        List remoteNames = cbm.getServerCollectionNames();
        System.out.println("\nServer collection names:");
        for (Iterator it = remoteNames.iterator(); it.hasNext(); )
            System.out.println("\t" + it.next());

        // Asks the user server on localhost for the collections open to the fixed group and key,
        // then closes that connection before any collection client is opened.
        InsightUserClient iuc = new InsightUserClient("localhost");
        List colls = iuc.getAvailableCollections("50", "50");
        iuc.closeConnection();

        // Only the first collection is tested; an empty list makes get(0) throw
        // IndexOutOfBoundsException, which main does not catch.
        TrinityCollectionInfo tci = (TrinityCollectionInfo)colls.get(0);
        MedeSmartClient isc = new MedeSmartClient(tci);
        // On a failed connection the program exits with status 0 without running the template
        // test.
        if (isc.areConnectionsGood())
        {
            testCatalogTemplates(isc);
            isc.closeConnections();
        }
        else
        {
            System.out.println("Failed connection to collection server.");
            System.exit(0);
        }
    }

    public static void main(String[] args)
    {
        try
        {
            CollectionManagementTester cmt = new CollectionManagementTester();
            // Covers a null manager after construction; a CollectionBuildingIOException from
            // getInstance lands in the first catch below instead.
            if (cmt.cbm == null)
            {
                System.out.println("Failed to create CBM.");
                System.exit(0);
            }

            CollectionBuildingManager.setCollectionManagementDirectory(outDir);
            cmt.execute();
        }
        catch (CollectionBuildingIOException e)
        {
            System.out.println(e);
            e.printStackTrace();
        }
        catch (TemplateViolationException e)
        {
            System.out.println(e);
            // Prints each violation code from the exception's sorted list, one per line.
            for (Iterator it = e.getViolations().iterator(); it.hasNext(); )
                System.out.println("\t" + it.next());
        }
    }

    public InsightUserManager getInsightLoginManager()
    {
        return null;
    }
    public JFrame getActiveFrame() { return null; }

    public MediaWorkspace getMediaWorkspace() { return null; }
    public boolean canEditLinks() { return false; }
    public void showResourceBundleLoadFailureMessage(String languageCode, String countryCode) { }
    public void showWaitCursor(boolean show) { }
    public void helpMenu() { }
    public void goToGroupWorkspace() { }
    public boolean launchCollection(TrinityCollectionInfo targetTci) { return false; }
    public boolean serverSupportsObjectEditing() { return false; }
    public boolean serverSupportsCollectionConfiguration(InsightSmartClient isc) { return false; }
    public boolean isUcbServer() { return false; }
    public boolean serverSupportsFuzzyDates() { return false; }
    public boolean serverSupportsUcbLexiconTrees() { return false; }
    public boolean serverSupportsJtips() { return false; }
    public void exitProgram() { }
    public void exitProgramFromSplash() { }
    public void repaintApplication() { }
    public String getUserServerAddress() { return null; }
    public String getInsightUsername() { return user.getLoginName(); }
    public String getInsightPassword() { return null; }
    public boolean createMediaWorkspace() { return false; }
    public GroupWorkspace getGroupWorkspace() { return null; }
    public void goToMediaWorkspace() { }
    public void uploadLocalLinks() { }
    public UserGroupShell getUserGroupShell(String name, String codeKey) { return null; }
    public UserGroupShell[] getUserGroupShells() { return null; }
    public Vector getUserGroupShellsVector() { return null; }
    public Vector getLinks(CollectionKey key, long imageID) { return null; }
    public void generateInsightUrl(MediaViewer mv) { }
    public void generateInsightUrl(Thumbnail thumb) {}
    public boolean saveLink(LinkData link) { return false; }
    public boolean deleteLink(LinkData link) { return false; }
    /**
     * Returns this object, so settings callers read and write the cmDir field through the two
     * directory methods below.
     */
    public CollectionManagementSettings getCollectionManagementSettings() { return this; }
    public void saveCollectionManagementSettings() { }
    public void setCollectionManagementDirectory(String loginName, String directory) { cmDir = directory; }
    public String getCollectionManagementDirectory(String loginName) { return cmDir; }
}
