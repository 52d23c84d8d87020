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

import java.io.File;
import java.security.InvalidParameterException;

import javax.swing.ImageIcon;

/**
 * Container for the details about how to create a certain resolution of an image. This record
 * denotes a file type (SID or JPEG) and the resolution number of a single resolution.
 */
public class CcBatchProfileResolution extends EditableDataObject implements DatabaseRecord
{
	/** The pixel sizes or resolutions settings */
	public static final int[] PIXEL_SIZES = { 96, 192, 384, 768, 1536, 3072, 6144, 12288, 24576 };

	/** The default type of resolution (SID or JPEG) that each resolution uses by default. */
	public static final int[] DEFAULT_RESOLUTION_TYPES = { 0, 0, 0, 0, 0, 1, 1, 1, 1 };

	/** The media type for images: 1. */
	private int mediaType = 1;

	/** The current format of this resolution: 0 for JPEG, 1 for SID. */
	private int format = 0;

	/** The number of this resolution in the current profile. */
	private int resolutionNumber;

	/** Non-default Pixel size, if used, or -1. */
	private int pixelSize = -1;

	/** The SID settings for this resolution. */
	protected CcImageCreationSpecialSettingsSid sidSettings;

	/** The JPEG settings for this resolution. */
	protected CcImageCreationSpecialSettingsJpeg jpegSettings;

	/** The parent object, as needed by the dupcliate code. */
	protected CcBatchProfile ccBatchProfile;

	/** The collection server this resolution belongs to. */
	protected CollectionServer collectionServer;

	/** The current edit component, if any. */
	protected CcBatchProfileResolutionEditComponent editComponent;

	/** The open dialog for the special JPEG or SID settings, if any. */
	protected EditDialog specialSettingsEditDialog;

	/**
	 * Constructor - sets my properties!
	 */
	public CcBatchProfileResolution(CollectionServer collserver, int resolutionFormat, int resNumber)
		throws InvalidParameterException
	{
		// Both settings objects exist before any check runs, so even an instance whose constructor
		// throws has non-null settings; the JPEG settings are built again once the resolution
		// number is stored.
		this.sidSettings = new CcImageCreationSpecialSettingsSid(this);
		this.jpegSettings = new CcImageCreationSpecialSettingsJpeg(this);
		this.ccBatchProfile = null;
		this.collectionServer = null;
		this.editComponent = null;
		this.specialSettingsEditDialog = null;

		this.collectionServer = collserver;

		//translate the old image types to new format types for backwards compatibility
		if(resolutionFormat == 100)
			resolutionFormat = 0; //JPEG
		else if(resolutionFormat == 200)
			resolutionFormat = 1; //SID

		//data validation
		if(resolutionFormat != 0 && resolutionFormat != 1)
		{
			// Any code other than 0, 1, 100 or 200 is rejected here, so format only ever holds 0
			// or 1 after construction.
			throw new InvalidParameterException("ImageType parm must be a valid image type.");
		}
		else
		{
			this.format = resolutionFormat;
		}

		// Only a negative value is rejected here; a number of 9 or more passes but makes
		// getDefaultResolutionPixels and getResolutionPixels throw when no override is set.
		if(resNumber >= 0)
		{
			this.resolutionNumber = resNumber;

			// Rebuilt after resolutionNumber is set, so the JPEG settings are created from an
			// object that already carries its number.
			this.jpegSettings = new CcImageCreationSpecialSettingsJpeg(this);
		}
		else
		{
			throw new InvalidParameterException("Resolution number must be non-negative.");
		}
	}

