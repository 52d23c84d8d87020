package com.talrabex.insight.admin.collserver.measurement;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Edits the single measurement tool settings record of a collection server; getIndex and
 * getUniqueIdentifier are constant, so only one such object is expected per server.
 */
public class CsMeasurementToolSettings
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{
	/**
	 * Each option begins with its numeric code and a space; save() parses the text before the
	 * first space, so the code must stay first and match the array index used in
	 * getEditComponent().
	 */
	protected static final String[] METRIC_OPTIONS = { "0 - None", "1 - Feet", "2 - Inches",
													   "3 - Meters", "4 - Centimeters" };

	protected CollectionServer collectionServer;
	/**
	 * Zero means no field is chosen; the qualifier and metric field IDs get the same zero default
	 * as int fields.
	 */
	protected int widthFieldID = 0;
	protected int widthQualifierFieldID;
	protected String widthQualifierValue = "";
	protected int widthMetricFieldID;
	protected int heightFieldID = 0;
	protected int heightQualifierFieldID;
	protected String heightQualifierValue = "";
	protected int heightMetricFieldID;
	protected int metric = 2; // default units to inches
	protected String metricNameMap = "";

	//components
	protected CsMeasurementToolSettingsEditComponent editComponent = null;

	/**
	 * Constructor which creates a new CsMeasurementToolSettings which can be added.
	 *
	 * @param collectionServer CollectionServer
	 */
	public CsMeasurementToolSettings(CollectionServer collectionServer)
	{
		this.collectionServer = collectionServer;
	}

	/**
	 * Constructor which create a fully initialized non-new CsMeasurementToolSettings
	 *
	 * @param collectionServer CollectionServer
	 * @param widthFieldID int
	 * @param widthQualifierFieldID int
	 * @param widthQualifierValue String
	 * @param widthMetricFieldID int
	 * @param heightFieldID int
	 * @param heightQualifierFieldID int
	 * @param heightQualifierValue String
	 * @param heightMetricFieldID int
	 * @param metric int
	 * @param metricNameMap String
	 */
	public CsMeasurementToolSettings(CollectionServer collectionServer, int widthFieldID,
									 int widthQualifierFieldID, String widthQualifierValue,
									 int widthMetricFieldID, int heightFieldID,
									 int heightQualifierFieldID, String heightQualifierValue,
									 int heightMetricFieldID, int metric, String metricNameMap)
	{
		this.collectionServer = collectionServer;
		this.widthFieldID = widthFieldID;
		this.widthQualifierFieldID = widthQualifierFieldID;
		// Null strings are stored as "" so that save() and equalsRecord compare them consistently
		// with what the text fields return.
		this.widthQualifierValue = (widthQualifierValue == null) ? "" : widthQualifierValue;
		this.widthMetricFieldID = widthMetricFieldID;
		this.heightFieldID = heightFieldID;
		this.heightQualifierFieldID = heightQualifierFieldID;
		this.heightQualifierValue = (heightQualifierValue == null) ? "" : heightQualifierValue;
		this.heightMetricFieldID = heightMetricFieldID;
		this.metric = metric;
		this.metricNameMap = (metricNameMap == null) ? "" : metricNameMap;
	}

	/**
	 * Gets the field ID or zero for the width field.
	 *
	 * @return int
	 */
	public int getWidthFieldID()
	{
		return widthFieldID;
	}

	/**
	 * Gets the field ID or zero for the width qualifier field.
	 *
	 * @return int
	 */
	public int getWidthQualifierFieldID()
	{
		return widthQualifierFieldID;
	}

	/**
	 * Gets the width qualifier field value string.
	 *
	 * @return String
	 */
	public String getWidthQualifierValue()
	{
		return widthQualifierValue;
	}

	/**
	 * Gets the field ID or zero for the width metric field.
	 *
	 * @return int
	 */
	public int getWidthMetricFieldID()
	{
		return widthMetricFieldID;
	}

	/**
	 * Gets the field ID or zero for the height field.
	 *
	 * @return int
	 */
	public int getHeightFieldID()
	{
		return heightFieldID;
	}

	/**
	 * Gets the field ID or zero for the height qualifier field.
	 *
	 * @return int
	 */
	public int getHeightQualifierFieldID()
	{
		return heightQualifierFieldID;
	}

	/**
	 * Gets the height qualifier field value string.
	 *
	 * @return String
	 */
	public String getHeightQualifierValue()
	{
		return heightQualifierValue;
	}

	/**
	 * Gets the field ID or zero for the height metric field.
	 *
	 * @return int
	 */
	public int getHeightMetricFieldID()
	{
		return heightMetricFieldID;
	}

	/**
	 * Gets the field code to select actual metric units.
	 *
	 * @return int
	 */
	public int getMetric()
	{
		return metric;
	}

	/**
	 * Gets the metric name map string.
	 *
	 * @return String
	 */
	public String getMetricNameMap()
	{
		return metricNameMap;
	}

	/**
	 * Gets the human-readable display name for this object
	 *
	 * @return String
	 */
	public String toString()
	{
		return widthFieldID  + "";
	}

	/**
	 * Gets the zero value for the CsMeasurementToolSettings
	 *
	 * @return int
	 */
	public int getIndex()
	{
		return 0;
	}

	/**
	 * Gets the logical CsMeasurementToolSettings editing component.
	 *
	 * @return EditComponent
	 *
	 * @see EditableDataObject.getEditComponent()
	 */
	public EditComponent getEditComponent()
	{
		// A fresh component is built on each call, and save() reads from the latest one, so save()
		// requires this to have been called first.
		editComponent = new CsMeasurementToolSettingsEditComponent();

		// add the "None" option to the optional field lists
		editComponent.getWidthQualifierFieldComboBox().addItem("None");
		editComponent.getWidthMetricFieldComboBox().addItem("None");
		editComponent.getHeightQualifierFieldComboBox().addItem("None");
		editComponent.getHeightMetricFieldComboBox().addItem("None");

		// add each field to each list
		Vector fields = collectionServer.getFields();
		for(int i = 0; i < fields.size(); i++)
		{
			int fieldID = ((CollectionServerField)fields.elementAt(i)).getFieldId();
			// The option text starts with the field ID then a space, for example "12 - Title",
			// which save() parses back to 12.
			String option = fieldID  + " - " + ((CollectionServerField)fields.elementAt(i)).getDisplayName();

			editComponent.getWidthFieldComboBox().addItem(option);
			if(widthFieldID == fieldID)
				editComponent.getWidthFieldComboBox().setSelectedItem(option);

			editComponent.getWidthQualifierFieldComboBox().addItem(option);
			if(widthQualifierFieldID == fieldID)
				editComponent.getWidthQualifierFieldComboBox().setSelectedItem(option);

			editComponent.getWidthMetricFieldComboBox().addItem(option);
			if(widthMetricFieldID == fieldID)
				editComponent.getWidthMetricFieldComboBox().setSelectedItem(option);

			editComponent.getHeightFieldComboBox().addItem(option);
			if(heightFieldID == fieldID)
				editComponent.getHeightFieldComboBox().setSelectedItem(option);

			editComponent.getHeightQualifierFieldComboBox().addItem(option);
			if(heightQualifierFieldID == fieldID)
				editComponent.getHeightQualifierFieldComboBox().setSelectedItem(option);

			editComponent.getHeightMetricFieldComboBox().addItem(option);
			if(heightMetricFieldID == fieldID)
				editComponent.getHeightMetricFieldComboBox().setSelectedItem(option);
		}

		editComponent.getWidthQualifierValueField().setText(widthQualifierValue);
		editComponent.getHeightQualifierValueField().setText(heightQualifierValue);

		// add the metric options to the metric combo box
        for(int i=0; i < METRIC_OPTIONS.length; i++)
            editComponent.getMetricComboBox().addItem(METRIC_OPTIONS[i]);
		// A metric outside 0 to 4 leaves the combo box on its default first entry instead of
		// throwing.
		if((metric >= 0) && (metric < METRIC_OPTIONS.length))
			editComponent.getMetricComboBox().setSelectedItem(METRIC_OPTIONS[metric]);

		editComponent.getMetricNameMapField().setText(metricNameMap);

		return editComponent;
	}

	/**
	 * Handles operations that should take place when the Save button is pressed.
	 */
	public void save()
	{
		debugOut("Save...", 3);
		// Cleared here and presumably set by hasChanged when any value differs; it decides between
		// commit and cancel at the end.
		requiresCommit = false;

		String str;

		// get the selected width field index from the combo box
		str = (String)editComponent.getWidthFieldComboBox().getSelectedItem();
		int widthFID = widthFieldID;
		try
		{
			// A null selection or text without a space throws and is swallowed, keeping the
			// previous width field ID, unlike the optional fields, which fall back to 0.
			widthFID = Integer.parseInt(str.substring(0, str.indexOf(' ')));
		}
		catch(Exception e) { }
		if(hasChanged(widthFieldID, widthFID))
			widthFieldID = widthFID;

		// get the selected width qualifier field index from the combo box
		str = (String)editComponent.getWidthQualifierFieldComboBox().getSelectedItem();
		int widthQfrFID = widthQualifierFieldID;
		try
		{
			widthQfrFID = Integer.parseInt(str.substring(0, str.indexOf(' ')));
		}
		catch(Exception e) { widthQfrFID = 0; } // None
		if(hasChanged(widthQualifierFieldID, widthQfrFID))
			widthQualifierFieldID = widthQfrFID;

		// get the width qualifier field value
		str = editComponent.getWidthQualifierValueField().getText();
		if(str == null)
			str = "";
		if(hasChanged(widthQualifierValue, str))
			widthQualifierValue = str;

		// get the selected width metric field index from the combo box
		str = (String)editComponent.getWidthMetricFieldComboBox().getSelectedItem();
		int widthMetrFID = widthMetricFieldID;
		try
		{
			widthMetrFID = Integer.parseInt(str.substring(0, str.indexOf(' ')));
		}
		catch(Exception e) { widthMetrFID = 0; } // None
		if(hasChanged(widthMetricFieldID, widthMetrFID))
			widthMetricFieldID = widthMetrFID;

		// get the selected height field index from the combo box
		str = (String)editComponent.getHeightFieldComboBox().getSelectedItem();
		int heightFID = heightFieldID;
		try
		{
			heightFID = Integer.parseInt(str.substring(0, str.indexOf(' ')));
		}
		catch(Exception e) { }
		if(hasChanged(heightFieldID, heightFID))
			heightFieldID = heightFID;

		// get the selected height qualifier field index from the combo box
		str = (String)editComponent.getHeightQualifierFieldComboBox().getSelectedItem();
		int heightQfrFID = heightQualifierFieldID;
		try
		{
			heightQfrFID = Integer.parseInt(str.substring(0, str.indexOf(' ')));
		}
		catch(Exception e) { heightQfrFID = 0; } // None
		if(hasChanged(heightQualifierFieldID, heightQfrFID))
			heightQualifierFieldID = heightQfrFID;

		// get the height qualifier field value
		str = editComponent.getHeightQualifierValueField().getText();
		if(str == null)
			str = "";
		if(hasChanged(heightQualifierValue, str))
			heightQualifierValue = str;

		// get the selected height metric field index from the combo box
		str = (String)editComponent.getHeightMetricFieldComboBox().getSelectedItem();
		int heightMetrFID = heightMetricFieldID;
		try
		{
			heightMetrFID = Integer.parseInt(str.substring(0, str.indexOf(' ')));
		}
		catch(Exception e) { heightMetrFID = 0; } // None
		if(hasChanged(heightMetricFieldID, heightMetrFID))
			heightMetricFieldID = heightMetrFID;

		// get the metric field code from the combo box
		str = (String)editComponent.getMetricComboBox().getSelectedItem();
		int metrc = metric;
		try
		{
			metrc = Integer.parseInt(str.substring(0, str.indexOf(' ')));
		}
		catch(Exception e) { }
		if(hasChanged(metric, metrc))
			metric = metrc;

		// get the metric name map string
		str = editComponent.getMetricNameMapField().getText();
		if(str == null)
			str = "";
		if(hasChanged(metricNameMap, str))
			metricNameMap = str;

		// Marked complete before committing or cancelling so the server sees a finished object
		// either way.
		creationCompleted = true;
		if (requiresCommit)
			collectionServer.commitDataObject(this);
		else
			collectionServer.cancelEdit(this);
	}

	/**
	 * Handles operations that should take place when the Cancel button is pressed.
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);
		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	/**
	 * Gets the Edit Window Title.
	 *
	 * @return String
	 *
	 * @see EditableDataObject.getEditWindowTitle()
	 */
	public String getEditWindowTitle()
	{
		return "Measurement Tool Settings";
	}

	/**
	 * Gets the Edit Window Icon.
	 *
	 * @return ImageIcon
	 *
	 * @see EditableDataObject.getEditWindowIcon()
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}

	/**
	 * Gets the unique identifier for this object
	 *
	 * @return String
	 */
	public String getUniqueIdentifier()
	{
		return "measurementtoolsettings";
	}

	/**
	 * equals - override to compare only the width field, height field and metric
	 * @see EditableDataObject.equals(Object)
	 */
	public boolean equals(Object o)
	{
		// Compares only width field, height field and metric; use equalsRecord to compare every
		// stored value including qualifiers and the name map.
		if(o instanceof CsMeasurementToolSettings)
			return ((widthFieldID == ((CsMeasurementToolSettings)o).widthFieldID) &&
					(heightFieldID == ((CsMeasurementToolSettings)o).heightFieldID) &&
					(metric == ((CsMeasurementToolSettings)o).metric));
		else
			return super.equals(o);
	}

	public boolean equalsRecord(DatabaseRecord record)
	{
		return ((record instanceof CsMeasurementToolSettings) &&
				(widthFieldID == ((CsMeasurementToolSettings)record).widthFieldID) &&
				(widthQualifierFieldID == ((CsMeasurementToolSettings)record).widthQualifierFieldID) &&
				EditableDataObject.stringsAreEqual(widthQualifierValue,
						((CsMeasurementToolSettings)record).widthQualifierValue) &&
				(widthMetricFieldID == ((CsMeasurementToolSettings)record).widthMetricFieldID) &&
				(heightFieldID == ((CsMeasurementToolSettings)record).heightFieldID) &&
				(heightQualifierFieldID == ((CsMeasurementToolSettings)record).heightQualifierFieldID) &&
				EditableDataObject.stringsAreEqual(heightQualifierValue,
						((CsMeasurementToolSettings)record).heightQualifierValue) &&
				(heightMetricFieldID == ((CsMeasurementToolSettings)record).heightMetricFieldID) &&
				(metric == ((CsMeasurementToolSettings)record).metric) &&
				EditableDataObject.stringsAreEqual(metricNameMap,
						((CsMeasurementToolSettings)record).metricNameMap) );
	}

	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("CsMeasurementToolSettings: " + message, level);
	}
}
