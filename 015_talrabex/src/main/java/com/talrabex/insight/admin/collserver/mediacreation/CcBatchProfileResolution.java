/*
 * Models one numbered resolution level of a batch image-creation profile as an editable record.
 * The record holds an output format, an optional pixel-size override, and separate JPEG and SID
 * special-settings objects. The constructor validates the format and resolution number, and
 * setBatchProfileParent links the parent profile, which supplies the profile ID, the identifier
 * prefix and the collection server. getEditComponent builds the Swing panel from the current
 * format, and updateFromEditComponent reads the chosen format back from it. The JPEG and SID
 * settings editors share one dialog slot, so only one of them is open at a time.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;
import com.talrabex.insight.server.mediacreation.MediaBatchProfileResolution;

import java.io.File;
import java.security.InvalidParameterException;

import javax.swing.ImageIcon;

public class CcBatchProfileResolution extends EditableDataObject implements DatabaseRecord
{

	//static variable definitions
	public static final int[] PIXEL_SIZES = IMediaBatchProfileResolution.PIXEL_SIZES;

	/**
	 * Per-resolution default format codes with one entry per resolution number; the unlicensed JP2
	 * table has five entries and the other two have nine.
	 */
	public static final int[] DEFAULT_RESOLUTION_TYPES_JP2_UNLICENSED =
		{0, 0, 0, 0, 0};

	public static final int[] DEFAULT_RESOLUTION_TYPES_JP2 =
		{0, 0, 0, 0, 0, 13, 13, 13, 13};

	public static final int[] DEFAULT_RESOLUTION_TYPES_SID =
		{0, 0, 0, 0, 0, 1, 1, 1, 1};

	//instance variable definitions
	private int mediaType = 1;
	/**
	 * Holds one of the three ImageFile type constants that the constructor accepts;
	 * updateFromEditComponent can change it later.
	 */
	private int format = 0;
	private int resolutionNumber;
	/**
	 * -1 means no override, so getResolutionPixels falls back to the PIXEL_SIZES entry for this
	 * resolution.
	 */
	private int pixelSize = -1;
	protected CcImageCreationSpecialSettingsSid sidSettings = new CcImageCreationSpecialSettingsSid(this);
	protected CcImageCreationSpecialSettingsJpeg jpegSettings = new CcImageCreationSpecialSettingsJpeg(this);

	/**
	 * Set through setBatchProfileParent; while it is null, getProfileID gives 0 and
	 * getUniqueIdentifier gives an empty string.
	 */
	protected CcBatchProfile ccBatchProfile = null;

	protected CollectionServer collectionServer = null;

	protected CcBatchProfileResolutionEditComponent editComponent = null;
	/**
	 * The JPEG and SID editors share this slot; it is non-null while a settings dialog is open and
	 * is reset only by clearSpecialSettingsEditDialog.
	 */
	protected EditDialog specialSettingsEditDialog = null;