	/** Returns a copy of this object. */
	public CcBatchProfileResolution getCopy()
	{
		// This goes through the constructor, so the copy gets the same validation and its own
		// fresh settings before they are replaced below.
		CcBatchProfileResolution copy = new CcBatchProfileResolution(collectionServer, format, resolutionNumber);

		copy.pixelSize = pixelSize;
		// Setting the parent also takes the parent's collection server, which can replace the one
		// passed to the constructor.
		copy.setBatchProfileParent(ccBatchProfile);
		copy.editComponent = editComponent;
		// The copy gets its own settings instances with the same values, so editing the copy's
		// JPEG or SID settings leaves this object as it is.
		copy.setJpegSettings(new CcImageCreationSpecialSettingsJpeg(copy, jpegSettings.jpegCompression, jpegSettings.useBrightness,
			jpegSettings.automaticTrimEdges, jpegSettings.forceUpsize, jpegSettings.brightness, jpegSettings.edgeThreshold));
		copy.setSidSettings(new CcImageCreationSpecialSettingsSid(copy, sidSettings.nonDefaultSidCompressionRatio, sidSettings.sidCompressionRatio,
			sidSettings.nonDefaultSidZoomLevels, sidSettings.sidZoomLevels, sidSettings.nonDefaultSidGamma, sidSettings.sidGamma,
			sidSettings.nonDefaultSidWeight, sidSettings.sidWeight));

		return copy;
	}

	/**
	 * Sets the JPEG settings for this object.
	 */
	public void setJpegSettings(CcImageCreationSpecialSettingsJpeg jpegSettings)
	{
		this.jpegSettings = jpegSettings;
	}

	/**
	 * Sets the SID settings for this object.
	 */
	public void setSidSettings(CcImageCreationSpecialSettingsSid sidSettings)
	{
		this.sidSettings = sidSettings;
	}

	/**
	 * Accessor to get the settings for a JPEG file. Creates default settings if none are set.
	 */
	public CcImageCreationSpecialSettingsJpeg getJpegSettings()
	{
		// Lazy creation means this getter never returns null, even after a setter stored null.
		if(this.jpegSettings == null)
			this.jpegSettings = new CcImageCreationSpecialSettingsJpeg(this);

		return this.jpegSettings;
	}

	/**
	 * Accessor to get the settings for a SID file. Creates default settings if none are set.
	 */
	public CcImageCreationSpecialSettingsSid getSidSettings()
	{
		if(this.sidSettings == null)
			this.sidSettings = new CcImageCreationSpecialSettingsSid(this);

		return this.sidSettings;
	}

	/**
	 * Accessor.
	 *
	 * @return int
	 */
	public int getResolutionNumber() { return resolutionNumber; }

	/**
	 * Common code for all Images;
	 *
	 * @return int
	 */
	public int getMediaType() { return mediaType; }

	/**
	 * Accessor.
	 *
	 * @return format
	 */
	public int getFormat() { return this.format; }

	/**
	 * Returns the ID of the parent profile, or 0 if there is none.
	 */
	public int getProfileID()
	{
		int id = 0;

		if(ccBatchProfile != null)
			id = ccBatchProfile.profileID;

		return id;
	}

	/**
	 * Get the resolution in pixels: the non-default size if one was set, otherwise the preset
	 * value for this resolution number.
	 *
	 * @return int
	 */
	public int getResolutionPixels()
	{
		// The value -1 means no override, so an override of -1 cannot be stored as a real size.
		if(pixelSize != -1)
			return pixelSize;
		else
		{
			return PIXEL_SIZES[resolutionNumber];
		}
	}

	/**
	 * Get the resolution setting from its "number" in the fixed sequence of pre-defined numbers.
	 *
	 * @return int
	 */
	public int getDefaultResolutionPixels()
	{
		return PIXEL_SIZES[resolutionNumber];
	}

	/**
	 * Gets the minimum size for my resolution # by looking at the next lowest
	 * resolution to me. If the resolution # is 0 (The lowest available) we'll
	 * return 0 because we can scale down to any size.
	 * @return The minimum size in pixels for my resolution.
	 */
	public int getMinimumPixelSize()
	{
		// The range is exclusive of the next lower preset. For example, resolution 3 gives 384 + 1
		// = 385.
		if(resolutionNumber == 0)
			return 0; //lowest possible value
		else
			return PIXEL_SIZES[resolutionNumber-1] + 1;
	}

