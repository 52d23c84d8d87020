package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.Wizard;

import java.util.List;

/**
 * Presents the user with a summary of the choices they have made. <br>
 *
 *********************************************************************************************
 */
public class PersonalCollectionConfirmationStep extends BasicConfirmationStep
{
	/** heading name for collection name */
	public static final String HEADING_NAME = "Collection Name";
	/** heading name for template name */
	public static final String HEADING_TEMPLATE = "Template Name";
	/** heading name for display order */
	public static final String HEADING_DISPLAY_ORDER = "Field Display Order";
	/** heading name for default (start up) sort fields */
	public static final String HEADING_DEFAULT_SORT_FIELDS = "Sort Fields";
	/** heading name for default (start up) thumbnail fields */
	public static final String HEADING_DEFAULT_THUMBNAIL_FIELDS = "Thumbnail Fields";	
	/** heading name for permissions */
	public static final String HEADING_PERMISSIONS = "Permissions";
	/** heading name for group members permissions */
	public static final String HEADING_GROUP_MEMBER = "Group Members";
	/** heading name for other users permissions */
	public static final String HEADING_OTHER_USER = "Other Users";
	/** heading name for read permission */
	public static final String HEADING_READ = "Read";
	/** heading name for write permission */
	public static final String HEADING_WRITE = "Write";
	/** heading name for delete permission */
	public static final String HEADING_DELETE = "Delete";
	/** heading name for uploading the collection media to the server */
	public static final String HEADING_UPLOAD = "Upload Media to Collection Server";
	
	
 	/** DEBUGGING */
	public static void debugOut(String s) 
	{
		debugOut(s, Debug.MEDIUM);
	}


	/** DEBUGGING **/
	public static void debugOut(String s, int type) 
	{
		Debug.debugOut("PersonalCollectionConfirmationStep: " + s, type);
	}
	