/*----------------------------------------
  constructor(s)
*/

	public CcBatchProfileResolution(CollectionServer collServer, int formatType, int resolutionNum)
		throws InvalidParameterException
	{
		collectionServer = collServer;

		if (formatType == 100) //format is undefined --> default to JPEG
			formatType = ImageFile.IMAGE_TYPE_JPEG;
		else if (formatType == 200) //format is undefined --> default to SID
			formatType = ImageFile.IMAGE_TYPE_SID;

		// Only the three listed types are kept, and any other code left after the 100/200 mapping
		// aborts construction with InvalidParameterException.
		switch (formatType)
		{
			case ImageFile.IMAGE_TYPE_JPEG:
			case ImageFile.IMAGE_TYPE_SID:
			case ImageFile.IMAGE_TYPE_JP2:
				format = formatType;
				break;
			default:
				throw new InvalidParameterException("ImageType parm must be a valid image type.");
		}

		// Only a lower bound is checked here; resolutionNumber also indexes PIXEL_SIZES, so it
		// must be below that array's length for the pixel lookups to work.
		if (resolutionNum >= 0)
			resolutionNumber = resolutionNum;
		else
			throw new InvalidParameterException("Resolution number must be non-negative.");

		jpegSettings = new CcImageCreationSpecialSettingsJpeg(this);
	}

	public CcBatchProfileResolution getCopy()
	{
		// Going through the constructor revalidates the format and resolution number and gives the
		// copy default settings objects, which are replaced just below.
		CcBatchProfileResolution cbpr = new CcBatchProfileResolution(collectionServer, format, resolutionNumber);

		cbpr.pixelSize = pixelSize;
		// Setting the parent also copies the parent's collection server whenever the parent is
		// non-null.
		cbpr.setBatchProfileParent(ccBatchProfile);
		// The copy shares the edit component with this one, but gets its own settings objects with
		// the same values, so an edit of the copy's settings leaves this one as it is.
		cbpr.editComponent = editComponent;

		cbpr.setJpegSettings(new CcImageCreationSpecialSettingsJpeg(cbpr, jpegSettings.jpegCompression, jpegSettings.useBrightness,
			jpegSettings.automaticTrimEdges, jpegSettings.forceUpsize, jpegSettings.brightness, jpegSettings.edgeThreshold));
		cbpr.setSidSettings(new CcImageCreationSpecialSettingsSid(cbpr, sidSettings.nonDefaultSidCompressionRatio, sidSettings.sidCompressionRatio,
			sidSettings.nonDefaultSidZoomLevels, sidSettings.sidZoomLevels, sidSettings.nonDefaultSidGamma, sidSettings.sidGamma,
			sidSettings.nonDefaultSidWeight, sidSettings.sidWeight));

		return cbpr;
	}

	public void setJpegSettings(CcImageCreationSpecialSettingsJpeg settings)
	{
		jpegSettings = settings;
	}

	public void setSidSettings(CcImageCreationSpecialSettingsSid settings)
	{
		sidSettings = settings;
	}


	public CcImageCreationSpecialSettingsJpeg getJpegSettings()
	{
		//created lazily if unset
		if (jpegSettings == null)
			jpegSettings = new CcImageCreationSpecialSettingsJpeg(this);
		return jpegSettings;
	}

	public CcImageCreationSpecialSettingsSid getSidSettings()
	{
		//created lazily if unset
		if (sidSettings == null)
			sidSettings = new CcImageCreationSpecialSettingsSid(this);
		return sidSettings;
	}

	/*----------------------------------------
	  member methods
	*/

	public int getResolutionNumber()
	{
		return resolutionNumber;
	}

	public int getMediaType()
	{
		return mediaType;
	}

	public int getFormat()
	{
		return format;
	}

	public int getProfileID()
	{
		int id = 0;
		if (ccBatchProfile != null)
			id = ccBatchProfile.profileID;
		return id;
	}

	public int getResolutionPixels()
	{
		// Example: after setNonDefaultPixelSize(800) this returns 800, and setting -1 again brings
		// back PIXEL_SIZES[resolutionNumber].
		if (pixelSize != -1)
			return pixelSize;
		else
			return PIXEL_SIZES[resolutionNumber];
	}

	public int getDefaultResolutionPixels()
	{
		return PIXEL_SIZES[resolutionNumber];
	}

	/* Returns value of maximum pixel size of previous resolution to this one, 0 if this is resolution 0. */
	public int getMinimumPixelSize()
	{
		// Example: resolution 2 gives PIXEL_SIZES[1] + 1, one above the largest size of resolution
		// 1, so the ranges of neighbouring resolutions don't overlap.
		return (resolutionNumber == 0) ? 0 : (PIXEL_SIZES[resolutionNumber - 1] + 1);
	}

	/* Delegates to MediaBatchProfileResolution. */
	public static int determineResolutionForSize(int size)
	{
		return MediaBatchProfileResolution.determineResolutionForSize(size);
	}

	public String getRelativeDirectoryPath()
	{
		return getRelativeDirectoryPath(this.mediaType);
	}

	public String getRelativeDirectoryPath(int mediaType)
	{
		return getRelativeDirectoryPath(mediaType, this.resolutionNumber, this.format);
	}

	/**
	 * Image media get one folder per format, and only JPEG is split by resolution: JPEG at
	 * resolution 2 gives "Size2", while JP2 and SID give the same folder at every resolution.
	 * Other media use the type name alone at resolution 3, and the name, a separator and "Size2"
	 * at resolution 2.
	 */
	public static String getRelativeDirectoryPath(int mediaType, int resolutionNumber, int format)
	{
		String path = null;

		if (mediaType == 1) //image media
		{
			if (format == ImageFile.IMAGE_TYPE_JP2)
				path = "JP2K";
			else if (format == ImageFile.IMAGE_TYPE_SID)
				path = "SIDS";
			else //default to returning the jpeg path
				path = "Size" + resolutionNumber;
		}
		else if (resolutionNumber == 3) //only one directory deep for resolution 3
				path = MediaFileMetadata.getMediaTypeName(mediaType);
		else //format directory and resolution directory
			path = MediaFileMetadata.getMediaTypeName(mediaType) + File.separator + "Size" + resolutionNumber;

		return path;
	}

	/*
	 * This method returns a standardized identifier for this object, or an
	 * empty string if it has no parent batch profile.
	 */
	public String getUniqueIdentifier()
	{
		// Example: a parent identifier P with resolution 4 yields "P-Res4".
		if (ccBatchProfile != null)
			return ccBatchProfile.getUniqueIdentifier() + "-Res" + resolutionNumber;
		else
			return "";
	}


	/*************
		EditableDataObject methods
	**************/
	public EditComponent getEditComponent()
	{
		// A new panel is built on each call and replaces the stored one, so only the latest panel
		// is read by updateFromEditComponent.
		editComponent = new CcBatchProfileResolutionEditComponent(this);
		// Format 13 selects JP2 with the settings button off whichever way the licence flag is
		// set, format 1 selects SID, and any other format shows as JPEG. The button state is set
		// here because setSelected fires no action event, so the radio listeners don't run.
		editComponent.getResolutionNumberLabel().setText("" + resolutionNumber);

		//select the format's option and enable/disable the settings button
		if (format == 13 && InsightAdministrator.LICENSED_JP2K_ENCODER)
		{
			editComponent.getJp2RadioButton().setSelected(true);
			editComponent.getSettingsButton().setEnabled(false);
		}
		else if (format == 13 && !InsightAdministrator.LICENSED_JP2K_ENCODER)
		{
			editComponent.getJp2RadioButton().setSelected(true);
			editComponent.getSettingsButton().setEnabled(false);
		}
		else if (format == 1)
		{
			editComponent.getSidRadioButton().setSelected(true);
			editComponent.getSettingsButton().setEnabled(true);
		}
		else
		{
			editComponent.getJpegRadioButton().setSelected(true);
			editComponent.getSettingsButton().setEnabled(true);
		}

		return editComponent;
	}

	public void save()
	{
		// Only marks the record as committed and complete and writes nothing; the format comes
		// from the panel through updateFromEditComponent.
		requiresCommit = false;
		creationCompleted = true;
	}

	public void cancel()
	{
		// Dropping the panel makes updateFromEditComponent build a fresh one from the stored
		// format, which discards radio choices that were never read back.
		editComponent = null;
	}

	public String getEditWindowTitle()
	{
		return "Image Creation Profile";
	}

	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
	}

	public int getIndex()
	{
		// The index is the resolution number.
		return resolutionNumber;
	}

	/*
	 * This method compares the record passed in with this record. It returns
	 * true if resolution number, media type and format are equal and, for
	 * JPEG and SID, the format's special settings are equal too.
	 */
	public boolean equalsRecord(DatabaseRecord rec)
	{
		if (rec instanceof CcBatchProfileResolution)
		{
			CcBatchProfileResolution input = (CcBatchProfileResolution)rec;
			// JP2 records match on number, media type and format alone, while JPEG and SID records
			// must also match their own format's settings; two SID records at resolution 2 differ
			// if their SID settings differ, even when their JPEG settings are equal.
			return getResolutionNumber() == input.getResolutionNumber() &&
				getMediaType() == input.getMediaType() && getFormat() == input.getFormat() &&
				(getFormat() == ImageFile.IMAGE_TYPE_JPEG && jpegSettings.equalsRecord(input.getJpegSettings())
				|| getFormat() == ImageFile.IMAGE_TYPE_SID && sidSettings.equalsRecord(input.getSidSettings())
				|| getFormat() == ImageFile.IMAGE_TYPE_JP2);
		}

		return false;
	}

	public void setNonDefaultPixelSize(int size)
	{
		pixelSize = size;
	}

	public void editJpegSettings()
	{
		// If a dialog is already open, even a SID one, it is brought to the front instead; when
		// jpegSettings is null, nothing opens.
		if (specialSettingsEditDialog == null)
		{
			if (jpegSettings != null)
			{
				specialSettingsEditDialog =
					new EditDialog(InsightAdministrator.getInsightAdministrator().getFrame(), true, jpegSettings);
				specialSettingsEditDialog.show();
			}
		}
		else
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(specialSettingsEditDialog); //window already open
	}

	public void editSidSettings()
	{
		// Works like editJpegSettings but with the SID settings; an open dialog from either editor
		// blocks the other until the slot is cleared.
		if (specialSettingsEditDialog == null)
		{
			if (sidSettings != null)
			{
				specialSettingsEditDialog =
					new EditDialog(InsightAdministrator.getInsightAdministrator().getFrame(), true, sidSettings);
				specialSettingsEditDialog.show();
			}
		}
		else
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(specialSettingsEditDialog); //window already open
	}

	public void clearSpecialSettingsEditDialog()
	{
		// Until this runs, later edit requests only reselect the stored dialog and never open a
		// new one.
		specialSettingsEditDialog = null;
	}

	public void updateFromEditComponent()
	{
		// Without a panel, one is built from the current format, so the format is mapped back
		// through the radio buttons.
		if (editComponent == null)
			editComponent = (CcBatchProfileResolutionEditComponent) getEditComponent();

		// JP2 is checked before SID, and any other state, including no selection at all, becomes
		// JPEG.
		if (editComponent.getJp2RadioButton().isSelected())
			format = ImageFile.IMAGE_TYPE_JP2;
		else if (editComponent.getSidRadioButton().isSelected())
			format = ImageFile.IMAGE_TYPE_SID;
		else
			format = ImageFile.IMAGE_TYPE_JPEG;
	}

	/*************
		Object methods
	**************/
	public String toString()
	{
		StringBuffer sb = new StringBuffer("[CcBatchProfileResolution: ");
		sb.append("resolution=");
		sb.append(resolutionNumber);
		sb.append(", format=");
		sb.append(format);
		sb.append("]");
		return sb.toString();
	}

	//setup
	public void setBatchProfileParent(CcBatchProfile parent)
	{
		// A null parent clears the link but keeps the current collection server.
		ccBatchProfile = parent;

		if (parent != null)
			collectionServer = parent.collectionServer;
	}

/*------------------------------------------------------
	static class methods
*/
	public static void debugOut(String message)
	{
		// Uses Debug.MEDIUM as the default level; both overloads add the class-name prefix.
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("CcBatchProfileResolution: " + message, level);
	}


}