	/**
	 * Based on the number of pixels, what is the resolution #of its preset?
	 *
	 * @param pixels int
	 *
	 * @return int
	 */
	public static int determineResolutionForSize(int pixels)
	{
		int maxRes = PIXEL_SIZES.length - 1;

		// Sizes above the largest preset of 24576 map to the top resolution, 8.
		if(pixels > PIXEL_SIZES[maxRes])
			return maxRes;

		// Finds the preset whose range (previous, current] holds the size. For example, 500 falls
		// in (384, 768], so it maps to 3. Sizes of 96 or less, including zero and negative sizes,
		// fall through to 0.
		for(int i=maxRes; i > 0; i--)
		{
			if(pixels <= PIXEL_SIZES[i] && pixels > PIXEL_SIZES[i-1])
				return i;
		}
		return 0; //default to lowest
	}

	/**
	 * Shorthand call for the mediatype defined for this resolution.
	 *
	 * @return String
	 */
	public String getRelativeDirectoryPath()
	{
		return getRelativeDirectoryPath(mediaType);
	}

	/**
	 * Overload for API users.
	 *
	 * @param mediaType int
	 * @return String
	 */
	public String getRelativeDirectoryPath(int mediaType)
	{
		return getRelativeDirectoryPath(mediaType, resolutionNumber, format);
	}

	/**
	 * The folder location for this resolution. For non-image media, resolution 2 is
	 * placed directly in the media type folder.
	 *
	 * @param type int
	 * @param resolution int
	 * @param format int
	 *
	 * @return String
	 */
	public static String getRelativeDirectoryPath(int type, int resolution, int format)
	{
		String path = "";

		// For images, all SID resolutions share one "SIDS" folder while JPEGs get a folder per
		// resolution, for example "Size3". For other media, the format is ignored.
		if(type == 1)
			if(format == 1)  //SID
				path = "SIDS";
			else
				path = "Size" + resolution;
		else
			if(resolution == 2)
				return MediaFileMetadata.getMediaTypeName(type); //dump en masse
			else
				path = MediaFileMetadata.getMediaTypeName(type) + File.separator + "Size" + resolution;

		return path;
	}

	/**
	* Accessor for the unique key of this resolution.
	*/
	public String getUniqueIdentifier()
	{
		// Without a parent profile there is no key, and the empty string is returned.
		if(ccBatchProfile != null)
			return ccBatchProfile.getUniqueIdentifier() + "-Res" + resolutionNumber;
		else
			return "";
	}

	/**
	 * Returns a fresh EditComponent to the caller.
	 *
	 * @return EditComponent
	 */
	public EditComponent getEditComponent()
	{
		// Each call replaces the stored component, so later updateFromEditComponent calls read the
		// newest one.
		CcBatchProfileResolutionEditComponent edittemp = new CcBatchProfileResolutionEditComponent(this);

		editComponent = edittemp;
		editComponent.getResolutionNumberLabel().setText("" + this.resolutionNumber);

		if(format == 1)
			editComponent.getSidRadioButton().setSelected(true);
		else
			editComponent.getJpegRadioButton().setSelected(true);

		return edittemp;
	}

	public void save() {
		requiresCommit=false;
		creationCompleted=true;
	}

	/**
	 * This will remove the reference to my edit component.
	 */
	public void cancel()
	{
		editComponent = null;
	}

	/** Accessor always requires title for caller. */
	public String getEditWindowTitle()
	{
		return "Image Creation Profile";
	}

	/** Accessor always requires an icon for the caller. */
	public ImageIcon getEditWindowIcon()
	{
		return(IconMaker.createImage("images/collection-server-field-groups-node-icon.gif"));
	}

	/** Returns the resolution number. */
	public int getIndex()
	{
		return resolutionNumber;
	}

