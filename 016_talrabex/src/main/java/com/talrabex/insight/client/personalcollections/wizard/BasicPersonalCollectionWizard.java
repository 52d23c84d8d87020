package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.wizard.AbstractWizard;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Base for the personal collection wizards. It holds the parent component used for its dialogs and
 * converts field types, string types and list modes between display labels and integer codes.
 */
public abstract class BasicPersonalCollectionWizard extends AbstractWizard
{
	/** The Personal Collection Wizard. */
	public static final String STEP_NAME_NEW_COLLECTION = "New Collection";

	/** The Personal Collection Template Wizard. */
	public static final String STEP_NAME_NEW_TEMPLATE = "New Template";
	
	/** The field editor sub-wizard. */
	public static final String STEP_NAME_TEMPLATE_FIELD_EDITOR = "Field Editor";
	
	/** The field display order panel. */
	public static final String STEP_NAME_FIELD_DISPLAY_ORDER = "Display Order";
	
	/** The default field panel. */
	public static final String STEP_NAME_DEFAULT_FIELD = "Default Fields";
	
	/** The personal collection access permissions panel. */
	public static final String STEP_NAME_ACCESS = "Access Permissions";
	
	/** The personal collection template confirmation panel. */
	public static final String STEP_NAME_CONFIRMATION = "Confirmation";
	
	/** constant string for tab */
	public static final String TAB = "      " ;

	/** constant string for new line */
	public static final String NEW_LINE = "\n" ;

	/** constant string for space */
	public static final String SPACE = " " ;

	/** constant string for colon */
	public static final String COLON = ":" ;

	/** The String field type constant. */
	public static final String DISPLAY_TYPE_STRING = "String";

	/** The Integer field type constant. */
	public static final String DISPLAY_TYPE_INTEGER = "Integer";

	/** The Date field type constant. */
	public static final String DISPLAY_TYPE_DATE = "Date";

	/** The expandable short string field type constant. */
	public static final String DISPLAY_EXPANDABLE_SHORT_STRING = "Expandable Short String";

	/** The non-expandable short string field type constant. */
	public static final String DISPLAY_NONEXPANDABLE_SHORT_STRING = "Non-Expandable Short String";

	/** The long string field type constant. */
	public static final String DISPLAY_LONG_STRING = "Long String";

	/** The no lists field mode constant. */
	public static final String DISPLAY_LIST_MODE_NO_LIST_ALL = "None";

	/** The lists field mode constant. */
	public static final String DISPLAY_LIST_MODE_LIST_ALL = "Available";

	/** The lists auto field mode constant. */
	public static final String DISPLAY_LIST_MODE_LIST_ALL_AUTO = "Automatic";

	/** A Debugger. */
	public static void debugOut(String s) {
		// Level 2 is the default debug level for messages from this class.
		debugOut(s, Debug.MEDIUM);
	}

	/** A Debugger. */
	public static void debugOut(String s, int level) {
		Debug.debugOut("BasicPersonalCollectionWizard: " + s, level);
	}

	// Members.
	protected Component mParent = null;

	/** This constructor will create a BasicPersonalCollectionWizard */
	public BasicPersonalCollectionWizard(String pName, Component pParent) {
		// The wizard name passed here is also used as the title of the cancel confirmation dialog.
		super(pName);
		setParent(pParent);
	}
	
	public Component getParent() {
		return mParent;
	}
	public void setParent(Component pParent) {
		mParent = pParent;
	}

	/**
	 * Every dialog in this class goes through this method, so a subclass can override it to change
	 * how dialogs are shown.
	 */
	public int getOptionDialog(Component parentComponent, Object message,
							String title, int optionType, int messageType, Icon icon,
							Object[] options, Object initialValue) 
	{
		return JOptionPane.showOptionDialog(parentComponent, message,
								title, optionType, messageType, icon,
								options, initialValue);
	}

