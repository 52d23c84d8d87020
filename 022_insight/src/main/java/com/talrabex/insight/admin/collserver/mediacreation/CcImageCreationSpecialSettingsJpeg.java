/*
 * Holds the JPEG-specific settings of one batch-profile resolution: a compression value,
 * brightness and edge-trim switches with their levels, and a force-upsize switch. getEditComponent
 * copies the fields into a new edit panel. save or cancel then reads or drops that panel and tells
 * the owning resolution to clear its special-settings dialog, so getEditComponent must be called
 * first. The record handler builds these objects from database rows through the full constructor.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CcImageCreationSpecialSettingsJpeg extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	/**
	 * Default compression by resolution number: resolution 0 gets 5, resolution 1 gets 10, and
	 * resolutions 2 to 8 get 15.
	 */
	public static final int[] DEFAULT_JPEG_COMPRESSIONS = {5, 10, 15, 15, 15, 15, 15, 15, 15};

	public static final int DEFAULT_JPEG_BRIGHTNESS = 0;
	public static final int DEFAULT_JPEG_EDGE_TRIMMING = 0;

	protected CcBatchProfileResolution ccBatchProfileResolution;

	protected int jpegCompression = 0;
	protected boolean useBrightness = false;
	protected boolean automaticTrimEdges = false;
	protected boolean forceUpsize = false;

	protected int brightness = 0;
	protected int edgeThreshold = 0;

	protected CcImageCreationSpecialSettingsJpegEditComponent editComponent = null;

    public CcImageCreationSpecialSettingsJpeg(CcBatchProfileResolution ccBatchProfileResolution)
	{
		this.ccBatchProfileResolution = ccBatchProfileResolution;

		if(ccBatchProfileResolution != null)
		{
			// Needs a resolution number from 0 to 8; any other number throws
			// ArrayIndexOutOfBoundsException here. With a null resolution, compression stays 0.
			jpegCompression = DEFAULT_JPEG_COMPRESSIONS[ccBatchProfileResolution.getResolutionNumber()];
		}
	}

	/**
	 * Takes every value as given, with no default lookup, so values read from a database row come
	 * back unchanged.
	 */
	public CcImageCreationSpecialSettingsJpeg(CcBatchProfileResolution ccBatchProfileResolution, int jpegCompression,
		boolean useBrightness, boolean automaticTrimEdges, boolean forceUpsize, int brightness, int edgeThreshold)
	{
		this.ccBatchProfileResolution = ccBatchProfileResolution;
		this.jpegCompression = jpegCompression;
		this.useBrightness = useBrightness;
		this.automaticTrimEdges = automaticTrimEdges;
		this.forceUpsize = forceUpsize;
		this.brightness = brightness;
		this.edgeThreshold = edgeThreshold;
	}

	public String toString()
	{
		return "";
	}

//DataObject Methods

    /**
     * This method returns an empty name.
     */
    public String getName()
    {
		return "";
    }

//IndexedObject interface methods

    /**
     * This method returns the index, which is always 0.
     */
    public int getIndex()
    {
        return 0;
    }

//DatabaseRecord Methods

    public String getUniqueIdentifier()
    {
		// Derives the ID from the owning resolution by appending "-SS", so these settings share
		// their key with that resolution. With no owner it returns an empty string.
		if(ccBatchProfileResolution != null)
		{
			return ccBatchProfileResolution.getUniqueIdentifier() + "-SS";
		}
		else
		{
			return "";
		}

	}

