package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.AbstractWizard;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A basic base class for personal collection wizards that can be used as an intermediate class in a complicated hierarchy
 * of personal collection wizard visuals.
 */
public abstract class BasicPersonalCollectionWizard extends AbstractWizard
{
	//--------------------------------------------------------------------------------------------------
	// Constants
	//--------------------------------------------------------------------------------------------------

	public static final String STEP_NAME_NEW_COLLECTION = "New Collection";
	public static final String STEP_NAME_NEW_TEMPLATE = "New Template";
	public static final String STEP_NAME_TEMPLATE_FIELD_EDITOR = "Field Editor";
	public static final String STEP_NAME_FIELD_DISPLAY_ORDER = "Display Order";
	public static final String STEP_NAME_DEFAULT_FIELD = "Default Fields";
	public static final String STEP_NAME_ACCESS = "Access Permissions";
	public static final String STEP_NAME_CONFIRMATION = "Confirmation";

	public static final String TAB = "      ";
	public static final String NEW_LINE = "\n";
	public static final String SPACE = " ";
	public static final String COLON = ":";

	//Display type strings require for the combo box
	public static final String DISPLAY_TYPE_STRING = "String";
	public static final String DISPLAY_TYPE_INTEGER = "Integer";
	public static final String DISPLAY_TYPE_DATE = "Date";

	//String type strings required by the combo boxes
	public static final String DISPLAY_EXPANDABLE_SHORT_STRING = "Expandable Short String";
	public static final String DISPLAY_NONEXPANDABLE_SHORT_STRING = "Non-Expandable Short String";
	public static final String DISPLAY_LONG_STRING = "Long String";


	public static final String DISPLAY_LIST_MODE_NO_LIST_ALL = "None";
	public static final String DISPLAY_LIST_MODE_LIST_ALL = "Available";
	public static final String DISPLAY_LIST_MODE_LIST_ALL_AUTO = "Automatic";





	//--------------------------------------------------------------------------------------------------
	// Attributes
	//--------------------------------------------------------------------------------------------------


	/**
	 *	The parent component of the dialogs used to display messages
	 */
	protected Component mParent = null;


	//--------------------------------------------------------------------------------------------------
	// Debug Output
	//--------------------------------------------------------------------------------------------------

	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 */
	public static void debugOut(String aText)
	{
		// Level 2 is the default for the one-argument form; callers that need other verbosity use
		// the two-argument overload.
		debugOut(aText, 2);
	}

	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 * @param aDebugLevel The level of output.
	 */
	public static void debugOut(String aText, int aDebugLevel)
	{
		// The class-name prefix lets these lines be told apart from other wizard classes writing
		// through the same Debug object.
		Debug.debugOut("BasicPersonalCollectionWizard: " + aText, aDebugLevel);
	}



	//--------------------------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public BasicPersonalCollectionWizard(String aName, Component aParent)
	{
		// The parent is stored after the superclass is built, so it is null during any work the
		// superclass constructor does.
		super(aName);
		// set the parent
		setParent(aParent);
	}



	//--------------------------------------------------------------------------------------------------
	// Accessors
	//--------------------------------------------------------------------------------------------------

	/**
	 * Returns the parent
	 */
	public Component getParent()
	{
		return mParent;
	}

	/**
	 * Sets the parent
	 */
	public void setParent(Component aParent)
	{
		mParent = aParent;
	}



	//--------------------------------------------------------------------------------------
	// OptionPanes
	//--------------------------------------------------------------------------------------

	/*
	 * Display a JOptionPane Dialog
	 */
	public int getOptionDialog(Component aParent, Object aMessage,
					String aTitle, int aOptionType, int aMessageType,
					Icon aIcon, Object[] aOptions, Object aDefaultOption)
	{
		// Passing a null parent here lets JOptionPane fall back to its default frame instead of
		// failing.
		return JOptionPane.showOptionDialog(aParent,
						aMessage, aTitle, aOptionType,
						aMessageType, aIcon, aOptions, aDefaultOption);
	}

