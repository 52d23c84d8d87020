/*
 * Drives the menu pane for editing a collection. On activation it puts the wizard into edit mode
 * and enables every menu item, then switches single items on or off. It does this from the
 * collection's modified flag, the user's privileges and whether the collection is virtual.
 * Choosing a menu item goes to the wizard task named by that item's element ID. The one exception
 * is user access, when the user lacks the rights to manage users.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import javax.swing.JOptionPane;

public class CollectionEditMenuSwitcher extends PersonalCollectionsBasePaneModel
{
	/**
	 * Menu IDs enabled together in onActivate; f_delete, edit_thumbsort, import_media, import_data
	 * and manage_mapping_stds are set again by later, more specific calls there.
	 */
	static protected String[] menuEventIDs = {
					"f_new", "f_delete",
					"e_cut", "e_copy", "e_paste",
					"task_switch",
					"edit_colprops", "edit_theme", "edit_thumbsort",
					"import_media", "import_data",
					"collection_access",
					"manage_mapping_stds"
					};
	
	@SuppressWarnings("static-access")
	public CollectionEditMenuSwitcher(UINode uiNode, CollectionParameters params)
	{
		super(uiNode, params);
		
		// initially disable the save menu item
		fireMenuEnableEvent("f_save", false);
	}

	public void onItemSelected(IWEventBase event) throws InsightWizardException
	{
		// The firing widget's element ID is also used as the navigation task ID passed to
		// gotoTask.
		String elementID = event.getEventSource().getParserTreeElement().getElementId();
		
		// Only user_access is gated here: a user without management rights gets an information
		// dialog and navigation does not happen.
		if (elementID.equals("user_access") && (!userCanManageUsers()))
		{
			getUINode().getUIManager().showMessageDialog(CollectionManager.getDisplayResource("ACCP_MANAGEMENT_DENIED_TITLE"),
						   			  				   	CollectionManager.getDisplayResource("ACCP_MANAGEMENT_DENIED_MESSAGE"),
						   			  				   	JOptionPane.INFORMATION_MESSAGE);
		}
		else
		{
			getUINode().getUIManager().getWizard().getNavigationMap().gotoTask(elementID);
		}
	}

	public void onActivate(IWEventBase event) throws InsightWizardException
	{
		super.onActivate(event);
		setTitle();

		// set the standalone mode to define an environment variable for dependent task nodes
		UIManager.getResourceManager().put("MODE", "edit");

		// The blanket enable must come first, because each specific call below overrides it for
		// one item; moving it after them would re-enable items that should be off.
		fireMenuEnableEvent(menuEventIDs, true);

		// Save is offered only for a collection with unsaved modifications.
		boolean bDirty = getCollectionBuildingObject().isModified();

		//the save menu item is only enabled if the collection has been modified
		fireMenuEnableEvent("f_save", bDirty);
		fireMenuEnableEvent("user_access", userCanManageUsers());
		fireMenuEnableEvent("f_delete", userCanDeleteCollection());

		//virtual collections have no thumbnail/sort, import or mapping menus
		boolean isVirtual = params.getCollectionBuildingObject()
			.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE);

		// Virtual collections get no thumbnail/sort, import or mapping menus.
		fireMenuEnableEvent("edit_thumbsort", !isVirtual);
		fireMenuEnableEvent("import_media", !isVirtual);
		fireMenuEnableEvent("import_data", !isVirtual);
		fireMenuEnableEvent("manage_mapping_stds", !isVirtual);
	}
	
	public void onLateActivate(IWEventBase event) throws InsightWizardException
	{
		super.onLateActivate(event);
		
		// The event is fired with true only for non-virtual collections, so a virtual collection
		// gets false.
		createAndFireVisibilityEvent("event_btn_virtual_hide",
									 !params.getCollectionBuildingObject().getCollectionType().
									      equals(CollectionBuildingObject.VIRTUAL_TYPE));
	}	
	
	protected void setTitle() throws InsightWizardException
	{
		// set the title of the main window

		InsightWizardIF wizMet = getUINode().getUIManager().getWizard();
		InsightWizardMainWindow iwmw = wizMet.getMainWizardWindow();

		String colName = (getCollectionBuildingObject() != null ? getCollectionBuildingObject().getCollectionName() : null);
		
		if (CollectionBuildingObject.VIRTUAL_TYPE.equals(getCollectionBuildingObject().getCollectionType()))
		{
			// For a virtual collection the type label is appended, so a collection named Maps
			// shows as "Maps (label)".
			colName += " (" + CollectionManager.getDisplayResource("VIRTUAL_COLLECTION_TYPE") + ")";
		}
		
		iwmw.setTitlePrefix(colName);
		// The second title part is left empty because this pane edits no template.
		iwmw.setTitle(wizMet.getApplicationTitle(), "");
	}
	
	public boolean userCanManageUsers()
	{
		// Both tests must pass: bit 0x20 set in the user-server privileges and authorization
		// management supported by the user manager. For example, privileges 0x24 give 0x24 & 0x20
		// = 0x20 and pass, while 0x04 gives 0 and fails; any exception also yields false.
		try
		{
			// 0x20: user management privilege bit
			return (((LunaClientBase.INSIGHT_USER.getUserServerPrivs() &
				      0x20) ==
				      0x20) &&
				      InsightUserManager.getInstance().supportsAuthorizationManagement(null));
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public boolean userCanDeleteCollection()
	{
		try
		{
			// The server version is compared with 5.10.14 in comparison mode 7. Bit 0x40 must also
			// be set in the collection-server privileges: for example 0x41 & 0x40 = 0x40 passes,
			// 0x01 fails.
			InsightUserManager userManager = InsightUserManager.getInstance();
			boolean validVersion = false;
			// 7: version comparison mode passed to InsightVersion.compareVersions
			validVersion = InsightVersion.compareVersions(userManager.getInsightUserServerVersion(null), new InsightVersion(5, 10, 14), 7);
			// 0x40: collection delete privilege bit
			boolean hasCollectionPrivs = ((LunaClientBase.INSIGHT_USER.getCollectionServerPrivs() & 0x40) == 0x40);

			return (validVersion && hasCollectionPrivs);
		}
		catch (SecurityServerConnectionException e)
		{
			// Only SecurityServerConnectionException is turned into false here; other exceptions
			// leave the method.
			return false;
		}
	}
}
