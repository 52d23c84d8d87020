/*
 * Holds one collection's measurement tool settings: which fields supply width and height, optional
 * qualifier fields with the value to match, fields giving each dimension's metric, a metric code
 * and a metric name map. getEditComponent fills a form from these values, listing the collection
 * template's fields as "ID - name" items, and save reads the form back by parsing the number
 * before the first space of each selection. save reads the editComponent that getEditComponent
 * creates, so it needs that call first on the same object; it then commits the object through the
 * collection's server, or cancels the edit when requiresCommit is still false. equals compares
 * three settings, while equalsRecord compares all ten stored ones.
 */
package com.talrabex.insight.admin.collserver.measurement;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Serves at once as an editable form model, an indexed item and a database record; record
 * comparison for the database side is done by equalsRecord rather than equals.
 */
public class CsMeasurementToolSettings extends EditableDataObject implements IndexedObject, DatabaseRecord
{
    /**
     * Each option's leading number equals its array index, so METRIC_OPTIONS[metric] picks the
     * stored code's label and save recovers the code by parsing the text before the first space,
     * for example "3 - Meters" gives 3.
     */
    protected static final String []METRIC_OPTIONS = new String[]
        { "0 - None", "1 - Feet", "2 - Inches", "3 - Meters", "4 - Centimeters" };

    /**
     * Supplies the server used for field lookup, commit and cancel, and the template ID whose
     * fields fill the combo boxes.
     */
    protected Collection collection;
    protected Integer uniqueCollectionID;
    /**
     * Field IDs below are matched against the getFieldId values of the collection template's
     * fields; save stores 0 for an optional qualifier or metric field left at "None".
     */
    protected int widthFieldID = 0;
    protected int widthQualifierFieldID;
    /**
     * The qualifier values and the name map are kept non-null, because the constructor and save
     * both replace null with an empty string.
     */
    protected String widthQualifierValue = "";
    protected int widthMetricFieldID;
    protected int heightFieldID = 0;
    protected int heightQualifierFieldID;
    protected String heightQualifierValue = "";
    protected int heightMetricFieldID;
    /**
     * Metric code in the METRIC_OPTIONS numbering; the constructor overwrites this initial 2 with
     * its argument.
     */
    protected int metric = 2;
    protected String metricNameMap = "";

    /**
     * Built afresh by each getEditComponent call and read by save; cancel sets it back to null.
     */
    protected CsMeasurementToolSettingsEditComponent editComponent = null;

    /**
     * Creates a new instance of CsMeasurementToolSettings for the given collection.
     * Null string values are stored as empty strings.
     */
    public CsMeasurementToolSettings(Integer in_uniqueCollectionID, Collection in_collection,
                                     int in_widthFieldID, int in_widthQualifierFieldID, String in_widthQualifierValue,
                                     int in_widthMetricFieldID, int in_heightFieldID, int in_heightQualifierFieldID,
                                     String in_heightQualifierValue, int in_heightMetricFieldID, int in_metric,
                                     String in_metricNameMap)
    {
        uniqueCollectionID = in_uniqueCollectionID;
        collection = in_collection;
        widthFieldID = in_widthFieldID;
        widthQualifierFieldID = in_widthQualifierFieldID;
        widthQualifierValue = in_widthQualifierValue == null ? "" : in_widthQualifierValue;
        widthMetricFieldID = in_widthMetricFieldID;
        heightFieldID = in_heightFieldID;
        heightQualifierFieldID = in_heightQualifierFieldID;
        heightQualifierValue = in_heightQualifierValue == null ? "" : in_heightQualifierValue;
        heightMetricFieldID = in_heightMetricFieldID;
        metric = in_metric;
        metricNameMap = in_metricNameMap == null ? "" : in_metricNameMap;
    }

    public Integer getUniqueCollectionID()
    {
        return uniqueCollectionID;
    }

    public Collection getCollection()
    {
        return collection;
    }

    public int getWidthFieldID()
    {
        return widthFieldID;
    }

    public int getWidthQualifierFieldID()
    {
        return widthQualifierFieldID;
    }

    public String getWidthQualifierValue()
    {
        return widthQualifierValue;
    }

