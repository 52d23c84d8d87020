package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.Wizard;

import java.util.List;

/**
 * Read-only summary step: it writes nothing back to the manager, so its navigation hooks only
 * return true.
 */
public class PersonalCollectionConfirmationStep extends BasicConfirmationStep
{
//**********************************
// Constants
//**********************************

	// Heading for the collection name.
	public static final String HEADING_NAME = "Collection Name";

	// Heading for the collection template.
	public static final String HEADING_TEMPLATE = "Template Name";

	// Heading for the field display order.
	public static final String HEADING_DISPLAY_ORDER = "Field Display Order";

	// Headings for the default fields.
	public static final String HEADING_DEFAULT_SORT_FIELDS = "Sort Fields";
	/**
	 * These headings are used only in the summary text built by onActive.
	 */
	public static final String HEADING_DEFAULT_THUMBNAIL_FIELDS = "Thumbnail Fields";

	// Headings for the permissions.
	public static final String HEADING_PERMISSIONS = "Permissions";
	public static final String HEADING_GROUP_MEMBER = "Group Members";
	public static final String HEADING_OTHER_USER = "Other Users";
	public static final String HEADING_READ = "Read";
	public static final String HEADING_WRITE = "Write";
	public static final String HEADING_DELETE = "Delete";
	
	// Heading for the media upload permission
	public static final String HEADING_UPLOAD = "Upload Media to Collection Server";

//**********************************
// Debug
//**********************************

	/**
	 *  Convenience debugging output.
	 *
	 *  @param out The string to send to debug.log.
	 */
	public static void debugOut(String out)
	{
		debugOut(out, 2);
	}


	/**
	 *  Returns debugging output.
	 *
	 *  @param out The string to send to debug.log.
	 *  @param level The server debugging level to send this string at.
	 */
	public static void debugOut(String out, int level)
	{
		Debug.debugOut("PersonalCollectionConfirmationStep: " + out, level);
	}

//**********************************
// Public Constructors
//**********************************

    /**
     *  Creates a ConfirmationStep with the given name.
     *
     *  @param wizard The wizard in which this step exists.
     *  @param name The name to use when referring to this step.
     */
    public PersonalCollectionConfirmationStep(Wizard wizard, String name)
    {
        super(wizard, name);
    }

//**********************************
// Overriden from Step
//**********************************

	/**
	 *  It is always okay to go to the next step since there is no
	 *  required information to process.  Override.
	 *
	 * @return true always.
	 */
	public boolean onNext()
	{
		return true;
	}

	/**
	 *  It is always okay to go to the previous step. Override.
	 *
	 * @return true always.
	 */
	public boolean onPrevious()
	{
		return true;
	}


	/**
	 *  It is always okay to cancel because this step does not do any
	 *  processing. Override.
	 *
	 * @return true always.
	 */
	public boolean onCancel()
	{
		return true;
	}


	/**
	 *  It is always okay to skip because this step doesn't do anything
	 *  requiring clean up. Override.
	 *
	 * @return true always.
	 */
	public boolean onSkip()
	{
		return true;
	}

	/**
	 *  Always complete. Override.
	 *
	 * @return true always.
	 */
	public boolean isComplete()
	{
		return true;
	}

    /**
     *<code>true</code> if the dependent step on the current step will be automatically fired.<br>
     *<code>false</code> if the dependent step on the current step will only be fired if the current step
     * has been marked as complete.
     * 
     * @return true if the step is skipable; false if not.
     */
    public boolean isSkippable()
    {
        return true;
    }
    