	public int validationErrorDialog(String pMessage)
	{
		// Only one button is supplied, so the return value is 0 when OK is pressed, or -1 if the
		// dialog is closed without a choice.
		Object[] choices = {"OK"};
		return(getOptionDialog(getParent(), pMessage, "Validation Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, choices, "OK"));
	}

	public int confirmCancelDialog()
	{
		Object[] choices = {"Yes", "No"};
		// "No" is the default choice, so pressing Enter does not cancel the wizard. A result of 0
		// means "Yes" and 1 means "No".
		return(getOptionDialog(getParent(), "Are you sure you want to cancel?", getName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, "No"));
	}

	/**
	 * Returns whether date is displayed for this collection
	 * @return boolean Returns isDateEnabled.
	 */
	public abstract boolean isIsDateEnabled();
	
	/**
	 * return the String field group as int
	 */
	public abstract int getFieldGroupAsInt(String pName);
	
	/**
	 * return the int field group as String
	 */
	public abstract String getFieldGroupAsString(int pInt);
	
	/** return the String field type as int**/
	public int getFieldTypeAsInt(String pString) {
		// Codes are String=1, Integer=2 and Date=3. Null or an unknown label gives -1, and
		// getFieldTypeAsString reverses the mapping.
		String strFieldType = pString;
		int intFieldType = -1;
		
		if (strFieldType != null) {
			if (strFieldType.equals(DISPLAY_TYPE_STRING)) {
				intFieldType = Field.TYPE_STRING;
			}
			else if (strFieldType.equals(DISPLAY_TYPE_INTEGER)) {
				intFieldType = Field.TYPE_INTEGER;
			}
			else if (strFieldType.equals(DISPLAY_TYPE_DATE)) {
				intFieldType = Field.TYPE_DATE;
			}
		}
		return(intFieldType);
	}
	
	/** return the int field type as String**/
	public String getFieldTypeAsString(int pInt) {
		// Any code other than 1, 2 or 3 gives an empty string rather than null.
		int intFieldType = pInt;
		String strFieldType = "";
		
		if (intFieldType == Field.TYPE_STRING) {
			strFieldType = DISPLAY_TYPE_STRING;
		}
		else if (intFieldType == Field.TYPE_INTEGER) {
			strFieldType = DISPLAY_TYPE_INTEGER;
		}
		else if (intFieldType == Field.TYPE_DATE) {
			strFieldType = DISPLAY_TYPE_DATE;
		}
		return(strFieldType);
	}
	
	/** return the String string type as int**/
	public int getStringTypeAsInt(String pString) {
		// The codes are not in declaration order: expandable short is 0, long is 1 and
		// non-expandable short is 2. A null argument throws a NullPointerException here, unlike
		// getFieldTypeAsInt.
		String strStringType = pString;
		int intStringType = -1;
		
		if (strStringType.equals(DISPLAY_EXPANDABLE_SHORT_STRING)) {
			intStringType = Field.EXPANDABLE_SHORT_STRING;
		}
		else if (strStringType.equals(DISPLAY_NONEXPANDABLE_SHORT_STRING)) {
			intStringType = Field.NONEXPANDABLE_SHORT_STRING;
		}
		else if (strStringType.equals(DISPLAY_LONG_STRING)) {
			intStringType = Field.LONG_STRING;
		}
		return(intStringType);
	}
	
	/** return the int string type as String**/
	public String getStringTypeAsString(int pInt) {
		// The codes must match getStringTypeAsInt exactly. An unknown code gives an empty string.
		int intStringType = pInt;
		String strStringType = "";
		
		if (intStringType == Field.EXPANDABLE_SHORT_STRING) {
			strStringType = DISPLAY_EXPANDABLE_SHORT_STRING;
		}
		else if (intStringType == Field.NONEXPANDABLE_SHORT_STRING) {
			strStringType = DISPLAY_NONEXPANDABLE_SHORT_STRING;
		}
		else if (intStringType == Field.LONG_STRING) {
			strStringType = DISPLAY_LONG_STRING;
		}
		return(strStringType);
	}
	
	/** return the String list mode as int**/
	public int getListModeAsInt(String pString) {
		// Values come from the Field constants, so this stays in step with them. A null argument
		// throws, and an unknown label gives -1.
		String strListMode = pString;
		int intListMode = -1;
		
		if (strListMode.equals(DISPLAY_LIST_MODE_NO_LIST_ALL)) {
			intListMode = Field.NO_LIST_ALL;
		}
		else if (strListMode.equals(DISPLAY_LIST_MODE_LIST_ALL)) {
			intListMode = Field.LIST_ALL;
		}
		else if (strListMode.equals(DISPLAY_LIST_MODE_LIST_ALL_AUTO)) {
			intListMode = Field.LIST_ALL_AUTO;
		}
		return(intListMode);
	}
	
	/** return the int list mode as String**/
	public String getListModeAsString(int pInt) {
		// An unknown mode gives an empty string.
		int intListMode = pInt;
		String strListMode = "";
		
		if (intListMode == Field.NO_LIST_ALL) {
			strListMode = DISPLAY_LIST_MODE_NO_LIST_ALL;
		}
		else if (intListMode == Field.LIST_ALL) {
			strListMode = DISPLAY_LIST_MODE_LIST_ALL;
		}
		else if (intListMode == Field.LIST_ALL_AUTO) {
			strListMode = DISPLAY_LIST_MODE_LIST_ALL_AUTO;
		}
		return(strListMode);
	}	

	/** This method creates a groups mapping info  */	
	public String getFieldMappingGroupInfo(com.talrabex.insight.server.FieldStandard fs) 
	{
		// Builds indented text with one line per field mapping. Groups with more than one mapping
		// get a header line, and their members are indented one TAB further. A null standard or no
		// groups gives an empty string.
		StringBuffer info = new StringBuffer();
		if (fs != null) {
			java.util.Vector groups = fs.getFieldMappingGroups();
			com.talrabex.insight.server.FieldMappingGroup fmg = null;
			com.talrabex.insight.server.FieldMapping fm = null;
			if (groups != null && groups.size() > 0) {
				for (int i = 0; i < groups.size(); i++) {
					Object obj = groups.get(i);
					// A bare mapping in the group list is shown at the same indent as a
					// single-member group.
					if (obj instanceof com.talrabex.insight.server.FieldMapping) {
						debugOut(">>>> getFieldMappingGroupInfo:: if(obj instanceof FieldMapping) ");
						fm = (com.talrabex.insight.server.FieldMapping) obj;
						info.append(getSingleFakeFieldMappingGroupString(fm));
					}
					else if (obj instanceof com.talrabex.insight.server.FieldMappingGroup) {
						fmg = (com.talrabex.insight.server.FieldMappingGroup) obj;
						java.util.Vector mappings = fmg.getFieldMappings();
						// Empty groups are skipped entirely, so no header is printed for them.
						if (mappings == null || mappings.size() == 0) { 
							continue; 
						}
						// A group holding one mapping shows only that mapping, with no group
						// header.
						if (mappings.size() == 1) {
							fm = (com.talrabex.insight.server.FieldMapping) mappings.get(0);
							info.append(getSingleFieldMappingString(fm, false));
						}
						else {
							info.append(getSingleFieldMappingGroupString(fmg));
							for (int j = 0; j < mappings.size(); j++) {
								fm = (com.talrabex.insight.server.FieldMapping) mappings.get(j);
								info.append(getSingleFieldMappingString(fm, true));
							}
						}
					}
				}
			}
		}
		return info.toString();
	} // method: getFieldMappingGroupInfo

	/**
	 * With indent set, the display name is preceded by two TABs (12 spaces) instead of one.
	 */
	protected String getSingleFieldMappingString(com.talrabex.insight.server.FieldMapping fm, boolean indent) 
	{
		StringBuffer info = new StringBuffer();
		if (fm != null) {
			if (indent) {
				info.append(TAB + TAB + fm.getDisplayName() + NEW_LINE);
			}
			else {
				info.append(TAB + fm.getDisplayName() + NEW_LINE);
			}
		}
		return info.toString();
	}

	protected String getSingleFakeFieldMappingGroupString(com.talrabex.insight.server.FieldMapping fm) 
	{
		StringBuffer info = new StringBuffer();
		if (fm != null) {
			info.append(TAB + fm.getDisplayName() + NEW_LINE);
		}
		return info.toString();
	}

	/**
	 * Writes the group header as TAB, the group display name, a colon and a newline.
	 */
	protected String getSingleFieldMappingGroupString(com.talrabex.insight.server.FieldMappingGroup fmg) 
	{
		StringBuffer info = new StringBuffer();
		if (fmg != null) {
			info.append(TAB + fmg.getFieldGroupDisplayName() + ":" + NEW_LINE);
		}
		return info.toString();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	//	Abstract Methods
	///////////////////////////////////////////////////////////////////////////////////////
	/** Initialization should be conducted by this method. */	
	public abstract boolean init();

	/* Return true to indicate successful completion. A false result will cause the wizard to stay active. */ 
	public abstract boolean onComplete();
	
	/** Return true if the wizard can be completed in its current state. */
	public abstract boolean isComplete();
	
	/** Return true for a successful cancel. */
	public abstract boolean onCancel();

} // class: BasicPersonalCollectionWizard