	/**
	 * Display a validation error dialog to the user. The displayed options are "OK". The default option is "OK".
	 *
	 * @param aMessage The message displayed to the user.
	 *
	 * @return The option chosen by the user.
	 */
	public int validationErrorDialog(String aMessage)
	{
		Object[] options = {"OK"};
		// YES_NO_OPTION is ignored in practice because an explicit options array is given; only
		// the single "OK" button is shown.
		return getOptionDialog(getParent(),
						aMessage, "Validation Error",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null, options, "OK");
	}

	/**
	 * Display a confirm cancel dialog to the user. The displayed options are "Yes, No". The default option is "No".
	 *
	 * @return The option chosen by the user.
	 */
	public int confirmCancelDialog()
	{
		Object[] options = {"Yes", "No"};
		// The returned value is the index into the options array, so 0 means "Yes" and 1 means
		// "No"; a closed dialog returns CLOSED_OPTION (-1).
		return getOptionDialog(getParent(),
						"Are you sure you want to cancel?", getName(),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null, options, "No");
	}



	/**
	 * ABSTRACT isIsDateEnabled();
	 *
	 * @return Returns IsDateEnabled boolean.
	 */
	public abstract boolean isIsDateEnabled();

	/**
	 * ABSTRACT getFieldGroupAsInt(String aGroup);
	 *
	 * @param aGroup The value of the group as a String.
	 *
	 * @return The value of the field group as an int.
	 */
	public abstract int getFieldGroupAsInt(String aGroup);

	/**
	 * ABSTRACT getFieldGroupAsString(int aFieldGroup)
	 *
	 * @param aFieldGroup The value of the group as an integer.
	 *
	 * @return String representing the group as a String.
	 */
	public abstract String getFieldGroupAsString(int aFieldGroup);


	/**
	 * getFieldTypeAsInt(String aFieldType);
	 *
	 * @param aFieldType The value of the field as a String.
	 *
	 * @return The value of the field as an integer.
	 */
	public int getFieldTypeAsInt(String aFieldType)
	{
		// Unknown or null text yields -1, which getFieldTypeAsString maps back to an empty string,
		// not to a type.
		int fieldType = -1;

		//if aFieldType is not null, set the correct int value
		if (aFieldType != null)
		{
			if (aFieldType.equals(DISPLAY_TYPE_STRING))
			{
				// Codes 1, 2 and 3 must stay in step with getFieldTypeAsString; changing one side
				// breaks the round trip.
				fieldType = 1;
			}
			else if (aFieldType.equals(DISPLAY_TYPE_INTEGER))
			{
				fieldType = 2;
			}
			else if (aFieldType.equals(DISPLAY_TYPE_DATE))
			{
				fieldType = 3;
			}
		}
		return fieldType;
	}

	/**
	 * getFieldTypeAsString(int aFieldTypeInt);
	 *
	 * @param aFieldTypeInt The value of the field as integer.
	 *
	 * @return The value of the field as a string.
	 */
	public String getFieldTypeAsString(int aFieldTypeInt)
	{
		// Any code other than 1 to 3 returns an empty string rather than null.
		String fieldType = "";

		if (aFieldTypeInt == 1)
		{
			fieldType = DISPLAY_TYPE_STRING;
		}
		else if (aFieldTypeInt == 2)
		{
			fieldType = DISPLAY_TYPE_INTEGER;
		}
		else if (aFieldTypeInt == 3)
		{
			fieldType = DISPLAY_TYPE_DATE;
		}
		return fieldType;
	}


	/**
	 * getStringTypeAsInt()
	 *
	 * @param aStringType The value of the string as a String.
	 *
	 * @return An integer value for the string type.
	 */
	public int getStringTypeAsInt(String aStringType)
	{
		int stringTypeInt = -1;

		// A null argument throws NullPointerException here, unlike getFieldTypeAsInt, which checks
		// for null first.
		if (aStringType.equals(DISPLAY_EXPANDABLE_SHORT_STRING))
		{
			// The codes are not in display order: expandable short is 0, long is 1 and
			// non-expandable short is 2, matching getStringTypeAsString.
			stringTypeInt = 0;
		}
		else if (aStringType.equals(DISPLAY_NONEXPANDABLE_SHORT_STRING))
		{
			stringTypeInt = 2;
		}
		else if (aStringType.equals(DISPLAY_LONG_STRING))
		{
			stringTypeInt = 1;
		}

		return stringTypeInt;
	}