	/**
	 *  Builds the summary of the collection settings and shows it in the panel.
	 *  Override from BasicConfirmationStep.
	 *
	 * @return true always.
	 */
	public boolean onActive()
	{
		PersonalCollectionWizard pcWiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcManager = pcWiz.getPersonalCollectionManager();
		String collName	= pcManager.getCollectionName();
		String templateName	= pcManager.getStandardName();
		FieldStandard tempStandard = pcManager.getFieldStandard();
		// tempStandard must be non-null here, since its field mappings and start fields are read
		// without a null check.
		String mappingGroupInfo	= pcWiz.getFieldMappingGroupInfo(tempStandard);
		List fieldMappings = tempStandard.getFieldMappings();
		FieldMapping[] sortFields	= tempStandard.getStartSortFields();
		FieldMapping[] thumbFields	= tempStandard.getStartThumbFields();
		// section 0 is group members, section 1 other users; permissions 1, 3, 5 are read, write, delete
		boolean readMembersPermission = pcManager.hasPermission(0, 1);
		boolean writeMembersPermission = pcManager.hasPermission(0, 3);
		boolean deleteMembersPermission = pcManager.hasPermission(0, 5);
		boolean readOthersPermission = pcManager.hasPermission(1, 1);
		boolean writeOthersPermission = pcManager.hasPermission(1, 3);
		boolean deleteOthersPermission = pcManager.hasPermission(1, 5);
		
		// if this wizard doesn't have an access step, the default is false.  otherwise, grab it from the access step.
		PersonalCollectionAccessStep accessStep = (PersonalCollectionAccessStep)pcWiz.getStep("Access Permissions");
		// A missing access step counts as upload unsupported, so the upload setting is left out of
		// the summary.
		boolean isUploadSupported = accessStep == null ? false : accessStep.isUploadSupported();
		boolean uploadToServer = pcManager.getUploadMediaToServer();

		StringBuffer confirmationText = new StringBuffer(1000);
		String tab		= "      ";
		String line		= "\n";
		String space	= " ";
		String colon	= ":";

		// Controls the order of the display.
		confirmationText.append(HEADING_NAME + colon + line);
		confirmationText.append(tab+ space + collName + line);
		confirmationText.append(line);
		confirmationText.append(HEADING_TEMPLATE + colon + line);
		confirmationText.append(tab + space + templateName + line);
		confirmationText.append(line);

		confirmationText.append("Field Information" + colon + line);
		confirmationText.append(mappingGroupInfo);
		confirmationText.append(line);

		confirmationText.append(HEADING_DISPLAY_ORDER + colon + line);
		// Field mappings are listed in stored order, which is the order saved by the display order
		// step.
		for ( int i=0;i<fieldMappings.size();i++)
		{
			FieldMapping fm = (FieldMapping)fieldMappings.get(i);
			confirmationText.append(tab + space + fm.getDisplayName() + line);
		}
		confirmationText.append(line);
		confirmationText.append(HEADING_DEFAULT_SORT_FIELDS + colon + line);
		// A null array or null entries are skipped, so an empty section prints only its heading.
		for ( int sf=0;sortFields != null && sf<sortFields.length;sf++)
		{
			FieldMapping fm = sortFields[sf];
			if ( fm != null )
			{
				confirmationText.append(tab + space + fm.getDisplayName() + line);
			}
		}
		confirmationText.append(line);
		confirmationText.append(HEADING_DEFAULT_THUMBNAIL_FIELDS + colon + line);
		for ( int tf=0;thumbFields != null && tf<thumbFields.length;tf++)
		{
			FieldMapping fm = thumbFields[tf];
			if ( fm != null )
			{
				confirmationText.append(tab + space + fm.getDisplayName() + line);
			}
		}
		confirmationText.append(line);
		// Permission values print as the Java literals true or false.
		confirmationText.append(HEADING_PERMISSIONS + line);
		confirmationText.append(tab + HEADING_GROUP_MEMBER + line);
		confirmationText.append(tab + tab + HEADING_READ + colon + space + readMembersPermission + line);
		confirmationText.append(tab + tab + HEADING_WRITE + colon + space + writeMembersPermission + line);
		confirmationText.append(tab + tab + HEADING_DELETE + colon + space + deleteMembersPermission + line);
		confirmationText.append(tab + HEADING_OTHER_USER + line);
		confirmationText.append(tab + tab + HEADING_READ + colon + space + readOthersPermission + line);
		confirmationText.append(tab + tab + HEADING_WRITE + colon + space + writeOthersPermission + line);
		confirmationText.append(tab + tab + HEADING_DELETE + colon + space + deleteOthersPermission + line);
		// The upload line appears only when the server supports uploads, whatever the stored
		// upload flag says.
		if (isUploadSupported)
		{
			confirmationText.append(tab + HEADING_UPLOAD + colon + space + uploadToServer + line);
		}

		((ConfirmationPanel)getContent()).setConfirmationText(confirmationText.toString());

		return true;
	}

}