	/**
	 * Compares resolution number, media type, format and the settings of that format.
	 *
	 * @return boolean
	 * @param record com.talrabex.insight.admin.DatabaseRecord
	 */
	public boolean equalsRecord(com.talrabex.insight.admin.DatabaseRecord record)
	{
		// Records of any other type, including null, are never equal.
		if(record instanceof CcBatchProfileResolution)
		{
			CcBatchProfileResolution recToPass = (CcBatchProfileResolution) record;

			return
			(
				(getResolutionNumber() == recToPass.getResolutionNumber()) &&
				(getMediaType() == recToPass.getMediaType()) &&
				(getFormat() == recToPass.getFormat()) &&
				((getFormat() == 0 && jpegSettings.equalsRecord(recToPass.getJpegSettings())) ||
						(getFormat() == 1 && sidSettings.equalsRecord(recToPass.getSidSettings())))
			);
		}
		else
			return false;
	}

	/**
	 * Sets a pixel size that overrides the preset one.
	 * @param size int
	 */
	public void setNonDefaultPixelSize(int size)
	{
		this.pixelSize = size;
	}

	/**
	 * Opens the JPEG settings dialog, or brings the open settings dialog to the front.
	 */
	public void editJpegSettings()
	{
		// Only one settings dialog at a time is allowed, whether for JPEG or SID. If one is open,
		// it is brought to the front instead, even if it shows the other format.
		if(specialSettingsEditDialog == null)
		{
			if(this.jpegSettings != null)
			{
				specialSettingsEditDialog = new EditDialog(InsightAdministrator.getInsightAdministrator().getFrame(), true, jpegSettings);
				specialSettingsEditDialog.show();
			}
		}
		else
		{
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(specialSettingsEditDialog);
		}
	}

	/**
	 * Opens the SID settings dialog, or brings the open settings dialog to the front.
	 */
	public void editSidSettings()
	{
		if(specialSettingsEditDialog == null)
		{
			if(this.sidSettings != null)
			{
				specialSettingsEditDialog = new EditDialog(InsightAdministrator.getInsightAdministrator().getFrame(), true, sidSettings);
				specialSettingsEditDialog.show();
			}
		}
		else
		{
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(specialSettingsEditDialog);
		}
	}

	/**
	 * Forgets the settings dialog so a new one can be opened.
	 */
	public void clearSpecialSettingsEditDialog()
	{
		// This must be called when the settings dialog closes. Otherwise the edit methods keep
		// refocusing the old dialog and never open a new one.
		specialSettingsEditDialog = null;
	}

	/**
	 * Updates my values based on what is in the edit component.
	 */
	public void updateFromEditComponent()
	{
		//create an edit component if there is none yet
		if(editComponent == null)
			editComponent = (CcBatchProfileResolutionEditComponent) getEditComponent();

		//set the image type
		if(editComponent.getSidRadioButton().isSelected())
			format = 1; //SID
		else
			format = 0; //JPEG
	}

	/**
	 * Used by debugger to print out my values for testing.
	 */
	public String toString()
	{
		StringBuffer returnValue = new StringBuffer("[");

		returnValue.append("CcBatchProfileResolution: ");
		returnValue.append("resolution="); returnValue.append(resolutionNumber); returnValue.append(", ");
		returnValue.append("format=");     returnValue.append(format);           returnValue.append("]");
		return returnValue.toString();
	}

	/**
	 * Sets the parent profile and takes its collection server.
	 */
	public void setBatchProfileParent(CcBatchProfile profile)
	{
		ccBatchProfile = profile;

		// A null parent clears the parent but keeps the current collection server.
		if(profile != null)
		{
			collectionServer = profile.collectionServer;
		}
	}

	/**
	 * Send debug message with debug level 2.
	 * @param msg A String which contains the debug message that is sent.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	/**
	 * Sends the debug message to all the debuggers. With the specified debug level. Will prepend
	 * the class name to message.
	 */
	public static void debugOut(String inMessage, int inDebugLevel)
	{
		Debug.debugOut("CcBatchProfileResolution: " + inMessage, inDebugLevel);
	}
}