	/**
	 * getStringTypeAsString()
	 *
	 * @param aStringType The value of the string type as integer.
	 *
	 * @return Returns a string of the string typ.
	 */
	public String getStringTypeAsString(int aStringType)
	{
		String stringType = "";

		if (aStringType == 0)
		{
			stringType = DISPLAY_EXPANDABLE_SHORT_STRING;
		}
		else if (aStringType == 2)
		{
			stringType = DISPLAY_NONEXPANDABLE_SHORT_STRING;
		}
		else if (aStringType == 1)
		{
			stringType = DISPLAY_LONG_STRING;
		}

		return stringType;
	}



	/**
	 * getListModeAsInt()
	 *
	 * @param aListMode Value of the list mode as a string.
	 *
	 * @return An integer value for the list mode.
	 */
	public int getListModeAsInt(String aListMode)
	{
		int listModeInt = -1;

		// A null argument throws NullPointerException; unknown text yields -1.
		if (aListMode.equals(DISPLAY_LIST_MODE_NO_LIST_ALL))
		{
			listModeInt = Field.NO_LIST_ALL;
		}
		else if (aListMode.equals(DISPLAY_LIST_MODE_LIST_ALL))
		{
			listModeInt = Field.LIST_ALL;
		}
		else if (aListMode.equals(DISPLAY_LIST_MODE_LIST_ALL_AUTO))
		{
			listModeInt = Field.LIST_ALL_AUTO;
		}

		return listModeInt;
	}


	/**
	 * getListModeAsString()
	 *
	 * @param aListMode Value of the list mode as integer.
	 *
	 * @return Returns a string of the list mode.
	 */
	public String getListModeAsString(int aListMode)
	{
		String ListMode = "";

		// The Field constants are compared with == in sequence, so if two of them share a value
		// the first label wins.
		if (aListMode == Field.NO_LIST_ALL)
		{
			ListMode = DISPLAY_LIST_MODE_NO_LIST_ALL;
		}
		else if (aListMode == Field.LIST_ALL)
		{
			ListMode = DISPLAY_LIST_MODE_LIST_ALL;
		}
		else if (aListMode == Field.LIST_ALL_AUTO)
		{
			ListMode = DISPLAY_LIST_MODE_LIST_ALL_AUTO;
		}


		return ListMode;
	}



	/**
	 * getFieldMappingGroupInfo()
	 *
	 * This method will return a string containing the names of all the FieldMappings
	 * and Grouped FieldMappings (shown with a ':' appended)
	 *
	 * Fields listed under a group heading will be shown with 12 spaces preceeding
	 *
	 * All other fields will be shown with 6 spaces preceeding
	 *
	 * @param aFieldStandard The FieldStandard to get the field mapping group info from.
	 *
	 * @return A string containing the names of the FieldMappings.
	 */
	public String getFieldMappingGroupInfo(FieldStandard aFieldStandard)
	{
		// A null standard, a null or empty group list, and empty groups all add nothing, giving an
		// empty string.
		StringBuffer buf = new StringBuffer();

		if (aFieldStandard != null)
		{
			Vector fieldMapGroups = aFieldStandard.getFieldMappingGroups();

			FieldMappingGroup fmgMapGroup = null;
			FieldMapping fMap = null;

			if (fieldMapGroups != null && fieldMapGroups.size() > 0)
			{
				Object obj = null;

				//loop through all of the objects in the FieldMapGroups Vector
				for (int i = 0; i < fieldMapGroups.size(); i++)
				{
					obj = fieldMapGroups.get(i);

					//isSingleField is a FieldMapping that is stored as an ojbect in the Vector
					if (obj instanceof FieldMapping)
					{
						debugOut(">>>> getFieldMappingGroupInfo:: if(obj instanceof FieldMapping) ");

						fMap = (FieldMapping)obj;

						// A bare FieldMapping in the top-level Vector is listed at the same
						// six-space indent as an ungrouped field.
						buf.append(getSingleFakeFieldMappingGroupString(fMap));
					}
					//isGroupedField is a FieldMapping that is stored in a FieldMappingGroup
					//in the Vector
					else if (obj instanceof FieldMappingGroup)
					{
						fmgMapGroup = (FieldMappingGroup)obj;
						Vector v = fmgMapGroup.getFieldMappings();

						if (v != null && v.size() != 0)
						{
							// A group with exactly one mapping is shown as that field alone, with
							// no heading and no extra indent.
							if (v.size() == 1)
							{
								fMap = (FieldMapping)v.get(0);
								buf.append(getSingleFieldMappingString(fMap, false));
							}
							else
							{
								// For two or more mappings, the group name with a trailing colon
								// comes first, then each member at twelve spaces.
								buf.append(getSingleFieldMappingGroupString(fmgMapGroup));

								for (int j = 0; j < v.size(); j++)
								{
									// Every member of the group must be a FieldMapping, or this
									// cast throws ClassCastException.
									fMap = (FieldMapping)v.get(j);
									buf.append(getSingleFieldMappingString(fMap, true));
								}
							}
						}
					}
				}
			}
		}

		return buf.toString();
	}


