/*
 * Holds one field of a field standard on a collection server and lets an admin edit it in a
 * window. getEditComponent builds a fresh editor filled from this object's values; when the owning
 * standard's type is 1 the field is chosen from a combo box of the server's collection fields,
 * otherwise its name is typed freely. save reads the editor back into the fields, sets
 * requiresCommit for most changes, then asks the server to commit or cancel; cancel drops the
 * editor. While the editor is open, actionPerformed refills the display name from the chosen
 * collection field. save and actionPerformed both use editComponent, so getEditComponent must run
 * first.
 */
package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.verifier.CustomJComboBoxComponentVerifier;
import com.talrabex.insight.admin.verifier.CustomVerificationChecker;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

public class CsFieldStandardField
extends EditableDataObject
implements IndexedObject, DatabaseRecord, Comparable, ActionListener
{
	/**
	 * These codes are positions in SELECT_LIST_OPTIONS, and selectListSetting stores one of them.
	 */
	public static int SELECT_LIST_NONE = 0;
	public static int SELECT_LIST_AVAILABLE = 1;
	public static int SELECT_LIST_AUTOMATIC = 2;

	/**
	 * Option labels for the select-list combo box. Their order matters: getEditComponent selects
	 * the label at index selectListSetting, and save stores the combo's selected index back.
	 */
	public static String[] SELECT_LIST_OPTIONS =
	{
		"0 - None",
		"1- Available",
		"2 - Automatic"
	};

	/**
	 * Owning server, used to list collection fields, find sibling standard fields, and commit or
	 * cancel edits.
	 */
	protected CollectionServer server;
	protected CsFieldStandard fieldStandard;


	/**
	 * DEBUG: Used by the debugging system to identify that these statements
	 *	      are coming from this class.
	 *
	 * @param str Debugging information to be output
	 */
	public static void debugOut(String str)
	{
		// Messages without a level are logged at Debug.MEDIUM.
		debugOut(str, Debug.MEDIUM);
	}

	/**
	 * DEBUG: Used by the debugging system to identify that these statements
	 *	      are coming from this class.
	 *
	 * @param str Debugging information to be output
	 * @param level How important this information is
	 */
	public static void debugOut(String str, int level)
	{
		Debug.debugOut("CsFieldStandardField: " + str, level);
	}

	/**
	 * originalFieldID keeps the id given at construction, so getOriginalUniqueIdentifier can still
	 * name the stored record after save changes fieldID.
	 */
	protected int fieldID = -1;
	protected int originalFieldID = -1;
	protected int displayOrder;
	/**
	 * Empty defaults let equalsRecord call equals on the names for objects made by the first
	 * constructor.
	 */
	protected String fieldName = "";
	protected String fieldDisplayName = "";
	protected int fieldType;
	protected boolean isPicked;
	protected boolean isDate;
	protected int stringType;
	/**
	 * May be null; equalsRecord treats two null URLs as equal.
	 */
	protected String descriptionUrl;
	protected boolean isDataFieldSearchable = true;
	protected boolean isDisplayedInThumbnail = true;
	protected boolean isSortable = true;

	// Edit Component
	protected CsFieldStandardFieldEditComponent editComponent = null;
	/**
	 * Index into SELECT_LIST_OPTIONS; the default 1 selects "1- Available".
	 */
	protected int selectListSetting = 1;

	/**
	 * When true, toString shows the display name instead of the field name; no method here assigns
	 * it.
	 */
	protected boolean toStringFieldDisplayName = false;

	/**
	 * Collection fields loaded by getEditComponent, searched by actionPerformed for display names.
	 */
	protected Vector collectionFields = new Vector();

	/**
	 * Creates a new CsFieldStandardField.
	 */
	public CsFieldStandardField(CollectionServer server, CsFieldStandard fieldStandard, int fieldID)
	{
		// Only the full constructor sets creationCompleted; objects built here get it from save.
		this.server = server;
		this.fieldStandard = fieldStandard;
		this.fieldID = fieldID;
		originalFieldID = fieldID;
	}

	public CsFieldStandardField(CollectionServer server, CsFieldStandard fieldStandard, int fieldID, String fieldName, String fieldDisplayName)
	{
		this.server = server;
		this.fieldStandard = fieldStandard;
		this.fieldID = fieldID;
		originalFieldID = fieldID;
		this.fieldName = fieldName;
		this.fieldDisplayName = fieldDisplayName;
	}

	/**
	 * Creates a new CsFieldStandardField with all of its values, marked as completely created.
	 */
	public CsFieldStandardField(CollectionServer server, CsFieldStandard fieldStandard, int fieldID, int displayOrder, String fieldName, String fieldDisplayName, int fieldType, boolean isPicked, boolean isDate, int stringType, String descriptionUrl, boolean isDataFieldSearchable, boolean isDisplayedInThumbnail, boolean isSortable)
	{
		this.server = server;
		this.fieldStandard = fieldStandard;
		this.fieldID = fieldID;
		originalFieldID = fieldID;
		this.displayOrder = displayOrder;
		this.fieldName = fieldName;
		this.fieldDisplayName = fieldDisplayName;
		this.fieldType = fieldType;
		this.isPicked = isPicked;
		this.isDate = isDate;
		this.stringType = stringType;
		this.descriptionUrl = descriptionUrl;
		this.isDataFieldSearchable = isDataFieldSearchable;
		this.isDisplayedInThumbnail = isDisplayedInThumbnail;
		this.isSortable = isSortable;

		// Everything is supplied, so the record counts as fully created at once.
		creationCompleted = true;
	}

	public void setSelectListSettings(int selectListSetting)
	{
		// Stored without a range check; getEditComponent skips out-of-range values and save only
		// stores indexes 0 to 2.
		this.selectListSetting = selectListSetting;
	}

	/**
	 *	Returns the CollectionServer object to which this object belongs.
	 */
	public CollectionServer getServer()
	{
		return server;
	}

	/**
	 *	Returns the CsFieldStandard object to which this object belongs.
	 */
	public CsFieldStandard getFieldStandard()
	{
		return fieldStandard;
	}

	public int getStandardID()
	{
		// Requires a non-null fieldStandard.
		return fieldStandard.getStandardID();
	}

	public String getStandardName()
	{
		return fieldStandard.getName();
	}

	public int getFieldID()
	{
		return fieldID;
	}

	public int getDisplayOrder()
	{
		return displayOrder;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public String getFieldDisplayName()
	{
		return fieldDisplayName;
	}

	public int getFieldType()
	{
		return fieldType;
	}

	public boolean isPicked()
	{
		return isPicked;
	}

	public boolean isDate()
	{
		return isDate;
	}

	public int getStringType()
	{
		return stringType;
	}

	public String getDescriptionUrl()
	{
		return descriptionUrl;
	}

	public boolean isDataFieldSearchable()
	{
		return isDataFieldSearchable;
	}

	public boolean isDisplayedInThumbnail()
	{
		return isDisplayedInThumbnail;
	}

	public boolean isSortable()
	{
		return isSortable;
	}

	public String toString()
	{
		if (toStringFieldDisplayName)
			return getFieldDisplayName();
		else
			return getFieldName();
	}

	/**
	 * The index that should be used by the list when displaying this object within the
	 * list.
	 *
	 * @return int index to be displayed
	 */
	public int getIndex()
	{
		return getFieldID();
	}

	public EditComponent getEditComponent()
	{
		// A new editor on each call replaces any earlier one, so save and actionPerformed act on
		// the most recent window.
		editComponent = new CsFieldStandardFieldEditComponent();

		// A null fieldStandard takes the free-text branch.
		boolean isCollectionStandard = (fieldStandard != null && fieldStandard.type == 1);
		editComponent.setCollectionStandardField(isCollectionStandard);

		if (isCollectionStandard)
		{
			// The list is kept in collectionFields so actionPerformed can look up display names
			// later.
			collectionFields = server.getFields(new Integer(fieldStandard.getStandardID()));

			for (int i = 0; i < collectionFields.size(); i++)
			{
				CollectionServerField currentField = (CollectionServerField)collectionFields.elementAt(i);
				int currentFieldId = currentField.getFieldId();
				// Items read "id - name", for example field 12 named Title gives "12 - Title";
				// save, actionPerformed and the verifier take the id from the text before the
				// first space.
				editComponent.getCollectionFieldComboBox().addItem(currentFieldId + " - " + currentField.getFieldName());

				if (fieldID == currentFieldId)
					editComponent.getCollectionFieldComboBox().setSelectedItem(currentFieldId + " - " + currentField.getFieldName());
			}

			// The listener is added after filling, so selection events from addItem and
			// setSelectedItem above never reach actionPerformed.
			editComponent.getCollectionFieldComboBox().addActionListener(this);

			editComponent.getDisplayNameField().setText(getFieldDisplayName());

			// The name comes from the chosen collection field, so the free-text name inputs are
			// removed.
			editComponent.removeFieldNameEntryFields();

			// Also, make sure not to allow this field to be changed to one already
			// being used.
			CustomVerificationChecker checker = new CustomVerificationChecker()
			{
				// Rejects a choice whose text starts with a sibling field's id and a space. With
				// sibling 7, "7 - Date" fails, while this field's own id passes; the space stops 7
				// from matching "70 - Size".
				public boolean verify(String fieldName)
				{
					List standardFields = server.getFieldStandardFields(fieldStandard);
					// With no sibling fields there is nothing to clash with.
					if (standardFields == null || standardFields.size() == 0)
						return true;
					else
					{
						for (int i = 0; i < standardFields.size(); i++)
						{
							CsFieldStandardField field = (CsFieldStandardField) standardFields.get(i);

							// fieldID here is this object's current id, so the field never clashes
							// with itself.
							if (field.fieldID != fieldID)
							{
								if (fieldName.startsWith(field.fieldID + " "))
									return false;
							}
						}

						return true;
					}
				}

				public String getFailedMessage()
				{
					return "The selected field is already in use by another standard field in this standard.";
				}
			};
			// The wrapper runs the checker on the combo box and shows getFailedMessage when it
			// fails.
			editComponent.getCollectionFieldComboBox().setInputVerifier(new CustomJComboBoxComponentVerifier(checker));
		}
		else
		{
			editComponent.getFieldNameField().setText(getFieldName());
			editComponent.getDisplayNameField().setText(getFieldDisplayName());

			// Free-text mode has no collection field list, so the combo box is removed.
			editComponent.removeCollectionFieldComboBox();
		}

		// Shown as text and parsed back in save.
		editComponent.getDisplayOrderField().setText(getDisplayOrder() + "");

		editComponent.getDescUrlField().setText(getDescriptionUrl());

		Iterator nameIter = TypeCodeConverter.getFieldTypeNameIterator();
		while (nameIter.hasNext())
			editComponent.getFieldTypeComboBox().addItem(nameIter.next());

		// The stored code is turned into its display name so the matching item is selected.
		editComponent.getFieldTypeComboBox().setSelectedItem(TypeCodeConverter.convertFieldType(getFieldType()));

		nameIter = TypeCodeConverter.getStringTypeNameIterator();
		while (nameIter.hasNext())
			editComponent.getStringTypeComboBox().addItem(nameIter.next());

		editComponent.getStringTypeComboBox().setSelectedItem(TypeCodeConverter.convertStringType(getStringType()));

		// Add the select list options
		for (int i = 0; i < SELECT_LIST_OPTIONS.length; i++)
			editComponent.getSelectListComboBox().addItem(SELECT_LIST_OPTIONS[i]);

		// For out-of-range values the combo keeps whichever item it already selected when the
		// options were added.
		if (selectListSetting >= 0 && selectListSetting < SELECT_LIST_OPTIONS.length)
			editComponent.getSelectListComboBox().setSelectedItem(SELECT_LIST_OPTIONS[selectListSetting]);

		editComponent.getIsPickedCheckBox().setSelected(isPicked());
		editComponent.getIsDateCheckBox().setSelected(isDate());
		editComponent.getIsDataFieldSearchableCheckBox().setSelected(isDataFieldSearchable());
		editComponent.getIsDisplayedInThumbnailCheckBox().setSelected(isDisplayedInThumbnail());
		editComponent.getIsSortableCheckBox().setSelected(isSortable());

		return editComponent;
	}


	public void save()
	{
		debugOut("Save.", Debug.HIGH);
		// Cleared first; each detected change below sets it again.
		requiresCommit = false;

		// Requires getEditComponent to have run, since editComponent is read here.
		if (editComponent.isCollectionStandardField())
		{
			String selectedItem = (String)editComponent.getCollectionFieldComboBox().getSelectedItem();
			int fieldId = fieldID;

			try
			{
				// "12 - Title" gives 12; with no space or a non-number prefix the exception is
				// swallowed and the current fieldID is kept.
				fieldId = Integer.parseInt(selectedItem.substring(0, selectedItem.indexOf(' ')));
			}
			catch (Exception e){}

			// The name is looked up again from the server; if no field has the chosen id, name
			// stays "".
			List fields = server.getFields(new Integer(fieldStandard.getStandardID()));
			String name = "";

			for (int i = 0; fields != null && i < fields.size(); i++)
			{
				CollectionServerField field = (CollectionServerField)fields.get(i);
				if (field.getFieldId() == fieldId)
				{
					name = field.getFieldName();
					break;
				}
			}

			if (hasChanged(fieldID, fieldId))
				fieldID = fieldId;

			if (hasChanged(fieldName, name))
				fieldName = name;

			if (hasChanged(getFieldDisplayName(), editComponent.getDisplayNameField().getText()))
			{
				fieldDisplayName = editComponent.getDisplayNameField().getText();
				requiresCommit = true;
			}
		}
		else
		{
			// Free-text mode takes the name straight from the text field.
			if (hasChanged(getFieldName(), editComponent.getFieldNameField().getText()))
			{
				fieldName = editComponent.getFieldNameField().getText();
				requiresCommit = true;
			}

			if (hasChanged(getFieldDisplayName(), editComponent.getDisplayNameField().getText()))
			{
				fieldDisplayName = editComponent.getDisplayNameField().getText();
				requiresCommit = true;
			}
		}

		// Compared as text, so "05" against 5 counts as a change and parses to 5; non-numeric text
		// leaves displayOrder and requiresCommit as they were.
		if (hasChanged(getDisplayOrder() + "", editComponent.getDisplayOrderField().getText()))
		{
			try
			{
				displayOrder = Integer.parseInt(editComponent.getDisplayOrderField().getText());
				requiresCommit = true;
			}
			catch (Exception e) { }
		}

		if (hasChanged(getDescriptionUrl(), editComponent.getDescUrlField().getText()))
		{
			descriptionUrl = editComponent.getDescUrlField().getText();
			requiresCommit = true;
		}

		// The chosen name is converted back to a code and compared with the stored code.
		if (hasChanged(getFieldType(), TypeCodeConverter.convertFieldType((String)editComponent.getFieldTypeComboBox().getSelectedItem())))
		{
			fieldType = TypeCodeConverter.convertFieldType((String)editComponent.getFieldTypeComboBox().getSelectedItem());
			requiresCommit = true;
		}

		if (hasChanged(getStringType(), TypeCodeConverter.convertStringType((String)editComponent.getStringTypeComboBox().getSelectedItem())))
		{
			stringType = TypeCodeConverter.convertStringType((String)editComponent.getStringTypeComboBox().getSelectedItem());
			requiresCommit = true;
		}

		if (hasChanged(isPicked(), editComponent.getIsPickedCheckBox().isSelected()))
		{
			isPicked = editComponent.getIsPickedCheckBox().isSelected();
			requiresCommit = true;
		}

		if (hasChanged(isDate(), editComponent.getIsDateCheckBox().isSelected()))
		{
			isDate = editComponent.getIsDateCheckBox().isSelected();
			requiresCommit = true;
		}

		if (hasChanged(isDisplayedInThumbnail(), editComponent.getIsDisplayedInThumbnailCheckBox().isSelected()))
		{
			isDisplayedInThumbnail = editComponent.getIsDisplayedInThumbnailCheckBox().isSelected();
			requiresCommit = true;
		}

		if (hasChanged(isSortable(), editComponent.getIsSortableCheckBox().isSelected()))
		{
			isSortable = editComponent.getIsSortableCheckBox().isSelected();
			requiresCommit = true;
		}

		if (hasChanged(isDataFieldSearchable(), editComponent.getIsDataFieldSearchableCheckBox().isSelected()))
		{
			isDataFieldSearchable = editComponent.getIsDataFieldSearchableCheckBox().isSelected();
			requiresCommit = true;
		}

		// getSelectedIndex gives -1 when nothing is selected; the range check then leaves the
		// setting unchanged.
		if (hasChanged(selectListSetting, editComponent.getSelectListComboBox().getSelectedIndex()))
		{
			int index = editComponent.getSelectListComboBox().getSelectedIndex();
			if (index >= 0 && index < SELECT_LIST_OPTIONS.length)
				selectListSetting = index;
		}

		// After any save the record counts as created.
		creationCompleted = true;

		// Unchanged records are handed to cancelEdit instead of being committed.
		if (requiresCommit)
			server.commitDataObject(this);
		else
			server.cancelEdit(this);
	}

	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		// Dropping the editor means getEditComponent must run again before save or
		// actionPerformed.
		editComponent = null;
		server.cancelEdit(this);
	}

	public String getEditWindowTitle()
	{
		return "Edit - " + getFieldName();
	}

	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
	}

	public String getUniqueIdentifier()
	{
		// For standard "Core" with id 3 and field 12 this gives "Core-3-12".
		return getStandardName() + "-" + getStandardID() + "-" + getFieldID();
	}

	public String getOriginalUniqueIdentifier()
	{
		return getStandardName() + "-" + getStandardID() + "-" + originalFieldID;
	}

	public boolean equals(Object obj)
	{
		// Any DatabaseRecord is compared by value through equalsRecord; anything else falls back
		// to the inherited equals.
		if (obj instanceof DatabaseRecord)
			return equalsRecord((DatabaseRecord)obj);
		else
			return super.equals(obj);
	}

	public int compareTo(Object obj)
	{
		// Compares strings, so "StandID-3:FieldID-12" sorts before "StandID-3:FieldID-9"; a
		// non-CsFieldStandardField argument throws ClassCastException.
		return getComparableValue().compareTo(((CsFieldStandardField)obj).getComparableValue());
	}

	/**
	 *	Used by compareTo to be able to compare one object to another.
	 *
	 *	@return String id that can be matched.
	 */
	public String getComparableValue()
	{
		return "StandID-" + getStandardID() +
		":FieldID-" + getFieldID();
	}

	/**
	 *	Used by the equals method to tell if two values are equal or not.
	 */
	public boolean equalsRecord(DatabaseRecord rec)
	{
		if (rec instanceof CsFieldStandardField)
		{
			CsFieldStandardField field = (CsFieldStandardField)rec;

			// Compares every stored value and the owning standard by record equality;
			// selectListSetting and originalFieldID are left out.
			return (getFieldID() == field.getFieldID() &&
			getDisplayOrder() == field.getDisplayOrder() &&
			getFieldType() == field.getFieldType() &&
			isPicked() == field.isPicked() &&
			isDate() == field.isDate() &&
			isDataFieldSearchable() == ((CsFieldStandardField)rec).isDataFieldSearchable() &&
			isDisplayedInThumbnail() == ((CsFieldStandardField)rec).isDisplayedInThumbnail() &&
			isSortable() == ((CsFieldStandardField)rec).isSortable() &&
			getStringType() == field.getStringType() &&
			getFieldStandard().equalsRecord(field.getFieldStandard()) &&
			getFieldName().equals(field.getFieldName()) &&
			getFieldDisplayName().equals(field.getFieldDisplayName()) &&
			((getDescriptionUrl() == null && field.getDescriptionUrl() == null) ||
				(getDescriptionUrl() != null &&
				getDescriptionUrl().equals(field.getDescriptionUrl()))));
		}

		return false;
	}

	// Implementation required for the Collection Field combo box.
	public void actionPerformed(ActionEvent ev)
	{
		// Only selection changes in the collection field combo box are handled.
		if (ev.getSource() == editComponent.getCollectionFieldComboBox())
		{
			String selectedItem = (String)editComponent.getCollectionFieldComboBox().getSelectedItem();
			// The id is parsed as in save, keeping the current fieldID if parsing fails.
			int fieldId = fieldID;

			try
			{
				fieldId = Integer.parseInt(selectedItem.substring(0, selectedItem.indexOf(' ')));
			}
			catch (Exception e){}

			// If no loaded field matches, the typed display name is kept.
			String name = editComponent.getDisplayNameField().getText();
			for (int i = 0; collectionFields != null && i < collectionFields.size(); i++)
			{
				CollectionServerField field = (CollectionServerField)collectionFields.get(i);
				if (field.getFieldId() == fieldId)
				{
					// Unlike save, which copies the field name, this copies the collection field's
					// display name.
					name = field.getDisplayName();
					break;
				}
			}
			editComponent.getDisplayNameField().setText(name);
		}
	}
}