    public int getWidthMetricFieldID()
    {
        return widthMetricFieldID;
    }

    public int getHeightFieldID()
    {
        return heightFieldID;
    }

    public int getHeightQualifierFieldID()
    {
        return heightQualifierFieldID;
    }

    public String getHeightQualifierValue()
    {
        return heightQualifierValue;
    }

    public int getHeightMetricFieldID()
    {
        return heightMetricFieldID;
    }

    public int getMetric()
    {
        return metric;
    }

    public String getMetricNameMap()
    {
        return metricNameMap;
    }

    public String toString()
    {
        // Table cells that hold this object show the width field ID, since the node's first column
        // stores the settings object itself.
        return widthFieldID + "";
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Begin implementation of IndexedObject ///////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    public int getIndex()
    {
        // Every instance reports index 0, whatever its field values.
        return 0;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // End implementation of IndexedObject /////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////
    // Begin implementation of EditableDataObject //////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    public EditComponent getEditComponent()
    {
        // A new form is built on every call, replacing any form this object held before.
        editComponent = new CsMeasurementToolSettingsEditComponent();

        // "None" is added first only to the four optional combos, so the width and height field
        // combos offer no entry for clearing their field.
        editComponent.getWidthQualifierFieldComboBox().addItem("None");
        editComponent.getWidthMetricFieldComboBox().addItem("None");
        editComponent.getHeightQualifierFieldComboBox().addItem("None");
        editComponent.getHeightMetricFieldComboBox().addItem("None");

        // Each template field gets one "ID - name" label shared by all six combos, for example
        // field 12 named "Width" becomes "12 - Width".
        Vector fields = collection.getServer().getFields(collection.getTemplateID());
        for (int i = 0; i < fields.size(); i++) {
            int fieldID = ((CollectionServerField)fields.elementAt(i)).getFieldId();
            String item = fieldID + " - " + ((CollectionServerField)fields.elementAt(i)).getDisplayName();

            editComponent.getWidthFieldComboBox().addItem(item);
            // Selecting right after adding marks the item whose ID matches the stored one; when no
            // field matches, the loop makes no setSelectedItem call for that combo.
            if (widthFieldID == fieldID)
                editComponent.getWidthFieldComboBox().setSelectedItem(item);

            editComponent.getWidthQualifierFieldComboBox().addItem(item);
            if (widthQualifierFieldID == fieldID)
                editComponent.getWidthQualifierFieldComboBox().setSelectedItem(item);

            editComponent.getWidthMetricFieldComboBox().addItem(item);
            if (widthMetricFieldID == fieldID)
                editComponent.getWidthMetricFieldComboBox().setSelectedItem(item);

            editComponent.getHeightFieldComboBox().addItem(item);
            if (heightFieldID == fieldID)
                editComponent.getHeightFieldComboBox().setSelectedItem(item);

            editComponent.getHeightQualifierFieldComboBox().addItem(item);
            if (heightQualifierFieldID == fieldID)
                editComponent.getHeightQualifierFieldComboBox().setSelectedItem(item);

            editComponent.getHeightMetricFieldComboBox().addItem(item);
            if (heightMetricFieldID == fieldID)
                editComponent.getHeightMetricFieldComboBox().setSelectedItem(item);
        }

        editComponent.getWidthQualifierValueField().setText(widthQualifierValue);
        editComponent.getHeightQualifierValueField().setText(heightQualifierValue);

        for (int i = 0; i < METRIC_OPTIONS.length; i++) {
            editComponent.getMetricComboBox().addItem(METRIC_OPTIONS[i]);
        }

        // A code outside 0 to 4 gets no selection instead of indexing past the end of
        // METRIC_OPTIONS.
        if (metric >= 0 && metric < METRIC_OPTIONS.length) {
            editComponent.getMetricComboBox().setSelectedItem(METRIC_OPTIONS[metric]);
        }

        editComponent.getMetricNameMapField().setText(metricNameMap);

        return editComponent;
    }

    public void save()
    {
        debugOut("Save...", Debug.HIGH);
        // Reset before the comparisons so the commit-or-cancel branch at the end reflects this
        // save rather than an earlier one.
        requiresCommit = false;

        String widthField = (String)editComponent.getWidthFieldComboBox().getSelectedItem();
        int tmpWidthFieldID = widthFieldID;
        try {
            // The ID is the text before the first space: "12 - Width" gives 12. A null selection
            // or text without a space throws, and the empty catch keeps the current widthFieldID.
            tmpWidthFieldID = Integer.parseInt(widthField.substring(0, widthField.indexOf(' ')));
        } catch (Exception e) { }
        if (hasChanged(widthFieldID, tmpWidthFieldID)) {
            widthFieldID = tmpWidthFieldID;
        }

        String widthQualifierField = (String)editComponent.getWidthQualifierFieldComboBox().getSelectedItem();
        int tmpWidthQualifierFieldID = widthQualifierFieldID;
        try {
            // "None" has no space, so indexOf returns -1 and substring(0, -1) throws; the catch
            // then stores 0, which is how the optional field is cleared.
            tmpWidthQualifierFieldID = Integer.parseInt(widthQualifierField.substring(0, widthQualifierField.indexOf(' ')));
        } catch (Exception e) { tmpWidthQualifierFieldID = 0; }
        if (hasChanged(widthQualifierFieldID, tmpWidthQualifierFieldID)) {
            widthQualifierFieldID = tmpWidthQualifierFieldID;
        }

        // Null text becomes empty so the comparison and the stored value keep the non-null rule.
        String tmpWidthQualifierValue = editComponent.getWidthQualifierValueField().getText();
        tmpWidthQualifierValue = tmpWidthQualifierValue == null ? "" : tmpWidthQualifierValue;
        if (hasChanged(widthQualifierValue, tmpWidthQualifierValue)) {
            widthQualifierValue = tmpWidthQualifierValue;
        }

        String widthMetricField = (String)editComponent.getWidthMetricFieldComboBox().getSelectedItem();
        int tmpWidthMetricFieldID = widthMetricFieldID;
        try {
            tmpWidthMetricFieldID = Integer.parseInt(widthMetricField.substring(0, widthMetricField.indexOf(' ')));
        } catch (Exception e) { tmpWidthMetricFieldID = 0; }
        if (hasChanged(widthMetricFieldID, tmpWidthMetricFieldID)) {
            widthMetricFieldID = tmpWidthMetricFieldID;
        }

        String heightField = (String)editComponent.getHeightFieldComboBox().getSelectedItem();
        int tmpHeightFieldID = heightFieldID;
        try {
            // As with the width field, an unparseable selection keeps the current heightFieldID
            // rather than clearing it.
            tmpHeightFieldID = Integer.parseInt(heightField.substring(0, heightField.indexOf(' ')));
        } catch (Exception e) { }
        if (hasChanged(heightFieldID, tmpHeightFieldID)) {
            heightFieldID = tmpHeightFieldID;
        }

        String heightQualifierField = (String)editComponent.getHeightQualifierFieldComboBox().getSelectedItem();
        int tmpHeightQualifierFieldID = heightQualifierFieldID;
        try {
            tmpHeightQualifierFieldID = Integer.parseInt(heightQualifierField.substring(0, heightQualifierField.indexOf(' ')));
        } catch (Exception e) { tmpHeightQualifierFieldID = 0; }
        if (hasChanged(heightQualifierFieldID, tmpHeightQualifierFieldID)) {
            heightQualifierFieldID = tmpHeightQualifierFieldID;
        }

        String tmpHeightQualifierValue = editComponent.getHeightQualifierValueField().getText();
        tmpHeightQualifierValue = tmpHeightQualifierValue == null ? "" : tmpHeightQualifierValue;
        if (hasChanged(heightQualifierValue, tmpHeightQualifierValue)) {
            heightQualifierValue = tmpHeightQualifierValue;
        }

        String heightMetricField = (String)editComponent.getHeightMetricFieldComboBox().getSelectedItem();
        int tmpHeightMetricFieldID = heightMetricFieldID;
        try {
            tmpHeightMetricFieldID = Integer.parseInt(heightMetricField.substring(0, heightMetricField.indexOf(' ')));
        } catch (Exception e) { tmpHeightMetricFieldID = 0; }
        if (hasChanged(heightMetricFieldID, tmpHeightMetricFieldID)) {
            heightMetricFieldID = tmpHeightMetricFieldID;
        }

        String metricOption = (String)editComponent.getMetricComboBox().getSelectedItem();
        int tmpMetric = metric;
        try {
            // "2 - Inches" parses to 2; if parsing fails the stored metric is kept.
            tmpMetric = Integer.parseInt(metricOption.substring(0, metricOption.indexOf(' ')));
        } catch (Exception e) { }
        if (hasChanged(metric, tmpMetric)) {
            metric = tmpMetric;
        }

        String tmpMetricNameMap = editComponent.getMetricNameMapField().getText();
        tmpMetricNameMap = tmpMetricNameMap == null ? "" : tmpMetricNameMap;
        if (hasChanged(metricNameMap, tmpMetricNameMap)) {
            metricNameMap = tmpMetricNameMap;
        }

        // Flag an attempt at creation as having been completed.
        creationCompleted = true;

        // On commit the whole object goes to the collection's server; otherwise the server is told
        // to cancel this edit.
        if (requiresCommit) {
            collection.getServer().commitDataObject(this);
        }
        else {
            collection.getServer().cancelEdit(this);
        }
    }

    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        // Dropping the form here means the next getEditComponent call starts from a fresh one.
        editComponent = null;
        collection.getServer().cancelEdit(this);
    }

    public String getEditWindowTitle()
    {
        return "Measurement Tool Settings";
    }

    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
    }

