package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsTemplateEditBasePaneModel;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.PersistentCatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.TemplateManager;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wizard pane model that edits the collection's catalog template: its name, base type,
 * description, URL, publish, personal-collection and owned flags. Each setter marks the template
 * changed.
 */
public class CollectionCatalogTemplateProperties extends PersonalCollectionsTemplateEditBasePaneModel
													   implements CollectionConstants, LateActivator
{
	protected static final String[] TEMPLATE_SELECT = new String[]{
		"tmpl_select"
	};
	protected static final String[] TEMPLATE_ITEM_NODES = new String[]{
		"tmpl_field_props",
		"tmpl_set_thumbsort",
		"tmpl_set_quicksearch",
		"tmpl_publish"
	};

	public static final String SELECT_MSG	 		= CollectionManager.getDisplayResource("MSG_INFO_SELECT_TEMPLATE");
	public static final String TEMPLATE_NAME_BLANK	= CollectionManager.getDisplayResource("MSG_INFO_TEMPLATE_NAME");
	public static final String TEMPLATE_NULL 		= CollectionManager.getDisplayResource("MSG_INFO_TEMPLATE_NULL");
	public static final String TEMPLATE_NAME_EXISTS = CollectionManager.getDisplayResource("MSG_INFO_TEMPLATE_NAME_EXISTS");
	public static final String TEMPLATE_LOOKUP_CONFLICT = CollectionManager.getDisplayResource("MSG_ERROR_TEMPLATE_STANDARDS_LOOKUP_CONFLICT");
	public static final String TEMPLATE_COLLECTION_CONFLICT = CollectionManager.getDisplayResource("MSG_ERROR_TEMPLATE_AND_COLLECTION_NAME_CONFLICT");

	protected static String TEMPLATE_NAME 			= CollectionManager.getDisplayResource("TEMPLATE_DEFAULT_NAME");
	protected static String TEMPLATE_ERROR_LOGIC_LIT= CollectionManager.getDisplayResource("TEMPLATE_ERROR_CREATE_LOGIC");
	protected static String TEMPLATE_ERROR_LIT 		= CollectionManager.getDisplayResource("TEMPLATE_ERROR_CREATE");
	protected static String TEMPLATE_ERROR_TITLE_LIT= CollectionManager.getDisplayResource("TEMPLATE_ERROR_CREATE_TITLE");
	protected static String STUDIO_TITLE_LIT		= CollectionManager.getDisplayResource("PRODUCT");
	protected static String TEMPLATE_CUSTOM_LIT		= "[" + CollectionManager.getDisplayResource("TEMPLATE_CUSTOM") + "]";

	/**
	 * Never assigned in the code here, so it keeps its false initial value.
	 */
	protected static boolean isTemplateEditingAllowed = false;

	protected BaseTemplate baseTemplate			= null;
	/**
	 * Never read or written in the code here, so it stays 0.
	 */
	protected int templateIndex					= 0;
	//List of catalog template names on the server
	protected List templateNames 				= null;
	protected boolean templateNameBlank			= false;
	protected boolean templateNameClash			= false;
	protected boolean templateStandardsLookupClash	= false;
	protected boolean templateAndCollectionNameClash	= false;
	/**
	 * Captured in onActivate from the collection's template before any edits on this pane.
	 */
	protected String originalTemplateName		= null;


	public CollectionCatalogTemplateProperties(UINode uiNode, CollectionParameters params)
	{
		super(uiNode, params);

		// add the IDs of the widgets that the user is to set in this pane
		UIManager.getResourceManager().addDictionaryEntry("TEMPLATE_PROPS", getUINode().getParserTreeElement().getUniqueName());
	}

	/**
	 * Requires selectedTemplate to be non-null; the collection name prefix is null when there is
	 * no building object.
	 */
	protected void setTitle() throws InsightWizardException
	{
		/* Set the title of the main window. */
		InsightWizardIF wizMet = getUINode().getUIManager().getWizard();
		InsightWizardMainWindow iwmw = wizMet.getMainWizardWindow();

		iwmw.setTitlePrefix(getCollectionBuildingObject() != null ? getCollectionBuildingObject().getCollectionName() : null);
		iwmw.setTitle(wizMet.getApplicationTitle(), selectedTemplate.getTemplateName());
	}

	/**
	 * Loads the catalog template names and the collection's template, and records
	 * whether that template is new.
	 *
	 * @param event The activate event.
	 * @throws InsightWizardException If an error occurs.
	 */
	public void onActivate(IWEventBase event) throws InsightWizardException
	{
		super.onActivate(event);

		// Copied into a new list so the name checks in setTemplateName and isValidName work on a
		// fixed snapshot taken at activation.
		templateNames = new ArrayList(getCollectionBuildingTemplate().getCatalogTemplateNames(true,
																					  getCollectionBuildingObject().isPersonalCollection()));
		// Every edit on this pane goes to this object until setTemplateBaseType replaces it.
		selectedTemplate = getCollectionBuildingObject().getCollectionTemplate();
		originalTemplateName = selectedTemplate.getTemplateName();

		// Recorded on params so later panes can tell a freshly created template from one that was
		// opened.
		if (selectedTemplate.isNewTemplate())
		{
			params.setMostRecentlyEditedTemplateIsNew(true);
		}
		else
		{
			params.setMostRecentlyEditedTemplateIsNew(false);
		}

		// Listening for the Previous proxy event lets preEventNotification ask for confirmation;
		// onDeactivate deregisters it again.
		listenOnEvent("event_proxy_prev", "onPrevious");
	}

	public void onLateActivate(IWEventBase event) throws InsightWizardException
	{
		// Enables the template-select task (the select node in TEMPLATE_SELECT).
		createAndFireTaskEnableEvent(TEMPLATE_SELECT, true); // sets the proper nav arrow state
		// New-template controls and publish-control hiding follow whether the template is new.
		createAndFireEnableEvent("event_enable_new_template", selectedTemplate.isNewTemplate() );
		createAndFireEnableEvent("event_hide_pub_controls", selectedTemplate.isNewTemplate() );

		//only show the option to create an owned catalog template if the template is newly created, not if the user has opened an existing template
		createAndFireVisibilityEvent("event_show_owned_template", selectedTemplate.isNewTemplate() );

		// Next and Back are enabled, and so is Delete only if userCanDeleteCatalogTemplate allows
		// it.
		createAndFireDependentButtons(true);
	}

	public void onDeactivate(IWEventBase event) throws InsightWizardException
	{
		// The value is computed but not used; isTemplateChanged is still called before
		// super.onDeactivate runs.
		boolean enableTemplateDelete = (isTemplateChanged() && selectedTemplate.isNewTemplate());
		super.onDeactivate(event);
		// Deregistered after super so the Previous listener added in onActivate does not outlive
		// this pane.
		deregisterEvent("event_proxy_prev");
	}

	/**
	 * Ensures that the current template is valid
	 *
	 * @param event The navigation event
	 * @return If we'll allow the event to be handled further
	 */
	public boolean preEventNotification(IWEventBase event)
	{
		// don't handle the event if super says not to
		if (!super.preEventNotification(event))
		{
			return false;
		}

		// if the user clicks Previous, confirm their intention to leave the wizard
		if (event.getEventID().equals("event_proxy_prev") && !confirmCancelRequest())
		{
			return false;
		}

		return true;
	}

	/**
	 * Both modes need a non-empty name and no name or standards clash. The collection-name clash
	 * counts only outside catalog template mode, because in that mode setTemplateName never sets
	 * it.
	 */
	public boolean isValid()
	{
		boolean isValid = false;

		if (params.isCatalogTemplateMode())
		{

			// Calling getTemplateName on a template that returns null would throw here; an empty
			// name is rejected.
			isValid = ((selectedTemplate != null) &&
			           !selectedTemplate.getTemplateName().equals("") &&
				       !templateNameClash &&
				       !templateStandardsLookupClash);

		}
		else
		{

			isValid = ((selectedTemplate != null) &&
			           !selectedTemplate.getTemplateName().equals("") &&
				       !templateNameClash &&
				       !templateStandardsLookupClash  &&
				       !templateAndCollectionNameClash);
		}

		return isValid;
	}

	/**
	 * @return the current Publish status for the template
	 */
	public Boolean getPublishTemplate()
	{
		// A null template reports FALSE instead of failing.
		return (selectedTemplate != null ? new Boolean(selectedTemplate.isPublished()) : Boolean.FALSE);
	}

	/**
	 * Sets the publish flag on the template and lets the user specify whether this template should
	 * be published
	 *
	 * @param publishTemplate  True if the template should be published
	 * @throws InsightWizardException   if a problem occurs
	 */
	public void setPublishTemplate(Boolean publishTemplate)  throws InsightWizardException
	{
		selectedTemplate.setPublished(publishTemplate.booleanValue());
		setTemplateChanged(true);
	}


	/**
	 * @return whether the template is a personal collection template
	 */
	public Boolean getPCTemplate()
	{
		return new Boolean(selectedTemplate.isPersonalCollectionTemplate());
	}

	public void setPCTemplate(Boolean b) throws InsightWizardException
	{
		selectedTemplate.setPersonalCollectionTemplate(b.booleanValue());
		setTemplateChanged(true);
	}


	/**
	 * @return the current Owned status for the template
	 */
	public Boolean getOwnedTemplate()
	{
		// creator ID of zero means this is a "public" template
		return new Boolean(selectedTemplate.getCreatorID() != 0);
	}

	/**
	 * Sets the the template to be owned by the current user, OR owned by the public (ID of
	 * 0)
	 *
	 * @param ownedFlag  True if the template should be owned by the current user
	 * @throws InsightWizardException   if a problem occurs
	 */
	public void setOwnedTemplate(Boolean ownedFlag)  throws InsightWizardException
	{
		// Creator ID 0 makes the template public; otherwise the current user's ID becomes the
		// owner.
		selectedTemplate.setCreatorID(ownedFlag.booleanValue() ? Insight.getInsightUser().getUserID() : 0);
		setTemplateChanged(true);
	}

	/**
	 * Given the template ID lookup the template name, or return
	 * the custom label if the template doesn't exist
	 *
	 * @param baseTemplateID ID of the template to look up
	 * @return String the name of the template, or the custom label
	 */
	protected String getBaseTemplateName(int baseTemplateID)
	{
		BaseTemplate catalogTemplateByID
					= getCollectionBuildingTemplate().getCatalogTemplate(baseTemplateID);

		// An ID with no matching catalog template is shown as the bracketed custom label.
		return catalogTemplateByID != null ? catalogTemplateByID.getTemplateName() : TEMPLATE_CUSTOM_LIT;
	}

	protected void createAndFireDependentButtons(boolean enable) throws InsightWizardException
	{
		fireNextButtonEnableEvent(enable);
		fireBackButtonEnableEvent(enable);
		// Delete is off whenever the other buttons are off, even if the user has the privilege.
		createAndFireEnableEvent("event_btn_template_enable",
								 (enable && userCanDeleteCatalogTemplate())); //delete button should only show up if the user has the collection server privilege
	}

	public boolean userCanDeleteCatalogTemplate()
	{
		// A new template is not on the server yet, so deleting it needs no server version or
		// privilege check.
		if (isNewTemplate())
		{
			return true;
		}

		try
		{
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
			// If the security server is unreachable, deletion is denied.
			logException("catprops", e);
			return false;
		}
	}

	protected BaseTemplate getTemplateByName(String name) throws InsightWizardException
	{
		return getCollectionBuildingManager().getCatalogTemplate(name,
																  true,
																  false);
	}

	/**
	 * Determines if the selected template is newly created; the template name is not used
	 *
	 * @param templateName The name of the template
	 * @return boolean True if the selected template is new
	 */
	protected boolean isUnpublishedTemplate(String templateName)
	{
		return (selectedTemplate.isNewTemplate());
	}

	/**
	 * Returns the list of template base types.
	 *
	 * @return the list of template base types.
	 */
	public List getTemplateBaseType()
	{
		// The list offered for a new template is the server template names plus the custom label,
		// and the current base template's name is preselected. An existing template gets a blank
		// entry, preselected, and no custom option.
		String[] stringTemplateList = (String[])templateNames.toArray(new String[0]);

		return (selectedTemplate.isNewTemplate()) ? convertListToListElements(append(stringTemplateList, TEMPLATE_CUSTOM_LIT),
				                                                             getBaseTemplateName(((PersistentCatalogTemplate)selectedTemplate).getBaseTemplateID())) :
		    	     convertListToListElements(append(stringTemplateList, " "), " ");
	}

	/**
	 * Set the base type for a template.  Replaces the selected template with a new one based on the
	 * chosen base template, keeping the old template's name and settings.
	 *
	 * @param option The desired option for the template base type.
	 * @throws InsightWizardException If an error occurs.
	 */
	public void setTemplateBaseType(SelectionItem option) throws InsightWizardException
	{
		// get the template file corresponding to the newly selected option
		baseTemplate = getTemplateByName((String)option.getListObject());

		BaseTemplate oldTemplate = selectedTemplate;

		if (baseTemplate != null) //existing base template
		{

			// The new template keeps the old file name, so saving writes to the same file and not
			// one derived from the base.
			selectedTemplate = PersistentCatalogTemplate.createPersistentCatalogTemplate(baseTemplate,
			                                                                 oldTemplate.getTemplateName(),
			                                                                 false);
			((PersistentCatalogTemplate)selectedTemplate).setFileName(((PersistentCatalogTemplate)oldTemplate).getFileName());

		}
		else
		{
			// Custom templates start empty. When no primary entity type exists, one is created,
			// named after the template.
			selectedTemplate = PersistentCatalogTemplate.createPersistentCatalogTemplate(oldTemplate.getTemplateName());

			if (selectedTemplate.getPrimaryEntityType() == null)
			{
				TemplateEntityType primaryEntityType = TemplateEntityType.createTemplateEntityType( (CatalogTemplate)selectedTemplate, //owningTemplate
				                                                                                   selectedTemplate.getTemplateName() ); //name
				selectedTemplate.setPrimaryEntityType(primaryEntityType);
			}

		}

		// carry over the old template's settings
		selectedTemplate.setNewTemplate(true);
		selectedTemplate.setDescriptionURL(oldTemplate.getDescriptionURL());
		selectedTemplate.setPersonalCollectionTemplate(oldTemplate.isPersonalCollectionTemplate());
		selectedTemplate.setPublished(oldTemplate.isPublished());
		selectedTemplate.setVersion(oldTemplate.getVersion());
		selectedTemplate.setVersionInfo(oldTemplate.getVersionInfo());
		// The collection must point at the replacement or later panes would still see the old
		// template.
		getCollectionBuildingObject().setCollectionTemplate(selectedTemplate);

		setTemplateChanged(true);

		setValid(isValid());

		refreshUI();
	}

	/**
	 * Returns the name of the template.
	 *
	 * @return the name of the template.
	 */
	public String getTemplateName()
	{
		return ((selectedTemplate != null) ? selectedTemplate.getTemplateName() : null);
	}

	/**
	 * Set the template name.
	 *
	 * @param name The name of the template.
	 * @throws InsightWizardException If an error occurs.
	 */
	public void setTemplateName(String name)  throws InsightWizardException
	{
		// A null name throws here, before the null test below is reached.
		name = name.trim();

		boolean templateNameAlreadyExists = false;
		// All clash flags are reset first, so warnings from an earlier name do not remain.
		templateNameClash = false;
		templateStandardsLookupClash = false;
		templateAndCollectionNameClash = false;

		if ((name == null) || name.trim().equals(""))
		{
			templateNameBlank = true;
		}
		else
		{
			templateNameBlank = false;
			for (Iterator it = templateNames.iterator(); it.hasNext(); )
			{
				String catalogTemplateName = (String)it.next();

				// Names are compared ignoring case; only the first match is considered.
				if (catalogTemplateName.toLowerCase().equals(name.trim().toLowerCase()))
				{
					//a new template may not take an existing name; an existing template may only keep its own name
					templateNameClash = (selectedTemplate.isNewTemplate()) ||
									(getCollectionBuildingTemplate().getCatalogTemplate(name, true, false).getTemplateID()
 						  				!=  selectedTemplate.getTemplateID());

					//when set, the further name checks below are skipped
					templateNameAlreadyExists = !(templateNameClash && selectedTemplate.isNewTemplate());

					break;
				}
			}

			try
			{
				// Standard-name and collection-name checks run only for a name that matches none
				// of the listed templates.
				if (!templateNameClash && !templateNameAlreadyExists)
				{

				  //collect the existing standard names in lower case
				  Set existingStandardNames  = new HashSet();
				  Set existingServerStandardNames = params.getCollectionBuildingManager().getServerStandardNames(
																	params.getCollectionBuildingObject(), false);

				  for (Iterator it=existingServerStandardNames.iterator();it.hasNext();)
				  {
					 String name2Lower = ((String)it.next()).toLowerCase();
					 existingStandardNames.add(name2Lower);
				  }

				  //check that the template name is not the same as an existing standard name

				   templateStandardsLookupClash = existingStandardNames.contains(name.trim().toLowerCase());

				   if (!templateStandardsLookupClash) //if the template name is not clashing with an existing standard...
				   {

					   // Checked only when the name is clear of standards, and never in catalog
					   // template mode.
					   templateAndCollectionNameClash = (!params.isCatalogTemplateMode() &&
					   												params.getCollectionBuildingObject().getCollectionName() != null &&
					   												params.getCollectionBuildingObject().getCollectionName().toLowerCase().equals(name.trim().toLowerCase()));

				   }

				  //a new template may not use the file name of another existing template
				  if (!templateAndCollectionNameClash &&
				  		TemplateManager.doesTemplateExist(name) &&
				  		selectedTemplate.isNewTemplate() && !((PersistentCatalogTemplate)selectedTemplate).getFileName().equals(name + TemplateManager.TEMPLATE_SUFFIX)
				  		)
				  {
						templateNameClash = true;
						setValid(isValid());
						refreshUI();
						// Returns early, so the clashing name is never written to the template.
						return;
				  }

				}
			}
			catch (CollectionBuildingIOException cbe)
			{
				//ignored
			}
		}

		// Clashing names other than the file-name case are still stored; isValid then keeps
		// navigation disabled.
		selectedTemplate.setTemplateName(name.trim());
		setTemplateChanged(true);
		getCollectionBuildingObject().setFieldStandardTemplateName(name);
		setValid(isValid());

		setTitle();
	}

	/**
	 * Sets whether or not the template has been properly configured.
	 *
	 * @param valid Whether or not the template has been properly configured.
	 * @throws InsightWizardException If an error occurs.
	 */
	public void setValid(boolean valid) throws InsightWizardException
	{
		// set the validity and get the container's status
		super.setValid(valid);

		clearStatus();

		fireNextButtonEnableEvent(valid);
		fireBackButtonEnableEvent(valid);


		// set the status and inform any listeners of the change
		if (valid == false)
		{
			if (templateNameClash)
			{
				showWarningStatus(TEMPLATE_NAME_EXISTS);
			}
			else if (templateStandardsLookupClash)
			{
				showWarningStatus(TEMPLATE_LOOKUP_CONFLICT);
			}
			else if (templateAndCollectionNameClash)
			{
				showWarningStatus(TEMPLATE_COLLECTION_CONFLICT);
			}
			else if (templateNameBlank)
			{
				showWarningStatus(TEMPLATE_NAME_BLANK);
			}
			else if (!params.isCatalogTemplateMode()) //don't show an message status if user is changing a template
			{
				showInfoStatus(TEMPLATE_NULL);
			}
		}

		createAndFireTaskEnableEvent(TEMPLATE_SELECT, valid);
	}

	/**
	 * Checks whether the given name is usable as a template name: not blank and not
	 * clashing with an existing template, standard or collection name.
	 */

	protected boolean isValidName(String name)
	{
		// Verify the name
		if ((name == null) || name.trim().equals(""))
		{
			// name cannot be blank
			return false;
		}
		else
		{
			for (Iterator it = templateNames.iterator(); it.hasNext(); )
			{
				String catalogTemplateName = (String)it.next();

				// A leading "*" on a listed name is ignored when comparing.
				if (catalogTemplateName.startsWith("*"))
				{
					catalogTemplateName = catalogTemplateName.substring(1, catalogTemplateName.length());
				}

				if (catalogTemplateName.toLowerCase().equals(name.trim().toLowerCase()))
				{
					return false;
				}
			}

			// check if an existing standard name or the collection name clashes with this template name
			try
			{
				Set existingServerStandardNames = params.getCollectionBuildingManager()
					.getServerStandardNames(params.getCollectionBuildingObject(), false);

				for (Iterator it = existingServerStandardNames.iterator(); it.hasNext(); )
				{
					if (((String)it.next()).toLowerCase().equals(name.trim().toLowerCase()))
					{
						return false;
					}
				}


				// Unlike setTemplateName, this collection-name check applies only in catalog
				// template mode.
				boolean collectionNameClash = (
					params.isCatalogTemplateMode() &&
					(
					   params.getCollectionBuildingObject().getCollectionName() != null && 
					   params.getCollectionBuildingObject().getCollectionName().toLowerCase().equals(name.trim().toLowerCase())
					)
				);

				return !collectionNameClash;
			}
			catch (CollectionBuildingIOException cbe)
			{
				// If the standard names cannot be read, the name is treated as invalid.
				return false;
			}
		}
	}

	/**
	 * Set the template description.
	 *
	 * @param description The description of the template.
	 * @throws InsightWizardException If an error occurs.
	 */
	public void setTemplateDescription(String description) throws InsightWizardException
	{
		// The description is stored as the template's version info.
		selectedTemplate.setVersionInfo(description);
		getCollectionBuildingObject().setFieldStandardTemplateDescription(description);
		setTemplateChanged(true);
	}

	/**
	 * Retrieves the description of the template.
	 *
	 * @return The description of the template.
	 */
	public String getTemplateDescription()
	{
		return selectedTemplate.getVersionInfo();
	}

	/**
	 * Set the template URL.
	 *
	 * @param url The URL of the template.
	 * @throws InsightWizardException If an error occurs.
	 */
	public void setTemplateURL(String url) throws InsightWizardException
	{
		selectedTemplate.setDescriptionURL(url);

		setTemplateChanged(true);
	}

	/**
	 * Retrieves the URL of the template.
	 *
	 * @return The URL of the template.
	 */
	public String getTemplateURL()
	{
		return selectedTemplate.getDescriptionURL();
	}
}