	/**
	 * getSingleFieldMappingString(FieldMapping aFieldMapping , boolean aIsGroupedField)
	 *
	 * @param aFieldMapping The field mapping.
	 * @param aIsGroupedField Indicates if the Field Mapping is in a group.
	 *
	 * @return Returns a string representation of the Field Mapping.
	 */
	protected String getSingleFieldMappingString(FieldMapping aFieldMapping, boolean aIsGroupedField)
	{
		StringBuffer buf = new StringBuffer();

		if (aFieldMapping != null)
		{
			if (aIsGroupedField)
			{
				// Twelve spaces, twice the width of TAB, so grouped fields sit one level under
				// their group heading.
				buf.append("            " + aFieldMapping.getDisplayName() + NEW_LINE);
			}
			else
			{
				buf.append(TAB + aFieldMapping.getDisplayName() + NEW_LINE);
			}
		}

		return buf.toString();
	}

	/**
	 * getSingleFakeFieldMappingGroupString(FieldMapping aFieldMapping)
	 *
	 * @param aFieldMapping The field mapping object.
	 *
	 * @return Returns a string representation of the Field Mapping.
	 */
	protected String getSingleFakeFieldMappingGroupString(FieldMapping aFieldMapping)
	{
		StringBuffer buf = new StringBuffer();

		if (aFieldMapping != null)
		{
			// The output matches getSingleFieldMappingString with aIsGroupedField false.
			buf.append(TAB + aFieldMapping.getDisplayName() + NEW_LINE);
		}

		return buf.toString();
	}

	/**
	 * getSingleFieldMappingGroupString(FieldMappingGroup aGroup)
	 *
	 * @param aGroup The group
	 *
	 * @return Returns a string representation of the Field Mapping Group.
	 */
	protected String getSingleFieldMappingGroupString(FieldMappingGroup aGroup)
	{
		StringBuffer buf = new StringBuffer();

		if (aGroup != null)
		{
			buf.append(TAB + aGroup.getFieldGroupDisplayName() + COLON + NEW_LINE);
		}

		return buf.toString();
	}



	//--------------------------------------------------------------------------------------------------
	// AbstractWizard Method Overrides
	//--------------------------------------------------------------------------------------------------


	/**
	 * init(); -- ABSTRACT
	 *
	 * @return boolean flag.
	 */
	abstract public boolean init();


	/**
	 * onCancel(); -- ABSTRACT
	 *
	 * @return boolean flag.
	 */
	abstract public boolean onCancel();

	/**
	 * onComplete(); -- ABSTRACT
	 *
	 * @return boolean flag.
	 */
	abstract public boolean onComplete();

	/**
	 * isComplete(); -- ABSTRACT
	 *
	 * @return boolean flag.
	 */
	abstract public boolean isComplete();

}