//EditableDataObject Methods

    public EditComponent getEditComponent()
    {
        // Creates a fresh panel on each call, replacing any earlier one, so save and cancel always
        // act on the most recently opened panel.
        editComponent = new CcImageCreationSpecialSettingsJpegEditComponent();

		editComponent.getJpegCompressionField().setText(jpegCompression + "");
		editComponent.getUseBrightnessCheckBox().setSelected(useBrightness);
		editComponent.getBrightnessField().setText(brightness + "");
		editComponent.getTrimEdgesCheckBox().setSelected(automaticTrimEdges);
		editComponent.getEdgeThresholdField().setText(edgeThreshold + "");
		editComponent.getForceUpsizeCheckBox().setSelected(forceUpsize);

        return editComponent;
    }

    public void save()
    {
        debugOut("Save...", Debug.HIGH);

		// Cleared before verification, so a failed verify returns with requiresCommit false and no
		// field changed.
		requiresCommit = false;

        if (!editComponent.verify())
        {
            return;
        }

		try
		{
			// Text that is not an integer throws NumberFormatException, which is swallowed, so the
			// old value stays; for example, "abc" leaves jpegCompression at 10.
			if(hasChanged(jpegCompression, Integer.parseInt(editComponent.getJpegCompressionField().getText())))
			{
				jpegCompression = Integer.parseInt(editComponent.getJpegCompressionField().getText());
			}
		}catch(Exception e){}

		if(hasChanged(useBrightness, editComponent.getUseBrightnessCheckBox().isSelected()))
		{
			useBrightness = editComponent.getUseBrightnessCheckBox().isSelected();
		}

		try
		{
			if(hasChanged(brightness, Integer.parseInt(editComponent.getBrightnessField().getText())))
			{
				brightness = Integer.parseInt(editComponent.getBrightnessField().getText());
			}
		}catch(Exception e){}

		if(hasChanged(automaticTrimEdges, editComponent.getTrimEdgesCheckBox().isSelected()))
		{
			automaticTrimEdges = editComponent.getTrimEdgesCheckBox().isSelected();
		}

		try
		{
			if(hasChanged(edgeThreshold, Integer.parseInt(editComponent.getEdgeThresholdField().getText())))
			{
				edgeThreshold = Integer.parseInt(editComponent.getEdgeThresholdField().getText());
			}
		}catch(Exception e){}

		if(hasChanged(forceUpsize, editComponent.getForceUpsizeCheckBox().isSelected()))
		{
			forceUpsize = editComponent.getForceUpsizeCheckBox().isSelected();
		}

        creationCompleted = true;
		// Both save and cancel call back into the owning resolution, so they require this object
		// to have been built with a non-null one.
		ccBatchProfileResolution.clearSpecialSettingsEditDialog();
    }

    public void cancel()
    {
        debugOut("Cancel...", Debug.HIGH);
        // Only the panel reference is dropped; the fields keep the values they had before the
        // dialog opened.
        editComponent = null;
		ccBatchProfileResolution.clearSpecialSettingsEditDialog();
    }

    public String getEditWindowTitle()
    {
		// For example, resolution 3 gives "Resolution 3: JPEG Special Settings"; with no owner the
		// number is left blank.
		String reso = (ccBatchProfileResolution != null) ? ((ccBatchProfileResolution.getResolutionNumber()) + "") : "";
        return "Resolution " + reso + ": JPEG Special Settings";
    }

    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
    }

//Other Methods

    public boolean equals(Object obj)
    {
        if (obj instanceof CcImageCreationSpecialSettingsJpeg)
        {
            CcImageCreationSpecialSettingsJpeg cSpecialJpeg = (CcImageCreationSpecialSettingsJpeg)obj;

            // Two settings objects are equal when they belong to equal resolutions, whatever their
            // values; equalsRecord compares the values instead.
            return ccBatchProfileResolution.equals(cSpecialJpeg.ccBatchProfileResolution);
        }
        else
        {
            return super.equals(obj);
        }
    }

	public boolean equalsRecord(DatabaseRecord otherImageCreationSpecialSettingsJpeg)
	{
		if (otherImageCreationSpecialSettingsJpeg instanceof CcImageCreationSpecialSettingsJpeg)
		{
			CcImageCreationSpecialSettingsJpeg otherJpegSettings =
				(CcImageCreationSpecialSettingsJpeg) otherImageCreationSpecialSettingsJpeg;

			// Compares all six stored settings and ignores the owning resolution, so identical
			// settings under different resolutions match.
			return 	(jpegCompression == otherJpegSettings.jpegCompression) &&
				(useBrightness == otherJpegSettings.useBrightness) &&
				(automaticTrimEdges == otherJpegSettings.automaticTrimEdges) &&
				(forceUpsize == otherJpegSettings.forceUpsize) &&
				(brightness == otherJpegSettings.brightness) &&
				(edgeThreshold == otherJpegSettings.edgeThreshold);
		}
		return false;
	}

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("CcImageCreationSettingsJpeg: " + message, level);
    }
}