    public String getUniqueIdentifier()
    {
        // The same fixed identifier is returned for every instance.
        return "measurementtoolsettings";
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // End implementation of EditableDataObject ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////
    // Begin implementation of DatabaseRecord //////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns whether or not this CsMeasurementToolSettings is equal to the given
     * object, comparing the width field, height field and metric.
     */
    public boolean equals(Object in_CsMeasurementToolSettings)
    {
        // Only the width field, height field and metric count here, so two settings that differ
        // only in qualifiers, metric fields or name map are equal under equals but not under
        // equalsRecord.
        if (in_CsMeasurementToolSettings instanceof CsMeasurementToolSettings) {
            CsMeasurementToolSettings settings = (CsMeasurementToolSettings)in_CsMeasurementToolSettings;
            return widthFieldID == settings.widthFieldID &&
                   heightFieldID == settings.heightFieldID &&
                   metric == settings.metric;
        }

        // Objects of other types fall back to the superclass comparison.
        return super.equals(in_CsMeasurementToolSettings);
    }

    /**
     * Checks to see if this CsMeasurementToolSettings in memory is equal to the given
     * CsMeasurementToolSettings stored in the database.
     */
    public boolean equalsRecord(DatabaseRecord in_measureToolSettings)
    {
        if (in_measureToolSettings instanceof CsMeasurementToolSettings) {
            CsMeasurementToolSettings mTS = (CsMeasurementToolSettings)in_measureToolSettings;

            // The three string settings go through stringsAreEqual, while the int settings compare
            // directly with ==.
            return  (widthFieldID == mTS.widthFieldID &&
                     widthQualifierFieldID == mTS.widthQualifierFieldID &&
                     stringsAreEqual(widthQualifierValue, mTS.widthQualifierValue) &&
                     widthMetricFieldID == mTS.widthMetricFieldID &&
                     heightFieldID == mTS.heightFieldID &&
                     heightQualifierFieldID == mTS.heightQualifierFieldID &&
                     stringsAreEqual(heightQualifierValue, mTS.heightQualifierValue) &&
                     heightMetricFieldID == mTS.heightMetricFieldID &&
                     metric == mTS.metric &&
                     stringsAreEqual(metricNameMap, mTS.metricNameMap));

        } else {
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // End implementation of DatabaseRecord ////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    public static void debugOut(String message)
    {
        // Messages default to Debug.MEDIUM and always carry the class name as a prefix.
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("CsMeasurementToolSettings: " + message, debugLevel);
    }
}
