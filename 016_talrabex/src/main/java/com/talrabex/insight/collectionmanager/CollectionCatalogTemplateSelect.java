/*
 * A catalog-template selection step in the collection wizard. It extends the personal-collections
 * step so that unpublished templates, held locally through TemplateManager, appear in the list
 * with a "*" prefix ahead of the published names. It also adds creating, importing from XML,
 * exporting to XML, editing and deleting templates. The inherited selectedTemplate and
 * templateNames, together with the unpublishedTemplates map, are the shared state that every
 * action reads and rewrites. The map is assigned only in getUnpublishedTemplateNames, so any
 * method that reads or puts into it needs that method to have run first.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsCatalogTemplateSelect;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.collectionmanager.util.ImportTemplateLogger;
import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.PersistentCatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.TemplateManager;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.utils.FieldMappingError;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.gui.util.FilePicker;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.core.util.XMLDomBuilderFactory;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

import javax.swing.JOptionPane;

public class CollectionCatalogTemplateSelect
	extends PersonalCollectionsCatalogTemplateSelect
	implements CollectionConstants
{
	/**
	 * Runs once when the class loads, so the template schema location is registered before any
	 * import parses a template document.
	 */
	static
	{
		// Maps the schema location named in template XML to a bundled schema resource path, so
		// document parsing can resolve it from that resource.
		InsightWizardUtils.registerInputSourceMapping(
			"http://www.selmevia.com/xsd/catalog-template-1.0.xsd",
			"xml/catalog-template-1.0.xsd");
	}

	protected static String TEMPLATE_SUFFIX = ".tmpl";

	/**
	 * Each display string is looked up once at class load, so a resource change needs a new class
	 * load to show here.
	 */
	protected static String TEMPLATE_NAME =
		CollectionManager.getDisplayResource("TEMPLATE_DEFAULT_NAME");

	protected static String TEMPLATE_ERROR_LOGIC_LIT =
		CollectionManager.getDisplayResource("TEMPLATE_ERROR_CREATE_LOGIC");

	protected static String TEMPLATE_ERROR_LIT =
		CollectionManager.getDisplayResource("TEMPLATE_ERROR_CREATE");

	protected static String TEMPLATE_ERROR_TITLE_LIT =
		CollectionManager.getDisplayResource("TEMPLATE_ERROR_CREATE_TITLE");

	protected static String STUDIO_TITLE_LIT =
		CollectionManager.getDisplayResource("PRODUCT");

	protected static final String TEMPLATE_SAVE_ERROR_TITLE =
		PersonalCollectionsWizard.getDisplayResource("TEMPLATE_SAVE_ERROR_TITLE");

	protected static final String TEMPLATE_SAVE_ERROR_PROMPT =
		PersonalCollectionsWizard.getDisplayResource("TEMPLATE_SAVE_ERROR_PROMPT");

	protected static boolean isTemplateEditingAllowed = false;

	protected BaseTemplate baseTemplate = null;

	/**
	 * Keyed by the bare template name without the "*" prefix; values are the unpublished template
	 * objects.
	 */
	protected Map unpublishedTemplates = null;

	/**
	 * Counter for generated "name-N" template names; it only grows, so numbering carries on across
	 * repeated new-template actions on the same instance.
	 */
	protected int templateIndex = 0;

    //**********************************************************************
    //	Constructor
    //**********************************************************************
	/**
	*  Constructor
	*
	* param UINode element
	* param CollectionParameters params
	*/
	public CollectionCatalogTemplateSelect(UINode element, CollectionParameters params)
	{
		super(element, params);

		// register the template properties node name in the dictionary
		UIManager.getResourceManager().addDictionaryEntry(
			"TEMPLATE_PROPS", getUINode().getParserTreeElement().getUniqueName());
	}

    //**********************************************************************
    //	UI Methods
    //**********************************************************************
	protected void setTitle() throws InsightWizardException
	{
		InsightWizardIF wizard = getUINode().getUIManager().getWizard();
		InsightWizardMainWindow mainWizardWindow = wizard.getMainWizardWindow();
		// An empty title is used when nothing is selected, so the window still gets the
		// application title.
		String title = selectedTemplate != null ? selectedTemplate.getTemplateName() : "";

		if( selectedTemplate != null && selectedTemplate.isTemporary() )
		{
			// Temporary templates get a localized "unpublished" marker in parentheses after their
			// name.
			title = title + " ("+CollectionManager.getDisplayResource("TEMPLATE_UNPUBLISHED")+")";
		}

		mainWizardWindow.setTitle(wizard.getApplicationTitle(), title);
	}

	public void onActivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onActivate(event);

		// Each activation resets this flag, so the parameters treat the next edited template as
		// new until something changes it.
		params.setMostRecentlyEditedTemplateIsNew(true);

		// fire "enable" event to make sure buttons match configuration
		createAndFireEnableEvent("event_template_actions_enable", true);
	}

	public void onDeactivate(IWEventBase event)
		throws InsightWizardException
	{
		// A new, not yet published selection is stashed in the map under its bare name, so it can
		// still be found when the step is shown again.
		if( selectedTemplate != null && selectedTemplate.isNewTemplate() )
		{
			// This put assumes unpublishedTemplates was already filled by
			// getUnpublishedTemplateNames; a null map would throw here.
			unpublishedTemplates.put(
				selectedTemplate.getTemplateName(), selectedTemplate);
		}

		// fire "enable" event to make sure buttons match configuration
		createAndFireEnableEvent("event_template_actions_enable", false);
		// Disables the selection-dependent buttons as well, so none stay active while another step
		// is showing.
		createAndFireDependentButtons(false);

		super.onDeactivate(event);
	}

    //**********************************************************************
    //	Template methods
    //**********************************************************************
	/**
	* Puts the unpublished template names ahead of the published ones.
	*/
	protected void resetTemplateNames() throws InsightWizardException
	{
		super.resetTemplateNames();
		// Unpublished names come back sorted and carry the "*" prefix; the published names keep
		// the order the superclass gave them.
		templateNames.addAll(0, getUnpublishedTemplateNames());
	}

	protected String getSelectedTemplateName()
	{
		// New templates are reported with the "*" prefix, so the returned name matches their entry
		// in templateNames.
		return selectedTemplate != null ?
			(selectedTemplate.isNewTemplate() ? 
				makeTempName(selectedTemplate.getTemplateName()) :
				selectedTemplate.getTemplateName()) : null;
	}

	/**
	 * Temporary templates are named:
	 * "*" + <user selected name>
	 */
	protected List getUnpublishedTemplateNames()
	{
		// Replaces the map with a fresh one from TemplateManager, discarding anything put into the
		// old map since the last reload.
		unpublishedTemplates = TemplateManager.getUnpublishedTemplates();
		List templates = new ArrayList();
		
		for( String name : (Set<String>) unpublishedTemplates.keySet() )
		{
			templates.add(makeTempName(name));
		}

		// Sorting is done on the prefixed names; since every name carries the same "*", the order
		// is the same as sorting the bare names.
		Collections.sort(templates);
		return templates;
	}

	/**
	* Just returns the unpublished template by searching the member map.
	* If it isn't found there it is loaded into the map.
	*/
	protected PersistentCatalogTemplate getUnpublishedTemplateByName(String templateName)
	{
		// Drops the first character on the assumption that it is the "*" prefix; "*Draft" is
		// looked up as "Draft".
		templateName = templateName.substring(1, templateName.length());
		PersistentCatalogTemplate template = (PersistentCatalogTemplate)
			unpublishedTemplates.get(templateName);

		if( template == null )
		{
			// On a cache miss the template is loaded from storage, and only a non-null result is
			// cached, so a missing name is tried again on the next call.
			template = TemplateManager.loadUnpublishedTemplate(templateName);
			
			if( template != null )
			{
				unpublishedTemplates.put(templateName, template);
			}
		}

		return template;
	}

    //**********************************************************************
    //	UI Methods
    //**********************************************************************
	public List getTemplateList() throws InsightWizardException
	{
		String name = "";

		if( selectedTemplate != null )
		{
			// The list entry to preselect is built by the same prefix rule as
			// getSelectedTemplateName.
			name = selectedTemplate.isNewTemplate() ?
				makeTempName(selectedTemplate.getTemplateName()) :
				selectedTemplate.getTemplateName();
		}

		return convertListToListElements(templateNames, name);
	}

	/**
	 * Overrides by enabling/disabling edit action.
	 */
	protected void createAndFireDependentButtons(boolean enable)
		throws InsightWizardException
	{
		super.createAndFireDependentButtons(enable);

		// Next is enabled only for a selection that is not a new template, so the wizard cannot
		// move on with an unpublished one.
		createAndFireEnableEvent(
			"event_btn_next",
			enable && selectedTemplate != null && !selectedTemplate.isNewTemplate());

		// enabled if template is editable
		createAndFireEnableEvent("event_template_edit_enable", enable && isEditableTemplate());

		// enabled if a template is selected
		createAndFireEnableEvent("event_template_view_enable", enable && selectedTemplate != null);
	}

	protected boolean isEditableTemplate()
	{
		// A template is editable when it is new, has creator ID 0, or was created by the current
		// user's ID.
		return selectedTemplate != null && (selectedTemplate.isNewTemplate() ||
			selectedTemplate.getCreatorID() == 0 ||
			(selectedTemplate.getCreatorID() == Insight.getInsightUser().getUserID()));
	}

	protected BaseTemplate getTemplateByName(String templateName)
		throws InsightWizardException
	{
		BaseTemplate template = null;

		if( isUnpublishedTemplate(templateName) )
		{
			template = getUnpublishedTemplateByName( templateName );
		}
		else
		{
			// Switching from a new template to a published one first persists the new template, so
			// its edits are not lost when the selection changes.
			if( selectedTemplate != null && selectedTemplate.isNewTemplate() )
			{
				// unsaved template, store now before editing
				if( !TemplateManager.saveUnpublishedTemplate(selectedTemplate) )
				{
					// A failed save only warns; the switch to the requested template still goes
					// ahead.
					getUINode().getUIManager().showMessageDialog(
						TEMPLATE_SAVE_ERROR_TITLE, TEMPLATE_SAVE_ERROR_PROMPT,
						JOptionPane.WARNING_MESSAGE);
				}
			}

			// clear the local class variable for detecting if the template is modified
			baseTemplate = null;
			// get the template from the collection building manager
			template = getCollectionBuildingManager().getCatalogTemplate(
				templateName, true, false);
		}

		return template;
	}

	/**
	* @return true if templateName begins with special char "*"
	*/
	protected boolean isUnpublishedTemplate(String templateName)
	{
		// A null name counts as published, not unpublished.
		return templateName != null && templateName.startsWith("*");
	}

	/**
	* Prepends a special char "*" to the passed value
	*/
	protected String makeTempName(String name)
	{
		return "*"+name;
	}

	/**
	*  @return true if chosen new template name isn't already chosen
	*/
	protected boolean isValidName(String templateName)
	{
		boolean isNameValid = true;

		// A null or blank name is invalid; other names are trimmed and compared
		// case-insensitively.
		if( templateName != null && !templateName.trim().equals("") )
		{
			templateName = templateName.trim().toLowerCase();

			for( String name : (List<String>) templateNames )
			{
				// Entries from templateNames lose their "*" prefix first, so "*Draft" blocks
				// "draft" just as a published "Draft" would.
				if( name.startsWith("*") )
				{
					name = name.substring(1, name.length());
				}

				if( name.toLowerCase().equals(templateName) )
				{
					return false;
				}
			}

			try
			{
				// Also rejects any server standard name, since templates share that namespace.
				List names = new ArrayList(params.getCollectionBuildingManager().getServerStandardNames(
					params.getCollectionBuildingObject(), false));
			
				for( String name : (List<String>) names )
				{
					if( name.toLowerCase().equals(templateName) )
					{
						isNameValid = false;
						break;
					}
				}
	
				// In catalog template mode the current collection's name is reserved too; for
				// "Books", "books " is rejected.
				if( isNameValid && params.isCatalogTemplateMode() &&
					params.getCollectionBuildingObject().getCollectionName() != null )
				{
					if( params.getCollectionBuildingObject().getCollectionName()
						.toLowerCase().equals(templateName) )
					{
						isNameValid = false;
					}
				}
			}
			catch(CollectionBuildingIOException err)
			{
				// If the server names cannot be read, the name is treated as invalid rather than
				// accepted unchecked.
				isNameValid = false;
			}
		}
		else
		{
			isNameValid = false;
		}

		return isNameValid;
	}

	public void onImportTemplate( IWEventBase event )
		throws InsightWizardException
	{
		try
		{
			// Opens an XML-filtered file picker and imports whatever it returns; any failure,
			// including picker errors, is wrapped in InsightWizardException.
			importSelectedTemplate(FilePicker.createAndShowPicker(
				getUINode().getUIManager().getWizard(),
				CollectionManager.getDisplayResource("TASK_TEMPLATE_IMPORT_TITLE"),
				CollectionManager.getDisplayResource("TASK_TEMPLATE_IMPORT_INSTR"),
				new String[]{"xml"},
				null, false, false));
		}
		catch( Exception err )
		{
			throw new InsightWizardException(err);
		}
	}

	public void onExportTemplate( IWEventBase event )
		throws InsightWizardException
	{
		try
		{
			// Like import, but the picker is seeded with getTemplateXMLName() as the suggested
			// file name.
			exportSelectedTemplate(FilePicker.createAndShowPicker(
				getUINode().getUIManager().getWizard(),
				CollectionManager.getDisplayResource("TASK_TEMPLATE_EXPORT_TITLE"),
				CollectionManager.getDisplayResource("TASK_TEMPLATE_EXPORT_INSTR"),
				new String[]{"xml"},
				null, getTemplateXMLName(), false, true));
		}
		catch( Exception err )
		{
			throw new InsightWizardException(err);
		}
	}

	public String getTemplateXMLName()
	{
		// Returns null when nothing is selected, so the picker gets no suggested name.
		return selectedTemplate != null ?
			(selectedTemplate.getTemplateName() + ".xml") : null;
	}

	/**
	 * Event-driven path for the same import, used when the picked files arrive through a file-pick
	 * event instead of a direct return.
	 */
	public void onImportTemplatePicked(IWEventBase event)
		throws InsightWizardException
	{
		try
		{
			importSelectedTemplate(((IWFilePickEvent)event).getFilePicks());
		}
		catch(Exception err)
		{
			throw new InsightWizardException(err);
		}
	}

	public void onExportTemplatePicked(IWEventBase event)
		throws InsightWizardException
	{
		try
		{
			exportSelectedTemplate(((IWFilePickEvent)event).getFilePicks());
		}
		catch(Exception err)
		{
			throw new InsightWizardException(err);
		}
	}

	protected void exportSelectedTemplate(File files[])
		throws IOException
	{
		// Only the first picked file is used; an empty array or a null first entry does nothing.
		if( files.length != 0 && files[0] != null )
		{
			File file = files[0];

			// ".xml" is added only when the file name has no dot at all: "mytemplate" becomes
			// "mytemplate.xml", but "my.template" is kept as it is.
			if( file.getName().lastIndexOf(".") == -1 )
			{
				file = new File(file.getCanonicalPath() + ".xml");
			}

			// checkFileAccess may already have created an empty file by the time the export is
			// attempted.
			if( checkFileAccess(file) )
			{
				try
				{
					// generate the template xml to write to the file
					// using the platform default encoding
					ByteArrayOutputStream outStream = new ByteArrayOutputStream(4096);
					// PrintWriter without a charset uses the platform default encoding, which is
					// the encoding of the exported bytes.
					PrintWriter outWriter = new PrintWriter(outStream);
					// Flushing moves the buffered XML into outStream before its bytes are taken
					// for the file write.
					selectedTemplate.toXML(outWriter).flush();
					outStream.toString();

					// write to file
					InsightWizardUtils.exportFileBytes(file.getCanonicalPath(), outStream.toByteArray());

					outWriter.close();
					// inform user of successful export operation
					getUINode().getUIManager().showMessageDialog(
						CollectionManager.getDisplayResource("TASK_TEMPLATE_EXPORT_TITLE"),
						CollectionManager.getDisplayResource("TEMPLATE_EXPORT_SUCCESS"),
						JOptionPane.INFORMATION_MESSAGE);
				}
				catch (Exception err)
				{
					// Export failures are only logged; the user sees no dialog, and the success
					// message is skipped.
					logException(err);
				}
			}
		}
	}

	protected boolean checkFileAccess(File file)
		throws IOException
	{
		boolean isOk = true;

		// A directory is rejected with an error dialog.
		if( file.isDirectory() )
		{
			isOk = false;
			getUINode().getUIManager().showMessageDialog(
				CollectionManager.getDisplayResource("IMP_OVERWRITE_TITLE"),
				CollectionManager.getDisplayResource("IMP_SELECT_FILE_PROMPT"),
				JOptionPane.ERROR_MESSAGE);
		}
		else if( file.exists() )
		{
			// An existing file is overwritten only on an explicit Yes; any other answer, including
			// closing the dialog, cancels.
			int decision = getUINode().getUIManager().showConfirmDialog(
				CollectionManager.getDisplayResource("IMP_OVERWRITE_PROMPT"),
				"", JOptionPane.YES_NO_OPTION);

			if( decision != JOptionPane.YES_OPTION )
			{
				isOk = false;
			}
		}
		else
		{
			// A missing file is created empty right away; if creation reports false, an error
			// dialog is shown and export is skipped.
			isOk = file.createNewFile();

			if( !isOk )
			{
				getUINode().getUIManager().showMessageDialog(
					"",
					CollectionManager.getDisplayResource("TEMPLATE_HTML_GEN_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			}
		}

		return isOk;
	}

	protected void importSelectedTemplate(File files[])
		throws InsightWizardException
	{
		if( files.length != 0 && files[0] != null )
		{
			String filepath = "";
			File file = files[0];

			try
			{
				filepath = file.getCanonicalPath();

				// A file that is missing, unreadable or a directory is skipped silently, with no
				// dialog.
				if( file.exists() && file.canRead() && !file.isDirectory() )
				{
					Document document = XMLDomBuilderFactory.getDocumentBuilder().parse(file);
					// gather field names from the publish standard to provide to the
					// method that imports the template.  these will be used to
					// match up names to fields within the standard
					Map stdFieldNames = new HashMap();
					// Builds a display-name-to-FieldMapping lookup from the "CDWA" mapping
					// standard; duplicate display names keep the last mapping.
					FieldMapping mappings[] = (FieldMapping[]) (getCollectionBuildingTemplate().getMappingStandard("CDWA")
						.getMappingFields().toArray(new FieldMapping[0]));
				
					for (int i = 0; i < mappings.length; i++)
					{
						FieldMapping mapping = mappings[i];
						stdFieldNames.put(mapping.getDisplayName(), mapping);
					}

					// FieldMappingError state is reset and tagged with the standard and file
					// before the template is built, so the later report covers only this import.
					FieldMappingError.clearMappingError();
					FieldMappingError.setStandardName("CDWA");
					FieldMappingError.setImportedTemplateFilename(filepath);

					// generate a new template from the imported file
					PersistentCatalogTemplate template =
						PersistentCatalogTemplate.createPersistentCatalogTemplate(document, stdFieldNames);
					// Imported templates are marked new, so they are treated as unpublished until
					// published.
					template.setNewTemplate(true);

					// iterate through the list of templates and find a unique
					// name for the template
					int index = 1;
					String templateName = template.getTemplateName();

					// The check is an exact, case-sensitive match against both the bare and the
					// "*"-prefixed forms. For "Foo", the tries run "Foo", then "Foo copy", then
					// "Foo copy 2", "Foo copy 3", with "copy" being the localized COPY_LC text.
					while( templateNames.contains(templateName) ||
						templateNames.contains("*"+templateName) )
					{
						templateName = template.getTemplateName()+" "+
							CollectionManager.getDisplayResource("COPY_LC")+
							(index == 1 ? "" : " "+index);
						index++;
					}

					if( !templateName.equals(template.getTemplateName()) )
					{
						template.setTemplateName(templateName);
					}

					// before updating the ui, save the template
					if( !TemplateManager.saveUnpublishedTemplate(template) )
					{
						getUINode().getUIManager().showMessageDialog(
							TEMPLATE_SAVE_ERROR_TITLE, TEMPLATE_SAVE_ERROR_PROMPT,
							JOptionPane.WARNING_MESSAGE);
					}
					else
					{
						// if unmatched fields are not 0, notify user
						showUnmatchedFieldErrorMessage( template );

						// save unpublished template and update the ui
						saveUnpublishedTemplate(template);
					}
				}
			}
			catch(SAXParseException err)
			{
				// notify user that XML file is malformed
				int decision = getUINode().getUIManager().showYesNoConfirmDialog(
					CollectionManager.getDisplayResource("TEMPLATE_IMPORT_ERROR_TITLE"),
					CollectionManager.getDisplayResource("TEMPLATE_IMPORT_ERROR"),
					JOptionPane.ERROR_MESSAGE, 1);

				// The detail dialog is shown only if the user asks for it from the first confirm
				// dialog.
				if( decision == JOptionPane.YES_OPTION )
				{
					// drop everything up to the first colon of the message
					String error = err.getMessage().indexOf(":") == -1 ?
						err.getMessage() :
						err.getMessage().substring(
							err.getMessage().indexOf(":")+1);
					// The detail message is formatted with the parse line, column, file path and
					// trimmed message, in that order.
					error = ResourceBundleManager.get(
						CollectionManager.getDisplayResource("TEMPLATE_IMPORT_ERROR_DETAIL"),
						new String[]{""+err.getLineNumber(), ""+err.getColumnNumber(), filepath, error});
					getUINode().getUIManager().showMessageDialog(
						CollectionManager.getDisplayResource("TEMPLATE_IMPORT_ERROR_TITLE"),
						error, JOptionPane.ERROR_MESSAGE);
				}
			}
			catch(Exception err)
			{
				// Any other failure, including I/O errors and failures while building the
				// template, shows the generic import error followed by the exception message.
				getUINode().getUIManager().showMessageDialog(
					CollectionManager.getDisplayResource("TEMPLATE_IMPORT_ERROR_TITLE"),
					CollectionManager.getDisplayResource("TEMPLATE_IMPORT_ERROR")+"\n"+err.getMessage(),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void onDeleteTemplate(IWEventBase event)
		throws InsightWizardException
	{
		// Assumes a selection exists; with selectedTemplate null this line throws before any
		// dialog.
		logInfo("onDeleteTemplate: "+selectedTemplate.getTemplateName());
		int decision;

		// New templates exist only in local storage, so deleting one needs just a confirmation and
		// a local delete.
		if( selectedTemplate.isNewTemplate() )
		{
			decision = getUINode().getUIManager().showYesNoConfirmDialog(
				CollectionManager.getDisplayResource("TEMPLATE_DELETE_TITLE"),
				CollectionManager.getDisplayResource("TEMPLATE_DELETE_CONFIRM_UNPUB"),
				JOptionPane.WARNING_MESSAGE, 0);

			// ok clicked
			if( decision == JOptionPane.YES_OPTION )
			{
				// delete the unpublished template
				if( TemplateManager.deleteUnpublishedTemplate(selectedTemplate) )
				{
					// Clearing the selection is what triggers the list refresh at the end; a
					// failed local delete leaves it set, so nothing refreshes.
					selectedTemplate = null;
				}
			}
		}
		else
		{
			// if any collections are using this template, the user is alerted
			// with a message dialog that the template cannot be deleted
			List links;

			try
			{
				// Dependent collections decide whether a published template may be removed.
				links = getCollectionBuildingManager().getDependentCollections(selectedTemplate);
			}
			catch(CollectionBuildingIOException err)
			{
				logException("template select: ", err);
				// If the dependency lookup fails, it is logged and treated as having no
				// dependents, so deletion can still be offered.
				links = new Vector();
			}
	
			if( links.size() == 0 )
			{
				decision = getUINode().getUIManager().showYesNoConfirmDialog(
					CollectionManager.getDisplayResource("TEMPLATE_DELETE_TITLE"),
					CollectionManager.getDisplayResource("TEMPLATE_DELETE_CONFIRM_PUB"),
					JOptionPane.WARNING_MESSAGE, 0);
				
				// ok clicked
				if( decision == JOptionPane.YES_OPTION )
				{
					if( getCollectionBuildingManager().deleteCatalogTemplate(selectedTemplate) )
					{
						// Besides the catalog entry, the standard of the same name is removed and
						// the building object's template is cleared.
						getCollectionBuildingManager().removeStandard(selectedTemplate.getTemplateName());
						// remove from the standard level of the tree in case the user creates a new template
						// of the same name soon after
						getCollectionBuildingTemplate().removeCollectionTemplate(selectedTemplate);
						// remove the template from the cached collection building object
						getCollectionBuildingObject().setCollectionTemplate(null);
						selectedTemplate = null;
					}
					else
					{
						getUINode().getUIManager().showMessageDialog(
							CollectionManager.getDisplayResource("TEMPLATE_DELETE_ERROR"), "",
							JOptionPane.WARNING_MESSAGE);
					}
				}
			}
			else
			{
				// "Anonymous Collection"
				if( ((CollectionKey)((Object[])links.get(0))[1]).toKeyString()
					.equals("[InstID: , CollID: , VCID: ]") )
				{
					decision = getUINode().getUIManager().showYesNoConfirmDialog(
						CollectionManager.getDisplayResource("TEMPLATE_DELETE_TITLE"),
						CollectionManager.getDisplayResource("TEMPLATE_DELETE_CONFIRM_PUB_ANON"),
						JOptionPane.WARNING_MESSAGE, 0);
					
					// ok clicked
					if( decision == JOptionPane.YES_OPTION )
					{
						if( getCollectionBuildingManager().deleteCatalogTemplate(selectedTemplate) )
						{
							// remove from the standard level of the tree in case the user creates a new template
							// of the same name soon after
							getCollectionBuildingTemplate().removeCollectionTemplate(selectedTemplate);
							selectedTemplate = null;
						}
						else
						{
							getUINode().getUIManager().showMessageDialog(
								CollectionManager.getDisplayResource("TEMPLATE_DELETE_ERROR"), "",
								JOptionPane.WARNING_MESSAGE);
						}
					}
				}
				else	// !anonymous
				{
					// A template with a named dependent collection is never deleted; the user is
					// told to remove the dependents first.
					getUINode().getUIManager().showMessageDialog(
						CollectionManager.getDisplayResource("TEMPLATE_DELETE_ERROR"),
						CollectionManager.getDisplayResource("TEMPLATE_DELETE_REMOVE_DEPENDENT"),
						JOptionPane.WARNING_MESSAGE);
				}
			}	
		}	// end published template case

		// A null selection means a delete succeeded, so the names are rebuilt and the UI redrawn.
		if( selectedTemplate == null )
		{
			// deleted a template; update the list
			resetTemplateNames();
			refreshUI();

			// The empty selection event fires with no objects, which clears template selection
			// without picking a replacement.
			IWSelectEvent selectEvent = (IWSelectEvent)createEvent(
				15, "event_select");
	
			selectEvent.setSelectedObjects(new ArrayList());
	
			// this event will disable template related actions but not select anything
			selectEvent.fireEvent();
		}
	}

	public void onEditTemplate(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("onEditTemplate: "+selectedTemplate.getTemplateName());

		// Published templates are deep-copied before editing, so changes never touch the cached
		// instance unless they are saved; new templates are edited in place.
		if( !selectedTemplate.isNewTemplate() )
		{
			// clone the selected template before editing it
			CatalogTemplate template = (CatalogTemplate)CoreUtilities.deepCopy(selectedTemplate);
			// get the collection building object to set the template on
			CollectionBuildingObject cbo = getCollectionBuildingObject();
			// set it as the selected template
			selectedTemplate = template;

			cbo.setCollectionTemplate(template);
			// The modified flag is reset after the copy is attached, so setting it on the building
			// object does not count as an edit.
			template.setModified(false);
		}

		getUINode().getUIManager().getWizard().getNavigationMap().
			gotoTask("edit_template_props");
	}

	public void onNewTemplate(IWEventBase event)
		throws InsightWizardException
	{
		String templateName = "";
		String prefix = TEMPLATE_NAME;
	
		do
		{
			// Tries "name-1", "name-2" and so on from the current counter until isValidName
			// accepts one. With the default name "Template" and index 0, the first try is
			// "Template-1", and "Template-2" follows if that is taken.
			templateName = prefix+"-"+(++templateIndex);
		}
		while(!isValidName(templateName));

		// clear the local class variable for detecting if the template is modified
		baseTemplate = null;
		CatalogTemplate template =
			PersistentCatalogTemplate.createPersistentCatalogTemplate(templateName);
		template.setPrimaryEntityType(TemplateEntityType.createTemplateEntityType(template, templateName));
		// A brand-new template is flagged both published and new, and its primary entity type is
		// named after the template.
		template.setPublished(true);
		template.setNewTemplate(true);
		// Whether it is a personal collection template follows whether the server is licensed for
		// personal collections.
		template.setPersonalCollectionTemplate(getCollectionBuildingObject()
			.getTCI().isLicensedPersonalCollectionServer());

		// The UI switches to the new template only if it was saved to local storage; on failure
		// nothing visible happens.
		if( TemplateManager.saveUnpublishedTemplate(template) )
		{
			saveUnpublishedTemplate(template);
		}
	}

	/**
	 * Does not write to storage; callers save through TemplateManager first, and this only updates
	 * the map, list, selection and title, then opens the edit step.
	 */
	protected void saveUnpublishedTemplate(CatalogTemplate template)
		throws InsightWizardException
	{
		// This put goes into the current map, which the call below then replaces with a fresh copy
		// from TemplateManager.
		unpublishedTemplates.put(template.getTemplateName(), template);

		// The list is rebuilt as published catalog names filtered by the personal-collection
		// setting, with the sorted unpublished names placed in front.
		templateNames = new ArrayList(getCollectionBuildingTemplate().getCatalogTemplateNames(
			true, getCollectionBuildingObject().isPersonalCollection()));
		templateNames.addAll(0, getUnpublishedTemplateNames());

		CollectionBuildingObject cbo = getCollectionBuildingObject();
		// make it the selected template
		selectedTemplate = template;
		// The template is set on the building object under its own name, so later steps work on
		// it.
		cbo.setTemplate(template, template.getTemplateName());

		// The title is updated after selectedTemplate is set, so it shows the new name and any
		// unpublished marker.
		setTitle();
		
		getUINode().getUIManager().getWizard().getNavigationMap().
			gotoTask("edit_template_props");
	}

	// show unmatched field error message when unmatched fields are not 0
	// and write the full list to the import log file
	protected void showUnmatchedFieldErrorMessage(CatalogTemplate catTemp)
	{
		if (catTemp != null && FieldMappingError.hasMappingError())
		{
			String head_str = CollectionManager.getDisplayResource("TEMPLATE_IMPORT_WARNING");
			String temp_left_str = CollectionManager.getDisplayResource("TEMPLATE_IMPORT_UNMATCHED_FIELDS");
			String title_str = CollectionManager.getDisplayResource("TEMPLATE_IMPORT_WARNING_TITLE");
			String std_name = CollectionManager.getDisplayResource("STD_NAME");
			String disp_name = CollectionManager.getDisplayResource("DISPLAY_FIELD_NAME");
			String std_field_name = CollectionManager.getDisplayResource("STD_FIELD");
			String temp_log_location = CollectionManager.getDisplayResource("TEMPLATE_IMPORT_WARNING_LOG_LOCATION");
			// At most five mismatches are shown in the dialog; the log always gets all of them.
			int max_comp_line = 5;

			List<String []> mappingErrorList = FieldMappingError.getMappingErrorList();

			if (mappingErrorList != null)
			{
				int line_counts = 0;
				// left_str is the dialog text and message_stack the log text; both start with the
				// same heading, and the log text is also prefixed with the file name and the
				// standard name.
				String left_str = head_str + "\n\n" + temp_left_str + "\n\n";

				String left_str_temp1 = "Imported File name: " + FieldMappingError.getImportedTemplateFilename() + "\n";
				String left_str_temp2 = left_str_temp1 + std_name + ": " + FieldMappingError.getStandardName() + "\n\n";

				String message_stack = left_str_temp2 + left_str;

				Iterator<String[]> iterator = mappingErrorList.listIterator();

				while (iterator.hasNext())
				{
					Object tempObject = iterator.next();

					if (tempObject != null)
					{
						String [] str_ar = (String []) tempObject;

						// Only entries with exactly two non-null strings are printed, as display
						// field and standard field.
						if (str_ar.length == 2 && str_ar[0] != null && str_ar[1] != null)
						{
							String field_name = str_ar[0];
							String std_field = str_ar[1];
							String tempString = disp_name + ": " + field_name + "\n" + std_field_name + ": " + std_field + "\n\n";

							message_stack = message_stack + tempString;

							if (line_counts < max_comp_line)
							{
								left_str = left_str + tempString;
							}
						}

						// Every non-null entry is counted, including ones skipped as malformed, so
						// a malformed entry still uses up one of the five dialog slots.
						line_counts++;
					}
				}
			
				// With seven entries the dialog shows the first five followed by a dotted line,
				// while the log lists all seven.
				if (line_counts > max_comp_line)
				{
					left_str = left_str + ".  .  .  .  .  .  .\n\n";
				}

				left_str = left_str + temp_log_location + "\n";

				// The log goes under a "template-logs" folder in the user's home directory, using
				// a file name taken from the display resources.
				String file_path = CoreUtilities.getUserHomeDirFilepath("template-logs", "SelmeVia");
				String template_log_name = CollectionManager.getDisplayResource("TEMPLATE_IMPORT_LOG_FILENAME");	
				String full_path = file_path + File.separator + template_log_name;

				left_str = left_str + full_path;

				// The full list is written to the log before the dialog opens, so the file is
				// already there when the dialog points to it.
				ImportTemplateLogger.log(full_path, message_stack);	

				getUINode().getUIManager().showMessageDialog(title_str, left_str, JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}