	/**
	 * Constructor.
	 *
	 * @param pWizard the owning wizard
	 * @param pName this step's title
	 */
	public PersonalCollectionConfirmationStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}
	
	
	/**
	 * On wizard navigation to the next step - does nothing. <br>
	 *
	 * @return true
	 */
	public boolean onNext()
	{
		return true;
	}
	
	
	/**
	 * On wizard navigation to the previous step - does nothing. <br>
	 *
	 * @return true
	 */
	public boolean onPrevious()
	{
		return true;
	}
	
	
	/**
	 * On wizard cancel - does nothing. <br>
	 *
	 * @return true
	 */
	public boolean onCancel()
	{
		return true;
	}
	
	
	/**
	 * Does nothing. <br>
	 * 
	 * @return true
	 */
	public boolean onSkip()
	{
		return true;
	}
	
	
	/**
	 * Always return true, as the step is complete. <br>
	 * 
	 * @return always true
	 */
	public boolean isComplete()
	{
		return true;
	}

	
	/**
	 * Return true, as this step can be skipped. <br>
	 * 
	 * @return true
	 */
	public boolean isSkippable()
	{
		return true;
	}

	
	/**
	 * Loads the panel with the information from the personal collections manager. <br>
	 *
	 * @return always true
	 */
	public boolean onActive()
	{
		//get data from manager
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wiz.getPersonalCollectionManager();
		String name = pcm.getCollectionName();
		String template = pcm.getStandardName();
		//build a string representing the defaults the user has selected
		FieldStandard myStandard = pcm.getFieldStandard();
		// Field information comes preformatted from the wizard and is appended without extra
		// indentation.
		String fsInfo = wiz.getFieldMappingGroupInfo(myStandard);
		List displayOrder = myStandard.getFieldMappings();
		FieldMapping [] sortFields = myStandard.getStartSortFields();
		FieldMapping [] thumbFields = myStandard.getStartThumbFields();

		// group members (0) and other users (1): read (1), write (3), delete (5)
		boolean readGroup = pcm.hasPermission(0, 1);
		boolean writeGroup = pcm.hasPermission(0, 3);
		boolean deleteGroup = pcm.hasPermission(0, 5);
		boolean readAll = pcm.hasPermission(1, 1);
		boolean writeAll = pcm.hasPermission(1, 3);
		boolean deleteAll = pcm.hasPermission(1, 5);
		
		//see if confirmation of upload of media to the server should be shown
		PersonalCollectionAccessStep accessStep = (PersonalCollectionAccessStep) wiz.getStep("Access Permissions");
		// The step is looked up by its title, so renaming the access step hides the upload line
		// here; a missing step counts as unsupported.
		boolean showConfirmUpload = (accessStep == null ? false : accessStep.isUploadSupported());
		
		boolean uploadMediaToServer = pcm.getUploadMediaToServer();

		//build a string describing all of these settings
		StringBuffer confirmMessage = new StringBuffer(1000);
		String tab = "      ";
		String newLine = "\n";
		String space = " ";
		String colon = ":";
		//collection name
		confirmMessage.append(HEADING_NAME + colon + newLine);
		confirmMessage.append(tab + space + name + newLine);
		confirmMessage.append(newLine);
		//template name
		confirmMessage.append(HEADING_TEMPLATE + colon + newLine);
		confirmMessage.append(tab + space + template + newLine);
		confirmMessage.append(newLine);
		//field information
		confirmMessage.append("Field Information" + colon + newLine);
		confirmMessage.append(fsInfo);
		confirmMessage.append(newLine);
		//field display order
		confirmMessage.append(HEADING_DISPLAY_ORDER + colon + newLine);
		// Display order follows the standard's field mappings list, so it reflects any reordering
		// saved by the display order step.
		for (int i = 0; i < displayOrder.size(); i++)
		{
			confirmMessage.append(tab + space + ((FieldMapping)displayOrder.get(i)).getDisplayName() + newLine);
		}
		confirmMessage.append(newLine);
		//default sort fields
		confirmMessage.append(HEADING_DEFAULT_SORT_FIELDS + colon + newLine);
		// The sort and thumbnail arrays may be null or hold null entries; both are skipped rather
		// than printed.
		for (int i = 0; (sortFields != null) && (i < sortFields.length); i++)
		{
			FieldMapping fm = sortFields[i];
			if (fm != null)
			{
				confirmMessage.append(tab + space + fm.getDisplayName() + newLine);
			}
		}
		confirmMessage.append(newLine);
		//default thumbnail fields
		confirmMessage.append(HEADING_DEFAULT_THUMBNAIL_FIELDS + colon + newLine);
		for (int i = 0; (thumbFields != null) && (i < thumbFields.length); i++)
		{
			FieldMapping fm = thumbFields[i];
			if (fm != null)
			{
				confirmMessage.append(tab + space + fm.getDisplayName() + newLine);
			}
		}		
		confirmMessage.append(newLine);
		//permissions
		confirmMessage.append(HEADING_PERMISSIONS + newLine);
		//permissions for group
		confirmMessage.append(tab + HEADING_GROUP_MEMBER + newLine);
		// Boolean values print as true or false beside each heading.
		confirmMessage.append(tab + tab + HEADING_READ + colon + space + readGroup + newLine);
		confirmMessage.append(tab + tab + HEADING_WRITE + colon + space + writeGroup + newLine);
		confirmMessage.append(tab + tab + HEADING_DELETE + colon + space + deleteGroup + newLine);
		//permissions for all users
		confirmMessage.append(tab + HEADING_OTHER_USER + newLine);
		confirmMessage.append(tab + tab + HEADING_READ + colon + space + readAll + newLine);
		confirmMessage.append(tab + tab + HEADING_WRITE + colon + space + writeAll + newLine);
		confirmMessage.append(tab + tab + HEADING_DELETE + colon + space + deleteAll + newLine);
		
		//if this is supported have user confirm upload to the collection server
		if(showConfirmUpload)
		{
			// The upload line appears only when the server supports uploading, so users are never
			// asked to confirm an option they could not set.
			confirmMessage.append(tab + HEADING_UPLOAD + colon + space + uploadMediaToServer + newLine);
		}

		ConfirmationPanel myPanel = (ConfirmationPanel)getContent();
		// The text is rebuilt on every activation, so changes made after going back are reflected.
		myPanel.setConfirmationText(confirmMessage.toString());

		return true;
	} // end method onActive()

} // end class PersonalCollectionConfirmationStep
