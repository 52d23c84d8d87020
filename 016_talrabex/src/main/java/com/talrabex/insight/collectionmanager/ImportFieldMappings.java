package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsTemplateEditBasePaneModel;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.dataimport.DataImportConstants;
import com.talrabex.insight.core.dataimport.DataImportEntityFieldMapping;
import com.talrabex.insight.core.dataimport.DataImportFactory;
import com.talrabex.insight.core.dataimport.DataImportMappingException;
import com.talrabex.insight.core.dataimport.DataImportModule;
import com.talrabex.insight.core.dataimport.DataImportParams;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.view.swing.TableViewAdapter;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * The UI Module class associated with the Import Field Mappings UI task.
 */
public class ImportFieldMappings extends PersonalCollectionsTemplateEditBasePaneModel
	implements CollectionConstants, CellEditorListener, DataImportConstants {

	/** The literal that labels an unlinked field */
	public static final String LIT_NO_LINK = CollectionManager.getDisplayResource("IMPDATA_MAPPING_NOLINK");

	/** The literal that labels a skipable field */
	public static final String LIT_SKIP = CollectionManager.getDisplayResource("IMPDATA_MAPPING_SKIP");

	/** The literal that represents a UTF8 encoding value */
	public static final String LIT_UTF8 = "UTF-8";

	// icons
	/** Icon for a mapping that is neither linked nor skipped */
	public static final ImageIcon ICON_X = CoreUtilities.getIcon("com/talrabex/insight/collectionmanager/icons/small-red-x.gif");

	/** Icon for a mapping that is linked or skipped */
	public static final ImageIcon ICON_CHECK = CoreUtilities.getIcon("com/talrabex/insight/collectionmanager/icons/small-black-check.gif");

	/** Literal values for the delimeter value options */
	public static final String[] LIT_DELIMETER_VALUES = new String[] {",", " ", "\t", ";"};

	/** Index of the target column in the mappings table */
	private static final int TARGET_COLUMN_INDEX = 2;

	/** Confirmation message icon info */
	private static final int MESSAGE_TYPE_INFO = 0;

	/** Confirmation message icon failure */
	private static final int MESSAGE_TYPE_ERROR = 1;

	/** The template's linked fields, sorted by display name */
	List templateFields = null;

	/** The table that contains the mappings */
	JTable jTable 		= null;

	/**
	 * Create a new ImportFieldMappings object.
	 *
	 *@param ui The UINodes tied to this task.
	 *@param collectionParameters The CollectionParameters object this task is manipulating.
	 */
	public ImportFieldMappings(UINode ui, CollectionParameters collectionParameters) {
		super(ui, collectionParameters);

		templateFields = new ArrayList(collectionParameters.getCollectionBuildingObject().getCollectionTemplate().getLinkedFields());
		// Sorting by display name keeps the editor's field choices in a stable alphabetical order.
		Collections.sort(templateFields, new Comparator() {
			public int compare(Object o1, Object o2) {
				BaseEntityField field1 = (BaseEntityField)o1;
				BaseEntityField field2 = (BaseEntityField)o2;
				return field1.getDisplayName().compareTo(field2.getDisplayName());
			}
		});
	}

	public void onActivate(IWEventBase iwEvent) throws InsightWizardException {
		super.onActivate(iwEvent);

		DataImportParams dataImportParams	= DataImportFactory.getDataImportParams();
		int dataImportDelimiter					= params.getDataImportCSVDelimiter();

		try {
			// option 4 means a user-supplied delimiter
			String actualDelimiter 				= (dataImportDelimiter == 4)
					? params.getDataImportOtherDelimiterValue()
					: LIT_DELIMETER_VALUES[dataImportDelimiter];
			dataImportParams.setFileDriverProfile(params.getDataImportSourceFile(), actualDelimiter);
			// Carriage returns and line feeds inside values are written as these escape tokens so
			// a record stays on one line.
			dataImportParams.setCarriageRetureEscape("~CR~");
			dataImportParams.setLineBreakEscape("~LF~");

			// Encoding 0 passes null so the import module's default applies; any other value
			// leaves the encoding as it already was in the shared params.
			if (params.getDataImportFileEncoding() == 0) {
				dataImportParams.setFileEncoding(null);
			} else if (params.getDataImportFileEncoding() == 1) {
				dataImportParams.setFileEncoding(LIT_UTF8);
			}

			params.setDataImportModule(new DataImportModule(params.getCollectionBuildingObject().getCollectionTemplate(), dataImportParams));
			params.setDataImportDataMappings(params.getDataImportModule().getFieldMappings());
		} catch (Exception e) {
			CoreUtilities.logException(e);
			params.setDataImportDataMappings(null);
			setValid(false, "cmm:IMPDATA_MAPPING_ERROR", MESSAGE_TYPE_ERROR);
		}

		if (params.getDataImportDataMappings() != null) {
			setValid();
		}
	}

	public List getMappingElements() throws InsightWizardException {
		// With no mappings the table stays empty and validity is left as it is.
		if (params.getDataImportDataMappings() == null || params.getDataImportDataMappings().size() == 0) {
			return new ArrayList();
		}

		// The combo editor is installed once, on the first call that has mappings; later calls
		// reuse the same table and editor.
		if (jTable == null) {
			String methodName = "getMappingElements";
			jTable = ((TableViewAdapter) getMethodCaller(methodName).getBaseViewAdapter()).getJTable();
			List comboSource = new ArrayList(templateFields);
			// The skip entry sits at index 0, ahead of the template fields sorted by display name,
			// so it is always the first choice.
			comboSource.add(0, LIT_SKIP);
			DefaultCellEditor dce = new DefaultCellEditor(new JComboBox(comboSource.toArray()));
			dce.addCellEditorListener(this);
			jTable.getColumnModel().getColumn(TARGET_COLUMN_INDEX).setCellEditor(dce);
		}

		List templateList = new ArrayList();

		for (Iterator mappings = params.getDataImportDataMappings().iterator(); mappings.hasNext(); ) {
			DataImportEntityFieldMapping curMapping = (DataImportEntityFieldMapping)mappings.next();
			// A check marks a mapping that needs no more input, linked or skipped; only unresolved
			// mappings show the red x.
			ImageIcon mappingIcon = ((curMapping.isLinked() || curMapping.isSkip()) ? ICON_CHECK : ICON_X);
			String sourceValue = curMapping.getColumnName();
			String targetValue = curMapping.isSkip()
								? LIT_SKIP
								: (curMapping.isLinked())
										? curMapping.getEntityField().getDisplayName()
										: LIT_NO_LINK;
			DefaultTableElement element = new DefaultTableElement(new Object[] {mappingIcon, sourceValue, targetValue});
			templateList.add(element);
		}

		setValid();
		return templateList;
	}

	public void editingCanceled(ChangeEvent changeEvent) { }

	public void editingStopped(ChangeEvent changeEvent) {
 		DefaultCellEditor editor = (DefaultCellEditor)changeEvent.getSource();
 		Object target = editor.getCellEditorValue();
 		int rowSelected = jTable.getSelectedRow();

 		if (rowSelected != -1) {
	 		// The selected row index is used directly as the mapping index, which relies on the
	 		// table rows matching the mapping list order one to one.
	 		DataImportEntityFieldMapping curMapping = (DataImportEntityFieldMapping)params.getDataImportDataMappings().get(rowSelected);
	 		// Choosing a field clears skip first, because a skipped mapping displays as skipped
	 		// even when it also has an entity field.
	 		if (target instanceof BaseEntityField) { // unskip the mapping
	 			curMapping.setSkip(false);
	 			curMapping.setEntityField((BaseEntityField)target);
	 		} else if (target.equals(LIT_SKIP)) {
	 			curMapping.setSkip(true);
	 		}
 		}
 		// Redrawing the UI runs getMappingElements again, which rebuilds the rows and checks
 		// validity again after the edit.
 		refreshUI();
	}

	/**
	 * Validates the whole mapping set and turns the first problem found into a status message; a
	 * usable set clears the status.
	 */
	public void setValid() throws InsightWizardException {
		boolean isValid = true;

		try {
			DataImportEntityFieldMapping.isMappingSetUseable(params.getDataImportDataMappings());
		} catch (DataImportMappingException dime) {
			isValid = false;
			// Code 2 is still invalid but shows an info icon instead of an error icon; codes
			// outside 0 to 5 fall to the generic message.
			switch (dime.getCode()) {
				case 0:
					 setValid(isValid, "cmm:IMPDATA_MAPPING_NO_PRIMARY", MESSAGE_TYPE_ERROR);
					break;
				case 1:
					 setValid(isValid, "cmm:IMPDATA_MAPPING_NO_PARENT_TYPE", MESSAGE_TYPE_ERROR);
					break;
				case 2:
					 setValid(isValid, "cmm:IMPDATA_MAPPING_INFO", MESSAGE_TYPE_INFO);
					break;
				case 3:
 					 setValid(isValid, "cmm:IMPDATA_MAPPING_DUPLICATE_COLUMN_NAME", MESSAGE_TYPE_ERROR);
					break;
				case 4:
 					 setValid(isValid, "cmm:IMPDATA_MAPPING_PRIMARY_TYPE_NOT_INITIAL", MESSAGE_TYPE_ERROR);
					break;
				case 5:
					 setValid(isValid, "cmm:IMPDATA_MAPPING_PRIMARY_FIELD_REPEATS", MESSAGE_TYPE_ERROR);
					break;
 				default:
					 setValid(isValid, "cmm:IMPDATA_MAPPING_UNKNOWN_EXCEPTION", MESSAGE_TYPE_ERROR);
					break;
			}
		}
		if (isValid) {
			setValid(isValid, null, MESSAGE_TYPE_INFO);
		}
	}

	/**
	 * Set the validity and, when invalid, display a status message associated with the
	 * literal key passed to this method.
	 *
	 * @param isValid whether the task is valid
	 * @param literalKey The key to the literal used to display the status message.
	 * @param messageType The type of message this is, right now its either info or failure
	 *        icon.
	 */
	public void setValid(boolean isValid, String literalKey, int messageType) throws InsightWizardException {
		super.setValid(isValid);
		fireNextButtonEnableEvent(isValid);
		// The status message shows only when the task is invalid; a valid result always clears it,
		// so the key is unused then.
		if (!isValid) {
			if (messageType == MESSAGE_TYPE_INFO) {
				showInfoStatus(literalKey);
			} else if (messageType == MESSAGE_TYPE_ERROR) {
				showErrorStatus(literalKey);
			}
		} else {
			clearStatus();
		}
	}

	/**
	 * Returns to the task switcher instead of the previous step.
	 */
	public void onReturnToSwitcher(IWEventBase iwEvent) throws InsightWizardException {
		UINode root = this.getUINode();
		root.getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}
}
